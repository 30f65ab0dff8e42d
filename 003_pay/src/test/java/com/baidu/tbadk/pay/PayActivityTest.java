/*
 * Robolectric tests that drive PayActivity through its payment flow against a local AppServer and
 * a cashier whose answer each test sets. Every test points http.proxyPort at the server and reads
 * the server's recorded request lines to check the buys and count the status queries. Private
 * PayActivity state is read by reflection. Replies are posted to the main looper, so the waits
 * alternate between idling that looper and short sleeps that let the request threads run.
 */
package com.baidu.tbadk.pay;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import com.baidu.dq.DQCashier;
import com.baidu.dq.dto.PaymentInfo;
import com.baidu.dq.util.enumeration.EncodingType;
import com.baidu.dq.util.enumeration.SignType;
import com.baidu.tbadk.TbadkApplication;
import com.baidu.tbadk.browser.TbWebViewActivity;

import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import stubs.server.AppServer;

@RunWith(RobolectricTestRunner.class)
public class PayActivityTest {

    /**
     * The server is shared by all tests and started once. Its port is kept as text because system
     * properties take strings.
     */
    private static AppServer server;
    private static String port;
    /**
     * Every activity built is kept here, so tearDown can destroy any that a test left open,
     * including ones later replaced in controller.
     */
    private final List<ActivityController<PayActivity>> controllers = new ArrayList<>();
    private ActivityController<PayActivity> controller;
    private PayActivity activity;
    private View progress;
    /**
     * The visibility is read right after create and before start and resume, to show that the
     * progress is up while the buy request is in flight.
     */
    private boolean progressShown;

    @BeforeClass
    public static void startServer() throws Exception {
        server = new AppServer();
        port = String.valueOf(server.start());
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void setUp() {
        // Each test starts with a cashier that reports failure. Tests that need a paid answer
        // switch it before opening the page.
        DQCashier.getInstance().answerPaidForTest(false);
        // This is set again before every test, which undoes any deadServer call from the previous
        // one.
        System.setProperty("http.proxyPort", port);
        // Clearing the log makes indexes such as requests.get(0) refer to this test's own first
        // request.
        server.requests.clear();
    }

    @After
    public void tearDown() {
        // The isDestroyed check skips activities that a test destroyed itself, as
        // backStateSkinAndDestroy does.
        for (ActivityController<PayActivity> opened : controllers) {
            if (!opened.get().isDestroyed()) {
                opened.destroy();
            }
        }
    }

    private PayActivity open(String propsId, String count) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PayActivity.class);
        // All extras are strings, including the counts. The tests look for the same keys among the
        // params of the buy request.
        intent.putExtra("pay_type", "1").putExtra("props_id", propsId).putExtra("quan_num", count)
                .putExtra("is_left", "0").putExtra("props_mon", "1");
        // Only create runs at first, so the progress can be read before the later lifecycle steps.
        controller = Robolectric.buildActivity(PayActivity.class, intent).create();
        controllers.add(controller);
        activity = controller.get();
        // This walks from the content view to PayView's root and takes its first child, which is
        // the progress bar because PayView adds it first.
        progress = ((ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
        progressShown = progress.getVisibility() == View.VISIBLE;
        controller.start().resume().visible();
        return activity;
    }

    private static void waitUntil(BooleanSupplier done) throws InterruptedException {
        // The loop gives up silently after 300 rounds, which is 6 s of looper time and 3 s of
        // sleep. A timeout therefore shows up in the next assertion, not here.
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            // Idling moves the looper's clock forward, which runs posted replies and any delayed
            // re-query that falls due meanwhile.
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(10);
        }
    }

    private int queries() {
        int queries = 0;
        for (String request : server.requests) {
            // A status query is recognised by getpayinfo appearing in the recorded request.
            queries += request.contains("getpayinfo") ? 1 : 0;
        }
        return queries;
    }

