// Stand-in for the outside message framework (com.baidu.adp): a listener for one command's replies.
package com.baidu.adp.framework.listener;

import com.baidu.adp.framework.message.HttpResponsedMessage;

public abstract class HttpMessageListener {

    private final int cmd;

    public HttpMessageListener(int cmd) {
        this.cmd = cmd;
    }

    public int getCmd() {
        return cmd;
    }

    public abstract void onMessage(HttpResponsedMessage responsedMessage);
}
