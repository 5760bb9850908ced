/*
 * Opens a WebView inside the app under a toolbar whose title uses a font from App, and loads the
 * address from the intent with JavaScript enabled. The WebChromeClient's progress callback drives
 * a progress bar. The close button finishes the activity at once and skips any page history.
 */
package com.zenredor.util;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.zenredor.App;
import com.zenredor.R;

import dk.taltaren.controllers.font.NFontContainer;

/**
 * Shows the page of the extra "url" under the title of the extra "title" (a profile's website and
 * social links); back steps through the page's history first.
 */
public class WebviewActivity extends AppCompatActivity {

    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_tilebutton_webview);

        TextView title = (TextView) findViewById(R.id.toolbar_title);
        final ProgressBar progressBar = (ProgressBar) findViewById(R.id.webview_progress_bar);
        webView = (WebView) findViewById(R.id.webview);

        title.setText(getIntent().getStringExtra("title"));
        NFontContainer.setFont(App.latoBold, title);
        findViewById(R.id.toolbar_back_arrow_container).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Goes through onBackPressed rather than finish, so the arrow steps back through
                // pages just as the system back key does.
                onBackPressed();
            }
        });
        findViewById(R.id.toolbar_close_button_ll).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        webView.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient keeps links that are clicked inside this WebView instead of
        // handing them to another app.
        webView.setWebViewClient(new WebViewClient());
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                progressBar.setProgress(newProgress);
                // The bar shows while the page loads and is hidden once progress reaches 100.
                progressBar.setVisibility(newProgress < 100 ? View.VISIBLE : View.GONE);
            }
        });
        webView.loadUrl(NetworkUtils.addProtocolToUrlIfNeeded(getIntent().getStringExtra("url")));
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
