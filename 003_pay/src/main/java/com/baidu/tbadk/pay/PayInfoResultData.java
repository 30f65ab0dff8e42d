/*
 * Parses the data of the pay-status reply into one status code.
 */
package com.baidu.tbadk.pay;

import org.json.JSONObject;

/**
 * The data of the pay-status reply: 0 paid, 1 failed, 2 not paid yet, 3 no such order.
 */
public class PayInfoResultData {

    private int pay_status;

    public int getPay_status() {
        return pay_status;
    }

    static PayInfoResultData parse(JSONObject data) {
        PayInfoResultData resultData = new PayInfoResultData();
        // A reply whose data lacks pay_status gives -1, which lies outside 0 to 3, so it can't be
        // mistaken for a real status.
        resultData.pay_status = data.optInt("pay_status", -1);
        return resultData;
    }
}
