/*
 * Shows a native toast with text the page supplies. The base constructor parses the request data
 * into a ToastModel, and Execute picks the gravity from its position field, or only logs when
 * parsing failed.
 */
package com.dravetix.jsevent;

import android.content.Context;
import android.util.Log;
import android.view.Gravity;
import android.webkit.WebView;

import com.dravetix.common.JSONHelper;
import com.dravetix.common.Utils;
import com.dravetix.model.JsParamModel;
import com.dravetix.model.ToastModel;

import org.json.JSONException;

/**
 * 显示Toast消息
 * 
 */
public class ShowToastJsEvent extends BaseJsEvent implements IJsEvent {
	private ToastModel toastModel;

	public ShowToastJsEvent(JsParamModel jsParamModel, Context context,
                            WebView webView) {
		super(jsParamModel, context, webView);
	}

	@Override
	public void Execute() {
		if (toastModel == null) {
			Log.i("COM.YYDD.JSEVENT", "ToastModel对象为空");
		} else {
			// Only the exact, case-sensitive value CENTER centres the toast; null, "center" or any
			// other value puts it at the bottom.
			if (toastModel.getPostion() != null
					&& toastModel.getPostion().equals("CENTER")) {
				Utils.Toast(context, toastModel.getContent(), Gravity.CENTER);
			} else {
				Utils.Toast(context, toastModel.getContent(), Gravity.BOTTOM);
			}
		}
	}

	@Override
	public void setJsParams() {
		try {
			toastModel = JSONHelper.parseObject(jsParamModel.getData(),
					ToastModel.class);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
