/*
 * Tests image upload from the start page: UPLOAD picks up to five images and sends each one as a
 * JPEG, and UPLOADHEADER picks one, has it cropped and uploads the crop. The Gallery provider
 * answers MediaStore queries with files that fillGallery writes before every test. pickedInPicker
 * plays the picker activity by hand and hands its result back to main, which then talks to the
 * backend and answers the page. BitmapCompressor is checked on its own against a size bound.
 */
package com.garrebex.uutravel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.widget.GridView;

import com.dravetix.image.BitmapCompressor;
import com.dravetix.image.MultiImageSelectorActivity;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** UPLOAD, UPLOADHEADER, the picker and the compressor. */
public class UploadTest extends AppTestBase {

    /** The device's gallery, as MediaStore answers it. */
    public static class Gallery extends ContentProvider {
        /**
         * Static so that the test and the provider instance Robolectric creates see the same list;
         * cleared before every test.
         */
        static final List<String> paths = new ArrayList<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Each row holds only the path, so a projection of more than one column would make
            // addRow throw.
            MatrixCursor cursor = new MatrixCursor(projection);
            for (String path : paths) {
                cursor.addRow(new Object[] {path});
            }
            return cursor;
        }

        /** The media scan of a new file, as a camera intent's file: URI asks for it. */
        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            // Any method gets the same fixed content URI back under EXTRA_STREAM.
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.parse("content://media/external/images/media/1"));
            return out;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /**
     * Runs after AppTestBase.startApp, so main already exists; two solid 60x40 PNGs are written,
     * and the provider is registered under MediaStore.AUTHORITY so media queries reach Gallery.
     */
    @Before
    public void fillGallery() throws Exception {
        Gallery.paths.clear();
        for (int i = 0; i < 2; i++) {
            File file = new File(main.getCacheDir(), "photo" + i + ".png");
            Bitmap bitmap = Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(i == 0 ? 0xFF2E7D32 : 0xFF1565C0);
            try (FileOutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            Gallery.paths.add(file.getPath());
        }
        Robolectric.setupContentProvider(Gallery.class, MediaStore.AUTHORITY);
    }

    /**
     * Cell 0 of the grid is the camera, so the count is 3 (camera plus two photos), and cell 1 is
     * paths[0]. A picker in single mode finishes on the click itself, so commit is pressed only if
     * it is still open.
     */
    private IntentForResult pickedInPicker(String action, int... cells) throws Exception {
        tap(web, bridge(action, ""));
        IntentForResult pick = shadowOf(main).getNextStartedActivityForResult();
        MultiImageSelectorActivity picker = launch(MultiImageSelectorActivity.class, pick.intent);
        GridView grid = (GridView) picker.findViewById(R.id.grid);
        assertEquals(3, grid.getAdapter().getCount());
        for (int cell : cells) {
            grid.performItemClick(null, cell, cell);
        }
        if (!picker.isFinishing()) {
            picker.findViewById(R.id.commit).performClick();
        }
        shadowOf(main).receiveResult(pick.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        return pick;
    }

    @Test
    public void uploadSendsThePickedImagesAsJpegAndAnswersTheirUrls() throws Exception {
        IntentForResult pick = pickedInPicker("UPLOAD", 1, 2);
        // UPLOAD uses request code 2, shows the camera cell and allows up to 5 images.
        assertEquals(2, pick.requestCode);
        assertTrue(pick.intent.getBooleanExtra("show_camera", false));
        assertEquals(5, pick.intent.getIntExtra("max_select_count", 0));
        until(() -> !answers(web).isEmpty());

        JsonObject cmd = command(lastAnswer(web));
        assertEquals("UPLOAD", cmd.get("event").getAsString());
        assertTrue(cmd.get("success").getAsBoolean());
        JsonArray urls = cmd.getAsJsonArray("data");
        assertEquals(2, urls.size());
        for (int i = 0; i < 2; i++) {
            try (InputStream in = new URL(urls.get(i).getAsString()).openStream()) {
                byte[] bytes = in.readAllBytes();
                // FF D8 is the JPEG start-of-image marker, so each file arrived on the server as a
                // JPEG whatever its gallery format.
                assertEquals((byte) 0xFF, bytes[0]);
                assertEquals((byte) 0xD8, bytes[1]);
            }
        }
    }

    @Test
    public void uploadWithTheServerDownAnswersEachFailureThenTheEmptyList() throws Exception {
        backend.stop();
        pickedInPicker("UPLOAD", 1, 2);
        // With the server down there is one failure answer per image, then a success answer with
        // an empty list, three in all.
        until(() -> answers(web).size() == 3);
        assertEquals("UPLOAD", command(answers(web).get(0)).get("event").getAsString());
        assertEquals(false, command(answers(web).get(0)).get("success").getAsBoolean());
        assertEquals(false, command(answers(web).get(1)).get("success").getAsBoolean());
        assertEquals(answer("{\"event\":\"UPLOAD\",\"success\":true,\"data\":[]}"), answers(web).get(2));
    }

    @Test
    public void headerUploadCropsThePickedImageAndAnswersItsUrlOrTheError() throws Exception {
        IntentForResult pick = pickedInPicker("UPLOADHEADER", 1);
        // UPLOADHEADER uses request code 4 and single mode (0); main then starts the crop with
        // code 3 on the file URI of the picked photo.
        assertEquals(4, pick.requestCode);
        assertEquals(0, pick.intent.getIntExtra("select_count_mode", 1));
        IntentForResult crop = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(3, crop.requestCode);
        assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
        assertEquals(Uri.fromFile(new File(Gallery.paths.get(0))), crop.intent.getData());

        Bitmap cropped = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        // The cropper hands its bitmap back in the "data" extra, and it is uploaded under the
        // backend's /upload/files/ path.
        shadowOf(main).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra("data", cropped));
        until(() -> !answers(web).isEmpty());
        JsonObject cmd = command(lastAnswer(web));
        assertEquals("UPLOADHEADER", cmd.get("event").getAsString());
        assertTrue(cmd.get("success").getAsBoolean());
        assertTrue(cmd.get("data").getAsString().startsWith(backend.url() + "/upload/files/"));

        // A cropper that answers OK with no bitmap: the page is told, and the dialog closes.
        shadowOf(main).receiveResult(crop.intent, Activity.RESULT_OK, new Intent());
        until(() -> answers(web).size() == 2);
        assertEquals(false, command(lastAnswer(web)).get("success").getAsBoolean());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        backend.stop();
        shadowOf(main).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra("data", cropped));
        until(() -> answers(web).size() == 3);
        cmd = command(lastAnswer(web));
        assertEquals("UPLOADHEADER", cmd.get("event").getAsString());
        assertEquals(false, cmd.get("success").getAsBoolean());
        // The failure answer carries the connection error's message.
        assertTrue(cmd.get("data").getAsString().contains("refused"));
    }

    @Test
    public void pickerKeepsToItsLimitAndTakesPhotosWithTheCamera() throws Exception {
        Intent intent = new Intent(main, MultiImageSelectorActivity.class).putExtra("show_camera", true)
                .putExtra("max_select_count", 1).putExtra("select_count_mode", 1);
        MultiImageSelectorActivity picker = launch(MultiImageSelectorActivity.class, intent);
        GridView grid = (GridView) picker.findViewById(R.id.grid);
        // With a limit of 1, a second pick shows the limit toast; clicking cell 1 again unselects
        // it, so cell 2 can then be picked and only paths[1] comes back.
        grid.performItemClick(null, 1, 1);
        grid.performItemClick(null, 2, 2);
        assertEquals("已经达到最高选择数量", ShadowToast.getTextOfLatestToast());
        grid.performItemClick(null, 1, 1);
        grid.performItemClick(null, 2, 2);
        picker.findViewById(R.id.commit).performClick();
        assertEquals(List.of(Gallery.paths.get(1)),
                shadowOf(picker).getResultIntent().getStringArrayListExtra("select_result"));

        picker = launch(MultiImageSelectorActivity.class, intent);
        grid = (GridView) picker.findViewById(R.id.grid);
        grid.performItemClick(null, 0, 0);
        // With no app for ACTION_IMAGE_CAPTURE, the camera cell only shows a toast.
        assertEquals("没有系统相机", ShadowToast.getTextOfLatestToast());

        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "com.example.camera";
        camera.activityInfo.name = "CameraActivity";
        shadowOf(main.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        grid.performItemClick(null, 0, 0);
        IntentForResult capture = shadowOf(picker).getNextStartedActivityForResult();
        assertTrue(capture.intent.hasExtra(MediaStore.EXTRA_OUTPUT));
        // The capture answers OK without data, so the picker returns the file it put in
        // EXTRA_OUTPUT, which sits in the external cache dir.
        shadowOf(picker).receiveResult(capture.intent, Activity.RESULT_OK, null);
        List<String> photo = shadowOf(picker).getResultIntent().getStringArrayListExtra("select_result");
        assertEquals(picker.getExternalCacheDir(), new File(photo.get(0)).getParentFile());
    }

    @Test
    public void compressorBringsAJpegUnderTheBound() {
        Bitmap noisy = Bitmap.createBitmap(600, 600, Bitmap.Config.ARGB_8888);
        int[] pixels = new int[600 * 600];
        // Random colours keep JPEG from shrinking the image, so even quality 100 is over 200 KiB;
        // seed 1 makes every run the same.
        Random random = new Random(1);
        for (int i = 0; i < pixels.length; i++) {
            pixels[i] = 0xFF000000 | random.nextInt(0x1000000);
        }
        noisy.setPixels(pixels, 0, 600, 0, 0, 600, 600);
        ByteArrayOutputStream best = new ByteArrayOutputStream();
        noisy.compress(Bitmap.CompressFormat.JPEG, 100, best);
        assertTrue(best.size() > 200 * 1024);

        // The test checks the result against 200 * 1024 bytes, so the second argument is read as
        // kilobytes.
        byte[] bytes = BitmapCompressor.compressBitmapToBytes(noisy, 200);
        assertTrue(bytes.length <= 200 * 1024);
        assertEquals((byte) 0xFF, bytes[0]);
    }
}
