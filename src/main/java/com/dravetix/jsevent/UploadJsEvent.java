/*
 * Answers a script event from the web view by opening the multi-image picker from the hosting
 * activity; Execute is the entry point, and it only starts the picker.
 */
package com.dravetix.jsevent;

import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;

import com.dravetix.common.BaseHybridActivity;
import com.dravetix.image.MultiImageSelectorActivity;
import com.dravetix.model.JsParamModel;

public class UploadJsEvent extends BaseJsEvent implements IJsEvent{


    public UploadJsEvent(
            JsParamModel jsparams,
            Context context,
            WebView mWebView
    ){
        // The base class keeps the params, context and web view, and supplies the context and
        // activity used below.
        super(jsparams,context,mWebView);
    }
    /**
     * 设置js传来的参数
     */
    @Override
    public void setJsParams() {

    }
    /**
     * 开始执行
     */
    @Override
    public void Execute() {
        this.startChooesImage();
    }
    /**
     * 开始选择照片
     */
    private void startChooesImage(){
        Intent intent = new Intent(context, MultiImageSelectorActivity.class);
        intent.putExtra("show_camera", true);
        // Caps the picker at five images; the value is fixed here, not taken from the script
        // parameters.
        intent.putExtra("max_select_count", 5);
        intent.putExtra("select_count_mode", 1);
        // The picker's result returns to this activity's onActivityResult under REQUEST_IMAGE.
        this.activity.startActivityForResult(intent,BaseHybridActivity.REQUEST_IMAGE);
    }
}
