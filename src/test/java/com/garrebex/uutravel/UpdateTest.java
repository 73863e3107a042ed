/*
 * Checks the update check against the backend's version fields: a newer version raises a dialog
 * whose confirm button opens the download URL, and an equal one shows nothing. The check also runs
 * at start-up when ProjectConfig.IsAuotCheckUpadte is on, and through
 * JavaScriptObject.checkUpdate, which answers the page directly. The check goes over the network,
 * so tests wait with until().
 */
package com.garrebex.uutravel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.dravetix.common.JavaScriptObject;
import com.dravetix.common.ProjectConfig;
import com.garrebex.uutravel.activity.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

/** CHECKUPDATE, the start-up check and JavaScriptObject.checkUpdate. */
public class UpdateTest extends AppTestBase {

    @Test
    public void aNewerVersionIsOfferedAndConfirmingOpensItsDownload() throws Exception {
        // Version code 2 counts as newer than the app's own.
        backend.versionCode = 2;
        backend.versionName = "1.1";
        tap(web, bridge("CHECKUPDATE", ""));
        until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("最新版本：1.1，是否下载更新？", shadowOf(dialog).getMessage().toString());
        // Confirming opens the backend's download URL with ACTION_VIEW.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        StartApp.settle();
        Intent download = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, download.getAction());
        assertEquals(backend.downloadUrl, download.getDataString());
    }

    @Test
    public void theSameVersionShowsNoDialog() throws Exception {
        tap(web, bridge("CHECKUPDATE", ""));
        StartApp.settle();
        // With the backend's default version, no dialog appears.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void theStartUpCheckRunsWhenAutomaticChecksAreOn() throws Exception {
        backend.versionCode = 3;
        // The flag is static, so it is reset in finally; the check belongs to the second
        // MainActivity built here.
        ProjectConfig.IsAuotCheckUpadte = true;
        try {
            Robolectric.buildActivity(MainActivity.class).setup();
        } finally {
            ProjectConfig.IsAuotCheckUpadte = false;
        }
        until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
    }

    @Test
    public void javaScriptObjectAnswersCheckUpdateWithTheVersionOrFailure() throws Exception {
        backend.versionName = "1.2";
        new JavaScriptObject(main, web).checkUpdate();
        until(() -> answers(web).size() == 1);
        // The event name here is the lower-case "checkUpdate", and data holds the version name.
        assertEquals(answer("{\"event\":\"checkUpdate\",\"success\":true,\"data\":\"1.2\"}"), lastAnswer(web));

        // The page gets quotes, backslashes and percent signs in the answer as they were.
        backend.versionName = "2.0 \"春节版\" \\ 100%25";
        new JavaScriptObject(main, web).checkUpdate();
        until(() -> answers(web).size() == 2);
        // The expected text still has the three characters %25, so an answer that left them
        // unescaped would decode to a lone % and fail.
        assertEquals(backend.versionName, command(lastAnswer(web)).get("data").getAsString());

        backend.stop();
        new JavaScriptObject(main, web).checkUpdate();
        until(() -> answers(web).size() == 3);
        // When the backend cannot be reached, the answer reports failure with empty data.
        assertEquals(answer("{\"event\":\"checkUpdate\",\"success\":false,\"data\":\"\"}"), lastAnswer(web));
    }
}
