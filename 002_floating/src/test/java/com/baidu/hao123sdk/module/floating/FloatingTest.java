/*
 * Checks the floating module under Robolectric, one behaviour per test. It covers the screen sizes
 * and density init keeps, and the stored open/close state openFloating and closedFloating follow.
 * It also covers the service adding and removing the icon on its last edge, dragging and snapping,
 * click versus drag, the message bubbles, and the ring, ripple and fade animations. setUp clears
 * the FloatingIconView singleton by reflection so each test starts with a fresh icon on the right
 * edge. The helpers start the service from the intent openFloating records, send touches whose
 * local and raw positions are equal, and idle the main looper before reading window params.
 */
package com.baidu.hao123sdk.module.floating;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.hao123sdk.common.Config;
import com.baidu.hao123sdk.common.util.Utils;
import com.baidu.tieba.R;
import com.baidu.tieba.hao123.TiebaFloatingService;

import java.lang.reflect.Field;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class FloatingTest {

    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // The icon is a process-wide singleton that remembers its edge; without this reset a drag
        // in one test would change where the next test's icon opens.
        Field instance = FloatingIconView.class.getDeclaredField("_instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    private ServiceController<TiebaFloatingService> startService() {
        FloatingManager.openFloating(app);
        Intent started = shadowOf(app).getNextStartedService();
        // Creating and then sending one start command copies what the system does for a started
        // service, which Robolectric leaves undone.
        return Robolectric.buildService(TiebaFloatingService.class, started).create().startCommand(0, 1);
    }

    private FloatingIconView startIcon() {
        startService();
        return FloatingIconView.getInstance(app);
    }

    private static void touch(View view, int action, float x, float y) {
        // With no setLocation, the local and raw coordinates are both x and y, so a touch at 20 is
        // also 20 px into the view.
        MotionEvent event = MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    private static WindowManager.LayoutParams windowParams(View view) {
        ShadowLooper.idleMainLooper();
        return (WindowManager.LayoutParams) view.getLayoutParams();
    }

    private static void drag(View view, float fromX, float fromY, float toX, float toY) {
        touch(view, MotionEvent.ACTION_DOWN, fromX, fromY);
        touch(view, MotionEvent.ACTION_MOVE, toX, toY);
        touch(view, MotionEvent.ACTION_UP, toX, toY);
    }

    @Test
    @org.robolectric.annotation.Config(qualifiers = "xhdpi")
    public void initKeepsScreenWidthInOrientationAndDensity() {
        FloatingManager.init(app);
        assertEquals(640, Config.SCREEN_ORIENTATION_WIDTH());
        assertEquals(10, Utils.dip2px(5));
        RuntimeEnvironment.setQualifiers("+land");
        assertEquals(940, Config.SCREEN_ORIENTATION_WIDTH());
    }

    @Test
    public void openAndCloseFollowTheStoredState() {
        FloatingManager.openFloating(app);
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals("com.baidu.tieba.hao123.TiebaFloatingService", started.getComponent().getClassName());
        // The one-argument openFloating sends no shortcut extra; openFloating(app, true) puts
        // SHORTCUT_ACTION_VALUE under SHORTCUT_ACTION_KEY.
        assertFalse(started.hasExtra(FloatingManager.SHORTCUT_ACTION_KEY));

        FloatingManager.openFloating(app, true);
        assertEquals(FloatingManager.SHORTCUT_ACTION_VALUE,
                shadowOf(app).getNextStartedService().getStringExtra(FloatingManager.SHORTCUT_ACTION_KEY));

        FloatingManager.closedFloating(app);
        // closedFloating stores "close" under setting_floating in the settings file and stops the
        // same service component it started.
        assertEquals("close", app.getSharedPreferences("settings", 0).getString("setting_floating", null));
        assertEquals(started.getComponent(), shadowOf(app).getNextStoppedService().getComponent());
        // With "close" stored, openFloating(app, false) starts nothing, while the one-argument
        // openFloating still starts the service.
        FloatingManager.openFloating(app, false);
        assertNull(shadowOf(app).getNextStartedService());

        FloatingManager.openFloating(app);
        assertNotNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void serviceShowsTheIconOnItsLastEdgeAndRemovesIt() {
        ServiceController<TiebaFloatingService> service = startService();
        FloatingIconView icon = FloatingIconView.getInstance(app);
        assertTrue(icon.isAttachedToWindow());
        // At the default density the screen is 320 px wide, so the first start opens the window at
        // x 320 on the right edge, position 1.
        assertEquals(320, windowParams(icon).x);
        assertEquals(1, icon.getIconPosition());
        // The drag ends at raw x 100, inside the left half of 320, so the icon snaps left and the
        // singleton keeps that edge.
        drag(icon, 20, 20, 100, 300);
        FloatingManager.closedFloating(app);
        service.destroy();
        assertFalse(icon.isAttachedToWindow());

        // A new service instance re-adds the same icon object, now at x 0 because its remembered
        // edge is the left one.
        startService();
        assertTrue(icon.isAttachedToWindow());
        assertEquals(0, windowParams(icon).x);
        assertEquals(0, icon.getIconPosition());
    }

    @Test
    public void dragMovesTheWindowAndReleaseSnapsToTheNearerHalf() {
        FloatingIconView icon = startIcon();
        touch(icon, MotionEvent.ACTION_DOWN, 20, 20);
        // A 4 px move is ignored, and the window stays at x 320.
        touch(icon, MotionEvent.ACTION_MOVE, 24, 20);
        assertEquals(320, windowParams(icon).x);
        touch(icon, MotionEvent.ACTION_MOVE, 100, 300);
        // Once dragging, the window goes to the raw position minus the finger's point in the view
        // at DOWN: 100 − 20 = 80 and 300 − 20 = 280.
        assertEquals(80, windowParams(icon).x);
        assertEquals(280, windowParams(icon).y);
        // Released at raw x 160, exactly half of 320, the icon snaps left; the next drag ends at
        // 161 and snaps right, so the left side includes the midpoint.
        touch(icon, MotionEvent.ACTION_UP, 160, 300);
        assertEquals(0, windowParams(icon).x);
        assertEquals(0, icon.getIconPosition());

        drag(icon, 20, 20, 161, 10);
        assertEquals(320, windowParams(icon).x);
        // Raw y 10 would put the window at 10 − 20 = −10, which is raised to dip2px(25), 25 px at
        // this density.
        assertEquals(Utils.dip2px(25), windowParams(icon).y);
        assertEquals(1, icon.getIconPosition());
    }

    @Test
    public void onlyAShortTravelCountsAsAClick() throws Exception {
        FloatingIconView icon = startIcon();
        AtomicInteger clicks = new AtomicInteger();
        icon.setOnClickListener(v -> clicks.incrementAndGet());
        touch(icon, MotionEvent.ACTION_DOWN, 20, 20);
        // With 200 ms between DOWN and UP and 7 px of travel with no MOVE, the touch still counts
        // as one click.
        Thread.sleep(200);
        touch(icon, MotionEvent.ACTION_UP, 27, 20);
        ShadowLooper.idleMainLooper();
        assertEquals(1, clicks.get());

        touch(icon, MotionEvent.ACTION_DOWN, 20, 20);
        // A 30 px MOVE turns the touch into a drag, so the UP that follows adds no click and the
        // count stays 1.
        touch(icon, MotionEvent.ACTION_MOVE, 50, 20);
        Thread.sleep(200);
        touch(icon, MotionEvent.ACTION_UP, 50, 20);
        ShadowLooper.idleMainLooper();
        assertEquals(1, clicks.get());
    }

    @Test
    public void messageOpensTowardTheInsideAndSwallowsMoves() {
        FloatingIconView icon = startIcon();
        View normal = icon.findViewById(R.id.fragment_floating_layout_msg_normal);
        View reverse = icon.findViewById(R.id.fragment_floating_layout_msg_reverse);
        ImageView image = icon.findViewById(R.id.fragment_floating_layout_icon);

        icon.showMessage("3", "floating_app");
        // With the icon on the right edge, showMessage opens the reverse bubble toward the
        // screen's inside and hides the normal one. The "floating_app" kind puts the count into
        // its text and switches the icon to the warning status and drawable.
        assertEquals(View.VISIBLE, reverse.getVisibility());
        assertEquals(View.GONE, normal.getVisibility());
        assertEquals("☞ 您有 3 款应用可更新啦~", ((TextView) ((ViewGroup) reverse).getChildAt(0)).getText());
        assertEquals(FloatingIconView.ICON_STATUS_WARNING, icon.getTag(R.id.floating_icon_tag));
        assertEquals(R.drawable.hao123_floating_add_new_w, shadowOf(image.getDrawable()).getCreatedFromResId());
        int x = windowParams(icon).x;
        // While the bubble is shown, the same drag that moved the window before leaves x
        // unchanged.
        touch(icon, MotionEvent.ACTION_DOWN, 20, 20);
        touch(icon, MotionEvent.ACTION_MOVE, 100, 300);
        assertEquals(x, windowParams(icon).x);

        // updateIconView(true) is checked after 20 ms of looper time: the bubble is gone and the
        // normal status and drawable are back.
        icon.updateIconView(true);
        ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
        assertEquals(View.GONE, reverse.getVisibility());
        assertEquals(FloatingIconView.ICON_STATUS_NORMAL, icon.getTag(R.id.floating_icon_tag));
        assertEquals(R.drawable.hao123_floating_add_new_n, shadowOf(image.getDrawable()).getCreatedFromResId());

        // The drag ends at raw x 40, so the icon snaps left and the next bubble is the normal one.
        drag(icon, 20, 20, 40, 300);
        icon.showMessage("tieba.example", "floating_url");
        assertEquals(View.VISIBLE, normal.getVisibility());
        assertEquals(View.GONE, reverse.getVisibility());
        // For "floating_hot_word" the boolean decides: true shows the word after its prefix, false
        // hides the bubble.
        icon.showMessage("hot", "floating_hot_word", true);
        assertEquals(View.VISIBLE, normal.getVisibility());
        assertEquals("☞  hot", ((TextView) ((ViewGroup) normal).getChildAt(0)).getText());
        icon.showMessage("hot", "floating_hot_word", false);
        assertEquals(View.GONE, normal.getVisibility());
    }

    private static void finish(Animation animation) {
        // Starting the animation at time 0 and stepping it to 5000 ms drives it to its end here,
        // so its end listeners fire without the real clock.
        animation.getTransformation(0, new Transformation());
        animation.getTransformation(5000, new Transformation());
    }

    @Test
    public void ringSpinFadesAndClearsTheCreatingFlag() {
        FloatingIconView icon = startIcon();
        ImageView round = icon.findViewById(R.id.fragment_floating_layout_round);
        ImageView ripple = icon.findViewById(R.id.fragment_floating_layout_ripple);
        ImageView image = icon.findViewById(R.id.fragment_floating_layout_icon);

        icon.setAnimOneRound();
        assertTrue(icon.isCreating());
        // The ring runs twice: after the first finished run isCreating is still true, and after
        // the second it clears and the ring is hidden.
        finish(round.getAnimation());
        assertTrue(icon.isCreating());
        finish(round.getAnimation());
        assertFalse(icon.isCreating());
        assertEquals(View.INVISIBLE, round.getVisibility());

        icon.setAnimRipple();
        assertEquals(View.VISIBLE, ripple.getVisibility());
        assertNotNull(ripple.getAnimation());
        // clearAnim removes the animations of both the ripple and the ring.
        icon.clearAnim();
        assertNull(ripple.getAnimation());
        assertNull(round.getAnimation());

        // Three seconds of looper time let the icon fade to ICON_ALPHA_NORMAL; resetIconAlpha
        // brings it back to ICON_ALPHA_MAX.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertEquals(FloatingIconView.ICON_ALPHA_NORMAL, image.getImageAlpha());
        icon.resetIconAlpha();
        assertEquals(FloatingIconView.ICON_ALPHA_MAX, image.getImageAlpha());
    }
}
