/*
 * Drives one full run of the matcher screen under Robolectric and prints what it produces. It
 * starts a local picture-search server, initialises BBSdk with a fresh temporary folder and font
 * download on, and lets a plain host activity call startMatchImage. It then builds MatcherActivity
 * from the intent that call recorded and types the text. It presses the finish button up to three
 * times, pumping the main looper until searching and downloading stop. Last it prints the result
 * intent, font state and the requests the server saw. BBSdk.init runs before startMatchImage, and
 * the server is started first and stopped last.
 */
package cn.peldarel.baobao.sdk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import stubs.server.PicSearchServer;

/**
 * Starts the picture-and-text maker as its host would, under Robolectric, against the stand-in
 * picture-search server, and prints what comes back. Run:
 * mvn -q -pl 001_sdk -am test -Dtest=MatcherExample -Dsurefire.failIfNoSpecifiedTests=false -Dtext="sea sun"
 */
@RunWith(RobolectricTestRunner.class)
public class MatcherExample {

    @Test
    public void run() throws Exception {
        PicSearchServer server = new PicSearchServer();
        server.start();
        BBConfig config = new BBConfig();
        // A new temporary directory per run keeps saved pictures from earlier runs out of the
        // printed file size.
        config.mDefaultFolder = Files.createTempDirectory("bb").toString();
        config.mNeedDownloadFont = true;
        BBSdk.init(config);

        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        BBSdk.startMatchImage(host, "My picture", 1);
        // Robolectric records the activity start instead of launching it, so the recorded intent,
        // with whatever startMatchImage put in it, is what MatcherActivity is built from.
        Intent intent = shadowOf(host).getNextStartedActivityForResult().intent;
        ActivityController<MatcherActivity> controller = Robolectric.buildActivity(MatcherActivity.class, intent).setup();
        MatcherActivity activity = controller.get();
        System.out.println("editor opened, title: " + ((android.widget.TextView) activity.findViewById(R.id.title)).getText());

        // A -Dtext system property replaces the input; without it "sea sun" is typed.
        String text = System.getProperty("text", "sea sun");
        activity.inputText.setText(text);
        // At most three presses; the loop ends early once isFinishing reports true.
        for (int i = 0; i < 3 && !activity.isFinishing(); i++) {
            activity.finishButton.performClick();
            System.out.println("pressed the button: step " + activity.submitStatus);
            // Real sleeps give background work time to run, while idleFor runs what it posts to
            // the main thread. There are up to 200 rounds of 50 ms looper time plus 20 ms wall
            // time, ending as soon as searching is false and downloadThread is null.
            for (int wait = 0; wait < 200 && (activity.searching || activity.downloadThread != null); wait++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
                Thread.sleep(20);
            }
            // One more second of looper time flushes delayed posts still queued after the wait.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            // Falling back to SUBMIT_STATUS_INPUT means no picture matched, so further presses
            // would only repeat the search; the hint shows what the screen now tells the user.
            if (activity.submitStatus == SubmitStatus.SUBMIT_STATUS_INPUT) {
                System.out.println("no picture for \"" + text + "\": back to text input, hint now \""
                        + activity.inputText.getHint() + "\"");
                break;
            }
        }
        Intent result = shadowOf(activity).getResultIntent();
        // A null result intent means the activity never set one, and only the font and request
        // lines follow.
        if (result != null) {
            String path = result.getStringExtra(BBSdk.KEY_BITMAPPATH);
            System.out.println("result " + (shadowOf(activity).getResultCode() == Activity.RESULT_OK ? "OK" : "?")
                    + ": content=\"" + result.getStringExtra(BBSdk.KEY_CONTENT) + "\", bitmap="
                    + result.getByteArrayExtra(BBSdk.KEY_BITMAP).length + " bytes, path=" + path
                    + ", saved file " + new File(path).length() + " bytes");
        }
        System.out.println("font downloaded: " + ActionDispatcher.getInstance().hasFont());
        System.out.println("requests: " + server.requests);
        // The activity goes through pause, stop and destroy before the server is stopped.
        controller.pause().stop().destroy();
        System.out.println("companion app installed: " + BBSdk.checkHasInstalled(host) + ", download at " + BBSdk.getJumpUrl());
        server.stop();
    }
}
