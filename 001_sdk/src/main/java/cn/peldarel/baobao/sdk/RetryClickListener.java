/*
 * Click handler that retries by calling the activity's advanceStep, the same action as the refresh
 * button.
 */
package cn.peldarel.baobao.sdk;

import android.view.View;

class RetryClickListener implements View.OnClickListener {
    final MatcherActivity activity;

    RetryClickListener(MatcherActivity activity) {
        this.activity = activity;
    }

    public void onClick(View v) {
        this.activity.advanceStep();
    }
}
