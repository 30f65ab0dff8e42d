/*
 * Pairs one RequestBuilder with one HttpResponse, both created with the client and never replaced,
 * so a Downloader and any code that cancels the reply work on the same objects.
 */
package cn.peldarel.baobao.sdk.core;

/**
 * One request and its reply; a Downloader sends it.
 */
public class HttpClient {

    private final RequestBuilder request = new RequestBuilder();

    private final HttpResponse response = new HttpResponse();

    public RequestBuilder getRequest() {
        return request;
    }

    public HttpResponse getResponse() {
        return response;
    }
}
