/*
 * Builds the single-line text view shown inside a tip bubble, with white 14 sp text and the given
 * words; the caller adds it to the bubble's layout.
 */
package com.baidu.hao123sdk.module.floating;

import android.content.Context;
import android.graphics.Color;
import android.widget.TextView;

public class FloatingHelper {

    /**
     * The text view of a tip bubble: white text on the bubble's dark background.
     */
    public static TextView makeTextView(Context context, String text) {
        TextView textView = new TextView(context);
        textView.setText(text);
        textView.setTextColor(Color.WHITE);
        textView.setTextSize(14);
        textView.setSingleLine(true);
        return textView;
    }
}
