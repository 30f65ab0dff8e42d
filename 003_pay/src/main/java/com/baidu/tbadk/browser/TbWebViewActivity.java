/*
 * Opens a page whose whole content is a WebView that loads the address passed in the URL extra.
 */
package com.baidu.tbadk.browser;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;

/**
 * Shows a web page.
 */
public class TbWebViewActivity extends Activity {

    public static final String URL = "url";

    public static void startActivity(Context context, String url) {
        Intent intent = new Intent(context, TbWebViewActivity.class);
        intent.putExtra(URL, url);
        // Android does not allow a non-activity context, such as the application, to start an
        // activity without FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        setContentView(webView);
        webView.loadUrl(getIntent().getStringExtra(URL));
    }
}
