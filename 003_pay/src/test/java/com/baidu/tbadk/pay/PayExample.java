/*
 * Opens the pay page as a host would, with its extras taken from system properties, and lets the
 * flow run. It then prints what happened: each request the server saw, the last toast, whether the
 * page closed and which page it opened next.
 */
package com.baidu.tbadk.pay;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.baidu.tbadk.browser.TbWebViewActivity;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import stubs.server.AppServer;

/**
 * Opens the pay page as its host would, under Robolectric, against the stand-in app server and
 * cashier, and prints the requests, the toasts and the page opened after. Run:
 * mvn -q -pl 003_pay -am test -Dtest=PayExample -Dsurefire.failIfNoSpecifiedTests=false -Dprops_id=1 -Dquan_num=2
 */
@RunWith(RobolectricTestRunner.class)
public class PayExample {

    @Test
    public void run() throws Exception {
        AppServer server = new AppServer();
        server.start();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PayActivity.class);
        for (String name : new String[] {"pay_type", "props_id", "quan_num", "is_left", "props_mon"}) {
            // Each extra falls back to "1" when its property is unset, so a plain run buys one of
            // props 1.
            intent.putExtra(name, System.getProperty(name, "1"));
        }
        // setup runs create, start, resume and visible in a single call.
        ActivityController<PayActivity> controller = Robolectric.buildActivity(PayActivity.class, intent).setup();
        PayActivity activity = controller.get();
        // The loop stops when the page finishes or after 200 rounds, which is 10 s of looper time
        // and 2 s of sleep. A page still waiting for its five-minute re-query is printed as not
        // closed.
        for (int i = 0; i < 200 && !activity.isFinishing(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(10);
        }
        for (String request : server.requests) {
            System.out.println("request: " + request);
        }
        System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        System.out.println("pay page closed: " + activity.isFinishing());
        Intent next = shadowOf(activity).getNextStartedActivity();
        System.out.println("page opened after: " + (next == null ? "none"
                : next.getComponent().getShortClassName() + " " + next.getStringExtra(TbWebViewActivity.URL)));
        // The page is destroyed before the server stops, which drops any re-query that is still
        // pending.
        controller.destroy();
        server.stop();
    }
}
