/*
 * Opens the page whose address the starting Intent carries, in a WebView that fills the activity
 * and is built in code rather than from a layout.
 */
package com.velvabex.gamelauncher;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

// 显示协议页面，地址来自Intent的"URL"
public class WebViewActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        setContentView(webView);
        webView.loadUrl(getIntent().getStringExtra("URL"));
    }
}
