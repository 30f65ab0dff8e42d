/*
 * Click handler that moves the activity on by one step through advanceStep.
 */
package cn.peldarel.baobao.sdk;

import android.view.View;

class RefreshClickListener implements View.OnClickListener {
    final MatcherActivity activity;

    RefreshClickListener(MatcherActivity activity) {
        this.activity = activity;
    }

    public void onClick(View view) {
        this.activity.advanceStep();
    }
}
