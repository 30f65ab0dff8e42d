// Stand-in for the outside payment cashier (com.baidu.dq), a billing service that is not rebuilt:
// no payment is made. It answers unpaid, on the main thread, with the order's values; only a
// test's own call to answerPaidForTest makes it answer paid.
package com.baidu.dq;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.baidu.dq.callback.DQCallback;
import com.baidu.dq.dto.PaymentInfo;
import com.baidu.dq.result.PaymentResult;

public class DQCashier {

    public static final int ORDER_STATUS_PAID = 0;
    public static final int ORDER_STATUS_UNPAID = 2;

    private static final DQCashier instance = new DQCashier();

    private boolean paid = false;

    public static DQCashier getInstance() {
        return instance;
    }

    /**
     * For tests only: whether the next orders are answered as paid.
     */
    public void answerPaidForTest(boolean paid) {
        this.paid = paid;
    }

    public void pay(Activity activity, PaymentInfo info, final DQCallback<PaymentResult> callback) {
        final PaymentResult result = new PaymentResult();
        result.orderId = info.orderId;
        result.goodsName = info.goodsName;
        result.payAmount = info.payAmount;
        result.productAmount = info.productAmount;
        result.orderStatus = paid ? ORDER_STATUS_PAID : ORDER_STATUS_UNPAID;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                if (result.orderStatus == ORDER_STATUS_PAID) {
                    callback.onSuccess(result);
                } else {
                    callback.onFailure(result);
                }
                callback.onComplete();
            }
        });
    }
}
