/*
 * Shows a web page inside the app, with a progress bar that follows page loading and a back label
 * that closes the screen. onCreate takes the address from the launching Intent's "url" extra.
 * Without one it loads a fixed feedback page. A fixed privacy-policy address gets the privacy
 * title, and any other address gets the "title" extra or "AQI". loadPage sets up the WebView and
 * installs FeedBackWebViewClient, which shows the progress bar when a page starts, and a
 * WebChromeClient that passes it the load percentage. onActivityResult passes file-picker results
 * to the upload callback for the running platform version.
 */
package com.nortaren.weatherlike.activites;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nortaren.weatherlike.R;
import com.nortaren.weatherlike.view.ProgressBarAnimator;
import com.nortaren.weatherlike.widget.swipeback.app.SwipeBackActivity;

public class KFeedBackActivity extends SwipeBackActivity {
    WebView webView;
    TextView titleView;
    private ProgressBarAnimator progressHelper;
    /**
     * Used on versions before Lollipop. onActivityResult hands it a single Uri for request code
     * 5173 and then clears it.
     */
    public ValueCallback<Uri> uploadCallback;
    /**
     * Used on Lollipop and later. onActivityResult hands it the picked Uri array for request code
     * 5173 and then clears it.
     */
    public ValueCallback<Uri[]> uploadCallbackLollipop;
    private FeedBackWebViewClient webClient = new FeedBackWebViewClient();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setSwipeBackEdge(1);
        setContentView(R.layout.activity_kfeed_back);
        progressHelper = new ProgressBarAnimator((ProgressBar) findViewById(R.id.ProgressBar));
        webView = (WebView) findViewById(R.id.content_fb);
        titleView = (TextView) findViewById(R.id.tv_back);
        findViewById(R.id.tv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        Intent intent = getIntent();
        String url = intent.getStringExtra("url");
        if (url == null) {
            loadPage(this, "http://feedback.example/");
        } else {
            loadPage(this, url);
            if (url.equals("http://blog.example/2017/01/privacy-policy.html"))
                titleView.setText(R.string.privacy);
            else {
                String title = intent.getStringExtra("title");
                if (title != null)
                    titleView.setText(title);
                else {
                    titleView.setText("AQI");
                }
            }
        }

    }

    private void loadPage(Context context, String url) {
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setAllowFileAccess(true);
        settings.setAllowContentAccess(true);
        settings.setAllowFileAccessFromFileURLs(false);
        settings.setAllowUniversalAccessFromFileURLs(false);
        settings.setSupportZoom(false);
        // The progress animator is recreated on demand when it is null.
        webView.setWebViewClient(webClient);
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                if (progressHelper == null)
                    progressHelper = new ProgressBarAnimator((ProgressBar) findViewById(R.id.ProgressBar));
                progressHelper.setProgress(newProgress);
            }
        });
        webView.loadUrl(url);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (requestCode == 5173) {
                if (uploadCallbackLollipop == null) return;
                // parseResult turns the result code and Intent into a Uri array, or null when the
                // picker was cancelled. The callback is then cleared so it receives only one
                // value.
                uploadCallbackLollipop.onReceiveValue(WebChromeClient.FileChooserParams.parseResult(resultCode,data));
                uploadCallbackLollipop = null;
            }
        } else {
            if (requestCode == 5173) {
                if (uploadCallback == null) return;
                // A cancelled pick or missing data sends null, which still answers the page's
                // pending chooser.
                Uri result = data == null || resultCode != RESULT_OK ? null : data.getData();
                uploadCallback.onReceiveValue(result);
                uploadCallback = null;
            }
        }

        // The base class gets every result after the upload callbacks are handled, including
        // results for other request codes.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        // The animator is released after super.onDestroy(), once the page can call back no more.
        super.onDestroy();
        webView.destroy();
        if (progressHelper != null) {
            progressHelper.release();
            progressHelper = null;
        }

    }


    private class FeedBackWebViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returns the base class answer, so the WebView itself loads every link inside this
            // screen.
            return super.shouldOverrideUrlLoading(view, url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            if (progressHelper == null)
                progressHelper = new ProgressBarAnimator((ProgressBar) findViewById(R.id.ProgressBar));
            progressHelper.show();
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
        }

        @Override
        public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
            super.doUpdateVisitedHistory(view, url, isReload);
        }
    }

}
