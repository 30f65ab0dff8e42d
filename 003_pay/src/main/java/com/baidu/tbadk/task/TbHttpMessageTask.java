/*
 * Binds a command number to the URL that its messages are posted to.
 */
package com.baidu.tbadk.task;

import com.baidu.adp.framework.task.HttpMessageTask;

/**
 * A command posted to the app server.
 */
public class TbHttpMessageTask extends HttpMessageTask {

    public TbHttpMessageTask(int cmd, String url) {
        super(cmd, url);
    }
}
