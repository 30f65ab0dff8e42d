/*
 * Parses the data object of the buy reply into the order details that the cashier needs.
 * BuypropsData.parse reads the optional pay_info object and hands it to PayInfo.parse, which
 * copies each field by its JSON key. Both parse methods are package-private, so only the reply
 * decoders in this package build these objects. A missing key never throws; the field keeps a
 * default instead.
 */
package com.baidu.tbadk.pay;

import org.json.JSONObject;

/**
 * The data of the buy reply: the order to hand to the cashier.
 */
public class BuypropsData {

    /**
     * This stays null when the reply has no pay_info object, so callers of getPay_info must check
     * it for null.
     */
    private PayInfo pay_info;

    public PayInfo getPay_info() {
        return pay_info;
    }

    static BuypropsData parse(JSONObject data) {
        BuypropsData buypropsData = new BuypropsData();
        JSONObject payInfo = data.optJSONObject("pay_info");
        if (payInfo != null) {
            buypropsData.pay_info = PayInfo.parse(payInfo);
        }
        return buypropsData;
    }

    /**
     * The fields are read-only from outside; only PayInfo.parse writes them.
     */
    public static class PayInfo {
        private String orderId;
        private String goodsName;
        private int amount;
        private int productAmount;
        private int signMethod;
        private String charset;
        private int currency;
        private String bduss;
        private String clientIp;
        private String device;
        private String returnUrl;
        private String sign;
        private String securityTimeStamp;
        private String version;

        static PayInfo parse(JSONObject json) {
            PayInfo info = new PayInfo();
            // A missing string key comes back as empty text and a missing number as 0. An absent
            // field therefore can't be told apart from one that the server sent as empty or zero.
            info.orderId = json.optString("order_id");
            info.goodsName = json.optString("goods_name");
            info.amount = json.optInt("amount");
            info.productAmount = json.optInt("product_amount");
            info.signMethod = json.optInt("sign_method");
            // Unlike the other strings, charset passes null as the fallback, so an absent charset
            // stays null rather than becoming empty text.
            info.charset = json.optString("charset", null);
            info.currency = json.optInt("currency");
            info.bduss = json.optString("bduss");
            info.clientIp = json.optString("client_ip");
            info.device = json.optString("device");
            info.returnUrl = json.optString("return_url");
            info.sign = json.optString("sign");
            info.securityTimeStamp = json.optString("security_timestamp");
            info.version = json.optString("version");
            return info;
        }

        public String getOrderId() {
            return orderId;
        }

        public String getGoodsName() {
            return goodsName;
        }

        public int getAmount() {
            return amount;
        }

        public int getProductAmount() {
            return productAmount;
        }

        public int getSignMethod() {
            return signMethod;
        }

        public String getCharset() {
            return charset;
        }

        public int getCurrency() {
            return currency;
        }

        public String getBduss() {
            return bduss;
        }

        public String getClientIp() {
            return clientIp;
        }

        public String getDevice() {
            return device;
        }

        public String getReturnUrl() {
            return returnUrl;
        }

        public String getSign() {
            return sign;
        }

        public String getSecurityTimeStamp() {
            return securityTimeStamp;
        }

        public String getVersion() {
            return version;
        }
    }
}
