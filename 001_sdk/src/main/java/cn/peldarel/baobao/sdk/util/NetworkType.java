/*
 * Three connection states; NetworkUtils reports every connected network that is not wifi as
 * MOBILE.
 */
package cn.peldarel.baobao.sdk.util;

public enum NetworkType {
    WIFI, MOBILE, UNAVAIL
}
