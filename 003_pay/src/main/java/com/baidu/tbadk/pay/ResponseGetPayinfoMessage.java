/*
 * Decodes the pay-status reply the same way as the buy reply, through the shared decodeError. It
 * keeps the status data only when a data object is present.
 */
package com.baidu.tbadk.pay;

import com.baidu.adp.framework.message.HttpResponsedMessage;

import org.json.JSONObject;

/**
 * The reply to the pay-status query (command 1007009).
 */
public class ResponseGetPayinfoMessage extends HttpResponsedMessage {

    private PayInfoResultData mPayInfoResultData;

    public ResponseGetPayinfoMessage(int cmd) {
        super(cmd);
    }

    @Override
    public void decodeInBackGround(int cmd, byte[] body) throws Exception {
        JSONObject data = ResponseBuypropsMessage.decodeError(this, body);
        if (data != null) {
            mPayInfoResultData = PayInfoResultData.parse(data);
        }
    }

    /**
     * This is null when the reply carried no data object, so check it before reading the status.
     */
    public PayInfoResultData getPayInfoResultData() {
        return mPayInfoResultData;
    }
}
