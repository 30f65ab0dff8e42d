/*
 * Decodes the buy reply off the main thread. It records the server's error on the message and
 * keeps the parsed order when the reply has a data object. decodeError is shared with
 * ResponseGetPayinfoMessage.
 */
package com.baidu.tbadk.pay;

import com.baidu.adp.framework.message.HttpResponsedMessage;

import org.json.JSONObject;

/**
 * The reply to the buy request (command 1007008).
 */
public class ResponseBuypropsMessage extends HttpResponsedMessage {

    private BuypropsData mBuypropsData;

    public ResponseBuypropsMessage(int cmd) {
        super(cmd);
    }

    @Override
    public void decodeInBackGround(int cmd, byte[] body) throws Exception {
        // The error fields are set before the data is read, so a reply that carries both an error
        // and data keeps both. Listeners must check the error themselves.
        JSONObject data = decodeError(this, body);
        if (data != null) {
            mBuypropsData = BuypropsData.parse(data);
        }
    }

    /**
     * Sets an app server reply's error code and text on the message, and gives the reply's data.
     */
    static JSONObject decodeError(HttpResponsedMessage message, byte[] body) throws Exception {
        // A body that is not JSON throws a JSONException here, before any error field is set. The
        // exception passes to the caller of decodeInBackGround.
        JSONObject json = new JSONObject(new String(body, "UTF-8"));
        // When error_code is absent, optInt gives 0, so such a reply reads as error code 0.
        message.setError(json.optInt("error_code"));
        message.setErrorString(json.optString("error_msg"));
        return json.optJSONObject("data");
    }

    /**
     * This is null when the reply had no data object or was never decoded.
     */
    public BuypropsData getBuypropsData() {
        return mBuypropsData;
    }
}
