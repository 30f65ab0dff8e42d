/*
 * Reacts to the image loader for the selected picture. On success it measures the bitmap's
 * brightness, picks a text colour pair to contrast with it, hooks a one-off layout pass for the
 * label, and moves the activity on. On failure it puts the screen back into text-input mode. Both
 * outcomes dismiss the loading dialog and clear the activity's searching flag.
 */
package cn.peldarel.baobao.sdk;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;

import cn.peldarel.baobao.sdk.widget.ImageBrightness;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

class ImageLoadListener implements ImageLoadingListener {
    final MatcherActivity activity;

    ImageLoadListener(MatcherActivity activity) {
        this.activity = activity;
    }

    public void onLoadingCancelled(String url, View view) {
    }

    public void onLoadingComplete(String url, View view, final Bitmap bitmap) {
        // Cleared first so a dialog cancel, which checks this flag, no longer routes to back-press
        // once loading is done.
        this.activity.searching = false;

        int lightness = ImageBrightness.getBrightness(bitmap);

        this.activity.textLabel.setText(this.activity.contentText);

        // Brightness below 0xb2 (178) counts as a dark image and gets black as the first colour.
        // For example, 120 selects black/white, while 200 selects white/black and sets
        // textColorInverted. A value outside 0–255 leaves the colours and the flag unchanged.
        if (lightness >= 0x0 && lightness < 0xb2) {
            this.activity.textColorInverted = false;
            this.activity.textLabel.setContentColor(Color.BLACK, Color.WHITE);
        } else if (lightness >= 0xb2 && lightness <= 0xff) {
            this.activity.textColorInverted = true;
            this.activity.textLabel.setContentColor(Color.WHITE, Color.BLACK);
        }

        // Adds a fresh TextLayoutListener on every successful load; its own counter limits how
        // many passes do any work.
        this.activity.textLabel.getViewTreeObserver().addOnPreDrawListener(new TextLayoutListener(this));

        this.activity.loadingDialog.dismiss();
        this.activity.postDelayedAction();
    }

    /**
     * Restores input mode: input field visible, selection view out of selecting mode, background
     * shown, label hidden, soft keyboard raised.
     */
    public void onLoadingFailed(String url, View view, FailReason reason) {
        this.activity.loadingDialog.dismiss();
        this.activity.submitStatus = SubmitStatus.SUBMIT_STATUS_INPUT;
        this.activity.inputText.setVisibility(View.VISIBLE);
        this.activity.imageSelectView.setIsSelecting(false);
        this.activity.backgroundImage.setVisibility(View.VISIBLE);
        this.activity.textLabel.setVisibility(View.INVISIBLE);
        UiUtils.showSoftInput(this.activity.getApplicationContext(), this.activity.inputText);
        this.activity.searching = false;
    }

    public void onLoadingStarted(String url, View view) {
    }
}
