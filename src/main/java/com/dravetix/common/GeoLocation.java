/*
 * Gets one location and reports it to the handler. It uses a last-known fix if the chosen provider
 * has one, and otherwise a single update delivered on the main looper.
 */
package com.dravetix.common;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * One location fix, sent to the handler as JavaScriptObject.HANDLE_RESULT_LOCATION with the
 * Location under "LOCATION". With GPS and network location both off, the message comes at once
 * and has no fix.
 */
public class GeoLocation {

	Context mContext;
	Handler mHandler;

	public GeoLocation(Context context, Handler handler) {
		mContext = context;
		mHandler = handler;
	}

	public void run() {
		if (!JavaScriptObject.isOPen(mContext)) {
			send(null);
			return;
		}
		final LocationManager locationManager = (LocationManager) mContext
				.getSystemService(Context.LOCATION_SERVICE);
		String provider = locationManager
				.isProviderEnabled(LocationManager.GPS_PROVIDER) ? LocationManager.GPS_PROVIDER
				: LocationManager.NETWORK_PROVIDER;
		// A known fix answers at once, with no waiting; getLastKnownLocation gives null when the
		// provider has none.
		Location last = locationManager.getLastKnownLocation(provider);
		if (last != null) {
			send(last);
			return;
		}
		// 等待一次定位
		locationManager.requestSingleUpdate(provider, new LocationListener() {
			@Override
			public void onLocationChanged(Location location) {
				send(location);
			}
		}, Looper.getMainLooper());
	}

	/**
	 * Every outcome goes through here, so mHandler must not be null. A null location still sends
	 * the message, with no fix under LOCATION.
	 */
	private void send(Location location) {
		Bundle data = new Bundle();
		data.putParcelable("LOCATION", location);
		Message msg = mHandler.obtainMessage(JavaScriptObject.HANDLE_RESULT_LOCATION);
		msg.setData(data);
		mHandler.sendMessage(msg);
	}
}
