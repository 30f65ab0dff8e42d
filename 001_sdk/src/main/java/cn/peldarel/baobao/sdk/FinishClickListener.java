/*
 * Click handler that forwards any tap straight to the activity's back-press handling, with no
 * checks of its own.
 */
package cn.peldarel.baobao.sdk;

import android.view.View;

class FinishClickListener implements View.OnClickListener {
    final MatcherActivity activity;

    FinishClickListener(MatcherActivity activity) {
        this.activity = activity;
    }

    public void onClick(View v) {
        this.activity.handleBackPress();
    }
}
