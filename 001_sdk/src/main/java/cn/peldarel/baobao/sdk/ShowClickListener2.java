/*
 * Click handler identical to ShowClickListener; it forwards a tap to the activity's back-press
 * handling.
 */
package cn.peldarel.baobao.sdk;

import android.view.View;

class ShowClickListener2 implements View.OnClickListener {
    final MatcherActivity activity;

    ShowClickListener2(MatcherActivity activity) {
        this.activity = activity;
    }

    public void onClick(View v) {
        this.activity.handleBackPress();
    }
}
