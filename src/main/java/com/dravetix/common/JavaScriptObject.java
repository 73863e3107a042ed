/*
 * Lets page script in a WebView call native features and get results back. Public methods called
 * from script mostly do not act directly: they pack their arguments into a Message and post it to
 * mHandler, whose switch does the work (share sheet, update check, toast, location result) on the
 * thread that built this object. The same handler is passed to AppUpdate and GeoLocation. The
 * success, error and location codes arrive from whoever holds mHandler, since this class never
 * posts them itself. Results go back to the page as JSON passed to window.JNBridge.execute through
 * a javascript: URL.
 */
package com.dravetix.common;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.view.Gravity;
import android.webkit.WebView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.wechat.utils.WechatClientNotExistException;

import com.dravetix.jsevent.JsEventFactory;
import com.dravetix.model.JsCmdModel;
import com.dravetix.model.LocationModel;

import java.util.HashMap;

public class JavaScriptObject {

	Context _mContext;
	WebView _mWebView;
	/**
	 * Created on the first getGeolocation call and reused after that, so every location request
	 * goes through one instance bound to mHandler.
	 */
	GeoLocation mGeoLocation;
	
	/**
	 * Shared hub for all work. It is created in init(), which the constructor calls, so it exists
	 * before any public method runs.
	 */
	Handler mHandler;

	// 分享
	final static int HANDLE_RESULT_SHARE = 1;
	// Toast
	final static int HANDLE_RESULT_TOTAST = 2;
	// 检查更新
	final static int HANDLE_RESULT_UPDATE = 3;
	// 检查更新成功回调
	final static int HANDLE_JSCALLBACK_SUCCESS = 4;
	// 检查更新失败回调
	final static int HANDLE_JSCALLBACK_ERROR = 5;
	// 定位结果
	final static int HANDLE_RESULT_LOCATION = 6;

	public JavaScriptObject(Context context, WebView webView) {
		_mContext = context;
		_mWebView = webView;

		init();
	}

