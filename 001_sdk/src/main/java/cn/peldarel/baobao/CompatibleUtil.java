/*
 * Holds one static helper that turns on hardware acceleration for an activity's window; systems
 * older than Honeycomb lack the flag and are left untouched.
 */
package cn.peldarel.baobao;

import android.app.Activity;
import android.os.Build;
import android.view.WindowManager;

public class CompatibleUtil {

    /**
     * Turns on hardware acceleration for the activity's window where the system has it.
     */
    public static void openGpu(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // The value and the mask are the same constant, so only that one bit of the window
            // flags changes.
            activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
                    WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        }
    }
}
