/*
 * Mutable holder that Downloader fills; statusCode stays 0 and content stays null until a reply
 * arrives.
 */
package cn.peldarel.baobao.sdk.core;

/**
 * The reply to an HttpClient's request. cancelled is set by whoever no longer wants it.
 */
public class HttpResponse {

    /**
     * Volatile because it can be set from another thread while the download loop polls it.
     */
    public volatile boolean cancelled = false;

    public int statusCode = 0;

    public byte[] content = null;
}
