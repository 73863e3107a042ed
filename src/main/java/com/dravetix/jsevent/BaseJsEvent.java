/*
 * Common base for native handlers of page requests: it keeps the request, context, WebView and
 * Activity, and routes every reply through JsEventFactory.execJsCmd into that WebView. Subclasses
 * parse request data in setJsParams and act in Execute.
 */
package com.dravetix.jsevent;

import android.app.Activity;
import android.content.Context;
import android.webkit.WebView;

import com.dravetix.model.JsCmdModel;
import com.dravetix.model.JsParamModel;

public abstract class BaseJsEvent {
	public JsParamModel jsParamModel;
	public Context context;
	public WebView webView;
	public Activity activity;

	public BaseJsEvent(JsParamModel jsParamModel, Context context,
                       WebView webView) {
		this.jsParamModel = jsParamModel;
		this.context = context;
		this.webView = webView;
		// The context must be an Activity, or this cast throws ClassCastException.
		activity = (Activity) context;
		// Runs before the subclass's field initializers, so a field that setJsParams fills must
		// have no initializer, or the parsed value is overwritten.
		setJsParams();
	}

	/**
	 * Leaves every field null and does not call setJsParams; a subclass using it must set the
	 * fields itself.
	 */
	public BaseJsEvent() {

	}

	/**
	 * 从JsParamModel对象中取出JS事件对象
	 */
	public abstract void setJsParams();

	/**
	 * 取出Action
	 */
	public String getAction() {
		return jsParamModel.getAction();
	}

	/**
	 * 执行JS事件方法
	 * 
	 * @param event
	 * @param isSuccess
	 * @param data
	 */
	public void execJsCmd(String event, boolean isSuccess, String data) {
		JsCmdModel<String> jsCmd = new JsCmdModel<String>(event, isSuccess,
				data);

		JsEventFactory.execJsCmd(webView, jsCmd);
	}

	/**
	 * 执行JS事件方法
	 * 
	 * @param event
	 * @param isSuccess
	 */
	public void execJsCmd(String event, boolean isSuccess) {
		JsCmdModel<String> jsCmd = new JsCmdModel<String>();
		jsCmd.setData("");
		jsCmd.setEvent(event);
		jsCmd.setSuccess(isSuccess);

		JsEventFactory.execJsCmd(webView, jsCmd);
	}

	/**
	 * 执行JS事件方法
	 * 
	 * @param jsCmdModel
	 */
	public <T> void execJsCmd(JsCmdModel<T> jsCmdModel) {
		JsEventFactory.execJsCmd(webView, jsCmdModel);
	}
}
