/*
 * Hosts a WebView that loads pages under ProjectConfig.HybridPath and connects them to native
 * code. Navigations are intercepted: tel: links go to the dialer, http and https links open in
 * WebBroswerNormalActivity, and jnbridge: URLs carry JSON that JsEventFactory turns into an
 * IJsEvent run against this WebView. Picked or cropped images come back through onActivityResult
 * and are uploaded on a new thread. Progress and results go as messages to uploadHandler, which
 * shows a progress dialog and reports the outcome to the page through JsEventFactory.execJsCmd.
 * The back key is passed to the page as a NATIVEBACK event, while goBack holds the double-press
 * exit.
 */
package com.dravetix.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.garrebex.uutravel.R;
import com.garrebex.uutravel.activity.WebBroswerNormalActivity;
import com.dravetix.image.BitmapCompressor;
import com.dravetix.image.crop.Crop;
import com.dravetix.jsevent.IJsEvent;
import com.dravetix.jsevent.JsEventFactory;
import com.dravetix.model.JsCmdModel;
import com.dravetix.model.JsParamModel;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONException;

public class BaseHybridActivity extends Activity {
	
	static final String UPLOAD_IMAGE="UPLOAD_IMAGE";
	/**
	 * Message codes for uploadHandler: PROCESSING opens the dialog, COMPLETED and ERROR answer the
	 * page's UPLOAD event for picked images, and HEADER_COMPLETED and HEADER_ERROR answer its
	 * UPLOADHEADER event for one cropped image.
	 */
	static final int UPLOAD_PROCESSING=1;
	static final int UPLOAD_COMPLETED=2;
	static final int UPLOAD_HEADER_COMPLETED=3;
	static final int UPLOAD_ERROR=4;
	static final int UPLOAD_HEADER_ERROR=5;
	
	private ProgressDialog progressDialog;
	
	/**
	 * 上次点击返回键的时间
	 */
	long firstTime = 0;
	Context thisContext;
	WebView h5WebView;
	JavaScriptObject msBridge;
	
	ArrayList<String> imagePaths = new ArrayList<String>();
	// 本地相册
	public static final int REQUEST_IMAGE = 2;
	// 裁剪
	public static final int CROP_IMAGE = 3;
	// 单图选择
	public static final int CROP_REQUEST_IMAGE = 4;
	//从推荐页面返回
	public static final int RETURN_FROM_RECOMMEND = 5;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The translucent status bar flag is only set from API 19 up.
		if (Build.VERSION.SDK_INT >= 19) {
			getWindow().addFlags(
					WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		}
		setContentView(R.layout.activity_hybird);
		this.thisContext = this;

		if (ProjectConfig.IsAuotCheckUpadte) {
			AppUpdate appUpdate = new AppUpdate(this, null);
			appUpdate.run();
		}
		// The page comes from the intent's "url" extra when the intent has extras, and otherwise
		// from getUrl(), which a subclass can override; either way it is appended to HybridPath.
		String redirectUrl="";
		Bundle bundle = this.getIntent().getExtras();
		if(bundle!=null){
			redirectUrl = bundle.getString("url");
		}else{
			redirectUrl = getUrl();
		}		
		this.startWebView(ProjectConfig.HybridPath + redirectUrl);
		// Any failure while setting up statistics is swallowed, so it cannot stop the activity
		// from starting.
		try {
			this.configBaiduMtj();
		} catch (Exception e) {

		}
	}
	
	public String getUrl(){
		return ProjectConfig.HybridStartUpPage;
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		Bundle bundle = intent.getExtras();
		if (bundle != null) {
			// The page is reloaded only when the "fromNotificaiton" extra equals "Y" (any case)
			// and a "url" extra is present; other new intents leave the current page alone.
			String fromNotification=bundle.getString("fromNotificaiton");
			String redirectUrl=bundle.getString("url");
			// 此处从系统通知栏启动的时候，需要重新加载路径（要加载的路径保存在bundle中）
			
			if (fromNotification != null && redirectUrl!=null
					&& fromNotification.equalsIgnoreCase("Y")) {
				String url = ProjectConfig.HybridPath + redirectUrl;
				this.loadUrl(url);
			}
		}

	}

