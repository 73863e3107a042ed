/*
 * Shadows WebView so that loadUrl splits "javascript:" URLs from page URLs: scripts go to the
 * scripts list, and page URLs become what getUrl() returns.
 */
package com.garrebex.uutravel;

import android.webkit.WebView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

/**
 * Robolectric's WebView takes a "javascript:" URL for the page's own URL. A real WebView runs it
 * in the page, and getUrl() stays the page's: the bridge and the back rule rest on that. The
 * scripts are kept, in order, as the answers that the page got.
 */
@Implements(WebView.class)
public class ShadowPageWebView extends ShadowWebView {

    private String pageUrl;
    private final List<String> scripts = new ArrayList<>();

    @Override
    @Implementation
    protected void loadUrl(String url, Map<String, String> additionalHttpHeaders) {
        // The parent still records every load, so getLastLoadedUrl() keeps returning the latest
        // URL, script or page.
        super.loadUrl(url, additionalHttpHeaders);
        if (url.startsWith("javascript:")) {
            scripts.add(url);
        } else {
            pageUrl = url;
        }
    }

    @Override
    @Implementation
    protected String getUrl() {
        // Null until a page URL has been loaded.
        return pageUrl;
    }

    public List<String> getScripts() {
        // Returns the live list, not a copy, so a size taken earlier still marks where new answers
        // start.
        return scripts;
    }
}
