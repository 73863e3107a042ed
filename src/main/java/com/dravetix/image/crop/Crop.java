/*
 * Wraps a CROP intent: the constructor sets the source, and output() and withWidth() add extras
 * and return this for chaining. start() must come last.
 */
package com.dravetix.image.crop;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * Builds a request to the system cropper: the source image, where the result is written and its
 * width. The result returns as REQUEST_CROP.
 */
public class Crop {

	public static final int REQUEST_CROP = 6709;

	private final Intent cropIntent = new Intent("com.android.camera.action.CROP");

	public Crop(Uri source) {
		cropIntent.setDataAndType(source, "image/*");
		cropIntent.putExtra("crop", "true");
	}

	public Crop output(Uri output) {
		cropIntent.putExtra(MediaStore.EXTRA_OUTPUT, output);
		return this;
	}

	public Crop withWidth(int width) {
		cropIntent.putExtra("outputX", width);
		return this;
	}

	public void start(Activity activity) {
		// Callers match REQUEST_CROP in onActivityResult to tell this reply from others.
		activity.startActivityForResult(cropIntent, REQUEST_CROP);
	}
}
