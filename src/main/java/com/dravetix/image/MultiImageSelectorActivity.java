/*
 * Lists every gallery image path on creation and shows them in a grid through ImageAdapter. With
 * showCamera on, a camera cell sits at position 0 and shifts every image by one. Taps go to
 * select() or openCamera(), and both, like the commit button, end in finishWithResult(), which
 * returns resultList. A camera photo is written to a new file in the external cache, and its path
 * is returned when the capture succeeds.
 */
package com.dravetix.image;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Toast;

import com.garrebex.uutravel.R;

import java.io.File;
import java.util.ArrayList;

/**
 * Picks images from the device's gallery, newest first. Extras: "show_camera" puts a camera cell
 * first, "max_select_count" bounds a multiple choice, "select_count_mode" is 0 for one image,
 * returned at once, or 1 for several, returned by the commit button. The result is RESULT_OK with
 * "select_result", an ArrayList of file paths.
 */
public class MultiImageSelectorActivity extends Activity {

	static final int REQUEST_CAMERA = 100;

	boolean showCamera;
	int maxSelectCount;
	int selectCountMode;
	/**
	 * images holds every path, newest first. resultList holds the chosen paths in the order
	 * chosen, and select() keeps it free of duplicates.
	 */
	ArrayList<String> images = new ArrayList<String>();
	ArrayList<String> resultList = new ArrayList<String>();
	/**
	 * Set in openCamera() and read back in onActivityResult(), so it must outlive the camera
	 * activity.
	 */
	File cameraFile;
	BaseAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_multi_image);
		showCamera = getIntent().getBooleanExtra("show_camera", false);
		maxSelectCount = getIntent().getIntExtra("max_select_count", 9);
		selectCountMode = getIntent().getIntExtra("select_count_mode", 1);

		// Only the DATA column, the file path, is asked for, so getString(0) reads it. A null
		// cursor leaves the grid empty.
		Cursor cursor = getContentResolver().query(
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Images.Media.DATA }, null, null,
				MediaStore.Images.Media.DATE_ADDED + " DESC");
		if (cursor != null) {
			while (cursor.moveToNext()) {
				images.add(cursor.getString(0));
			}
			cursor.close();
		}

		adapter = new ImageAdapter();
		GridView grid = findViewById(R.id.grid);
		grid.setAdapter(adapter);
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// With the camera cell on, grid position p maps to images[p - 1], so position 3
				// shows images[2].
				if (showCamera && position == 0) {
					openCamera();
				} else {
					select(images.get(showCamera ? position - 1 : position));
				}
			}
		});

		View commit = findViewById(R.id.commit);
		commit.setVisibility(selectCountMode == 1 ? View.VISIBLE : View.GONE);
		commit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finishWithResult();
			}
		});
	}

	/**
	 * Single mode finishes with this one path. Multiple mode toggles it and refuses a new path
	 * with a toast once maxSelectCount are chosen: with 9 chosen a tenth is refused, and removing
	 * one frees a slot.
	 */
	private void select(String path) {
		if (selectCountMode == 0) {
			resultList.add(path);
			finishWithResult();
		} else if (resultList.contains(path)) {
			resultList.remove(path);
		} else if (resultList.size() >= maxSelectCount) {
			Toast.makeText(this, R.string.msg_amount_limit, Toast.LENGTH_SHORT).show();
		} else {
			resultList.add(path);
		}
		adapter.notifyDataSetChanged();
	}

	private void openCamera() {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// With no app that answers ACTION_IMAGE_CAPTURE, a toast is shown and no file is made.
		if (intent.resolveActivity(getPackageManager()) == null) {
			Toast.makeText(this, R.string.msg_no_camera, Toast.LENGTH_SHORT).show();
			return;
		}
		// The current millisecond names the file, so each capture gets a new one.
		cameraFile = new File(getExternalCacheDir(), System.currentTimeMillis() + ".jpg");
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(cameraFile));
		startActivityForResult(intent, REQUEST_CAMERA);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The photo's path joins any images already chosen, and the activity finishes at once. A
		// cancelled capture changes nothing.
		if (requestCode == REQUEST_CAMERA && resultCode == RESULT_OK) {
			resultList.add(cameraFile.getAbsolutePath());
			finishWithResult();
		}
	}

	private void finishWithResult() {
		Intent data = new Intent();
		// The result is RESULT_OK even when resultList is empty, as when commit is pressed with
		// nothing chosen.
		data.putStringArrayListExtra("select_result", resultList);
		setResult(RESULT_OK, data);
		finish();
	}

	class ImageAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return images.size() + (showCamera ? 1 : 0);
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public int getViewTypeCount() {
			// Two view types keep camera cells and image cells from being recycled into each
			// other.
			return 2;
		}

		@Override
		public int getItemViewType(int position) {
			return showCamera && position == 0 ? 0 : 1;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (getItemViewType(position) == 0) {
				return convertView != null ? convertView : getLayoutInflater().inflate(
						R.layout.list_item_camera, parent, false);
			}
			View view = convertView != null ? convertView : getLayoutInflater().inflate(
					R.layout.list_item_image, parent, false);
			String path = images.get(showCamera ? position - 1 : position);
			// 缩略图：按约 200 像素取样解码
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(path, options);
			// Samples down so the longer side nears 200 px. A 4000x3000 image gives 20, which the
			// decoder rounds down to the power of two 16. Images under 400 px, and unreadable ones
			// whose outWidth is -1, get 1.
			options.inSampleSize = Math.max(1, Math.max(options.outWidth, options.outHeight) / 200);
			options.inJustDecodeBounds = false;
			((ImageView) view.findViewById(R.id.image)).setImageBitmap(BitmapFactory
					.decodeFile(path, options));
			ImageView checkmark = view.findViewById(R.id.checkmark);
			// Checkmarks show only in multiple mode, and are filled when the path is in
			// resultList.
			checkmark.setVisibility(selectCountMode == 1 ? View.VISIBLE : View.GONE);
			checkmark.setImageResource(resultList.contains(path) ? R.drawable.default_check_s
					: R.drawable.default_check);
			return view;
		}
	}
}
