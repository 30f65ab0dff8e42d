/*
 * Performs one HTTP exchange for an HttpClient over HttpURLConnection. execute keeps the body in
 * memory as the response content, and downloadToFile streams it to a file. Both go through
 * request, which checks for a network once and then calls send up to retryCount + 1 times,
 * stopping at the first success or when the shared response is marked cancelled. send builds the
 * URL or form body from the RequestBuilder, records the status code and accepts only HTTP 200.
 */
package cn.peldarel.baobao.sdk.core;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import cn.peldarel.baobao.sdk.Logger;
import cn.peldarel.baobao.sdk.util.FileUtils;
import cn.peldarel.baobao.sdk.util.NetworkType;
import cn.peldarel.baobao.sdk.util.NetworkUtils;

/**
 * Sends an HttpClient's request over HTTP. taskId names the request in the log, retryCount is how
 * many more tries follow a failed one, and the timeouts are in milliseconds, 0 for none.
 */
public class Downloader {

    private final Context context;

    private final HttpClient client;

    public Downloader(Context context, HttpClient client) {
        this.context = context;
        this.client = client;
    }

    /**
     * Sends the request and keeps the reply's body in the client's response.
     */
    public boolean execute(int taskId, int retryCount, int timeout) {
        // The single timeout is used for both reading and connecting.
        return request(null, taskId, retryCount, timeout, timeout);
    }

    /**
     * Saves the reply's body as fileName in folder, or in FileUtils' folder when folder is null.
     */
    public boolean downloadToFile(String fileName, String folder, int taskId, int retryCount,
            int readTimeout, int connectTimeout) {
        // With no folder given and no usable default folder, getFile returns null and the download
        // fails before any network access.
        File file = folder == null ? FileUtils.getFile(fileName) : new File(folder, fileName);
        if (file == null) {
            return false;
        }
        boolean success = request(file, taskId, retryCount, readTimeout, connectTimeout);
        if (!success) {
            // Removes whatever a failed or cancelled try left behind, so a file that remains after
            // this method always holds a body read to its end.
            file.delete();
        }
        return success;
    }

    private boolean request(File file, int taskId, int retryCount, int readTimeout, int connectTimeout) {
        // The network is checked once rather than before every try, so a connection lost during
        // the retries shows up only as IOExceptions.
        if (NetworkUtils.getNetworkType(context) == NetworkType.UNAVAIL) {
            Logger.error("Downloader", "request", "task " + taskId + ": no network");
            return false;
        }
        // i runs from 0 to retryCount inclusive, so retryCount 2 allows three sends. A non-200
        // reply returns false without throwing and is retried like an IOException, and
        // cancellation is checked before every try.
        for (int i = 0; i <= retryCount && !client.getResponse().cancelled; i++) {
            try {
                if (send(file, readTimeout, connectTimeout)) {
                    return true;
                }
            } catch (IOException e) {
                // A failed try is only logged; the loop carries on and the exception is not
                // rethrown.
                Logger.error("Downloader", "request", "task " + taskId + ": " + e);
            }
        }
        return false;
    }

    private boolean send(File file, int readTimeout, int connectTimeout) throws IOException {
        RequestBuilder request = client.getRequest();
        HttpResponse response = client.getResponse();
        boolean post = request.getMethod() == HttpMethod.POST;
        String query = request.getQuery();
        // A POST carries the params in its body, so its URL stays bare. A GET with params gets
        // them after '?', and a GET without params gets no '?'.
        String url = post || query.length() == 0 ? request.getUrl() : request.getUrl() + "?" + query;
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setConnectTimeout(connectTimeout);
            connection.setReadTimeout(readTimeout);
            connection.setRequestMethod(request.getMethod().name());
            if (post) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type",
                        "application/x-www-form-urlencoded; charset=UTF-8");
                OutputStream body = connection.getOutputStream();
                // The body is written before getResponseCode because reading the code completes
                // the request.
                body.write(query.getBytes("UTF-8"));
                body.close();
            }
            // Stored before the check so callers can see a non-200 code even though send returns
            // false; the next try overwrites it.
            response.statusCode = connection.getResponseCode();
            if (response.statusCode != HttpURLConnection.HTTP_OK) {
                return false;
            }
            // The sink is created only after a 200, so a failed status opens no file, and each try
            // that reaches this line truncates the file and starts over.
            OutputStream sink = file == null ? new ByteArrayOutputStream() : new FileOutputStream(file);
            InputStream in = connection.getInputStream();
            try {
                byte[] buffer = new byte[8192];
                // Cancellation is checked between 8192-byte reads, so a cancel stops the copy
                // within one buffer.
                for (int n; (n = in.read(buffer)) != -1 && !response.cancelled;) {
                    sink.write(buffer, 0, n);
                }
            } finally {
                in.close();
                sink.close();
            }
            if (file == null) {
                // Set even after a cancel, then holding only the bytes read so far, although send
                // then returns false.
                response.content = ((ByteArrayOutputStream) sink).toByteArray();
            }
            return !response.cancelled;
        } finally {
            // Disconnecting in finally releases the connection also when a status or stream call
            // throws.
            connection.disconnect();
        }
    }
}
