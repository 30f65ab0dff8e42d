/*
 * Click handler that forwards a tap to the activity's items-pager toggle.
 */
package cn.peldarel.baobao.sdk;

import android.view.View;

class PrevClickListener implements View.OnClickListener {
    final MatcherActivity activity;

    PrevClickListener(MatcherActivity activity) {
        this.activity = activity;
    }

    public void onClick(View view) {
        this.activity.toggleItemsPager();
    }
}
