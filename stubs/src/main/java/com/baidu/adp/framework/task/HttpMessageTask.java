// Stand-in for the outside message framework (com.baidu.adp): the task that says where a command goes.
package com.baidu.adp.framework.task;

import com.baidu.adp.framework.message.HttpResponsedMessage;

/**
 * Where the messages of one command are posted, and the class that decodes their replies.
 */
public class HttpMessageTask {

    private final int cmd;
    private final String url;
    private Class<? extends HttpResponsedMessage> responsedClass = HttpResponsedMessage.class;

    public HttpMessageTask(int cmd, String url) {
        this.cmd = cmd;
        this.url = url;
    }

    public int getCmd() {
        return cmd;
    }

    public String getUrl() {
        return url;
    }

    public void setResponsedClass(Class<? extends HttpResponsedMessage> responsedClass) {
        this.responsedClass = responsedClass;
    }

    public Class<? extends HttpResponsedMessage> getResponsedClass() {
        return responsedClass;
    }
}
