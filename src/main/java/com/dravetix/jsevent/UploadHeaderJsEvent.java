/*
 * Opens the image picker for a single header image when the page asks, ignoring the request data.
 * The chosen image returns to the hosting activity's onActivityResult, not to this object.
 */
package com.dravetix.jsevent;

import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;

import com.dravetix.common.BaseHybridActivity;
import com.dravetix.image.MultiImageSelectorActivity;
import com.dravetix.model.JsParamModel;

public class UploadHeaderJsEvent extends BaseJsEvent implements IJsEvent {

	public UploadHeaderJsEvent(JsParamModel jsParamModel, Context context,
                               WebView webView) {
		super(jsParamModel, context, webView);
	}

	@Override
	public void setJsParams() {
	}

	@Override
	public void Execute() {
		startChooesImage();
	}

	/**
	 * 打开图片选择页面，只选一张
	 */
	private void startChooesImage() {
		   // Launched from the activity rather than the context because startActivityForResult
		   // exists only on Activity, and the result must return to it.
		   Intent intent = new Intent(context, MultiImageSelectorActivity.class);
           // 是否显示拍摄图片
           intent.putExtra("show_camera", true);
           // 最大可选择图片数量
           intent.putExtra("max_select_count", 1);
           // 选择模式：单选
           intent.putExtra("select_count_mode", 0);
           // CROP_REQUEST_IMAGE identifies this pick in the hosting Activity's onActivityResult. No
           // reply is sent to the page from here.
           activity.startActivityForResult(intent, BaseHybridActivity.CROP_REQUEST_IMAGE);
	}
}
