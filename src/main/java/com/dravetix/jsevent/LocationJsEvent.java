/*
 * Answers a location request from the page, reusing a recent fix when one exists. Execute first
 * checks the static cache shared by all instances. A fresh enough fix is sent back at once as a
 * LOCATION command; otherwise a GeoLocation lookup starts with a Handler that receives its result.
 * The handler clears the per-instance processing flag, stores the fix in the cache and replies
 * with coordinates, or with success false and null data when no fix arrived.
 */
package com.dravetix.jsevent;

import android.content.Context;
import android.location.Location;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.util.Log;
import android.webkit.WebView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dravetix.common.GeoLocation;
import com.dravetix.model.JsCmdModel;
import com.dravetix.model.JsParamModel;
import com.dravetix.model.LocationModel;

import java.lang.reflect.Type;
import java.util.Date;

/**
 * 获取位置
 * 
 */
public class LocationJsEvent extends BaseJsEvent implements IJsEvent {

	GeoLocation geoLocation;

	/**
	 * Per instance, so it only stops this LocationJsEvent from starting a second lookup while one
	 * is pending; a new instance from the factory starts its own.
	 */
	Boolean processing = false;

	/**
	 * Static and shared by every instance together with lastLocationDate; setLastLocation always
	 * writes both.
	 */
	static Location lastLocation;

	static Date lastLocationDate;

	public LocationJsEvent(JsParamModel jsParamModel, Context context,
                           WebView webView) {
		super(jsParamModel, context, webView);
		processing = false;
	}

	@Override
	public void Execute() {
		Location location = getLastLocation();
		if (location != null) {
			Log.i("MSG", "================================");
			Log.i("MSG", "LastLocation has data");
			Log.i("MSG", "================================");
			JsCmdModel<LocationModel> jsCmdModel = new JsCmdModel<LocationModel>();
			jsCmdModel.setData(new LocationModel(
					location.getLatitude(), location
							.getLongitude()));
			jsCmdModel.setEvent(JsEventFactory.JS_EVENT_ACTION_LOCATION);
			jsCmdModel.setSuccess(true);

			// Gson is given the full parameterized type through TypeToken instead of only the
			// runtime class.
			Gson gson = new Gson();
			Type type = new TypeToken<JsCmdModel<LocationModel>>() {
			}.getType();
			String jsData = gson.toJson(jsCmdModel, type);

			String jsCmdString = "javascript:window.JNBridge.execute('" + jsData
					+ "')";
			webView.loadUrl(jsCmdString);

			Log.i("MSG", "================================");
			Log.i("MSG", jsCmdString);
			Log.i("MSG", "================================");
		} else {
			Log.i("MSG", "================================");
			Log.i("MSG", "LastLocation is null");
			Log.i("MSG", "================================");
			if (!processing) {
				// The Handler and GeoLocation are created once per instance and reused by later
				// Execute calls on it.
				if (geoLocationHandler == null) {
					initHandler();
				}
				if (geoLocation == null)
					geoLocation = new GeoLocation(context, geoLocationHandler);
				processing = true;
				geoLocation.run();
			}
		}
	}

	/**
	 * 取出10分钟内缓存的位置
	 */
	private Location getLastLocation() {
		Location result = null;
		if (LocationJsEvent.lastLocation == null)
			return result;
		if (LocationJsEvent.lastLocationDate == null)
			return result;

		Date now = new Date();

		long time = now.getTime() - LocationJsEvent.lastLocationDate.getTime();
		// Integer division floors to whole minutes, so a fix just under 11 minutes old is still
		// used: 659000 ms gives mm 10 and passes, while 660000 ms gives 11 and fails. The time > 0
		// test rejects a cache date at or after now.
		long mm = time / 1000 / 60;
		if (time > 0 && mm <= 10) {
			result = LocationJsEvent.lastLocation;
		}

		return result;
	}

	private void setLastLocation(Location location) {
		LocationJsEvent.lastLocation = location;
		LocationJsEvent.lastLocationDate = new Date();
	}

	@Override
	public void setJsParams() {

	}

	Handler geoLocationHandler;

	private void initHandler() {
		geoLocationHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);

				processing = false;

				JsCmdModel<LocationModel> jsCmdModel = new JsCmdModel<LocationModel>();
				// GeoLocation's result arrives in the message bundle under the key LOCATION; a
				// missing entry counts as a failed lookup.
				Parcelable locationObj = (Parcelable) msg.getData().get("LOCATION");
				if (locationObj != null) {
					Location location = (Location) locationObj;
					setLastLocation(location);
					jsCmdModel.setData(new LocationModel(location
							.getLatitude(), location.getLongitude()));
					jsCmdModel.setEvent(JsEventFactory.JS_EVENT_ACTION_LOCATION);
					jsCmdModel.setSuccess(true);
				} else {
					jsCmdModel.setData(null);
					jsCmdModel.setEvent(JsEventFactory.JS_EVENT_ACTION_LOCATION);
					jsCmdModel.setSuccess(false);
				}

				Gson gson = new Gson();
				Type type = new TypeToken<JsCmdModel<LocationModel>>() {
				}.getType();
				String jsData = gson.toJson(jsCmdModel, type);

				String jsCmdString = "javascript:window.JNBridge.execute('"
						+ jsData + "')";
				webView.loadUrl(jsCmdString);

				Log.i("MSG", "================================");
				Log.i("MSG", jsCmdString);
				Log.i("MSG", "================================");
			}
		};
	}
}
