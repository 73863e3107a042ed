/*
 * Checks for a newer app version on a worker thread and offers it for download on the main thread.
 * run() starts the thread, and check() posts the request envelope, unwraps the server's
 * ResponseModel and reports to the optional handler. Only when the server's versionCode beats
 * getVersionCode() does check() post showUpdateDialog to the main looper, where the dialog is
 * built.
 */
package com.dravetix.common;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.dravetix.model.RequestModel;
import com.dravetix.model.ResponseModel;

import java.lang.reflect.Type;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

/**
 * Asks ProjectConfig.CheckUpdateUrl for the newest version, off the main thread. When its
 * versionCode is above the app's own, a dialog offers its downloadUrl. A handler, when given,
 * gets HANDLE_JSCALLBACK_SUCCESS with the newest versionName under "data", or
 * HANDLE_JSCALLBACK_ERROR when the check fails.
 */
public class AppUpdate {

	Context mContext;
	/**
	 * Optional: null means the outcome is not reported, and check() tests it before each send.
	 */
	Handler mHandler;

	public AppUpdate(Context context, Handler handler) {
		mContext = context;
		mHandler = handler;
	}

	public void run() {
		// check() makes a blocking HTTP call, so it runs on a new thread and run() returns at
		// once.
		new Thread(new Runnable() {
			@Override
			public void run() {
				check();
			}
		}).start();
	}

	private void check() {
		JsonObject version;
		try {
			RequestModel<Object> request = new RequestModel<Object>();
			request.setHeader(BusinessRequest.getRequestHeader("/Master/GetVersion", ""));
			HttpPost httpPost = new HttpPost(ProjectConfig.CheckUpdateUrl);
			httpPost.addHeader("Content-Type", "application/json");
			httpPost.setEntity(new StringEntity(new Gson().toJson(request)));
			HttpResponse response = new DefaultHttpClient().execute(httpPost);
			// A non-200 status and an unsuccessful envelope are both thrown, so the one catch
			// turns every failure, parse errors included, into HANDLE_JSCALLBACK_ERROR.
			if (response.getStatusLine().getStatusCode() != 200) {
				throw new Exception("HTTP " + response.getStatusLine().getStatusCode());
			}
			// TypeToken keeps the generic argument, so Gson builds the body as a JsonObject.
			Type type = new TypeToken<ResponseModel<JsonObject>>() {}.getType();
			ResponseModel<JsonObject> responseModel = new Gson().fromJson(
					EntityUtils.toString(response.getEntity(), "utf-8"), type);
			if (!responseModel.getIsSuccess()) {
				throw new Exception("isSuccess false");
			}
			version = responseModel.getBody();
		} catch (Exception e) {
			if (mHandler != null) {
				mHandler.sendEmptyMessage(JavaScriptObject.HANDLE_JSCALLBACK_ERROR);
			}
			return;
		}
		// The success message goes out before the version comparison, so the handler gets the
		// newest versionName whether or not an update is offered.
		final String versionName = version.get("versionName").getAsString();
		if (mHandler != null) {
			Message msg = mHandler.obtainMessage(JavaScriptObject.HANDLE_JSCALLBACK_SUCCESS);
			msg.setData(Utils.newBundle("data", versionName));
			mHandler.sendMessage(msg);
		}
		final String downloadUrl = version.get("downloadUrl").getAsString();
		// Strictly greater: server 12 against installed 11 shows the dialog, but 11 against 11
		// does not. When getVersionCode() failed it gave 0, so any positive server code offers the
		// update.
		if (version.get("versionCode").getAsInt() > getVersionCode()) {
			// This code runs on the worker thread, so the dialog is built from the main looper.
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					showUpdateDialog(versionName, downloadUrl);
				}
			});
		}
	}

	private int getVersionCode() {
		try {
			return mContext.getPackageManager().getPackageInfo(
					mContext.getPackageName(), 0).versionCode;
		} catch (Exception e) {
			return 0;
		}
	}

	private void showUpdateDialog(String versionName, final String downloadUrl) {
		// The message carries versionName. The positive button hands downloadUrl to whatever app
		// handles ACTION_VIEW for it, and the negative one only closes the dialog.
		new AlertDialog.Builder(mContext).setTitle("发现新版本")
				.setMessage("最新版本：" + versionName + "，是否下载更新？")
				.setPositiveButton("更新", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri
								.parse(downloadUrl)));
					}
				}).setNegativeButton("以后再说", null).show();
	}
}
