/*
 * Robolectric tests that drive MatcherActivity through the SDK's entry points against a local
 * PicSearchServer shared by the whole class. Before each test, init(false) points the SDK at the
 * shared temporary folder, the saved font is removed and the memory cache is emptied. Each test
 * then opens the editor through BBSdk.startMatchImage, clicks views, feeds key events and results,
 * and lets the main looper run while background work finishes. The expected colours and texts come
 * from the pictures and replies of PicSearchServer.
 */
package cn.peldarel.baobao.sdk;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import cn.peldarel.baobao.sdk.util.FileUtils;
import cn.peldarel.baobao.sdk.widget.SubmitMultiSelectImgView;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.function.BooleanSupplier;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.BaseCursor;
import org.robolectric.shadows.ShadowToast;

import stubs.server.PicSearchServer;

@RunWith(RobolectricTestRunner.class)
public class MatcherActivityTest {

    private static PicSearchServer server;
    private static File folder;
    private ActivityController<MatcherActivity> controller;
    private MatcherActivity activity;

    @BeforeClass
    public static void startServer() throws Exception {
        server = new PicSearchServer();
        server.start();
        // One temporary folder serves every test and is not removed here, so saved pictures and
        // other files remain from one test to the next.
        folder = Files.createTempDirectory("bb").toFile();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void setUp() {
        // init runs before clear because the font file is found through the folder that init sets.
        init(false);
        ActionDispatcher.getInstance().clear();
        // Emptying the shared cache makes each test load its pictures afresh.
        BitmapCache.getInstance().getMemoryCache().clear();
    }

    private static void init(boolean downloadFont) {
        BBConfig config = new BBConfig();
        config.mDefaultFolder = folder.getPath();
        config.mNeedDownloadFont = downloadFont;
        BBSdk.init(config);
    }

    private MatcherActivity open() {
        // A bare Activity acts as the calling app; the intent that startMatchImage starts for a
        // result is then used to build the editor.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        BBSdk.startMatchImage(host, "Title", 3);
        // This throws if startMatchImage started no activity for a result.
        Intent intent = shadowOf(host).getNextStartedActivityForResult().intent;
        controller = Robolectric.buildActivity(MatcherActivity.class, intent).setup();
        return activity = controller.get();
    }

    private static void waitUntil(BooleanSupplier done) throws InterruptedException {
        // Polls up to 300 times, each round letting 50 ms of looper time pass and sleeping 10 ms
        // of real time so background threads can progress; at worst that is about 3 s of real time
        // and 15 s of looper time.
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(10);
        }
        // The final idle runs the callbacks posted just as the condition became true, so the UI is
        // settled when assertions follow.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    private void search(String text) throws InterruptedException {
        activity.inputText.setText(text);
        activity.finishButton.performClick();
        // searching is expected to clear when the search ends, whether or not it matched.
        waitUntil(() -> !activity.searching);
    }

    private static void assertShows(int rgb, ImageView view) {
        // Samples one pixel near the corner and compares its blue, green and red bytes with the
        // expected colour, each within 8, so 0x1565C0 checks C0, 65 and 15; alpha is ignored.
        int pixel = ((BitmapDrawable) view.getDrawable()).getBitmap().getPixel(5, 5);
        for (int shift = 0; shift < 24; shift += 8) {
            assertEquals(rgb >> shift & 0xFF, pixel >> shift & 0xFF, 8);
        }
    }

    private void assertInput() {
        assertEquals(SubmitStatus.SUBMIT_STATUS_INPUT, activity.submitStatus);
        assertFalse(activity.searching);
        assertEquals(View.VISIBLE, activity.inputText.getVisibility());
        assertEquals(View.INVISIBLE, activity.textLabel.getVisibility());
    }

    private void back() {
        // Calls onKeyDown directly, as a back press on the activity does.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }

    @Test
    public void initKeepsTheConfigAndItsFolder() {
        BBConfig config = BBSdk.getConfig();
        // A null config is ignored and a new config replaces the old one; the folder check then
        // shows that a config with no folder keeps the folder set earlier.
        BBSdk.init(null);
        assertSame(config, BBSdk.getConfig());
        BBSdk.init(new BBConfig());
        assertNotSame(config, BBSdk.getConfig());
        assertEquals(new File(folder, "x"), FileUtils.getFile("x"));
    }

    @Test
    public void startOpensTheEditorWithTheTitle() {
        open();
        assertEquals("Title", ((android.widget.TextView) activity.findViewById(R.id.title)).getText());
        assertEquals(SubmitStatus.SUBMIT_STATUS_INPUT, activity.submitStatus);
        Context app = RuntimeEnvironment.getApplication();
        // Starting from an application context needs FLAG_ACTIVITY_NEW_TASK because there is no
        // calling task.
        BBSdk.startMatchImage(app, "T", 1);
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);
    }

