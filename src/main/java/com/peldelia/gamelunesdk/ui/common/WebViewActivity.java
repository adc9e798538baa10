package com.peldelia.gamelunesdk.ui.common;

import android.os.Bundle;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.peldelia.gamelunesdk.debug.ResourceUtils;
import com.peldelia.gamelunesdk.http.PeldeLiaApi;
import com.peldelia.gamelunesdk.ui.BaseActivity;

/**
 * Shows a web page: tag 1 the pay page the server makes for "requestData", tag 2 the page at
 * "url".
 */
public class WebViewActivity extends BaseActivity {

    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtils.getLayoutId(this, "peldelia_webview"));
        webView = (WebView) findViewById(ResourceUtils.getViewId(this, "peldelia_webview"));
        webView.getSettings().setJavaScriptEnabled(true);
        // Links open in this view rather than in a browser.
        webView.setWebViewClient(new WebViewClient());

        int tag = getIntent().getIntExtra("tag", 0);
        if (tag == 1) {
            final String requestData = getIntent().getStringExtra("requestData");
            // postSync blocks, so the page is fetched off the main thread and shown on it.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    final String page = PeldeLiaApi.getInstance().createPayOrderView(WebViewActivity.this, requestData);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            webView.loadDataWithBaseURL(null, page, "text/html", "utf-8", null);
                        }
                    });
                }
            }).start();
        } else if (tag == 2) {
            webView.loadUrl(getIntent().getStringExtra("url"));
        }
    }
}
