/*
 * Handles a page's native back request by casting the activity to BaseHybridActivity and calling
 * goBack; any other activity makes the cast throw ClassCastException, and no reply is sent.
 */
package com.dravetix.jsevent;

import android.content.Context;
import android.webkit.WebView;

import com.dravetix.common.BaseHybridActivity;
import com.dravetix.model.JsParamModel;

public class NativeBackJsEvent extends BaseJsEvent implements IJsEvent {

    public NativeBackJsEvent(JsParamModel jsParamModel, Context context,
                             WebView webView) {
        super(jsParamModel, context, webView);
    }


    @Override
    public void setJsParams() {
    }

    @Override
    public void Execute() {
        BaseHybridActivity baseActivity = (BaseHybridActivity) activity;
        baseActivity.goBack();
    }
}
