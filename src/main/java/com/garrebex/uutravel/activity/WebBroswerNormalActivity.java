/*
 * Shows one web page in a WebView under a fixed title, with a progress bar and a back button. The
 * URL comes from the "url" extra, or from the place link of a serialized "detail" model when one
 * is present. Every navigation passes through shouldOverrideUrlLoading: tel: links are given an
 * international prefix and sent to the dialer, jnbridge: commands run only from local hybrid
 * pages, and all other URLs load in the same view. addFav posts a favourite request for the
 * detail's place and reports success through addFavHandler. The back key and the back button share
 * userGoback, which steps back through WebView history before finishing.
 */
package com.garrebex.uutravel.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.garrebex.uutravel.R;
import com.dravetix.common.JSONHelper;
import com.dravetix.common.ProjectConfig;
import com.dravetix.common.Utils;
import com.dravetix.jsevent.IJsEvent;
import com.dravetix.jsevent.JsEventFactory;
import com.dravetix.model.JsParamModel;
import com.dravetix.model.PlaceDetailModel;
import com.dravetix.model.ResponseModel;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;

public class WebBroswerNormalActivity extends Activity {

    /**
     * Placed before a number without an international prefix, after any leading 0 is dropped:
     * "tel:0312345678" becomes "tel:0081312345678", "tel:12345" becomes "tel:008112345".
     */
    static final String TEL_PHONE_PREFIX = "0081";
	Button btnClose;	
	WebView h5WebView;
	ProgressBar progressPB;
	Activity h5Activity;
	TextView txtTitle;
	Context thisContext;
	ImageButton imgBack;
	PlaceDetailModel placeDetailModel;
	ProgressDialog progressDialog;
	// 子类可换用自己的布局和WebView
	int layoutId = R.layout.activity_webbroswer_normal;
	int webViewId = R.id.webBrowserNormal;
	
