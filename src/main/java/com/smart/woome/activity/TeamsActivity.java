/*
 * Shows one of three web pages (terms, privacy or disclaimer) in a WebView, chosen by the "type"
 * intent extra, which also sets the title. The WebView client lets the default loader handle only
 * requests whose URL contains the app's host, and gives back an empty response for every other
 * request. Links open in the same view. On destroy the view is blanked, detached and destroyed.
 */
package com.smart.woome.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.smart.woome.R;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class TeamsActivity extends BaseActivity {

    @ViewInject(R.id.tv_back)
    private TextView backView;
    @ViewInject(R.id.tv_title)
    private TextView titleView;
    @ViewInject(R.id.wv_web)
    private WebView webView;
    private WebSettings webSettings;

    private String type;
    private String url;

    /**
     * Reads type, so onCreate must read the extra first. A type other than the three handled
     * leaves url null and the title unchanged.
     */
    private void setupTitleAndUrl() {
        if (type.equals("team")) {
            titleView.setText("Terms");
            url = "http://app.example/wap/terms.html";
        } else if (type.equals("privacy")) {
            titleView.setText("Privacy");
            url = "http://app.example/wap/policy.html";
        } else if (type.equals("disclaimer")) {
            titleView.setText("Disclaimer");
            url = "http://app.example/wap/disclaimer.html";
        }

        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * The client is set right after loadUrl in the same call, before the page starts loading on
     * the main thread, so the first page also goes through it.
     */
    public void initWebView() {
        webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webView.loadUrl(url);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // Runs a setHeader function defined by the loaded page once each page has finished
                // loading.
                view.loadUrl("javascript:setHeader('application/x-www-form-urlencoded')");
            }

            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
                // Matches on the lowercased URL and passes that lowercased form on. Any URL
                // without the host string, such as a third-party script, gets an empty response
                // with no data.
                String urlLow = url.toLowerCase();
                Log.e("url", urlLow);
                if (urlLow.contains("http://app.example")) {
                    return super.shouldInterceptRequest(view, urlLow);
                }
                return new WebResourceResponse(null, null, null);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true after loading the link here keeps navigation inside this WebView.
                view.loadUrl(url);
                return true;
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_teams);
        x.view().inject(this);
        type = getIntent().getStringExtra("type");

        setupTitleAndUrl();
        initWebView();
    }

    @Override
    protected void onDestroy() {
        // Blanks the page and clears its history, then removes the view from its parent before
        // destroying it. The field is then set to null so the check above skips this teardown on
        // any later call.
        if (this.webView != null) {
            this.webView.loadDataWithBaseURL(null, "",
                    "text/html", "utf-8", null);
            this.webView.clearHistory();
            ((ViewGroup) this.webView.getParent()).removeView(this.webView);
            this.webView.destroy();
            this.webView = null;
        }
        super.onDestroy();
    }
}
