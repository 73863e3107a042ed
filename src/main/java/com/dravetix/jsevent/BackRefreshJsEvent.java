/*
 * Answers a page request by sending a BACKREFRESH command straight back into the same WebView,
 * marked successful with no data; the request data is never read.
 */
package com.dravetix.jsevent;

import android.content.Context;
import android.webkit.WebView;

import com.dravetix.model.EmptyModel;
import com.dravetix.model.JsCmdModel;
import com.dravetix.model.JsParamModel;

/**
 * WebView返回时刷新之前页面事件
 */
public class BackRefreshJsEvent extends BaseJsEvent implements IJsEvent {

	public BackRefreshJsEvent(JsParamModel jsParamModel, Context context,
                              WebView webView) {
		super(jsParamModel, context, webView);
	}

	@Override
	public void setJsParams() {
	}

	@Override
	public void Execute() {
		// EmptyModel only fixes the generic type; the data field is left unset.
		JsCmdModel<EmptyModel> jsCmdModel = new JsCmdModel<EmptyModel>();
		jsCmdModel.setEvent(JsEventFactory.JS_EVENT_ACTION_BACKREFRESH);
		jsCmdModel.setSuccess(true);
		execJsCmd(jsCmdModel);
	}

}
