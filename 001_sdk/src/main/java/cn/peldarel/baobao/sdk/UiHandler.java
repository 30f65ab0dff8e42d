/*
 * Main-thread handler that performs normal dispatch first and then reports message 1, sent by
 * DefaultFontRunnable when its download ends, to the ActionDispatcher singleton.
 */
package cn.peldarel.baobao.sdk;

import android.os.Handler;
import android.os.Message;

class UiHandler extends Handler {

    final MatcherActivity activity;
    
    UiHandler(MatcherActivity activity) {
        this.activity = activity;
    }

    public void dispatchMessage(Message message) {
        super.dispatchMessage(message);

        if (message.what == 1)
            ActionDispatcher.getInstance().onFontDownloaded();
    }
}
