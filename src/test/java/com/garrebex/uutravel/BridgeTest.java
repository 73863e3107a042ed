/*
 * Drives the bridge between page and app in MainActivity and in the in-app browser. Each test taps
 * jnbridge: or ordinary URLs into a WebView client, or presses keys and buttons, and checks the
 * resulting toast, dialog, started intent or javascript: answer. Static ProjectConfig flags and
 * the JVM's security manager outlast a single test, so each test that changes them sets them back
 * in a finally block.
 */
package com.garrebex.uutravel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dravetix.common.NotificationHelper;
import com.dravetix.common.ProjectConfig;
import com.garrebex.uutravel.activity.MainActivity;
import com.garrebex.uutravel.activity.WebBroswerNormalActivity;

import java.security.Permission;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Start, toast, confirm, back, refresh, links and the notification. */
public class BridgeTest extends AppTestBase {

    @Test
    public void startLoadsTheStartPageAndBindsTheBridgeClient() {
        // The start page is the packaged asset, loaded during setup.
        assertEquals("file:///android_asset/webapp/uutravel/index.html", shadowOf(web).getLastLoadedUrl());
        assertTrue(shadowOf(web).getWebViewClient() != null);

        // The page's alert is answered at once, so its script goes on.
        JsResult[] answered = new JsResult[1];
        // The JsResult reports to this callback whichever way it was settled; the test then
        // asserts that the chrome client confirmed it (true) at once, so the page's script is not
        // left waiting.
        JsResult alert = new JsResult(result -> answered[0] = result);
        assertTrue(shadowOf(web).getWebChromeClient().onJsAlert(web, web.getUrl(), "hi", alert));
        assertTrue(answered[0] == alert && alert.getResult());
    }

    @Test
    public void toastIsCentredOnlyForCENTER() throws Exception {
        // The key "postion" is spelled the way the app reads it.
        assertTrue(tap(web, bridge("SHOWTOAST", "{\"content\":\"hi\",\"postion\":\"CENTER\"}")));
        assertEquals("hi", ShadowToast.getTextOfLatestToast());
        assertEquals(Gravity.CENTER, ShadowToast.getLatestToast().getGravity());

        // A lower-case action still shows the toast, but the lower-case position "center" gives
        // the default bottom gravity: only "CENTER" centres it.
        tap(web, bridge("showtoast", "{\"content\":\"low\",\"postion\":\"center\"}"));
        assertEquals("low", ShadowToast.getTextOfLatestToast());
        assertEquals(Gravity.BOTTOM, ShadowToast.getLatestToast().getGravity());
    }

    @Test
    public void bridgeUrlsThatAreNotJsonDoNothing() throws Exception {
        // Even unreadable bridge URLs are taken over (true); bad data and unknown actions give no
        // toast, no dialog and no answer.
        assertTrue(tap(web, "jnbridge:not json"));
        tap(web, bridge("SHOWTOAST", "not json"));
        tap(web, bridge("CONFIRM", "not json"));
        tap(web, bridge("NOSUCHACTION", ""));
        assertNull(ShadowToast.getLatestToast());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertTrue(answers(web).isEmpty());
    }

    @Test
    public void confirmAnswersUnderItsActionTrueForOkFalseForCancel() throws Exception {
        tap(web, bridge("CONFIRM", "{\"title\":\"提示\",\"content\":\"删除吗？\"}"));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("提示", shadowOf(dialog).getTitle());
        assertEquals("删除吗？", shadowOf(dialog).getMessage());
        // Settling after the click lets the answer that the click handler posts arrive before it
        // is read.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        StartApp.settle();
        assertEquals(answer("{\"event\":\"CONFIRM\",\"success\":true,\"data\":true}"), lastAnswer(web));

        tap(web, bridge("CONFIRM", "{\"title\":\"提示\",\"content\":\"删除吗？\"}"));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        StartApp.settle();
        assertEquals(answer("{\"event\":\"CONFIRM\",\"success\":true,\"data\":false}"), lastAnswer(web));
    }

