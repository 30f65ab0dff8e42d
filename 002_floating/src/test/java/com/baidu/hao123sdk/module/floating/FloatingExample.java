/*
 * Walks the floating icon through its life under Robolectric and prints each state. openFloating
 * records a service start, the service is built from that intent and adds the icon, and touches
 * drag and release it. Then a message bubble is shown and hidden, and closedFloating plus destroy
 * remove the icon. Each printed position first idles the main looper so queued window updates are
 * applied.
 */
package com.baidu.hao123sdk.module.floating;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.baidu.tieba.R;
import com.baidu.tieba.hao123.TiebaFloatingService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;

/**
 * Starts the floating icon as its host would, under Robolectric, and prints what happens.
 * Run: mvn -q -pl 002_floating -am test -Dtest=FloatingExample -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class FloatingExample {

    @Test
    public void run() {
        Application app = RuntimeEnvironment.getApplication();
        FloatingManager.init(app);
        FloatingManager.openFloating(app);
        Intent started = shadowOf(app).getNextStartedService();
        System.out.println("openFloating started " + started.getComponent().getClassName());
        ServiceController<TiebaFloatingService> service =
                Robolectric.buildService(TiebaFloatingService.class, started).create().startCommand(0, 1);
        FloatingIconView icon = FloatingIconView.getInstance(app);
        System.out.println("icon shown in its window: " + icon.isAttachedToWindow() + " at " + position(icon));

        // A drag from raw (292, 263) to (120, 320), released there, lets the icon snap to the edge
        // of the half it ends in.
        touch(icon, MotionEvent.ACTION_DOWN, 292, 263);
        touch(icon, MotionEvent.ACTION_MOVE, 120, 320);
        System.out.println("dragged to " + position(icon));
        touch(icon, MotionEvent.ACTION_UP, 120, 320);
        System.out.println("released, snapped to " + position(icon)
                + (icon.getIconPosition() == 0 ? " (left edge)" : " (right edge)"));

        // Of the two bubbles, the normal one opens only when the icon sits on the left edge; on
        // the right the reverse one is used.
        icon.showMessage("2", "floating_app");
        View bubble = icon.findViewById(R.id.fragment_floating_layout_msg_normal);
        // The floating_icon_tag tag holds the icon status that showMessage sets.
        System.out.println("message bubble shown: " + bubble.isShown() + ", icon "
                + icon.getTag(R.id.floating_icon_tag));
        icon.hideMessage();
        System.out.println("message hidden: " + !bubble.isShown());

        FloatingManager.closedFloating(app);
        // closedFloating only records a stop request, so destroy must be driven by hand to run
        // onDestroy and remove the window.
        System.out.println("closedFloating stopped " + shadowOf(app).getNextStoppedService().getComponent().getClassName());
        service.destroy();
        System.out.println("icon removed: " + !icon.isAttachedToWindow());
    }

    private static void touch(View view, int action, float x, float y) {
        MotionEvent event = MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x, y, 0);
        event.setLocation(28, 28); // the finger on the icon's centre; x and y stay the raw position
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    private static String position(View view) {
        // Idling first lets window updates queued by the view land before the params are read.
        ShadowLooper.idleMainLooper();
        // These are the WindowManager params the view was added with, so x and y are the window's
        // screen position.
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) view.getLayoutParams();
        return "x=" + params.x + " y=" + params.y;
    }
}
