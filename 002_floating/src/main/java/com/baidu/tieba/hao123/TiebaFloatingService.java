/*
 * Holds the floating icon window for as long as the service runs. onCreate initialises
 * FloatingManager, and the first start command adds the process-wide FloatingIconView in a
 * left/top-anchored overlay window. onDestroy removes that window. Because the view outlives the
 * service, its remembered edge decides the opening position. The window opens at x 0 for the left
 * edge, or at the current orientation's screen width otherwise, at half the long side down.
 */
package com.baidu.tieba.hao123;

import android.app.Service;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.IBinder;
import android.view.Gravity;
import android.view.WindowManager;

import com.baidu.hao123sdk.common.Config;
import com.baidu.hao123sdk.module.floating.FloatWindowManager;
import com.baidu.hao123sdk.module.floating.FloatingIconView;
import com.baidu.hao123sdk.module.floating.FloatingManager;

/**
 * The service that FloatingManager starts: shows the floating icon in its own window on the edge
 * that the icon last snapped to (the right one at first), and removes it when stopped.
 */
public class TiebaFloatingService extends Service {

    private FloatingIconView mIconView;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // FloatingManager.init runs before any start command, so Config holds the screen sizes by
        // the time onStartCommand reads them.
        FloatingManager.init(getApplication());
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Later start commands, such as repeated openFloating calls or a sticky restart of this
        // instance, find mIconView set and add nothing, so addView is never called twice here.
        if (mIconView == null) {
            mIconView = FloatingIconView.getInstance(getApplicationContext());
            // TYPE_APPLICATION_OVERLAY from Android O on and TYPE_PHONE before it.
            // FLAG_NOT_FOCUSABLE leaves key input with the app underneath, and TRANSLUCENT keeps
            // the icon's transparent parts see-through.
            WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                    WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
                    Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                            ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                            : WindowManager.LayoutParams.TYPE_PHONE,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
            params.gravity = Gravity.LEFT | Gravity.TOP;
            // The icon is one for the process and keeps its edge (0: left) across restarts.
            params.x = mIconView.getIconPosition() == 0 ? 0 : Config.SCREEN_ORIENTATION_WIDTH();
            params.y = Config.SCREEN_HEIGHT / 2;
            // The view keeps these same params, so later moves update this window rather than a
            // copy.
            mIconView.setParams(params);
            FloatWindowManager.getWindowManager(this).addView(mIconView, params);
        }
        // START_STICKY asks the system to recreate the service after it is killed, and the new
        // instance adds the icon again.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        if (mIconView != null) {
            FloatWindowManager.getWindowManager(this).removeView(mIconView);
            // Cleared so that the view is no longer referenced by this instance after removal.
            mIconView = null;
        }
        super.onDestroy();
    }
}
