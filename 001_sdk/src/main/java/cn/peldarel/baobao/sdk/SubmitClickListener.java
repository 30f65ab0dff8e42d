/*
 * Forwards clicks on the title bar's finish button to `MatcherActivity.submit`.
 */
package cn.peldarel.baobao.sdk;

import android.view.View;

class SubmitClickListener implements View.OnClickListener {
    final MatcherActivity activity;

    SubmitClickListener(MatcherActivity submitActivity) {
        activity = submitActivity;
    }

    @Override
    public void onClick(View v) {
        activity.submit();
    }
}
