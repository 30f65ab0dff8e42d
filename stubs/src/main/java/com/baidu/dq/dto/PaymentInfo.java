// Stand-in for the outside payment cashier (com.baidu.dq): the order handed to the cashier.
package com.baidu.dq.dto;

import com.baidu.dq.util.enumeration.EncodingType;
import com.baidu.dq.util.enumeration.SignType;

public class PaymentInfo {
    public String bduss;
    public EncodingType charset;
    public String clientIp;
    public String currency;
    public String deviceId;
    public String goodsName;
    public String orderId;
    public int payAmount;
    public int productAmount;
    public int requestCode;
    public String returnUrl;
    public String securityTimeStamp;
    public String sign;
    public SignType signType;
    public String uid;
    public String version;
}
