package com.calnotix.audiorecord;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Agreement and policy pages: shows the page of the extra "url" in a web view.
 */
public class policyBook extends AppCompatActivity {
    private WebView policyWebView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_policybook);
        policyWebView = (WebView) findViewById(R.id.policyWebView);
        //链接在本页面内打开
        policyWebView.setWebViewClient(new WebViewClient());
        // The address comes only from the "url" extra; the WebViewClient set above keeps followed
        // links in this view.
        policyWebView.loadUrl(getIntent().getStringExtra("url"));
    }
}
