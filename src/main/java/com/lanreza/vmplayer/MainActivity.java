/*
 * Inflates activity_main and sends both buttons to one click handler that switches on the view id.
 * It makes a new SoftUpdater and calls requestUpdateInfo each time onCreate runs.
 */
package com.lanreza.vmplayer;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.lanreza.vmplayer.more.ShareHelper;
import com.lanreza.vmplayer.more.ShareHelper.ShareSource;
import com.lanreza.vmplayer.util.SoftUpdater;

/**
 * Start screen. It checks for an update on its own once created; the buttons check by hand and
 * share the app.
 */
public class MainActivity extends Activity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        findViewById(R.id.btnCheckVersion).setOnClickListener(this);
        findViewById(R.id.btnShare).setOnClickListener(this);

        new SoftUpdater(this).requestUpdateInfo();
    }

    @Override
    public void onClick(View v) {
        // Clicks on views other than the two buttons do nothing.
        switch (v.getId()) {
            case R.id.btnCheckVersion:
                new SoftUpdater(this).setManualCheck(true);
                break;
            case R.id.btnShare:
                // The share source is the enum constant's toString text.
                new ShareHelper(this, ShareSource.app.toString()).showShareDialog("main");
                break;
        }
    }
}
