/*
 * Shows the user agreement web page in a WebView, inside the same layout the terms screen uses.
 */
package com.smart.woome.activity;

import android.os.Bundle;
import android.webkit.WebView;
import android.widget.TextView;

import com.smart.woome.R;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * The user agreement, the same page the guide's AgreementFragment shows, in the Terms screen layout.
 */
public class AgreementActivity extends BaseActivity {

    @ViewInject(R.id.tv_back)
    private TextView backView;
    @ViewInject(R.id.tv_title)
    private TextView titleView;
    @ViewInject(R.id.wv_web)
    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reuses the terms screen layout, so the ids bound below must exist in activity_teams.
        setContentView(R.layout.activity_teams);
        x.view().inject(this);
        titleView.setText("User Agreement");
        backView.setOnClickListener(v -> finish());
        // JavaScript is enabled before loadUrl, so the page's scripts run from the first load.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.loadUrl("https://www.appsite.example/wap/components/privacy.htm");
    }
}
