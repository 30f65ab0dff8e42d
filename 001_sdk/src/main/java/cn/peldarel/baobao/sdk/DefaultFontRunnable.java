/*
 * Background job that downloads a file to a temporary name and renames it to the final name only
 * on success. It then clears the activity's download-thread reference and sends message 1 to the
 * activity's handler, which UiHandler forwards as the font-downloaded event.
 */
package cn.peldarel.baobao.sdk;

import cn.peldarel.baobao.sdk.core.Downloader;
import cn.peldarel.baobao.sdk.util.FileUtils;
import cn.peldarel.baobao.sdk.core.HttpClient;
import cn.peldarel.baobao.sdk.core.HttpMethod;

class DefaultFontRunnable implements Runnable {

    final MatcherActivity activity;

    DefaultFontRunnable(MatcherActivity activity) {
        this.activity = activity;
    }

    public void run() {
        final HttpClient client = new HttpClient();
        try {
            client.getRequest().setUrl("http://cdn.picsearch.example/android/font/default.ttf");
            client.getRequest().setMethod(HttpMethod.GET);
            Downloader downloader = new Downloader(this.activity, client);
            // Writing under a temporary name means the final file is only touched when the
            // download reports success.
            boolean success = downloader.downloadToFile("default_temp.jpg", null, 900003, 3, 300000, 10000);

            if (success)
                FileUtils.renameFile("default_temp.jpg", "default.jpg");
        } catch (Exception e) {
            Logger.error(this.getClass().getName(), "doInBackground", e.getMessage());
        }

        // Reached after success, failure or a caught Exception, so the handler is signalled in
        // each of those cases.
        this.activity.downloadThread = null;
        this.activity.handler.sendEmptyMessage(1);
    }
}
