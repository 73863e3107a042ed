/*
 * Shows a two-button confirmation dialog for a page request and reports the choice back.
 * setJsParams, called from the base constructor, parses the request data into confirmModel;
 * Execute builds the dialog from its title and content, and each button replies through execJsCmd
 * under the request's own action name.
 */
package com.dravetix.jsevent;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;
import android.webkit.WebView;

import com.dravetix.common.JSONHelper;
import com.dravetix.model.ConfirmModel;
import com.dravetix.model.JsCmdModel;
import com.dravetix.model.JsParamModel;

import org.json.JSONException;

public class ConfirmJsEvent extends BaseJsEvent implements IJsEvent {

	private ConfirmModel confirmModel;

	public ConfirmJsEvent(JsParamModel jsParamModel, Context context,
                          WebView webView) {
		super(jsParamModel, context, webView);
	}

	@Override
	public void Execute() {
		// confirmModel is null when the request data failed to parse: no dialog is shown.
		if (confirmModel == null) {
			Log.i("COM.YYDD.JSEVENT", "ConfirmModel对象为空");
			return;
		}
		new AlertDialog.Builder(context)
				.setTitle(confirmModel.getTitle())
				.setMessage(confirmModel.getContent())
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						okClick();
					}
				})
				.setNegativeButton("取消",	new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						cancelClick();
					}
				}).show();
	}

	@Override
	public void setJsParams() {
		try {
			confirmModel = JSONHelper.parseObject(jsParamModel.getData(),
					ConfirmModel.class);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void okClick() {
		// Both buttons reply with success true and the request's action as the event, spelled
		// exactly as the page sent it; only the data differs, true here and false from
		// cancelClick.
		JsCmdModel<Boolean> jsCmdModel = new JsCmdModel<Boolean>(getAction(),
				true, true);
		execJsCmd(jsCmdModel);
	}

	private void cancelClick() {
		JsCmdModel<Boolean> jsCmdModel = new JsCmdModel<Boolean>(getAction(),
				true, false);
		execJsCmd(jsCmdModel);
	}
}
