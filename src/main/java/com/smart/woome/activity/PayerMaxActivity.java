/*
 * Hosts a payment page in a WebView and closes the screen once the page flow reaches a finishing
 * point. onCreate reads the page url and a type string from the launching Intent, then initWebView
 * enables JavaScript, loads the url and installs a client that keeps every navigation inside the
 * view and inspects each resource request. For type "codepay" the activity finishes when a
 * requested URL contains a fixed CDN host; for any other type it finishes when a URL carries a
 * status= value whose remaining text lacks "pending". onDestroy empties, detaches and destroys the
 * WebView.
 */
package com.smart.woome.activity;

import android.os.Bundle;
import android.view.ViewGroup;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.smart.woome.R;

/**
 * The type Payer max activity.
 */
public class PayerMaxActivity extends BaseActivity {

    private WebView webView;
    private String url;
    private String type;
    private WebSettings webSettings;

    private void initView() {
        webView = findViewById(R.id.wv_pay);
    }

    public void initWebView() {
        webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webView.loadUrl(url);
        // Posting queues the script call behind the current message, so it is issued after loadUrl
        // has started.
        webView.post(new Runnable() {
            @Override
            public void run() {
                webView.loadUrl("javascript:setHeader(application/x-www-form-urlencoded)");
            }
        });
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Loading the target into this same view and returning true keeps redirects inside
                // the activity rather than handing them to another app.
                view.loadUrl(url);
                return true;
            }

            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
                String newUrl = url;
                // Lowercasing makes the host and status checks case-insensitive; the lowercased
                // URL is also what is passed on to super.
                newUrl = newUrl.toLowerCase();
                if (type.equals("codepay")) {
                    if (newUrl.contains("https://cdn1.codashop.com")){
                        finish();
                    }
                }else {
                    if (newUrl.contains("status=")) {
                        // Only the text from the first "status=" onward is tested. Example:
                        // "...?status=SUCCESS&x=1" becomes "status=success&x=1", which lacks
                        // "pending", so the screen closes; "status=pending" keeps it open.
                        if (!newUrl.substring(newUrl.indexOf("status=")).contains("pending")) {
                            finish();
                        }
                    }
                }
                return super.shouldInterceptRequest(view, newUrl);
            }

        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payermax);
        url = getIntent().getStringExtra("url");
        getIntent().getStringExtra("rechargeCoin");
        type = getIntent().getStringExtra("type");
        initView();
        initWebView();
    }

    @Override
    protected void onDestroy() {
        if (webView != null) {
            // Replaces the current page with an empty document before history is cleared and the
            // view is torn down.
            webView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
            webView.clearHistory();

            ((ViewGroup) webView.getParent()).removeView(webView);
            webView.destroy();
            webView = null;
        }
        super.onDestroy();
    }
}