    @Test
    public void searchShowsTheFirstPictureWithTheTextOverIt() throws Exception {
        open();
        activity.inputText.setText("sea sun");
        activity.finishButton.performClick();
        // The loading dialog is already showing right after the click, before the looper has run.
        assertTrue(activity.loadingDialog.isShowing());
        waitUntil(() -> !activity.searching);
        // The typed text reaches the server as the content param.
        assertTrue(server.requests.toString().contains("content=sea sun"));
        assertFalse(activity.loadingDialog.isShowing());
        assertShows(0x1565C0, activity.imageSelectView);
        assertEquals("sea sun", activity.textLabel.getText().toString());
        assertEquals(View.VISIBLE, activity.textLabel.getVisibility());
        assertEquals(Color.WHITE, activity.textLabel.getCurrentTextColor());
        assertEquals("草地", activity.inputText.getHint());
        // A freshly opened editor shows the same hint, so the hint outlives the activity that
        // searched.
        assertEquals("草地", open().inputText.getHint());
    }

    @Test
    public void noMatchOrAFailedPictureGoesBackToInput() throws Exception {
        open();
        search("nothing matches");
        assertInput();
        search("fire");
        assertEquals(SubmitStatus.SUBMIT_STATUS_EDITED, activity.submitStatus);
        // Calls the image listener directly to act as a failed picture load after a matched
        // search.
        activity.imageLoadingListener.onLoadingFailed(null, activity.imageSelectView, null);
        assertInput();
    }

    @Test
    public void cancellingTheSearchGoesBackToInput() throws Exception {
        open();
        activity.inputText.setText("sea");
        activity.finishButton.performClick();
        // Cancelling from the dialog returns to input at once; a waitUntil whose condition never
        // holds runs all 300 rounds, giving the cancelled request time to come back, and the state
        // must still be input.
        activity.loadingDialog.findViewById(R.id.cancel_button).performClick();
        assertInput();
        waitUntil(() -> false);
        assertInput();
        activity.finishButton.performClick();
        // Pressing back on the dialog must cancel in the same way once the looper has run.
        activity.loadingDialog.onBackPressed();
        shadowOf(getMainLooper()).idle();
        assertInput();
    }

    @Test
    public void changeImagePutsAPickedPageInTheEditor() throws Exception {
        open();
        search("sea sun");
        activity.findViewById(R.id.bottom_change_image).performClick();
        assertEquals(View.VISIBLE, activity.viewPager.getVisibility());
        assertFalse(activity.finishButton.isEnabled());
        SubmitMultiSelectImgView page = (SubmitMultiSelectImgView) activity.itemViews.get(0);
        // A click before the page's picture has loaded only shows the loading toast; the click
        // after loading puts the picture in the editor.
        page.performClick();
        assertEquals("图片加载中，请稍后...", ShadowToast.getTextOfLatestToast());
        waitUntil(() -> page.getImageView().getIsLoaded());
        page.performClick();
        assertShows(0xFDD835, activity.imageSelectView);
        RectF shown = new RectF(activity.imageSelectView.getDrawable().getBounds());
        activity.imageSelectView.getImageMatrix().mapRect(shown);
        // The selection square, mapped through the image matrix, must lie inside the shown
        // picture.
        assertTrue(shown.contains(new RectF(activity.imageSelectView.getRect())));
        assertEquals(View.GONE, activity.viewPager.getVisibility());
        assertTrue(activity.finishButton.isEnabled());
        // A null entry in the list is expected to be skipped, leaving one page.
        activity.fillItemViews(new LinkedList<>(Arrays.asList(null, "http://img.picsearch.example/pic/sea.png")));
        assertEquals(1, activity.itemViews.size());
    }