	/**
	 * Created without a Looper, so it is bound to the thread that constructs the activity. This
	 * lets addFav report success on that thread.
	 */
	Handler addFavHandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// progressDialog may be null, so it is checked before dismissing.
			if(progressDialog != null){
				progressDialog.dismiss();
			}
			Utils.Toast(thisContext,"收藏成功!\n可在“我的收藏”中查看", Gravity.CENTER);
		}
		
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
				
		if( Build.VERSION.SDK_INT >= 19 )
		{
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		}
		setContentView(layoutId);
		this.thisContext = this;
		txtTitle = findViewById(R.id.txtTitle);
		h5WebView = findViewById(webViewId);
		imgBack = findViewById(R.id.imgBack);
		progressPB = findViewById(R.id.webBroswerPB);
		// Matches the 0–100 scale that onProgressChanged reports.
		progressPB.setMax(100);
		progressPB.setProgress(0);
		h5WebView.getSettings().setDefaultTextEncodingName("utf-8"); 				
		h5WebView.getSettings().setJavaScriptEnabled(true); //可用JS
		h5WebView.getSettings().setDomStorageEnabled(true);
		h5WebView.setSaveEnabled(false);
		
		String userAgent  = h5WebView.getSettings().getUserAgentString();
		// Appends a marker to the default agent so pages can tell they are running in this
		// WebView.
		userAgent = userAgent + "/MsWebviewAndroid";
		h5WebView.getSettings().setUserAgentString(userAgent);
		
		//开启 database storage API 功能
		h5WebView.getSettings().setDatabaseEnabled(true); 
		
		//提高charView的渲染优先级
		h5WebView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
		//设置支持缩放
		h5WebView.getSettings().setSupportZoom(true);
		h5WebView.getSettings().setBuiltInZoomControls(true);
		
        txtTitle.setText("热门推荐");
		
        String url="";
        Bundle bundle = getIntent().getExtras();
		
		if(bundle != null){
			url = bundle.getString("url");
			// 景点页面：地址取自"detail"
			placeDetailModel = (PlaceDetailModel) bundle.getSerializable("detail");
			// The detail model wins over the "url" extra whenever it is present.
			if(placeDetailModel != null) url = placeDetailModel.getPlace_link();
		}
	
        h5WebView.setWebViewClient(new WebViewClient() {
        	@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
        		// The scheme is matched case-insensitively, but the number is cut from the
        		// original string. Index 5 instead of 4 drops a trunk 0.
        		if(url.toLowerCase().startsWith("tel:"))	{
        			Intent intent;
					int index = 4;
					if(url.toLowerCase().startsWith("tel:0")) index++;
					String phoneNum = "tel:" + TEL_PHONE_PREFIX + url.substring(index, url.length());
					// 已是国际格式（+ 或 00 开头）的号码不再加前缀
					if(url.startsWith("+", 4) || url.startsWith("00", 4)) phoneNum = "tel:" + url.substring(4);
	    			intent = new Intent(Intent.ACTION_VIEW, Uri.parse(phoneNum));
	                startActivity(intent);
        		}else if(url.toLowerCase().startsWith("jnbridge:")){
        			// 只接受本地混合页面（HybridPath 下）的桥命令，远程网页的不执行
        			String pageUrl = view.getUrl();
        			// Returning true swallows the command, so a bridge URL from a remote page is
        			// neither run nor loaded.
        			if(pageUrl == null || !pageUrl.startsWith(ProjectConfig.HybridPath)) return true;
        			String params = url.substring("jnbridge:".length(),url.length());
        			Log.i("COM.YYDD.COMMON", params);
        			try {
        				JsParamModel jsParamModel = JSONHelper.parseObject(params, JsParamModel.class);
	        			IJsEvent jsEvent = JsEventFactory.Create(jsParamModel, thisContext, h5WebView);
	        			// The factory may return null for a command it does not know, and such a
	        			// command is silently ignored.
	        			if(jsEvent != null) jsEvent.Execute();
        			} catch (JSONException e) {
        				e.printStackTrace();
        				Utils.Toast(thisContext, "解析脚本命令错误", Gravity.CENTER);
        				
        			}
        		}else{
        			// Other links open in this same WebView. Returning true stops the system from
        			// opening them elsewhere.
        			view.loadUrl(url);
        		}
        		return true;   			        		
        	}
        });
        
        WebChromeClient webChromeClient = new WebChromeClient() {
        	
			@Override
			public void onReceivedTitle(WebView view, String title) {
				super.onReceivedTitle(view, title);
			}

			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				
				Log.i("PB", String.valueOf(newProgress));
				// The bar hides at 100 and reappears as soon as a later load reports less.
				if(newProgress == 100){		
					progressPB.setVisibility(View.GONE);
				}
				else{	
					if(progressPB.getVisibility() == View.GONE){
						progressPB.setVisibility(View.VISIBLE);
					}
					progressPB.setProgress(newProgress);					
				}
				super.onProgressChanged(view, newProgress);
			}
			
			
        };
        
		h5WebView.setWebChromeClient(webChromeClient);
        // Loaded only after both clients are set, so the first page's links and progress are
        // handled too.
        h5WebView.loadUrl(url);
        
        imgBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				userGoback();	
			}
		});                

	}
	
	protected void addFav(){
		HttpClient client = new DefaultHttpClient();
		try {
            String url = ProjectConfig.InterfaceUrl + "/Master/SetFavor";
            HttpPost post = new HttpPost(url);
            //设置头信息
            post.addHeader("Content-Type", "application/json");
            HttpEntity entity = new StringEntity(getToAddFav(placeDetailModel.getPlace_id()));
            
            post.setEntity(entity);
            //发送请求，服务器回复isSuccess为false时按收藏失败处理
            HttpResponse response = client.execute(post);
            // Turns a reply with isSuccess false into an exception, so it takes the same failure
            // path as network or parse errors.
            if(!JSONHelper.parseObject(EntityUtils.toString(response.getEntity(), "utf-8"), ResponseModel.class).getIsSuccess())
            	throw new Exception("isSuccess false");
            addFavHandler.sendEmptyMessage(0);
        } catch (Exception e) {            
        	Utils.Toast(this, "收藏失败", Gravity.CENTER);
        	Log.i("AddFav", e.getMessage());
        } finally {
        	// Runs on both success and failure, releasing the client's connections.
        	client.getConnectionManager().shutdown();
        }
    }
	
	@Override
	public void onResume() {
		super.onResume();
		StatService.onResume(this);
	}
	@Override
	public void onPause() {
		super.onPause();
		StatService.onPause(this);
	}
	
	public void userGoback(){
		// The activity finishes only when there is no WebView history left to go back through.
		if(h5WebView.canGoBack())
			h5WebView.goBack();
		else
		{
			if(progressDialog != null){
				progressDialog.dismiss();
			}
			// Sets RESULT_OK whenever the screen closes this way.
			setResult(RESULT_OK);
			finish();
			
		}	
	}
	
	@Override    
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // The back key is always consumed here; every other key falls through to the default
        // handling.
        if ((event.getKeyCode() == KeyEvent.KEYCODE_BACK))
        {
        	userGoback();
        	return true;
        }
 
        return super.onKeyDown(keyCode, event);
    }

	
	protected String getToAddFav(String id)
	{
		// Stays empty when there is no detail model.
		String deviceId = "";
    	if(this.placeDetailModel != null){
    		deviceId = this.placeDetailModel.getDeviceId();
    	}
    	
		// The request JSON is built by string concatenation. Its "act" field names the same
		// /Master/SetFavor path that addFav posts to, and it sends is_cancel as false.
		return "{\"header\":{\"auth\":\"\",\"deviceId\":\""+ deviceId +"\",\"ver\":\"1.0\",\"source\":\"MS\",\"act\":\"/Master/SetFavor\"},\"body\":{ \"is_cancel\":false, \"id\":\""+ id +"\" }}";
	}

}
