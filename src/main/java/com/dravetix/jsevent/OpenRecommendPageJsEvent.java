/*
 * Opens WebBroswerRecommendActivity from the page's request. The base constructor parses the
 * request data into the same PlaceDetailModel used for place pages, and Execute passes it as the
 * "detail" extra, or only logs when parsing failed.
 */
package com.dravetix.jsevent;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.webkit.WebView;

import com.garrebex.uutravel.activity.WebBroswerRecommendActivity;
import com.dravetix.common.JSONHelper;
import com.dravetix.model.JsParamModel;
import com.dravetix.model.PlaceDetailModel;

import org.json.JSONException;

public class OpenRecommendPageJsEvent extends BaseJsEvent implements IJsEvent {

	private PlaceDetailModel placeDetailModel;

	public OpenRecommendPageJsEvent(JsParamModel jsParamModel,
                                    Context context, WebView webView) {
		super(jsParamModel, context, webView);
	}

	@Override
	public void Execute() {
		if (placeDetailModel == null) {
			Log.i("COM.YYDD.JSEVENT", "没有获取需要打开的详细页面配置");
		} else {
			Intent intent = new Intent(context, WebBroswerRecommendActivity.class);
			intent.putExtra("detail", placeDetailModel);
			// Uses request code 0, the same as the place detail launch, so onActivityResult cannot
			// tell the two apart by code.
			activity.startActivityForResult(intent, 0);
		}
	}

	@Override
	public void setJsParams() {
		try {
			placeDetailModel = JSONHelper.parseObject(jsParamModel.getData(),
					PlaceDetailModel.class);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

}
