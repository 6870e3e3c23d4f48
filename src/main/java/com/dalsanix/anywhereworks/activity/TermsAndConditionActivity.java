package com.dalsanix.anywhereworks.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.fragment.app.FragmentActivity;

import app.chat.ChatHelper;
import app.listeners.ClickActionRouter;
import com.dalsanix.anywhereworks.R;
import config.ApiEndpoints;

/**
 * Shows the terms and conditions page for the device's country (ChatHelper.getTermsLink picks the
 * link from the SIM or network country, a page on the app's server) in a web view. The back icon
 * closes it.
 */
public class TermsAndConditionActivity extends FragmentActivity {

    WebView webView;
    ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_terms_and_condition);
        ImageView backIcon = findViewById(R.id.terms_back_icon);
        webView = findViewById(R.id.webview);
        progressBar = findViewById(R.id.progressBar2);
        backIcon.setOnClickListener(new ClickActionRouter(this, 10));

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                progressBar.setVisibility(View.GONE);
            }
        });
        webView.loadUrl(ApiEndpoints.BASE_URL + ChatHelper.getTermsLink(this));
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
