// Stand-in for the outside payment cashier (com.baidu.dq): how an order is signed.
package com.baidu.dq.util.enumeration;

public enum SignType {
    MD5, RSA
}
