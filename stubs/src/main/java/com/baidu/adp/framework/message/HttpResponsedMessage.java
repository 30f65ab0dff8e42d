// Stand-in for the outside message framework (com.baidu.adp): the reply to a command.
package com.baidu.adp.framework.message;

/**
 * The reply to a command. The framework makes one of the task's responded class through its
 * (int cmd) constructor and, when the reply is 200, hands the body to decodeInBackGround.
 */
public class HttpResponsedMessage {

    private final int cmd;
    private int statusCode;
    private int error;
    private String errorString;

    public HttpResponsedMessage(int cmd) {
        this.cmd = cmd;
    }

    public int getCmd() {
        return cmd;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }

    public int getError() {
        return error;
    }

    public void setError(int error) {
        this.error = error;
    }

    public String getErrorString() {
        return errorString;
    }

    public void setErrorString(String errorString) {
        this.errorString = errorString;
    }

    /**
     * Decodes the body of a 200 reply, off the main thread.
     */
    public void decodeInBackGround(int cmd, byte[] body) throws Exception {
    }
}
