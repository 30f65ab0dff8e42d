// Stand-in for the outside payment cashier (com.baidu.dq): the charset of an order's sign.
package com.baidu.dq.util.enumeration;

public enum EncodingType {
    UTF8, GBK
}
