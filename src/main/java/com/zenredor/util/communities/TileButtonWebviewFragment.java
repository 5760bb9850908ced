/*
 * Opens the URL passed in the fragment arguments in a WebView with JavaScript enabled, under a
 * toolbar showing the passed title. A progress bar follows the page's load progress and hides at
 * 100. The back arrow steps back through the page history before leaving the fragment, while the
 * close button leaves at once. Page links load in the same WebView. When offline, the
 * no-connection screen is shown, and a retry reloads the same URL.
 */
package com.zenredor.util.communities;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.zenredor.App;
import com.zenredor.R;
import com.zenredor.fragments.BaseFragmentNew;
import com.zenredor.util.NetworkUtils;

import dk.taltaren.controllers.font.NFontContainer;

public class TileButtonWebviewFragment extends BaseFragmentNew {

    private String mTitle, mUrl;

    private WebView webView;
    private LinearLayout mBackArrowLl, mCloseButtonLl;
    private ProgressBar mProgressBar;


    @Override
    public void initResources(View pView) {

        Bundle args = getArguments();
        // A missing url or title key leaves the field null.
        if(args.getString("url") != null) {
            mUrl = args.getString("url");
        }
        if(args.getString("title") != null) {
            mTitle = args.getString("title");
        }

        webView = (WebView) pView.findViewById(R.id.webview);
        TextView titleTv = (TextView) pView.findViewById(R.id.toolbar_title);
        mBackArrowLl = (LinearLayout) pView.findViewById(R.id.toolbar_back_arrow_container);
        mCloseButtonLl = (LinearLayout) pView.findViewById(R.id.toolbar_close_button_ll);
        mProgressBar = (ProgressBar) pView.findViewById(R.id.webview_progress_bar);

        NFontContainer.setFont(App.latoBold, titleTv);

        mCloseButtonLl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getMainFragmentActivity().popBackStack();
            }
        });

        mBackArrowLl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Web history is consumed first; the fragment is popped only when the WebView has
                // no earlier page.
                if(webView.canGoBack()) {
                    webView.goBack();
                } else {
                    getMainFragmentActivity().popBackStack();
                }
            }
        });


        titleTv.setText(mTitle);
        webView.getSettings().setJavaScriptEnabled(true); // enable javascript
        webView.loadUrl(mUrl);
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // The bar is shown again only when a new load starts below 100 while it is hidden.
                // At 100 it is hidden after the final progress value is set.
                if(newProgress < 100 && mProgressBar.getVisibility() == ProgressBar.GONE){
                    mProgressBar.setVisibility(ProgressBar.VISIBLE);
                }
                mProgressBar.setProgress(newProgress);
                if(newProgress == 100) {
                    mProgressBar.setVisibility(View.GONE);
                }
            }

            @Override
            public Bitmap getDefaultVideoPoster() {
                // Supplies the bitmap the WebView uses as a video's placeholder poster.
                return BitmapFactory.decodeResource(App.getInstance().getResources(), R.drawable.interested_button);
            }
        });

        webView.setWebViewClient(new WebViewClient() {
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Loads the link in this same WebView; an exception from the load shows a toast
                // instead of leaving the fragment.
                try {
                    view.loadUrl(url);
                } catch (Exception e) {
                    Toast.makeText(getContext(), "Error loading web page. Please contact your administrator", Toast.LENGTH_LONG).show();
                }
                return false;
            }
        });

        // The load above has already been started; offline, the no-connection screen is shown over
        // it, and a retry runs onNetworkRetry.
        if(!NetworkUtils.isOnline(getContext())) {
            getMainFragmentActivity().showNoConnectionScreen();
        }
    }

    @Override
    protected void onNetworkRetry() {
        {
            // Retry reloads the original URL from the arguments, not the page last visited.
            webView.loadUrl(mUrl);
        }
    }

    @Override
    public void setFragment() {
    }

    @Override
    public int getLayoutResource() {
        return R.layout.fragment_tilebutton_webview;
    }
}
