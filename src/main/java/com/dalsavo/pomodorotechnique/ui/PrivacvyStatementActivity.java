/*
 * Shows the privacy statement page in a WebView with JavaScript on, and closes the screen with a
 * slide-out when the close image is tapped.
 */
package com.dalsavo.pomodorotechnique.ui;

import android.net.http.SslError;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.dalsavo.pomodorotechnique.BaseActivity;
import com.dalsavo.pomodorotechnique.R;

public class PrivacvyStatementActivity extends BaseActivity implements View.OnClickListener {

    private ImageView cancelButton;
    private WebView webView;

    @Override
    public int getLayoutId() {
        return R.layout.activity_privacystatement;
    }

    @Override
    public void initData() {

    }

    @Override
    public void initViews() {
        cancelButton = (ImageView) findView(R.id.iv_ring_cancel);
        webView = (WebView) findView(R.id.wb_privacystatement);
    }

    @Override
    public void initListeners() {
        cancelButton.setOnClickListener(this);
    }

    @Override
    public void setupContent() {
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onReceivedSslError(WebView webView, SslErrorHandler sslErrorHandler, SslError sslError) {
                // Any certificate error cancels the load, so the page is not shown over a failed
                // TLS connection.
                sslErrorHandler.cancel();
            }
        });
        webView.getSettings().setJavaScriptEnabled(true);
        webView.loadUrl("https://www.app-vendor.example/duty.html");
    }

    @Override
    public void onViewReady() {

    }

    @Override
    public void onClick(View view) {
        // The close image is the only view with this listener, so any click here finishes the
        // screen.
        finishWithAnimation();
    }

    @Override
    public void finishWithAnimation() {
        finish();
        overridePendingTransition(R.anim.slide_in_from_left, R.anim.slide_out_to_right);
    }
}
