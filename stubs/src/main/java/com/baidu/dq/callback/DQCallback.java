// Stand-in for the outside payment cashier (com.baidu.dq): the caller's hooks for the cashier's answer.
package com.baidu.dq.callback;

public class DQCallback<T> {

    public void onComplete() {
    }

    public void onError(T result) {
    }

    public void onFailure(T result) {
    }

    public void onSuccess(T result) {
    }
}