    /**
     * A renamed field fails the test with IllegalStateException rather than a reflection error.
     */
    private Object field(String name) {
        try {
            Field field = PayActivity.class.getDeclaredField(name);
            field.setAccessible(true);
            return field.get(activity);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private PaymentInfo paymentInfo() {
        return (PaymentInfo) field("mPaymentInfo");
    }

    /** Until the first "not paid yet" has reached the page and its re-query is pending. */
    private void waitForFirstStatus() throws InterruptedException {
        // waitUntil returns after its 300 rounds even if the flag never turns true.
        waitUntil(() -> (Boolean) field("hasResendGetMsg"));
    }

    private void assertShopOpened() {
        assertTrue(activity.isFinishing());
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(TbWebViewActivity.class.getName(), next.getComponent().getClassName());
        // The address is SERVER_ADDRESS followed by mo/shop, as gettShopUrl builds it.
        assertEquals("http://c.tieba.example/mo/shop", next.getStringExtra(TbWebViewActivity.URL));
    }

    /**
     * Binding a free port and then closing it leaves nothing listening there, so every later
     * request fails to connect.
     */
    private static void deadServer() throws Exception {
        ServerSocket socket = new ServerSocket(0);
        System.setProperty("http.proxyPort", String.valueOf(socket.getLocalPort()));
        socket.close();
    }

    @Test
    public void buyRequestBuildsThePaymentForTheCashier() throws Exception {
        open("1", "2");
        // The progress was already visible right after onCreate, before any reply had arrived.
        assertTrue(progressShown);
        waitUntil(activity::isFinishing);
        assertTrue(server.requests.get(0).contains("c/e/mema/buyprops"));
        assertTrue(server.requests.get(0).contains("props_id=1"));
        PaymentInfo info = paymentInfo();
        assertEquals("T豆", info.goodsName);
        // Buying two gives a pay amount of 200 and a product amount of 2. These come from the
        // server's reply for props 1, carried by PayActivity into the cashier's PaymentInfo.
        assertEquals(200, info.payAmount);
        assertEquals(2, info.productAmount);
        // 1001 is the request code that the cashier result comes back under, and
        // rechargeOkPaysAgainAndCanceledCloses uses it too.
        assertEquals(1001, info.requestCode);
        assertEquals("1", info.currency);
        assertEquals(SignType.MD5, info.signType);
        assertEquals(EncodingType.UTF8, info.charset);
        // Once the flow ends, the progress is hidden again.
        assertEquals(View.GONE, progress.getVisibility());
    }

    @Test
    public void signMethodTwoIsRsaAndCharsetTwoIsGbk() throws Exception {
        open("2", "1");
        waitUntil(activity::isFinishing);
        assertEquals(SignType.RSA, paymentInfo().signType);
        assertEquals(EncodingType.GBK, paymentInfo().charset);
    }

    @Test
    public void failedBuyToastsTheServerTextOrNeterrorAndCloses() throws Exception {
        // Props 9 makes the server answer with an error. Its text is toasted, and no shop page
        // opens.
        open("9", "1");
        waitUntil(activity::isFinishing);
        assertEquals("没有这个道具", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
        // With nothing listening, the buy fails to connect, and the page toasts the neterror
        // string instead of a server text.
        deadServer();
        open("1", "1");
        waitUntil(activity::isFinishing);
        assertEquals(activity.getString(com.baidu.tieba.R.string.neterror), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void cashierFailureClosesAndOpensTheShop() throws Exception {
        open("1", "1");
        waitUntil(activity::isFinishing);
        assertEquals("支付失败", ShadowToast.getTextOfLatestToast());
        assertShopOpened();
        assertEquals(0, queries());
    }

    @Test
    public void notYetPaidIsAskedAgainOnceAfterFiveMinutes() throws Exception {
        DQCashier.getInstance().answerPaidForTest(true);
        open("1", "1");
        waitForFirstStatus();
        // The status query carries the cashier's order id as pay_id.
        assertTrue(server.requests.get(1).contains("pay_id=" + paymentInfo().orderId));
        shadowOf(getMainLooper()).idleFor(Duration.ofMinutes(4));
        assertEquals(1, queries());
        assertFalse(activity.isFinishing());
        shadowOf(getMainLooper()).idleFor(Duration.ofMinutes(1));
        waitUntil(activity::isFinishing);
        assertEquals(2, queries());
        assertShopOpened();
    }

    @Test
    public void failedStatusQueryClosesWithoutTheShop() throws Exception {
        DQCashier.getInstance().answerPaidForTest(true);
        open("1", "1");
        waitForFirstStatus();
        deadServer();
        shadowOf(getMainLooper()).idleFor(Duration.ofMinutes(5));
        waitUntil(activity::isFinishing);
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void rechargeOkPaysAgainAndCanceledCloses() throws Exception {
        DQCashier.getInstance().answerPaidForTest(true);
        open("1", "1");
        waitForFirstStatus();
        activity.onActivityResult(1001, Activity.RESULT_OK, null);
        waitUntil(() -> queries() == 2);
        assertEquals(2, queries());
        assertFalse(activity.isFinishing());
        activity.onActivityResult(1001, Activity.RESULT_CANCELED, null);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backStateSkinAndDestroy() throws Exception {
        DQCashier.getInstance().answerPaidForTest(true);
        open("2", "3");
        Bundle saved = new Bundle();
        // The state is saved straight after opening, so the bundle holds whatever PayActivity
        // stores by then.
        controller.saveInstanceState(saved);
        View root = ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        TbadkApplication.getInst().setSkinType(1);
        // Pausing and resuming triggers BaseActivity's skin check. It sees 1 and gives the root
        // the night background.
        controller.pause().resume();
        assertEquals(0xFF1C1C1C, ((ColorDrawable) root.getBackground()).getColor());
        waitForFirstStatus();
        controller.destroy();
        // Five minutes of looper time would fire a re-query that was still pending, so a single
        // query shows that destroy removed it. The sleep gives any stray request time to reach the
        // server.
        shadowOf(getMainLooper()).idleFor(Duration.ofMinutes(5));
        Thread.sleep(200);
        assertEquals(1, queries());

        // The page is rebuilt without an intent, so the buy params in the third request can only
        // come from the saved bundle.
        controller = Robolectric.buildActivity(PayActivity.class).setup(saved);
        controllers.add(controller);
        activity = controller.get();
        // Before this there were two requests, the first buy and one status query; the third is
        // the rebuilt page's buy.
        waitUntil(() -> server.requests.size() == 3);
        for (String value : new String[] {"pay_type=1", "props_id=2", "quan_num=3", "is_left=0", "props_mon=1"}) {
            assertTrue(value, server.requests.get(2).contains(value));
        }
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(activity.isFinishing());
    }
}
