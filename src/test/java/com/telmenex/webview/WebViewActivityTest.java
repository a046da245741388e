/*
 * Starts WebViewActivity through startWithUrlAndHeaders twice, once with the bar hidden and once
 * shown. Each time it checks the loaded URL, the additional headers and the header container's
 * visibility.
 */
package com.telmenex.webview;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.telmenex.navigationbar.R;

import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class WebViewActivityTest {

    @Test
    public void loadsUrlWithHeadersAndHidesBarForFalse() {
        HashMap<String, String> headers = new HashMap<>();
        headers.put("cookie", "ticket=abc");
        for (boolean showNavigationBar : new boolean[]{false, true}) {
            // A plain activity to start from, so its shadow records the intent that
            // startWithUrlAndHeaders sends.
            Activity from = Robolectric.buildActivity(Activity.class).setup().get();
            WebViewActivity.startWithUrlAndHeaders(from, "http://app.vendor.example/page", headers, showNavigationBar);
            // The activity is built from that recorded intent, so the extras arrive as sent.
            WebViewActivity activity = Robolectric.buildActivity(WebViewActivity.class, shadowOf(from).getNextStartedActivity()).setup().get();
            ViewGroup body = (ViewGroup) activity.findViewById(R.id.activity_header_body_container_body);
            // The WebView must be the body container's first child.
            ShadowWebView webView = shadowOf((WebView) body.getChildAt(0));
            assertEquals("http://app.vendor.example/page", webView.getLastLoadedUrl());
            // The headers map must arrive with equal entries after passing through the intent.
            assertEquals(headers, webView.getLastAdditionalHttpHeaders());
            // false must give GONE, not INVISIBLE, so the header takes no space. true leaves the
            // header VISIBLE.
            assertEquals(showNavigationBar ? View.VISIBLE : View.GONE,
                    activity.findViewById(R.id.activity_header_body_container_header).getVisibility());
        }
    }
}