    @Test
    public void editWordCyclesFontAndColours() throws Exception {
        // A font saved under the fixed file name before opening makes hasFont true, so the editor
        // starts with the custom typeface.
        Files.copy(PicSearchServer.class.getResourceAsStream("default.ttf"), new File(folder, "default.jpg").toPath());
        open();
        search("sea");
        View editWord = activity.findViewById(R.id.icon_edit_word);
        Typeface custom = activity.textLabel.getTypeface();
        assertNotSame(Typeface.DEFAULT, custom);
        // Each tap on the edit-word icon moves one step, through black with the custom face, black
        // with the default, white with the default and white with the custom face.
        int[] fills = {Color.BLACK, Color.BLACK, Color.WHITE, Color.WHITE};
        Typeface[] faces = {custom, Typeface.DEFAULT, Typeface.DEFAULT, custom};
        for (int i = 0; i < 4; i++) {
            editWord.performClick();
            assertEquals(fills[i], activity.textLabel.getCurrentTextColor());
            assertSame(faces[i], activity.textLabel.getTypeface());
        }
    }

    @Test
    public void tapInTheEditedStepEditsTheTextAgain() throws Exception {
        open();
        search("sea");
        // Tapping either the text label or the picture in the edited step returns to editing.
        activity.textLabel.performClick();
        assertEquals(SubmitStatus.SUBMIT_STATUS_EDITING, activity.submitStatus);
        assertEquals(View.VISIBLE, activity.inputText.getVisibility());
        activity.inputText.setText("sea night");
        activity.finishButton.performClick();
        assertEquals(SubmitStatus.SUBMIT_STATUS_EDITED, activity.submitStatus);
        assertEquals("sea night", activity.textLabel.getText().toString());
        activity.imageSelectView.performClick();
        assertEquals(SubmitStatus.SUBMIT_STATUS_EDITING, activity.submitStatus);
    }

    @Test
    public void finishSavesTheCroppedPictureWithTheText() throws Exception {
        open();
        search("snow");
        // The text on the snow picture is expected in black.
        assertEquals(Color.BLACK, activity.textLabel.getCurrentTextColor());
        Rect rect = new Rect(activity.imageSelectView.getRect());
        activity.finishButton.performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Intent result = shadowOf(activity).getResultIntent();
        assertEquals("snow", result.getStringExtra(BBSdk.KEY_CONTENT));
        File saved = new File(result.getStringExtra(BBSdk.KEY_BITMAPPATH));
        assertEquals(folder, saved.getParentFile());
        assertTrue(saved.getName().matches("bb_img_\\d+\\.jpg"));
        byte[] bytes = result.getByteArrayExtra(BBSdk.KEY_BITMAP);
        // The bytes in the result and the saved file must match exactly, so both come from one
        // compression.
        assertArrayEquals(bytes, Files.readAllBytes(saved.toPath()));
        Bitmap picture = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        // The picture is cropped to the selection at the same size in pixels.
        assertEquals(rect.width(), picture.getWidth());
        assertEquals(rect.height(), picture.getHeight());
        int dark = 0;
        for (int x = 0; x < picture.getWidth(); x++) {
            for (int y = 0; y < picture.getHeight(); y++) {
                dark += Color.red(picture.getPixel(x, y)) < 100 ? 1 : 0;
            }
        }
        // More than 20 dark pixels show that the black text was drawn into the crop, and the
        // near-white pixel at (2, 2) shows that the frame drawn around the square was left out.
        assertTrue(dark > 20);
        assertTrue(Color.red(picture.getPixel(2, 2)) > 230);
    }

    @Test
    public void backStepsOutOneLevelAtATime() throws Exception {
        open();
        activity.inputText.setText("sea");
        activity.finishButton.performClick();
        // Back during a search cancels it; later presses leave the pager, then step from edited to
        // editing, and the last one finishes with RESULT_CANCELED.
        back();
        assertInput();
        search("sea");
        activity.findViewById(R.id.bottom_change_image).performClick();
        back();
        assertEquals(View.GONE, activity.viewPager.getVisibility());
        assertEquals(SubmitStatus.SUBMIT_STATUS_EDITED, activity.submitStatus);
        back();
        assertEquals(SubmitStatus.SUBMIT_STATUS_EDITING, activity.submitStatus);
        back();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
    }

