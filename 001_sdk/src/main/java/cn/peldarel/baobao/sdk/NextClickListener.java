/*
 * Click handler that forwards a tap to the activity's text-style toggle; the clicked view is
 * ignored.
 */
package cn.peldarel.baobao.sdk;

import android.view.View;

class NextClickListener implements View.OnClickListener {
    final MatcherActivity activity;

    NextClickListener(MatcherActivity activity) {
        this.activity = activity;
    }

    public void onClick(View view) {
        this.activity.toggleTextStyle();
    }
};
