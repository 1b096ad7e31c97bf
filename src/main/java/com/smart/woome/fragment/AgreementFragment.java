/*
 * Shows the privacy page in a WebView and filters what that page may load. setupWebView enables
 * JavaScript, starts the page load and queues a JavaScript call to the page. It then installs a
 * client that lets requests through only for three allowed domains and answers every other request
 * with an empty response. onCreateView must find webView before it calls setupWebView, because
 * setupWebView uses the field at once. onAttach captures the host activity for the refuse button,
 * and onDestroy blanks, detaches and destroys the WebView.
 */
package com.smart.woome.fragment;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import androidx.fragment.app.DialogFragment;

import com.smart.woome.R;
import com.smart.woome.activity.GuideActivity;

/**
 * Dialog that shows the privacy page in a WebView. Both buttons dismiss it, and only the refuse
 * button also calls exitApp() on the hosting GuideActivity.
 */
public class AgreementFragment extends DialogFragment{

    /**
     * Assigned in onCreateView and nulled in onDestroy, so setupWebView is only valid between
     * those two calls.
     */
    private WebView webView;
    private WebSettings webSettings;
    private GuideActivity guideActivity;

    public void setupWebView() {

        //webSettings的设置
        webSettings = webView.getSettings();
        // JavaScript must be on, or the later javascript: URL that calls setHeader on the page
        // would not run.
        webSettings.setJavaScriptEnabled(true);

        webView.loadUrl("https://www.appsite.example/wap/components/privacy.htm");
        final String postData = "application/x-www-form-urlencoded";
        // post() queues the call on the UI thread to run after setupWebView returns, not inline;
        // the string passed to the page's setHeader is a form content type.
        webView.post(new Runnable() {
            @Override
            public void run() {
                webView.loadUrl("javascript:setHeader('" + postData + "')");
            }
        });

        webView.setWebViewClient(new WebViewClient() {

            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
                url = url.toLowerCase();  //不区分大小写
                Log.e("url", url);
                String host = Uri.parse(url).getHost();
                // Returning the default response lets WebView load the resource normally; a host
                // outside the three domains, or a URL with no host, gets an empty response with no
                // MIME type, encoding or data.
                if (matchesDomain(host, "www.appsite.example") || matchesDomain(host, "vm.gtimg.cn") || matchesDomain(host, "qq.com")) {
                    return super.shouldInterceptRequest(view, url);
                } else {//否则进行拦截，并返回一个什么都没有的资源
                    return new WebResourceResponse(null, null, null);
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Loading the URL in this same view and returning true keeps navigation inside the
                // dialog, and those loads still pass the domain filter above.
                view.loadUrl(url);
                return true;
            }
        });
    }

    /**
     * Matches the domain itself or any subdomain: "m.qq.com" matches "qq.com", but "xqq.com" does
     * not, because the suffix must start with a dot; a null host never matches.
     */
    private static boolean matchesDomain(String host, String domain) {
        if (host == null) {
            return false;
        }
        return host.equals(domain) || host.endsWith("." + domain);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast throws ClassCastException if the dialog is attached to any activity other than
        // GuideActivity.
        guideActivity = (GuideActivity)getActivity();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_agreement, container, false);
        webView = rootView.findViewById(R.id.wv_web);
        Button btnOK = rootView.findViewById(R.id.btn_ok);
        Button btnRefuse = rootView.findViewById(R.id.btn_refuse);
        btnOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        btnRefuse.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                guideActivity.exitApp();
            }
        });

        //定义设置
        setupWebView();

        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        //在Fragment 摧毁时，重置WebView
        if (webView != null) {
            // Loading a blank page and clearing history stops page content before the view is
            // detached, and removeView must come before destroy(); nulling the field makes a
            // repeated onDestroy skip this block.
            webView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
            webView.clearHistory();

            ((ViewGroup) webView.getParent()).removeView(webView);
            webView.destroy();
            webView = null;
        }
    }
}
