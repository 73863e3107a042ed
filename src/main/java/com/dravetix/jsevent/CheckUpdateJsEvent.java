/*
 * Starts an AppUpdate with the context and a null second argument when the page asks; the request
 * data is ignored and no reply is sent.
 */
package com.dravetix.jsevent;

import android.content.Context;
import android.webkit.WebView;

import com.dravetix.common.AppUpdate;
import com.dravetix.model.JsParamModel;

public class CheckUpdateJsEvent extends BaseJsEvent implements IJsEvent {

	public CheckUpdateJsEvent(JsParamModel jsParamModel, Context context,
                              WebView webView) {
		super(jsParamModel, context, webView);
	}

	@Override
	public void setJsParams() {

	}

	@Override
	public void Execute() {
		AppUpdate appUpdate = new AppUpdate(context, null);
		appUpdate.run();
	}
}
