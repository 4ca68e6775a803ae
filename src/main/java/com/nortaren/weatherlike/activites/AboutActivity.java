/*
 * Builds the about screen from activity_about. The version text comes from VersionUtils, the back
 * view closes the screen, and the privacy entry opens KFeedBackActivity with an address extra.
 */
package com.nortaren.weatherlike.activites;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.nortaren.weatherlike.R;
import com.nortaren.weatherlike.base.VersionUtils;

/**
 * About screen, opened from the drawer: the app's name and version, and the privacy policy link.
 */
public class AboutActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before the findViewById calls, which find nothing until the layout has been
        // set.
        setContentView(R.layout.activity_about);
        ((TextView) findViewById(R.id.about_version)).setText(VersionUtils.getVersionName(this));
        findViewById(R.id.tv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.about_privacy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The address is passed under the key "url", and the receiving screen has to read
                // that same key.
                Intent intent = new Intent(AboutActivity.this, KFeedBackActivity.class);
                intent.putExtra("url", "http://blog.example/2017/01/privacy-policy.html");
                startActivity(intent);
            }
        });
    }
}
