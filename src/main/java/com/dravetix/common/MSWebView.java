/*
 * WebView subclass that only passes the context to WebView.
 */
package com.dravetix.common;

import android.content.Context;
import android.webkit.WebView;

public class MSWebView extends WebView {

	public MSWebView(Context context) {
		super(context);

	}
}
