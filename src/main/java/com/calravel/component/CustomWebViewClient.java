/*
 * Ties one ProgressBar to a WebView's page loads: it is shown in onPageStarted and hidden in
 * onPageFinished, each after the default WebViewClient handling.
 */
package com.calravel.component;

import android.graphics.Bitmap;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

/**
 * Shows the progress bar while a page loads.
 */
public class CustomWebViewClient extends WebViewClient {

    /**
     * Owned by the hosting screen; this client only switches its visibility.
     */
    private final ProgressBar progressBar;

    public CustomWebViewClient(ProgressBar progressBar) {
        this.progressBar = progressBar;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        progressBar.setVisibility(View.GONE);
    }
}
