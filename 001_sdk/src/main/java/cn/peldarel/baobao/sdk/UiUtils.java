/*
 * Stateless static helpers for activities: decoding an HttpResponse body to text, showing and
 * hiding the soft keyboard through the system InputMethodManager, short toasts, dip-to-pixel
 * conversion and the screen width. Each helper looks up what it needs from the context it is
 * given.
 */
package cn.peldarel.baobao.sdk;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import java.nio.charset.Charset;

import cn.peldarel.baobao.sdk.core.HttpResponse;

public class UiUtils {

    /**
     * The reply's body as UTF-8 text, or null when nothing came back.
     */
    public static String getResponseText(HttpResponse response) {
        if (response == null || response.content == null) {
            return null;
        }
        // The body is always decoded as UTF-8, whatever charset the server declared; malformed
        // bytes become replacement characters instead of throwing.
        return new String(response.content, Charset.forName("UTF-8"));
    }

    public static void showKeyboard(Activity activity, View view) {
        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        showSoftInput(activity, view);
    }

    public static void showSoftInput(Context context, View view) {
        if (view != null) {
            // Focus comes first because the input method shows the keyboard for the focused view.
            view.requestFocus();
            inputMethodManager(context).showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    public static void hideKeyboard(Activity activity, View view) {
        if (view != null) {
            // Hiding goes by the view's window token, so any view attached to the same window will
            // do; a null view is ignored.
            inputMethodManager(activity).hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    private static InputMethodManager inputMethodManager(Context context) {
        return (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    public static void showToast(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    public static int dipToPx(Context context, float dip) {
        // Adding 0.5 before the int cast rounds to the nearest pixel: 10 dip at density 1.5 gives
        // 15.0 + 0.5, so 15, and 3 dip at density 2.75 gives 8.25 + 0.5, so 8.
        return (int) (dip * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * The width that the text over the picture may use: the window's width. TextLayoutListener
     * sizes and centres the text by it.
     */
    public static int getScreenWidth(Activity activity) {
        return activity.getResources().getDisplayMetrics().widthPixels;
    }
}
