/*
 * Shrinks a bitmap to a JPEG byte budget by trying ever lower quality.
 */
package com.dravetix.image;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

public class BitmapCompressor {

	/**
	 * JPEG bytes of at most maxKb KB: the quality drops by 10 from 100 until they fit. At the
	 * lowest quality the bytes are returned whatever their size.
	 */
	public static byte[] compressBitmapToBytes(Bitmap bitmap, int maxKb) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		int quality = 100;
		bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
		// maxKb 100 means 102400 bytes. Tries go 100, 90, down to 10, so there are at most ten
		// compressions, and reset() keeps each try from appending to the last.
		while (baos.size() > maxKb * 1024 && quality > 10) {
			quality -= 10;
			baos.reset();
			bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
		}
		return baos.toByteArray();
	}
}
