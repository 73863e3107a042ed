/*
 * Static helpers: a short toast at a chosen gravity, a blocking byte upload whose reply body is
 * the answer, and a one-string Bundle for Handler messages.
 */
package com.dravetix.common;

import android.content.Context;
import android.os.Bundle;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpResponseException;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class Utils {

	public static void Toast(Context context, String text, int gravity) {
		android.widget.Toast toast = android.widget.Toast.makeText(context, text,
				android.widget.Toast.LENGTH_SHORT);
		// The gravity is applied with zero x and y offsets.
		toast.setGravity(gravity, 0, 0);
		toast.show();
	}

	/**
	 * POSTs the bytes to url and returns the URL that the server answers. A status other than 200
	 * throws HttpResponseException, a network failure IOException. Blocks: call it off the main
	 * thread.
	 */
	public static String upload(byte[] bytes, String url) throws IOException {
		HttpPost post = new HttpPost(url);
		post.addHeader("Content-Type", "application/octet-stream");
		post.setEntity(new ByteArrayEntity(bytes));
		HttpResponse response = new DefaultHttpClient().execute(post);
		int status = response.getStatusLine().getStatusCode();
		if (status != 200) {
			throw new HttpResponseException(status, "上传失败: " + status);
		}
		// Trimming drops surrounding whitespace and line breaks from the body, so the returned URL
		// can be used as it is.
		return EntityUtils.toString(response.getEntity(), "utf-8").trim();
	}

	/**
	 * AppUpdate uses this to carry versionName under "data" in a Message.
	 */
	public static Bundle newBundle(String key, String value) {
		Bundle bundle = new Bundle();
		bundle.putString(key, value);
		return bundle;
	}
}
