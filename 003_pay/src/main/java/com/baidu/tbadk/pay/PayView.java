/*
 * Builds the pay page's whole content in code and sets it as the activity's content: a centred
 * vertical column with a progress bar above a processing text. The activity shows and hides the
 * two views together with showProgress and hideProgress. It recolours them through
 * onChangeSkinType.
 */
package com.baidu.tbadk.pay;

import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.baidu.tieba.R;

/**
 * The pay page's view: a progress indicator with a line of text, in day or night colours.
 */
public class PayView {

    private static final int SKIN_NIGHT = 1;

    private final LinearLayout mRoot;
    private final ProgressBar mProgress;
    private final TextView mText;

    public PayView(PayActivity activity) {
        mRoot = new LinearLayout(activity);
        mRoot.setOrientation(LinearLayout.VERTICAL);
        mRoot.setGravity(Gravity.CENTER);
        mProgress = new ProgressBar(activity);
        mText = new TextView(activity);
        mText.setText(R.string.pay_processing);
        mRoot.addView(mProgress);
        mRoot.addView(mText);
        activity.setContentView(mRoot);
        // Both views start hidden. The tests find the progress visible by the end of onCreate, so
        // PayActivity shows it after building this view.
        hideProgress();
    }

    public void showProgress() {
        mProgress.setVisibility(View.VISIBLE);
        mText.setVisibility(View.VISIBLE);
    }

    public void hideProgress() {
        mProgress.setVisibility(View.GONE);
        mText.setVisibility(View.GONE);
    }

    public void onChangeSkinType(int skinType) {
        // Any value other than SKIN_NIGHT gets the day colours.
        boolean night = skinType == SKIN_NIGHT;
        mRoot.setBackgroundColor(night ? 0xFF1C1C1C : 0xFFFFFFFF);
        mText.setTextColor(night ? 0xFFCCCCCC : 0xFF333333);
    }
}
