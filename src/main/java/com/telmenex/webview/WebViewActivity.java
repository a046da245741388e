/*
 * Shows a URL, with extra request headers, in a WebView placed in the body container of the layout
 * inherited from NavigationActivity. startWithUrlAndHeaders packs the URL, headers and bar flag
 * into an intent. onCreate reads them back after super.onCreate, which must run first so the body
 * container exists to add to.
 */
package com.telmenex.webview;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.telmenex.navigationbar.R;
import com.telmenex.navigationbar.base.NavigationActivity;

import java.util.HashMap;

public class WebViewActivity extends NavigationActivity {
    private static final String EXTRA_URL = "url";
    private static final String EXTRA_HEADERS = "headers";
    private static final String EXTRA_SHOW_NAVIGATION_BAR = "show_navigation_bar";

    public static void startWithUrlAndHeaders(Context ctx, String url, HashMap<String, String> headers, boolean showNavigationBar) {
        Intent intent = new Intent(ctx, WebViewActivity.class);
        intent.putExtra(EXTRA_URL, url);
        // HashMap is Serializable, so it goes as a serializable extra. This is why onCreate casts
        // it back unchecked.
        intent.putExtra(EXTRA_HEADERS, headers);
        intent.putExtra(EXTRA_SHOW_NAVIGATION_BAR, showNavigationBar);
        ctx.startActivity(intent);
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // another app.
        webView.setWebViewClient(new WebViewClient());
        ((ViewGroup) findViewById(R.id.activity_header_body_container_body)).addView(webView);
        webView.loadUrl(getIntent().getStringExtra(EXTRA_URL), (HashMap<String, String>) getIntent().getSerializableExtra(EXTRA_HEADERS));
        // The default is true, so an intent without the flag shows the bar.
        if (!getIntent().getBooleanExtra(EXTRA_SHOW_NAVIGATION_BAR, true)) {
            hideNavigationBar();
        }
    }
}
