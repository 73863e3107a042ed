/*
 * Shows the ShareSDK one-key share panel for content the page supplies and reports the outcome
 * back to it. The model comes either from the request data, parsed while the base constructor
 * runs, or directly from the second constructor. execShare fills an OnekeyShare from the title,
 * content, image and link, and the panel's callback sends a reply with success true or false and a
 * message. isShowShare blocks a second panel while one is open.
 */
package com.dravetix.jsevent;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.webkit.WebView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.wechat.utils.WechatClientNotExistException;

import com.dravetix.common.JSONHelper;
import com.dravetix.common.ProjectConfig;
import com.dravetix.common.ShareContentCustomizeCallback;
import com.dravetix.model.JsCmdModel;
import com.dravetix.model.JsParamModel;
import com.dravetix.model.ShareModel;

import java.util.HashMap;

import org.json.JSONException;

public class ShareJsEvent extends BaseJsEvent implements IJsEvent {

	private ShareModel shareModel;

	/**
	 * 表示当前是否有分享窗口正在显示
	 */
	private boolean isShowShare = false;

	public ShareJsEvent(JsParamModel jsParamModel, Context context,
                        WebView webView) {
		super(jsParamModel, context, webView);
	}

	/**
	 * 使用分享对象的构造方法
	 * 
	 * @param shareModel
	 * @param context
	 * @param webView
	 */
	public ShareJsEvent(ShareModel shareModel, Context context, WebView webView) {
		// Skips the base constructor's work: setJsParams never runs, shareModel is used as given,
		// and the context must still be an Activity.
		this.shareModel = shareModel;
		// 分享结果以SHARE事件回复页面
		this.jsParamModel = new JsParamModel();
		this.jsParamModel.setAction(JsEventFactory.JS_EVENT_ACTION_SHARE);
		this.webView = webView;
		this.context = context;
		activity = (Activity) context;
	}

	@Override
	public void Execute() {
		if (this.shareModel == null) {
			Log.i("COM.YYDD.JSEVENT", "没有获取到分享参数");
		} else {
			execShare();
			// One second after showing, the flag is cleared even if the panel is still open, so a
			// later Execute can open another; the Handler posts to the looper of the thread that
			// called Execute.
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					isShowShare = false;
				}
			}, 1000);
		}
	}

	@Override
	public void setJsParams() {
		try {
			shareModel = JSONHelper.parseObject(jsParamModel.getData(),
					ShareModel.class);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private Handler handler;

	private void initHanlder() {
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				execShare();
			}
		};
	}

	private void execShare() {
		// While isShowShare is true the call does nothing and sends no reply.
		if (isShowShare) {
		} else {
			String title = shareModel.getTitle();
			String content = shareModel.getContent();
			String imgUrl = shareModel.getImgUrl();
			String linkUrl = shareModel.getLinkUrl();

			// 初始化分享
			ShareSDK.initSDK(context);

			OnekeyShare oks = new OnekeyShare();
			// 关闭sso授权
			oks.disableSSOWhenAuthorize();

			// 分享标题
			oks.setTitle(title);
			// 标题链接
			oks.setTitleUrl(linkUrl);
			oks.setText(content);
			// 图片网络地址
			oks.setImageUrl(imgUrl);

			// 分享链接
			oks.setUrl(linkUrl);

			// 网站名称
			oks.setSite(ProjectConfig.AppCnName);
			// 网站地址
			oks.setSiteUrl(linkUrl);

			oks.setShareContentCustomizeCallback(new ShareContentCustomizeCallback());
			oks.setCallback(new PlatformActionListener() {

				@Override
				public void onCancel(Platform platform, int action) {
					isShowShare = false;
				}

				@Override
				public void onComplete(Platform platform, int action,
                                       HashMap<String, Object> res) {
					isShowShare = false;
					success();
				}

				@Override
				public void onError(Platform platform, int action, Throwable t) {
					isShowShare = false;
					String error = "分享失败";
					// A missing or too old WeChat client gets its own message; every other error
					// gets the generic failure text.
					if (t instanceof WechatClientNotExistException) {
						error = "对不起，您还没有安装微信客户端或者微信版本过低";
					}
					error(error);
				}
			});
			// Set before show, so a repeated call during show already sees the panel as open.
			isShowShare = true;
			// 启动分享GUI
			oks.show(context);
		}
	}

	private void success() {
		// The event is the request's action as sent, or SHARE when built from a ShareModel.
		JsCmdModel<String> jsCmdModel = new JsCmdModel<String>(jsParamModel
				.getAction(), true, "分享成功");
		execJsCmd(jsCmdModel);
	}

	private void error(String msg) {
		JsCmdModel<String> jsCmdModel = new JsCmdModel<String>(jsParamModel
				.getAction(), false, msg);
		execJsCmd(jsCmdModel);
	}

}