	/**
	 * 百度MTJ配置
	 */
	protected void configBaiduMtj() {
		// 设置session过期时间
		StatService.setSessionTimeOut(30);
	}
	
	public void setWebView(){
		h5WebView = this.findViewById(R.id.webBrowser);
	}

	protected void startWebView(String url) {
		this.setWebView();
		h5WebView = this.findViewById(R.id.webBrowser);
		h5WebView.getSettings().setDefaultTextEncodingName("utf-8");
		h5WebView.getSettings().setJavaScriptEnabled(true);
		// A fully transparent background lets the layout behind show through until the page
		// paints.
		h5WebView.setBackgroundColor(Color.argb(0, 0, 0, 0));
		h5WebView.getSettings().setDomStorageEnabled(true);
		h5WebView.setSaveEnabled(false);
		// The "/MsWebviewAndroid 1.0" suffix lets page scripts and servers recognise this WebView
		// by its user agent.
		h5WebView.getSettings().setUserAgentString(
				h5WebView.getSettings().getUserAgentString()
						+ "/MsWebviewAndroid 1.0");
		h5WebView.getSettings().setDatabaseEnabled(true);
		h5WebView.getSettings().setRenderPriority(
				WebSettings.RenderPriority.HIGH);
		// The database path is built from the package name, and any failure is ignored so the page
		// still loads.
		try {
			h5WebView.getSettings().setDatabasePath(
					"/data/data/" + h5WebView.getContext().getPackageName()
							+ "/databases/");
		} catch (Exception e) {

		}

		// This client is not set with setWebViewClient here; it is handed to
		// StatService.bindJSInterface below.
		WebViewClient webViewClient = new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// With IsUsePhonePrefix set, one leading 0 is dropped and PhonePrefix is inserted.
				// Example: "tel:0123" and "tel:123" both become "tel:" + PhonePrefix + "123".
				// A number already international ("+" or "00" first) is dialled as it is.
				if (url.toLowerCase().startsWith("tel:")) {
					String telPhone = url;
					if (ProjectConfig.IsUsePhonePrefix && !url.startsWith("+", 4)
							&& !url.startsWith("00", 4)) {
						int index = 4;
						if (url.toLowerCase().startsWith("tel:0")) {
							index = 5;
						}
						telPhone = "tel:" + ProjectConfig.PhonePrefix
								+ url.substring(index, url.length());
					}
					Intent intent = new Intent(Intent.ACTION_VIEW,
							Uri.parse(telPhone));
					BaseHybridActivity.this.startActivity(intent);
				} else if (url.toLowerCase().startsWith("http:")
						|| url.toLowerCase().startsWith("https:")) {
					// Request code 0 is handled by the default branch of onActivityResult: if the
					// browser returns isNeedRefresh=true, a BACKREFRESH event runs on this page.
					Intent intent=new Intent(BaseHybridActivity.this.thisContext,WebBroswerNormalActivity.class);
					Bundle bundle=new Bundle();
					bundle.putString("url", url);
					intent.putExtras(bundle);
					startActivityForResult(intent, 0);
				} else if (url.toLowerCase().startsWith("jnbridge:")) {
					// Bridge commands are run only while the current page lies under HybridPath;
					// otherwise false lets the WebView handle the URL itself.
					String pageUrl = view.getUrl();
					if (pageUrl == null
							|| !pageUrl.startsWith(ProjectConfig.HybridPath)) {
						return false;
					}
					// The first 9 characters are the "jnbridge:" prefix, so "jnbridge:{...}"
					// leaves "{...}" to parse as a JsParamModel. Bad JSON is only logged, and the
					// method still returns true.
					String urlParamStr = url.substring(9, url.length());
					Log.i("COM.YYDD.COMMON", urlParamStr);
					try {
						JsParamModel jsParam = JSONHelper.parseObject(
								urlParamStr, JsParamModel.class);
						IJsEvent jsEvent = JsEventFactory.Create(jsParam,
								BaseHybridActivity.this.thisContext,
								BaseHybridActivity.this.h5WebView);
						if (jsEvent != null) {
							jsEvent.Execute();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					// Any other scheme is loaded in the same WebView; returning true marks the URL
					// as handled here.
					view.loadUrl(url);
				}

				return true;
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {

			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {

			}
		};
		final WebChromeClient webChromeClient = new WebChromeClient() {

			@Override
			public boolean onJsAlert(WebView view, String url, String message,
					JsResult result) {
				// No dialog is shown: the alert is confirmed at once, so the page's script goes on.
				result.confirm();
				return true;
			}

		};

		h5WebView.setWebChromeClient(webChromeClient);

		StatService.bindJSInterface(this, h5WebView, webViewClient);
		// Below API 15 the page is never loaded: the dialog's confirm button ends the process.
		if (this.getSdkVersion() < 15) {
			// 如果要在安卓4.0.3 系统下使用混合模式，必须加上判断，其他系统不需要在做判断
			new AlertDialog.Builder(this).setTitle("提示")
					.setMessage("本次APP仅仅适用于4.0.3以上版本的Android手机，点击确定后退出。")
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialoginterface, int i) {
							System.exit(0);
						}
					}).show();
		} else {
			h5WebView.loadUrl(url);	
		}
	}
	
	/**
	 * h5WebView is set in startWebView, so this needs onCreate to have run first.
	 */
	public void loadUrl(String url){
		h5WebView.loadUrl(url);
	}
		
	public void openUrlPage(String userId){
		
	}
	
	public int getSdkVersion(){
		return Build.VERSION.SDK_INT;
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is always consumed and sent to the page as a successful NATIVEBACK event
		// with empty data; the page decides what happens next. All other keys go to the default
		// handling.
		boolean result = true;
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			JsCmdModel<String> jsCmd=new JsCmdModel<String>();
			jsCmd.setData("");
			jsCmd.setEvent("NATIVEBACK");
			jsCmd.setSuccess(true);
			JsEventFactory.execJsCmd(h5WebView, jsCmd);
		} else {
			result = super.onKeyDown(keyCode, event);
		}

		return result;
	}

	/**
	 * Acts only while the current URL contains HybridStartUpPage. For example, presses at 10000 ms
	 * and 11500 ms are 1500 ms apart, within 2000, so the process exits; a next press at 14000 ms
	 * is 2500 ms later and only shows the toast and resets firstTime.
	 */
	public void goBack() {
		String url = h5WebView.getUrl();
		if (url.indexOf(ProjectConfig.HybridStartUpPage) > -1) {
			long secondTime = System.currentTimeMillis();
			if (secondTime - firstTime > 2000) {
				Toast.makeText(this, "再按一次退出应用",
						Toast.LENGTH_SHORT).show();
				firstTime = secondTime;// 更新firstTime
			} else {
				System.exit(0);
			}
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		switch (requestCode) {
		case REQUEST_IMAGE: {
			if (resultCode == RESULT_OK && data != null) {
				// "select_result" holds the picked file paths; the upload runs on a new thread,
				// not on the main thread.
				imagePaths = data.getStringArrayListExtra("select_result");

				new Thread(new Runnable() {
					@Override
					public void run() {
						upload(imagePaths);
					}
				}).start();
			}
		}
		break;
		case CROP_IMAGE: {
			if (resultCode == RESULT_OK && data != null) {
				// The crop intent sets return-data, so the bitmap should arrive in the "data" extra.
				// When it doesn't, upload answers the page with an error.
				final Bitmap bm = data.getParcelableExtra("data");
				new Thread(new Runnable() {
					@Override
					public void run() {
						upload(bm);
					}
				}).start();
			}
		}
		break;
		case CROP_REQUEST_IMAGE:
			if (resultCode == RESULT_OK && data != null) {
				imagePaths = data.getStringArrayListExtra("select_result");
				// Only the first picked path is cropped; the crop result comes back under
				// CROP_IMAGE.
				cropImage(imagePaths.get(0));
			}
			break;
		default:
			// Also receives request code 0 from the http and https links opened in the browser
			// activity.
			if(resultCode == RESULT_OK && data !=null){
				Boolean isNeedRefresh=data.getBooleanExtra("isNeedRefresh", false);
				if(isNeedRefresh){
					JsParamModel param=new JsParamModel();
					param.setAction("BACKREFRESH");
					param.setData("");
					IJsEvent jsEvent = JsEventFactory.Create(param,
							this.thisContext,
							h5WebView);
					if (jsEvent != null) {
					  jsEvent.Execute();
					}
				}
			}
			break;
		}
	}

	/**
	 * Each image is decoded, compressed with BitmapCompressor and sent to UploadUlr; non-empty
	 * server URLs are collected. A failing image sends its own UPLOAD_ERROR, but the loop goes on
	 * and UPLOAD_COMPLETED is always sent at the end. For example, with three images where the
	 * second fails, the page gets one failed UPLOAD and then a successful UPLOAD with two URLs. An
	 * empty list yields an empty array.
	 */
	protected void upload(ArrayList<String> images) {

		uploadHandler.sendEmptyMessage(UPLOAD_PROCESSING); // 开始上传
		ArrayList<String> list = new ArrayList<String>();
		for (String image_path : images) {
			try {
				Bitmap bitmap = BitmapFactory.decodeFile(image_path);
				byte[] bitmapBytes = BitmapCompressor.compressBitmapToBytes(
						bitmap, 200);
				String serverUrl = Utils.upload(bitmapBytes,
						ProjectConfig.UploadUlr);
				if (serverUrl != "" && serverUrl.length() > 0) {
					list.add(serverUrl);
				}
			} catch (Exception e) {
				// 发送图片上传失败消息
				Bundle data = new Bundle();
				data.putString("data", e.getMessage());
				Message message = new Message();
				message.setData(data);
				message.what = BaseHybridActivity.UPLOAD_ERROR;
				uploadHandler.sendMessage(message); // 发送结果
			}
		}
		// 发送图片上传完成消息
		Bundle data = new Bundle();
		data.putStringArrayList("data", list);
		Message msg = new Message();
		msg.setData(data);
		msg.what = BaseHybridActivity.UPLOAD_COMPLETED;
		uploadHandler.sendMessage(msg);
	}
	
	
	/**
	 * Sends UPLOAD_PROCESSING first, then the finally block sends one result message carrying
	 * either the server URL (HEADER_COMPLETED) or the exception message (HEADER_ERROR).
	 */
	protected void upload(Bitmap bitmap) {
		uploadHandler.sendEmptyMessage(UPLOAD_PROCESSING); // 开始上传
		String serverUrlPath = "";

		// 压缩
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		int options = 100;
		// PNG is lossless, so the quality value has no effect. A cropper may answer OK with no
		// bitmap: that is answered below as UPLOAD_HEADER_ERROR.
		if (bitmap != null) {
			bitmap.compress(Bitmap.CompressFormat.PNG, options, baos);
		}
		byte[] bitmapBytes = baos.toByteArray();
		JsCmdModel<String> data=new JsCmdModel<String>();
		boolean isSucess=true;
		try {
			if (bitmap == null) {
				throw new IOException("没有取得裁剪后的图片");
			}
			serverUrlPath = Utils.upload(bitmapBytes,
					ProjectConfig.UploadUlr);
		} catch (ClientProtocolException e) {
			isSucess=false;
			serverUrlPath = e.getMessage();
		} catch (IOException e) {
			isSucess=false;
			serverUrlPath = e.getMessage();
		} finally {
			// 发送图片上传完成消息
			Bundle mbundle = new Bundle();
			mbundle.putString("data", serverUrlPath);
			Message msg = new Message();
			msg.setData(mbundle);
			msg.what = BaseHybridActivity.UPLOAD_HEADER_COMPLETED;
			if(!isSucess){
				msg.what = BaseHybridActivity.UPLOAD_HEADER_ERROR;
			}
			uploadHandler.sendMessage(msg);
		}
	}
	
	/**
	 * Starts the system crop action for a square 1:1 crop scaled to 100×100, also naming an output
	 * file on external storage. Any exception, such as no app handling the action, is only logged,
	 * and no upload starts.
	 */
	protected void cropImage(String path) {
		try {
			File picture = new File(path);
			File tempFile = new File(Environment.getExternalStorageDirectory(), "cyd.tmp.image.jpg");
			Uri outputUri = Uri.fromFile(tempFile);
			Intent cropIntent = new Intent("com.android.camera.action.CROP");
			Uri uri2 = Uri.fromFile(picture);
			cropIntent.setDataAndType(uri2, "image/*");

			cropIntent.putExtra("crop", "true");
			cropIntent.putExtra("aspectX", 1);
			cropIntent.putExtra("aspectY", 1);
			cropIntent.putExtra("outputX", 100);
			cropIntent.putExtra("outputY", 100);

			cropIntent.putExtra("scale", true);
			cropIntent.putExtra("output", outputUri);
			cropIntent.putExtra("return-data", true);
			cropIntent.putExtra("outputFormat",
					Bitmap.CompressFormat.JPEG.toString());
			cropIntent.putExtra("noFaceDetection", true);
			startActivityForResult(cropIntent, CROP_IMAGE);
		} catch (Exception e) {
			Log.i("com.hengben.bzl", e.getMessage());
		}
	}

	
	// 裁剪图片
	protected void cutImage(String imagePath) {
		// Crops through the Crop helper to a width of 640, writing to pic/first.jpg under external
		// storage.
		Uri sourceUri = Uri.fromFile(new File(imagePath));
		String destinationFilePath = Environment.getExternalStorageDirectory()
				+ "/pic/first" + ".jpg";
		new Crop(sourceUri)
				.output(Uri.fromFile(new File(destinationFilePath)))
				.withWidth(640).start(this);
	}

	// 上传头像信息
	Handler uploadHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Each result case dismisses the dialog opened by UPLOAD_PROCESSING. After a partly
			// failed batch it is dismissed once per UPLOAD_ERROR and again on UPLOAD_COMPLETED.
			switch (msg.what) {
			case UPLOAD_PROCESSING: {
				// The dialog is created on first use and reused for later uploads; touches outside
				// it don't cancel it.
				if (progressDialog == null) {
					progressDialog = new ProgressDialog(thisContext);
					progressDialog.setMessage("图片上传中..");
					progressDialog.setCanceledOnTouchOutside(false);
				}
				progressDialog.show();
			}
			break;
			case UPLOAD_HEADER_COMPLETED: {
				String data = msg.getData().getString("data");
				JsCmdModel<String> jsCmdModel=new JsCmdModel<String>();
				jsCmdModel.setData(data);
				jsCmdModel.setEvent("UPLOADHEADER");
				jsCmdModel.setSuccess(true);
				JsEventFactory.execJsCmd(h5WebView, jsCmdModel);
				progressDialog.dismiss();
			}
			break;
			case UPLOAD_ERROR:
			{
				String data = msg.getData().getString("data");
				JsCmdModel<String> jsCmdModel=new JsCmdModel<String>();
				jsCmdModel.setData(data);
				jsCmdModel.setEvent("UPLOAD");
				jsCmdModel.setSuccess(false);
				JsEventFactory.execJsCmd(h5WebView, jsCmdModel);
				progressDialog.dismiss();
			}
			break;
			case UPLOAD_COMPLETED: {
				// The collected URLs are sent to the page as a String[] payload.
				String[] data = msg.getData().getStringArrayList("data")
						.toArray(new String[] {});
				JsCmdModel<String[]> jsCmdModel=new JsCmdModel<String[]>();
				jsCmdModel.setData(data);
				jsCmdModel.setEvent("UPLOAD");
				jsCmdModel.setSuccess(true);
				JsEventFactory.execJsCmd(h5WebView, jsCmdModel);
				progressDialog.dismiss();
			}
			break;
			case UPLOAD_HEADER_ERROR:
			{
				String data = msg.getData().getString("data");
				JsCmdModel<String> jsCmdModel=new JsCmdModel<String>();
				jsCmdModel.setData(data);
				jsCmdModel.setEvent("UPLOADHEADER");
				jsCmdModel.setSuccess(false);
				JsEventFactory.execJsCmd(h5WebView, jsCmdModel);
				progressDialog.dismiss();
			}
		
		}
	}
};
}
