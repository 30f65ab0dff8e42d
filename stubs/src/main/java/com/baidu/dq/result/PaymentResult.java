// Stand-in for the outside payment cashier (com.baidu.dq): what the cashier answers about an order.
package com.baidu.dq.result;

public class PaymentResult {
    public String orderId;
    public String goodsName;
    public int payAmount;
    public int productAmount;
    public int orderStatus;
}
