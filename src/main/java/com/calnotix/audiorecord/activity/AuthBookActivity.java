/*
 * Shows a page in a WebView, either a remote address or a local file, chosen by the type extra.
 * For files it also loads a signature image into ivSign with Glide. initData configures the
 * WebView before loading so the settings apply to the first page.
 */
package com.calnotix.audiorecord.activity;

import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.calnotix.audiorecord.R;
import com.calnotix.audiorecord.base.BaseActivity;
import com.calnotix.audiorecord.utils.Tools;

public class AuthBookActivity extends BaseActivity {
    /**
     * Values for the type extra. initData tests only URL, so FILE and any other value take the
     * file branch, including a missing extra, which is read as 0.
     */
    public static final int URL = 1;
    public static final int FILE = 2;

    private String url;

    private ImageView ivSign;
    private WebView webView;

    @Override
    protected void onInitView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_web_view);
    }

    @Override
    protected void initView() {
        webView = findViewById(R.id.wv_view);
        ivSign = findViewById(R.id.iv_sign);
    }

    @Override
    protected void initData() {
        webViewSetting();
        int type = getIntent().getIntExtra("type", 0);
        url = getIntent().getStringExtra("url");
        if (type == URL) {
            webView.loadUrl(url);
        } else {
            webView.loadUrl("file://" + url);
            String picUrl = getIntent().getStringExtra("signUrl");
            Glide.with(this)
                    .load(picUrl)
                    .into(ivSign);
        }
    }

    @Override
    protected void onRequestData() {

    }

    @Override
    protected void onInitVariable() {

    }

    private void webViewSetting(){
        WebSettings webSettings = webView.getSettings();
        webSettings.setAllowFileAccess(true);
        webSettings.setAllowContentAccess(true);
        webSettings.setSupportZoom(true);
        webSettings.setJavaScriptEnabled(true);
        // Text renders at 80 percent of its normal size.
        webSettings.setTextZoom(80);
        webView.setWebViewClient(new WebViewClient() {
            // Let the WebView itself load every link
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return false;
            }
        });
    }

    private void loadWebView(String htmlStr){
        webView.loadData(Tools.getFileString(htmlStr), "text/html", "utf-8");
    }
}
