/*
 * Maps a page request to its native handler and sends native results back into the page. Create
 * compares the request's action with the action constants, ignoring case, and constructs the
 * matching BaseJsEvent subclass, whose constructor already parses the request data. execJsCmd
 * serializes a reply to JSON and loads it into the WebView as a call to window.JNBridge.execute.
 * Handlers use the same constants as event names in their replies.
 */
package com.dravetix.jsevent;

import android.content.Context;
import android.webkit.WebView;

import com.dravetix.common.JSONHelper;
import com.dravetix.model.JsCmdModel;
import com.dravetix.model.JsParamModel;

/**
 * Js事件工厂类 作用：为传入的不同的JS事件对象生成不同的IJsEvent接口类
 * 
 */
public class JsEventFactory {
	/**
	 * 显示Toast
	 */
	public static final String JS_EVENT_ACTION_SHOW_TOAST = "SHOWTOAST";

	/**
	 * 分享
	 */
	public static final String JS_EVENT_ACTION_SHARE = "SHARE";

	/**
	 * 获取位置
	 */
	public static final String JS_EVENT_ACTION_LOCATION = "LOCATION";

	/**
	 * 上传文件
	 */
	public static final String JS_EVENT_ACTION_UPLOAD = "UPLOAD";

	/**
	 * 上传单个头像文件
	 */
	public static final String JS_EVENT_ACTION_UPLOADHEADER = "UPLOADHEADER";

	/**
	 * 检查更新
	 */
	public static final String JS_EVENT_ACTION_CHECKUPDATE = "CHECKUPDATE";

	/**
	 * 设置分享值
	 */
	public static final String JS_EVENT_ACTION_SETSHARE = "SETSHARE";
	
	/**
	 * 打开景点详细
	 */
	public static final String JS_EVENT_ACTION_OPENPLACEPAGE = "OPENPLACEPAGE";
	
	/**
	 * 打开推荐
	 */
	public static final String JS_EVENT_ACTION_OPENRECOMMENDPAGE = "OPENRECOMMENDPAGE";
	
	/**
	 * 原生返回
	 */
	public static final String JS_EVENT_ACTION_NATIVEBACK = "NATIVEBACK";

	/**
	 * WebView返回时刷新之前页面事件 
	 */
	public static final String JS_EVENT_ACTION_BACKREFRESH = "BACKREFRESH";

	/**
	 * 确认对话框
	 */
	public static final String JS_EVENT_ACTION_CONFIRM = "CONFIRM";

	/**
	 * 创建Js事件接口
	 * 
	 * @param jsParamModel
	 * @param context
	 * @param webView
	 * @return JS事件接口IJsEvent
	 */
	public static IJsEvent Create(JsParamModel jsParamModel, Context context,
                                  WebView webView) {
		// A null request and an action matching no constant both give null, so callers must check
		// the result before calling Execute.
		if (jsParamModel == null)
			return null;

		// Every check calls getAction on the request, so the action must be non-null. Matching
		// ignores case, so "showtoast" and "ShowToast" both build a ShowToastJsEvent.
		if (jsParamModel.getAction().equalsIgnoreCase(
				JS_EVENT_ACTION_SHOW_TOAST)) {
			return new ShowToastJsEvent(jsParamModel, context, webView);
		}

		if (jsParamModel.getAction().equalsIgnoreCase(JS_EVENT_ACTION_SHARE)) {
			return new ShareJsEvent(jsParamModel, context, webView);
		}

		if (jsParamModel.getAction().equalsIgnoreCase(JS_EVENT_ACTION_LOCATION)) {
			return new LocationJsEvent(jsParamModel, context, webView);
		}

		if (jsParamModel.getAction().equalsIgnoreCase(JS_EVENT_ACTION_UPLOAD)) {
			return new UploadJsEvent(jsParamModel, context, webView);
		}

		if (jsParamModel.getAction().equalsIgnoreCase(
				JS_EVENT_ACTION_UPLOADHEADER)) {
			return new UploadHeaderJsEvent(jsParamModel, context, webView);
		}
		
		if (jsParamModel.getAction().equalsIgnoreCase(
				JS_EVENT_ACTION_OPENPLACEPAGE)) {
			return new OpenPlaceDetailJsEvent(jsParamModel, context, webView);
		}
		if (jsParamModel.getAction().equalsIgnoreCase(
				JS_EVENT_ACTION_OPENRECOMMENDPAGE)) {
			return new OpenRecommendPageJsEvent(jsParamModel, context, webView);
		}

		if (jsParamModel.getAction().equalsIgnoreCase(JS_EVENT_ACTION_NATIVEBACK)) {
			return new NativeBackJsEvent(jsParamModel, context, webView);
		}
		
		if(jsParamModel.getAction().equalsIgnoreCase(JS_EVENT_ACTION_BACKREFRESH)) {
			return new BackRefreshJsEvent(jsParamModel, context, webView);
		}

		if (jsParamModel.getAction().equalsIgnoreCase(JS_EVENT_ACTION_CHECKUPDATE)) {
			return new CheckUpdateJsEvent(jsParamModel, context, webView);
		}

		if (jsParamModel.getAction().equalsIgnoreCase(JS_EVENT_ACTION_CONFIRM)) {
			return new ConfirmJsEvent(jsParamModel, context, webView);
		}

		return null;
	}

	/**
	 * 执行JS事件方法
	 * 
	 * @param webView
	 *            Activity当前的WebView
	 * @param jsCmdModel
	 *            JS事件对象
	 */
	public static <T> void execJsCmd(WebView webView, JsCmdModel<T> jsCmdModel) {
		// The JSON text goes inside a single-quoted script string in a javascript: URL: its
		// backslashes and quotes are escaped for the string, its percent signs for the URL.
		String jsData = JSONHelper.toJSON(jsCmdModel).replace("\\", "\\\\")
				.replace("'", "\\'").replace("%", "%25");
		// Backslashes are doubled before quotes are escaped, so the backslash added for each quote
		// is not doubled again; for example, it's 50% becomes it\'s 50%25 inside the quotes.
		String jsCmdString = "javascript:window.JNBridge.execute('" + jsData
				+ "')";
		// loadUrl runs the script in whatever page this WebView currently shows, and no result
		// comes back to native code.
		webView.loadUrl(jsCmdString);
	}
}
