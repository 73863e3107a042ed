/*
 * Adds favourite and share buttons on top of the inherited page. onCreate asks the server on a
 * worker thread whether the place is a favourite, and each tap on the heart sends the opposite
 * request. The replies come back through two Handlers on the main thread, which keep isFavor and
 * the heart icon in step.
 */
package com.garrebex.uutravel.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageButton;

import com.garrebex.uutravel.R;
import com.dravetix.common.BusinessRequest;
import com.dravetix.common.Utils;
import com.dravetix.jsevent.ShareJsEvent;
import com.dravetix.model.ShareModel;

/**
 * A place's page (the "detail" extra's place_link), titled with its name, in the browser of
 * WebBroswerNormalActivity, with a favourite button kept by the server and a share button. It
 * finishes with "isNeedRefresh" true once the favourite has changed.
 */
public class WebBroswerActivity extends WebBroswerNormalActivity {

	ImageButton imgBtnLove;
	ImageButton imgBtnShare;
	boolean isFavor = false;
	/**
	 * Becomes true on the first successful change and never goes back, even when a second tap
	 * undoes it.
	 */
	boolean isNeedRefresh = false;

	/**
	 * Created with the activity on the main thread, so its messages run there. A what of 1 means
	 * favourite, and anything else means not.
	 */
	Handler isFavorHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			isFavor = msg.what == 1;
			showFavor();
		}
	};

	Handler setFavorHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Only a success flips isFavor; a failure leaves the state and the icon as they were.
			if (msg.what == 1) {
				isFavor = !isFavor;
				isNeedRefresh = true;
				showFavor();
				Utils.Toast(thisContext, isFavor ? "收藏成功!\n可在“我的收藏”中查看" : "已取消收藏",
						Gravity.CENTER);
			} else {
				Utils.Toast(thisContext, "收藏失败", Gravity.CENTER);
			}
		}
	};

	/**
	 * Set in the constructor so they are in place before the inherited onCreate runs.
	 */
	public WebBroswerActivity() {
		layoutId = R.layout.activity_webbroswer;
		webViewId = R.id.myWebView;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		txtTitle.setText(placeDetailModel.getPlace_name());
		imgBtnLove = findViewById(R.id.imgBtnLove);
		imgBtnShare = findViewById(R.id.imgBtnShare);

		imgBtnLove.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Captured at tap time: a favourite place sends a cancel, and any other place
				// sends a set.
				final boolean isCancel = isFavor;
				new Thread(new Runnable() {
					@Override
					public void run() {
						BusinessRequest.setFavor(placeDetailModel.getPlace_id(), "false",
								placeDetailModel.getDeviceId(), isCancel, setFavorHandler);
					}
				}).start();
			}
		});
		imgBtnShare.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ShareModel shareModel = new ShareModel();
				shareModel.setTitle(placeDetailModel.getPlace_name());
				shareModel.setContent(placeDetailModel.getPlace_intro());
				shareModel.setImgUrl(placeDetailModel.getImg());
				shareModel.setLinkUrl(placeDetailModel.getPlace_link());
				new ShareJsEvent(shareModel, thisContext, h5WebView).Execute();
			}
		});

		new Thread(new Runnable() {
			@Override
			public void run() {
				BusinessRequest.isFavor(placeDetailModel.getPlace_id(), "false",
						placeDetailModel.getDeviceId(), isFavorHandler);
			}
		}).start();
	}

	private void showFavor() {
		imgBtnLove.setImageResource(isFavor ? R.drawable.btn_loveed : R.drawable.love_64);
	}

	@Override
	public void finish() {
		// Every way out, back included, returns RESULT_OK with isNeedRefresh.
		setResult(RESULT_OK, new Intent().putExtra("isNeedRefresh", isNeedRefresh));
		super.finish();
	}
}
