/*
 * Posted task that makes the activity's text label visible, which is used to reveal the label
 * after a delay.
 */
package cn.peldarel.baobao.sdk;

import android.view.View;

class ShowTextRunnable implements Runnable {
    final MatcherActivity activity;

    ShowTextRunnable(MatcherActivity activity) {
        this.activity = activity;
    }

    public void run() {
        this.activity.textLabel.setVisibility(View.VISIBLE);
    }
}
