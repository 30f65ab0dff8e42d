/*
 * The two request methods; Downloader sends name() as the HTTP verb and sends POST params as a
 * form body.
 */
package cn.peldarel.baobao.sdk.core;

public enum HttpMethod {
    GET, POST
}
