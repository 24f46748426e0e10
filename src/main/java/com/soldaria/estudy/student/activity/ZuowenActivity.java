/*
 * Shows the page from the url extra in a full-screen WebView with JavaScript on, and keeps link
 * navigation inside the view. The back key steps back through the WebView history before leaving
 * the page.
 */
package com.soldaria.estudy.student.activity;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.soldaria.estudy.base.RootBaseActivity;

/**
 * 网页：显示extra "url"的页面
 */
public class ZuowenActivity extends RootBaseActivity {
    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient keeps followed links in this WebView instead of handing them to
        // another app.
        webView.setWebViewClient(new WebViewClient());
        setContentView(webView);
        webView.loadUrl(getIntent().getStringExtra("url"));
    }

    @Override
    public void onBackPressed() {
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }
}