    @Test
    public void backKeyAsksThePageAndNativeBackWantsASecondPressWithinTwoSeconds() throws Exception {
        // Back is not handled natively: the app sends NATIVEBACK to the page and stays open, and
        // the page answers with its own NATIVEBACK call.
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        StartApp.settle();
        assertEquals(answer("{\"event\":\"NATIVEBACK\",\"success\":true,\"data\":\"\"}"), lastAnswer(web));
        assertFalse(main.isFinishing());

        // The first NATIVEBACK call only shows the press-again toast.
        tap(web, bridge("NATIVEBACK", ""));
        assertEquals("再按一次退出应用", ShadowToast.getTextOfLatestToast());
        // Waiting 2.1 s lets the two-second window lapse, so the next call counts as a first press
        // again and only shows the toast.
        Thread.sleep(2100);
        // Reset so the assertion below sees a new toast and not the earlier one.
        ShadowToast.reset();
        tap(web, bridge("NATIVEBACK", ""));
        assertEquals("再按一次退出应用", ShadowToast.getTextOfLatestToast());

        // A real System.exit would end the whole test JVM; this manager allows everything except
        // exit, which it turns into an exception carrying the exit status, and the old manager
        // comes back in finally.
        SecurityManager before = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            tap(web, bridge("NATIVEBACK", ""));
            // Reaching this line means the app never tried to exit.
            throw new AssertionError("a second NATIVEBACK within 2 s did not exit");
        } catch (SecurityException e) {
            assertEquals("exit 0", e.getMessage());
        } finally {
            System.setSecurityManager(before);
        }
    }

    @Test
    public void refreshReachesThePageFromTheBridgeAndFromAResultThatAsksForIt() throws Exception {
        // BACKREFRESH from the page comes straight back as an answer without data.
        tap(web, bridge("BACKREFRESH", ""));
        assertEquals(answer("{\"event\":\"BACKREFRESH\",\"success\":true}"), lastAnswer(web));
        // The list is live, so clearing it means the later checks see only new answers.
        answers(web).clear();

        // An http link starts the browser for a result; a plain OK result from it (263) sends
        // nothing, and only one with isNeedRefresh true (266) makes the app send BACKREFRESH to
        // the page.
        tap(web, "http://www.example.com/");
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        shadowOf(main).receiveResult(started.intent, Activity.RESULT_OK, new Intent());
        StartApp.settle();
        assertTrue(answers(web).isEmpty());
        shadowOf(main).receiveResult(started.intent, Activity.RESULT_OK,
                new Intent().putExtra("isNeedRefresh", true));
        StartApp.settle();
        assertEquals(answer("{\"event\":\"BACKREFRESH\",\"success\":true}"), lastAnswer(web));
    }

    @Test
    public void webLinksOpenTheBrowserWithItsOwnBridgeDialProgressAndBack() throws Exception {
        assertTrue(tap(web, "https://www.example.com/a"));
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        // Request code 0 marks the plain web browser.
        assertEquals(0, started.requestCode);
        assertEquals("https://www.example.com/a", started.intent.getStringExtra("url"));
        WebBroswerNormalActivity browser = launch(WebBroswerNormalActivity.class, started.intent);
        WebView browserWeb = StartApp.webView(browser);
        assertEquals("https://www.example.com/a", shadowOf(browserWeb).getLastLoadedUrl());
        assertEquals("热门推荐", ((TextView) browser.findViewById(R.id.txtTitle)).getText().toString());

        // A remote page's bridge calls are refused; the app's own pages keep the bridge.
        tap(browserWeb, bridge("SHOWTOAST", "{\"content\":\"inner\"}"));
        // While the browser shows a remote page, bridge calls are refused; loading an asset page
        // inside the same browser (286) makes the bridge work again.
        assertNull(ShadowToast.getLatestToast());
        tap(browserWeb, "file:///android_asset/webapp/uutravel/index.html");
        tap(browserWeb, bridge("SHOWTOAST", "{\"content\":\"inner\"}"));
        assertEquals("inner", ShadowToast.getTextOfLatestToast());
        // Unlike the start page, which stays silent, the browser shows a toast for unreadable
        // bridge data.
        tap(browserWeb, "jnbridge:not json");
        assertEquals("解析脚本命令错误", ShadowToast.getTextOfLatestToast());
        // The browser always applies the prefix rule: the leading 0 of 0312345678 is dropped and
        // 0081 put in front, while a number that starts with + stays as it is.
        tap(browserWeb, "tel:0312345678");
        assertEquals("tel:0081312345678", shadowOf(browser).getNextStartedActivity().getDataString());
        tap(browserWeb, "tel:+81312345678");
        assertEquals("tel:+81312345678", shadowOf(browser).getNextStartedActivity().getDataString());
        tap(browserWeb, "https://www.example.com/b");
        assertEquals("https://www.example.com/b", shadowOf(browserWeb).getLastLoadedUrl());

        ProgressBar progress = (ProgressBar) browser.findViewById(R.id.webBroswerPB);
        // Below 100 the value goes into the bar; at 100 the bar is hidden.
        shadowOf(browserWeb).getWebChromeClient().onProgressChanged(browserWeb, 40);
        assertEquals(40, progress.getProgress());
        shadowOf(browserWeb).getWebChromeClient().onProgressChanged(browserWeb, 100);
        assertEquals(View.GONE, progress.getVisibility());

        // The back image finishes the browser with RESULT_OK.
        browser.findViewById(R.id.imgBack).performClick();
        assertTrue(browser.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(browser).getResultCode());
    }

    @Test
    public void startPageDialsWithThePrefixRulesAndLoadsOtherUrlsInPlace() throws Exception {
        // With IsUsePhonePrefix off, the start page dials the number unchanged.
        tap(web, "tel:0312345678");
        assertEquals("tel:0312345678", shadowOf(main).getNextStartedActivity().getDataString());
        // The flag is static and would leak into later tests, hence the finally. With the flag on,
        // 0312345678 becomes 0081312345678, an upper-case TEL: scheme and a number without a
        // leading 0 also get 0081, and a number that already has 0081 is kept as it is.
        ProjectConfig.IsUsePhonePrefix = true;
        try {
            tap(web, "tel:0312345678");
            assertEquals("tel:0081312345678", shadowOf(main).getNextStartedActivity().getDataString());
            tap(web, "TEL:312345678");
            assertEquals("tel:0081312345678", shadowOf(main).getNextStartedActivity().getDataString());
            tap(web, "tel:0081312345678");
            assertEquals("tel:0081312345678", shadowOf(main).getNextStartedActivity().getDataString());
        } finally {
            ProjectConfig.IsUsePhonePrefix = false;
        }
        // Asset URLs load in the same WebView and start no activity.
        assertTrue(tap(web, "file:///android_asset/webapp/uutravel/other.html"));
        assertEquals("file:///android_asset/webapp/uutravel/other.html", web.getUrl());
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void notificationReloadsItsPageInTheRunningApp() {
        // The extra "fromNotificaiton" is spelled the way the app reads it.
        Intent intent = new Intent(main, MainActivity.class).putExtra("url", "news.html")
                .putExtra("fromNotificaiton", "Y");
        // Id 7 is what the notification is looked up by below.
        NotificationHelper.show(main, 7, "新消息", "内容",
                PendingIntent.getActivity(main, 0, intent, PendingIntent.FLAG_IMMUTABLE));
        NotificationManager manager = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(manager).getNotification(7);
        assertEquals(R.drawable.push, notification.getSmallIcon().getResId());
        assertEquals("新消息", shadowOf(notification).getContentTitle());

        // When the notification's saved intent reaches the running activity, its url is loaded
        // relative to the uutravel asset folder; an intent without the notification extra (342)
        // leaves the page as it was.
        controller.newIntent(shadowOf(notification.contentIntent).getSavedIntent());
        assertEquals("file:///android_asset/webapp/uutravel/news.html", web.getUrl());
        controller.newIntent(new Intent(main, MainActivity.class).putExtra("url", "other.html"));
        assertEquals("file:///android_asset/webapp/uutravel/news.html", web.getUrl());
    }
}
