// Stand-in for the outside message framework (com.baidu.adp): sends messages over HTTP and hands
// the replies to the listeners of their command.
package com.baidu.adp.framework;

import android.os.Handler;
import android.os.Looper;

import com.baidu.adp.framework.listener.HttpMessageListener;
import com.baidu.adp.framework.message.HttpMessage;
import com.baidu.adp.framework.message.HttpResponsedMessage;
import com.baidu.adp.framework.task.HttpMessageTask;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * A sent message's params go by HTTP POST to its task's URL off the main thread; an instance of the
 * task's responded class decodes the reply, which reaches the listeners of that command on the main
 * thread. A failed request reaches them too, with its status code (-1 when none came back).
 */
public class MessageManager {

    private static final MessageManager instance = new MessageManager();

    private final Map<Integer, HttpMessageTask> tasks = new HashMap<Integer, HttpMessageTask>();
    private final List<HttpMessageListener> listeners = new ArrayList<HttpMessageListener>();
    private final ExecutorService executor = Executors.newCachedThreadPool();

    public static MessageManager getInstance() {
        return instance;
    }

    public void registerTask(HttpMessageTask task) {
        tasks.put(task.getCmd(), task);
    }

    public void registerListener(HttpMessageListener listener) {
        listeners.add(listener);
    }

    public void unRegisterListener(HttpMessageListener listener) {
        listeners.remove(listener);
    }

    public void sendMessage(final HttpMessage message) {
        final HttpMessageTask task = tasks.get(message.getCmd());
        if (task == null) {
            throw new IllegalStateException("no task for command " + message.getCmd());
        }
        final Handler main = new Handler(Looper.getMainLooper());
        executor.execute(new Runnable() {
            public void run() {
                final HttpResponsedMessage response = send(task, message);
                main.post(new Runnable() {
                    public void run() {
                        for (HttpMessageListener listener : new ArrayList<HttpMessageListener>(listeners)) {
                            if (listener.getCmd() == message.getCmd()) {
                                listener.onMessage(response);
                            }
                        }
                    }
                });
            }
        });
    }

    private static HttpResponsedMessage send(HttpMessageTask task, HttpMessage message) {
        HttpResponsedMessage response;
        try {
            response = task.getResponsedClass().getConstructor(int.class).newInstance(message.getCmd());
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        response.setStatusCode(-1);
        try {
            StringBuilder body = new StringBuilder();
            for (Map.Entry<String, Object> param : message.getParams().entrySet()) {
                body.append(body.length() == 0 ? "" : "&").append(URLEncoder.encode(param.getKey(), "UTF-8"))
                        .append('=').append(URLEncoder.encode(String.valueOf(param.getValue()), "UTF-8"));
            }
            HttpURLConnection connection = (HttpURLConnection) new URL(task.getUrl()).openConnection();
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            OutputStream out = connection.getOutputStream();
            out.write(body.toString().getBytes("UTF-8"));
            out.close();
            response.setStatusCode(connection.getResponseCode());
            if (response.getStatusCode() == HttpURLConnection.HTTP_OK) {
                InputStream in = connection.getInputStream();
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                for (int n; (n = in.read(buffer)) != -1;) {
                    bytes.write(buffer, 0, n);
                }
                in.close();
                response.decodeInBackGround(message.getCmd(), bytes.toByteArray());
            }
            connection.disconnect();
        } catch (Exception e) {
            response.setError(-1);
        }
        return response;
    }
}