    @Test
    public void galleryPictureIsDecodedAndShown() throws Exception {
        open();
        File file = new File(folder, "pick.png");
        Bitmap bitmap = Bitmap.createBitmap(1200, 800, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        // The gallery cursor below points to this 1200x800 red PNG through its _data column.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, new FileOutputStream(file));
        Uri uri = Uri.parse("content://gallery.example/images/1");
        shadowOf(activity.getContentResolver()).setCursor(uri, new BaseCursor() {
            public boolean moveToFirst() {
                return true;
            }

            public int getColumnIndex(String column) {
                return "_data".equals(column) ? 0 : -1;
            }

            public String getString(int index) {
                return file.getPath();
            }

            public void close() {
            }
        });
        activity.onActivityResult(5001, Activity.RESULT_OK, new Intent().setData(uri));
        Bitmap shown = ((BitmapDrawable) activity.imageSelectView.getDrawable()).getBitmap();
        // The shown bitmap is expected to be 600 px wide, half the file's 1200, with the red kept.
        assertEquals(600, shown.getWidth());
        assertEquals(Color.RED, shown.getPixel(5, 5));
        boolean[] closed = {false};
        Uri gone = Uri.parse("content://gallery.example/images/2");
        shadowOf(activity.getContentResolver()).setCursor(gone, new BaseCursor() {
            public boolean moveToFirst() {
                return false;
            }

            public int getColumnIndex(String column) {
                return 0;
            }

            public void close() {
                closed[0] = true;
            }
        });
        // A cursor with no first row must be closed and must leave the shown picture unchanged.
        activity.onActivityResult(5001, Activity.RESULT_OK, new Intent().setData(gone));
        assertTrue(closed[0]);
        assertSame(shown, ((BitmapDrawable) activity.imageSelectView.getDrawable()).getBitmap());
    }

    @Test
    public void fontIsDownloadedOnceAndUsedByLaterEditors() throws Exception {
        init(true);
        open();
        // With font download on, opening starts a downloadThread that is cleared when it finishes;
        // the second open then starts none, sends no request and uses the saved font.
        waitUntil(() -> activity.downloadThread == null);
        assertTrue(ActionDispatcher.getInstance().hasFont());
        assertTrue(new File(folder, "default.jpg").exists());
        int requests = server.requests.size();
        open();
        assertNull(activity.downloadThread);
        assertNotSame(Typeface.DEFAULT, activity.textLabel.getTypeface());
        assertEquals(requests, server.requests.size());
        // clearFont removes the saved file, so hasFont turns false.
        BBSdk.clearFont();
        assertFalse(new File(folder, "default.jpg").exists());
        assertFalse(ActionDispatcher.getInstance().hasFont());
    }

    @Test
    public void destroyingTheEditorEmptiesTheImageCache() throws Exception {
        open();
        search("grass");
        // The picture cache is expected in a cache folder inside the SDK folder, and destroying
        // the editor must leave that folder empty.
        assertTrue(new File(folder, "cache").list().length > 0);
        controller.pause().stop().destroy();
        assertEquals(0, new File(folder, "cache").list().length);
    }

    @Test
    public void companionAppIsLaunchedOnlyWhenInstalled() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // launchBaobao returns false until the companion package is installed, and after that it
        // starts the package's main tab activity.
        assertFalse(BBSdk.launchBaobao(host));
        PackageInfo info = new PackageInfo();
        info.packageName = "cn.peldarel.baobao";
        shadowOf(host.getPackageManager()).installPackage(info);
        assertTrue(BBSdk.checkHasInstalled(host));
        assertTrue(BBSdk.launchBaobao(host));
        assertEquals("cn.peldarel.baobao.launcher.MainTabActivity",
                shadowOf(host).getNextStartedActivity().getComponent().getClassName());
        assertEquals("http://www.sdk-host.example/", BBSdk.getJumpUrl());
    }

    @Test
    public void blankTextOrNoNetworkStartsNoSearch() {
        open();
        int requests = server.requests.size();
        // Text made only of spaces starts no search and sends no request.
        activity.inputText.setText("   ");
        activity.finishButton.performClick();
        assertInput();
        // Removing the active network must stop the search before any request, with a toast
        // instead.
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        activity.inputText.setText("sea");
        activity.finishButton.performClick();
        assertInput();
        assertEquals("当前网络不可用,请检查你的网络设置。", ShadowToast.getTextOfLatestToast());
        assertEquals(requests, server.requests.size());
    }

    @Test
    public void searchControllerHandsTheReplyToItsListener() throws Exception {
        SearchController controller = new SearchController(RuntimeEnvironment.getApplication());
        MatchResult[] results = new MatchResult[1];
        // The listener gets one MatchResult per search; results[0] is reset so that the second
        // wait sees the new reply.
        controller.setListener(result -> results[0] = result);
        controller.search("fire");
        waitUntil(() -> results[0] != null);
        assertEquals(200, results[0].response.code);
        assertEquals("[http://img.picsearch.example/pic/fire.png]", results[0].picInfo.urls.toString());
        results[0] = null;
        controller.search("zzz");
        waitUntil(() -> results[0] != null);
        // A word with no match yields a reply whose code is not 200.
        assertNotEquals(200, results[0].response.code);
    }
}
