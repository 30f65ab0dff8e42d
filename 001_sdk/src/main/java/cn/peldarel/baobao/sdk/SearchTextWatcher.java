/*
 * Resets the activity's editingCounter to zero after every edit of the watched text; the other two
 * callbacks are required by TextWatcher but do nothing.
 */
package cn.peldarel.baobao.sdk;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Watches the input text: a changed text is measured and placed again by TextLayoutListener.
 */
class SearchTextWatcher implements TextWatcher {

    final MatcherActivity activity;

    SearchTextWatcher(MatcherActivity activity) {
        this.activity = activity;
    }

    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    public void afterTextChanged(Editable s) {
        // Runs after each change, including changes made through setText.
        this.activity.editingCounter = 0;
    }
}
