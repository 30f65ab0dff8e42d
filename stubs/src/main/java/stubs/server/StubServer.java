package stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

/**
 * Stand-in base: an HTTP server on 127.0.0.1 at a free port. start() makes it this JVM's HTTP
 * proxy (http.proxyHost/http.proxyPort), so the code's own http://....example addresses reach it
 * unchanged: the path says what is asked, the Host header which server was meant.
 */
public abstract class StubServer implements HttpHandler {

    /** "METHOD host path params" of each request, in order. */
    public final List<String> requests = Collections.synchronizedList(new ArrayList<String>());

    private HttpServer server;

    public int start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this);
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        int port = server.getAddress().getPort();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port));
        return port;
    }

    public void stop() {
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        server.stop(0);
    }

    public void handle(HttpExchange exchange) throws IOException {
        try {
            Map<String, String> params = params(exchange);
            requests.add(exchange.getRequestMethod() + " " + exchange.getRequestHeaders().getFirst("Host")
                    + exchange.getRequestURI().getPath() + " " + params);
            serve(exchange, exchange.getRequestURI().getPath(), params);
        } catch (RuntimeException e) {
            send(exchange, 500, "text/plain", String.valueOf(e).getBytes("UTF-8"));
        } finally {
            exchange.close();
        }
    }

    protected abstract void serve(HttpExchange exchange, String path, Map<String, String> params)
            throws IOException;

    protected static void send(HttpExchange exchange, int status, String type, byte[] body)
            throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    protected static void sendJson(HttpExchange exchange, Object json) throws IOException {
        send(exchange, 200, "application/json; charset=utf-8", json.toString().getBytes("UTF-8"));
    }

    protected static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) != -1;) {
            out.write(buffer, 0, n);
        }
        in.close();
        return out.toByteArray();
    }

    /** The query's and the form-encoded body's params. */
    private static Map<String, String> params(HttpExchange exchange) throws IOException {
        Map<String, String> params = new HashMap<String, String>();
        String query = exchange.getRequestURI().getRawQuery();
        String body = new String(read(exchange.getRequestBody()), "UTF-8");
        for (String pair : ((query == null ? "" : query) + "&" + body).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
                        URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return params;
    }
}
