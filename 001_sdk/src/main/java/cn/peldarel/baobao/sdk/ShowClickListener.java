/*
 * Click handler that forwards a tap to the activity's back-press handling.
 */
package cn.peldarel.baobao.sdk;

import android.view.View;

class ShowClickListener implements View.OnClickListener {
    final MatcherActivity activity;

    ShowClickListener(MatcherActivity activity) {
        this.activity = activity;
    }

    public void onClick(View view) {
        this.activity.handleBackPress();
    }
}
