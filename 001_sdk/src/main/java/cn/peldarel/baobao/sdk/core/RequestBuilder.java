/*
 * Collects a URL, a method that defaults to GET and an ordered list of name-value params. getQuery
 * turns the params into one form-encoded string, which Downloader places in the URL or the body.
 * Params keep their insertion order, and a name added twice is sent twice.
 */
package cn.peldarel.baobao.sdk.core;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class RequestBuilder {

    private String url;

    private HttpMethod method = HttpMethod.GET;

    private final List<String[]> params = new ArrayList<String[]>();

    public void setUrl(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }

    public void setMethod(HttpMethod method) {
        this.method = method;
    }

    public HttpMethod getMethod() {
        return method;
    }

    public void addParam(String name, String value) {
        // Stored as a two-element array: index 0 holds the name and index 1 the value, which may
        // be null.
        params.add(new String[] {name, value});
    }

    /**
     * The params form-encoded in UTF-8: a POST's body, or a GET's query.
     */
    public String getQuery() {
        StringBuilder query = new StringBuilder();
        try {
            for (String[] param : params) {
                if (query.length() > 0) {
                    query.append('&');
                }
                // URLEncoder turns spaces into '+', so addParam("content", "sea sun") followed by
                // addParam("n", null) gives "content=sea+sun&n="; a null value is sent as empty.
                query.append(URLEncoder.encode(param[0], "UTF-8")).append('=')
                        .append(URLEncoder.encode(param[1] == null ? "" : param[1], "UTF-8"));
            }
        } catch (UnsupportedEncodingException e) {
            // Java guarantees UTF-8 support, so this only wraps a checked exception that the
            // encoder declares.
            throw new IllegalStateException(e);
        }
        return query.toString();
    }
}
