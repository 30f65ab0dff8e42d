/*
 * Routes a dialog cancel to the activity's back-press handling, but only while its searching flag
 * is set; otherwise cancelling triggers nothing more.
 */
package cn.peldarel.baobao.sdk;

import android.content.DialogInterface;

class CancelListener implements DialogInterface.OnCancelListener {
    final MatcherActivity activity;

    CancelListener(MatcherActivity activity) {
        this.activity = activity;
    }

    public void onCancel(DialogInterface dialog) {
        if (this.activity.searching)
            this.activity.handleBackPress();
    }
}
