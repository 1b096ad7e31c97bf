/*
 * Shows the app version and title, closes on the back view, and opens the disclaimer screen when
 * its text is tapped.
 */
package com.smart.woome.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.smart.woome.R;
import com.smart.woome.utils.GetVersionUtils;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * About page: the app version and the disclaimer (TeamsActivity type "disclaimer").
 */
public class AboutActivity extends BaseActivity implements View.OnClickListener {

    @ViewInject(R.id.tv_back)
    private TextView backView;
    @ViewInject(R.id.tv_title)
    private TextView titleView;
    @ViewInject(R.id.tv_version)
    private TextView versionView;
    @ViewInject(R.id.tv_disclaimer)
    private TextView disclaimerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        // Must follow setContentView; the annotated fields are filled from the inflated layout and
        // stay null until this call.
        x.view().inject(this);
        titleView.setText("About");
        // The version name gets a "V" prefix, so a name of "2.0" shows as "V2.0".
        versionView.setText("V" + GetVersionUtils.getVersionName(this));
        backView.setOnClickListener(this);
        disclaimerView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_back:
                finish();
                break;
            case R.id.tv_disclaimer:
                Intent intent = new Intent(this, TeamsActivity.class);
                // TeamsActivity picks its content from this "type" extra.
                intent.putExtra("type", "disclaimer");
                startActivity(intent);
                break;
            default:
                break;
        }
    }
}
