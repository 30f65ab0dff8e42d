/*
 * Posted task that makes the input field focusable before asking for focus, since requestFocus
 * does nothing on a view that is not focusable.
 */
package cn.peldarel.baobao.sdk;

class FocusInputRunnable implements Runnable {
    final MatcherActivity activity;

    FocusInputRunnable(MatcherActivity activity) {
        this.activity = activity;
    }

    public void run() {
        this.activity.inputText.setFocusable(true);
        this.activity.inputText.requestFocus();
    }
}