	private void init() {
		// The no-argument Handler binds to the Looper of the thread running the constructor, so
		// this object must be built on a thread with a Looper.
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case HANDLE_RESULT_SHARE:
					// Reads back the four keys that share() wrote. A missing key yields null.
					showShareSDK(msg.getData().getString("title"), msg
							.getData().getString("content"), msg.getData()
							.getString("imgUrl"), msg.getData().getString(
							"linkUrl"));
					break;
				case HANDLE_JSCALLBACK_SUCCESS:
					// The update result string is taken from the "data" key and forwarded
					// unchanged to the page under the event "checkUpdate".
					execJsCmd("checkUpdate", true,msg.getData().getString("data"));

					break;	
				case HANDLE_JSCALLBACK_ERROR:
					execJsCmd("checkUpdate", false,"");

					break;
				case HANDLE_RESULT_UPDATE:
					// A new AppUpdate is made for each request and given mHandler, so it can
					// report back with the success or error codes above.
					AppUpdate appUpdate = new AppUpdate(_mContext, mHandler);
					appUpdate.run();
					break;
				case HANDLE_RESULT_LOCATION:
					JsCmdModel<LocationModel> jsCmdModel =new JsCmdModel<LocationModel>();
					// A null "LOCATION" entry is the failure case: the page still gets
					// "getGeolocation", but with success false and null data.
					Parcelable parcelable = (Parcelable) msg.getData()
							.get("LOCATION");
					if (parcelable != null) {								
						Location location = (Location) parcelable;
						jsCmdModel.setData( new LocationModel(location.getLatitude(),location.getLongitude()));						
						jsCmdModel.setEvent("getGeolocation");
						jsCmdModel.setSuccess(true);
	
					} else {				
						jsCmdModel.setData( null);												
						jsCmdModel.setEvent("getGeolocation");
						jsCmdModel.setSuccess(false);
					}
					execJsCmd(jsCmdModel);
					break;
				case HANDLE_RESULT_TOTAST:
					// Share results always use a centred toast.
					showToast(msg.getData().getString("msg"), "CENTER");
					break;
				}
			}
		};
	}
	
	/**
	 * 获取定位信息
	 */
	public void getGeolocation(){
		// Only the first call constructs GeoLocation; later calls just run it again.
		if(mGeoLocation == null)
			mGeoLocation=new GeoLocation(_mContext, mHandler);
		
		mGeoLocation.run();
	}
	
	/**
	 * 调用原生分享
	 * 
	 * @param title
	 * @param content
	 * @param imgUrl
	 * @param linkUrl
	 */
	public void share(String title, String content, String imgUrl,
			String linkUrl) {
		// Bundle keys must match those read in the HANDLE_RESULT_SHARE case; the share UI opens
		// when the handler processes the message.
		Message msg = new Message();
		msg.what = HANDLE_RESULT_SHARE;
		Bundle b = new Bundle();
		b.putString("title", title);
		b.putString("content", content);
		b.putString("imgUrl", imgUrl);
		b.putString("linkUrl", linkUrl);
		msg.setData(b);
		mHandler.sendMessage(msg);

	}

	/**
	 * 弹出提示窗口
	 * 
	 * @param msg
	 * @param position
	 */
	public void showToast(String msg, String position) {
		Toast toast = Toast.makeText(_mContext, msg, Toast.LENGTH_SHORT);
		// 设置Toast的位置
		if (position.equals("CENTER")) {
			toast.setGravity(Gravity.CENTER, 0, 0);
		}

		toast.show();
	}

	/**
	 * 关闭窗体
	 */
	public void closeActivity() {
		// The cast throws ClassCastException unless the context passed to the constructor is an
		// Activity.
		Activity aty = (Activity) _mContext;
		aty.finish();

	}

	public void checkUpdate(){
		Message msg=new Message();
		msg.what = HANDLE_RESULT_UPDATE;
		mHandler.sendMessage(msg);
	}

	/**
	 * 通过ShareSDK一键分享
	 * 
	 * @param title
	 * @param content
	 * @param imgUrl
	 * @param linkUrl
	 */
	private void showShareSDK(String title, String content, String imgUrl,
			String linkUrl) {

		// The SDK is initialised on every share, just before the share sheet is built.
		ShareSDK.initSDK(_mContext);
		OnekeyShare oks = new OnekeyShare();
		// 关闭sso授权
		oks.disableSSOWhenAuthorize();
		// title标题
		oks.setTitle(title);
		// titleUrl是标题的网络链接
		oks.setTitleUrl(linkUrl);
		oks.setText(content);
		// 分享网络图片
		oks.setImageUrl(imgUrl);

		oks.setUrl(linkUrl);
		// site是分享此内容的网站名称
		oks.setSite(ProjectConfig.AppCnName);
		// siteUrl是分享此内容的网站地址
		oks.setSiteUrl(linkUrl);

		oks.setShareContentCustomizeCallback(new ShareContentCustomizeCallback());

		// 分享结果以Toast提示
		oks.setCallback(new PlatformActionListener() {
			@Override
			public void onError(Platform platform, int action, Throwable t) {
				String error_msg = "分享失败";
				// A missing or outdated WeChat client is given its own message; every other error
				// gets the generic failure text.
				if (t instanceof WechatClientNotExistException) {
					// 说明微信未安装
					error_msg = "对不起，您还没有安装微信客户端或者微信版本过低";
				}
				Message msg = new Message();
				msg.what = HANDLE_RESULT_TOTAST;
				msg.setData(Utils.newBundle("msg", error_msg));
				mHandler.sendMessage(msg);
			}

			@Override
			public void onComplete(Platform platform, int action,
					HashMap<String, Object> res) {
				Message msg = new Message();
				msg.what = HANDLE_RESULT_TOTAST;
				msg.setData(Utils.newBundle("msg", "分享成功"));
				mHandler.sendMessage(msg);
			}

			@Override
			public void onCancel(Platform platform, int action) {

			}
		});

		// 启动分享GUI
		oks.show(_mContext);
	}

	// 是否开启了GPS或网络定位
	public static final boolean isOPen(final Context context) {
		// Returns true when either GPS or network location is enabled; false only when both are
		// off.
		LocationManager locationManager = (LocationManager) context
				.getSystemService(Context.LOCATION_SERVICE);
		// 通过GPS卫星定位
		boolean gps = locationManager
				.isProviderEnabled(LocationManager.GPS_PROVIDER);
		// 通过WLAN或移动网络确定的位置
		boolean network = locationManager
				.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
		if (gps || network) {
			return true;
		}

		return false;
	}

	/**
	 * js callback
	 */
	private void execJsCmd(String event, boolean isSuccess, String data) {
		// Unlike the other overloads, this one leaves building the script to JsEventFactory.
		JsCmdModel<String> jsCmd = new JsCmdModel<String>(event, isSuccess,
				data);		
		JsEventFactory.execJsCmd(_mWebView, jsCmd);
	}

	/**
	 * Builds the same javascript: URL as the generic overload, always with empty data.
	 */
	private void execJsCmd(String event, boolean isSuccess) {
		JsCmdModel<String> jsCmd = new JsCmdModel<String>();
		jsCmd.setData("");
		jsCmd.setEvent(event);
		jsCmd.setSuccess(isSuccess);
		String jsData = JSONHelper.toJSON(jsCmd);
		String jsCmdString = "javascript:window.JNBridge.execute('" + jsData
				+ "')";
		_mWebView.loadUrl(jsCmdString);
	}
	
	/**
	 * The JSON is placed inside single quotes, so the page receives it as a string argument to
	 * JNBridge.execute.
	 */
	private <T> void execJsCmd(JsCmdModel<T> jsCmdModel){
		String jsData = JSONHelper.toJSON(jsCmdModel);
		String jsCmdString = "javascript:window.JNBridge.execute('" + jsData
				+ "')";
		_mWebView.loadUrl(jsCmdString);
	}

}
