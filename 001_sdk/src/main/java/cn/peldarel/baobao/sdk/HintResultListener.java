/*
 * Receives a search result and hands it to the activity first, even when it is null. For a
 * non-null result it then stores the display text under the "hint" setting and may show it as the
 * input hint.
 */
package cn.peldarel.baobao.sdk;

class HintResultListener implements ResultListener {

    final MatcherActivity activity;

    HintResultListener(MatcherActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResult(MatchResult result) {
        this.activity.onSearchResult(result);

        if (result != null) {
            SettingsStore.putSetting(this.activity, "hint", result.showText);

            // The text is saved regardless of length but shown only when longer than one
            // character; "ab" becomes the hint, "a" does not.
            if (result.showText != null && result.showText.length() > 1)
                this.activity.inputText.setHint(result.showText);
        }
    }
}
