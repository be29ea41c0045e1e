package com.lanreza.vmplayer.more;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

import com.lanreza.vmplayer.R;

/**
 * Opens a platform's web share page, given in the "url" extra, when its app is not installed.
 */
public class ShareWebviewActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.share_webview);

        WebView webView = findViewById(R.id.shareWebview);
        webView.loadUrl(getIntent().getStringExtra("url"));
    }
}
