// Stand-in for the outside message framework (com.baidu.adp): a request of one command.
package com.baidu.adp.framework.message;

import java.util.LinkedHashMap;
import java.util.Map;

public class HttpMessage {

    private final int cmd;
    private Object tag;
    private final Map<String, Object> params = new LinkedHashMap<String, Object>();

    public HttpMessage(int cmd) {
        this.cmd = cmd;
    }

    public int getCmd() {
        return cmd;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    public Object getTag() {
        return tag;
    }

    public void addParam(String name, Object value) {
        params.put(name, value);
    }

    public Map<String, Object> getParams() {
        return params;
    }
}
