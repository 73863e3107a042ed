/*
 * Checks how sharing turns a title, content and link into a chooser around an ACTION_SEND intent,
 * and how the result reaches the page as a SHARE answer or reaches the user as a toast when
 * JavaScriptObject is called directly. Whether any app can take the share decides success, so
 * tests that expect success register one through the shadow package manager first. The same test
 * also checks JavaScriptObject's location check and closeActivity.
 */
package com.garrebex.uutravel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.location.LocationManager;
import android.webkit.WebView;

import com.dravetix.common.JavaScriptObject;
import com.garrebex.uutravel.activity.WebBroswerActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** SHARE, the place page's share button and JavaScriptObject's calls. */
public class ShareTest extends AppTestBase {

    static final String SHARE = "{\"title\":\"富士山\",\"content\":\"日本最高峰\","
            + "\"imgUrl\":\"https://www.example.com/fuji.jpg\",\"linkUrl\":\"https://www.example.com/place/7\"}";
    /**
     * The text the app gives when no app can take the share.
     */
    static final String NO_WECHAT = "对不起，您还没有安装微信客户端或者微信版本过低";

    /**
     * Registers an app for text/plain ACTION_SEND; without it the share finds no receiver and
     * fails.
     */
    private void installShareApp() {
        ResolveInfo app = new ResolveInfo();
        app.activityInfo = new ActivityInfo();
        app.activityInfo.packageName = "com.example.chat";
        app.activityInfo.name = "ShareActivity";
        shadowOf(main.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_SEND).setType("text/plain"), app);
    }

    @Test
    public void shareHandsTitleTextAndLinkToTheShareSheetAndAnswersSuccess() throws Exception {
        installShareApp();
        tap(web, bridge("SHARE", SHARE));
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("富士山", send.getStringExtra(Intent.EXTRA_SUBJECT));
        // The shared text is the content, a space, then linkUrl; imgUrl is not part of it.
        assertEquals("日本最高峰 https://www.example.com/place/7", send.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals(answer("{\"event\":\"SHARE\",\"success\":true,\"data\":\"分享成功\"}"), lastAnswer(web));
    }

    @Test
    public void shareWithNoAppAnswersTheWechatErrorAndBadDataSharesNothing() throws Exception {
        tap(web, bridge("SHARE", SHARE));
        assertEquals(answer("{\"event\":\"SHARE\",\"success\":false,\"data\":\"" + NO_WECHAT + "\"}"), lastAnswer(web));
        tap(web, bridge("SHARE", "not json"));
        // Unreadable data adds no answer, so only the earlier failure is still in the list.
        assertEquals(1, answers(web).size());
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void placePageShareButtonSharesThePlace() throws Exception {
        installShareApp();
        tap(web, bridge("OPENPLACEPAGE", PlaceTest.PLACE));
        WebBroswerActivity place = launch(WebBroswerActivity.class, shadowOf(main).getNextStartedActivity());
        // The place page's share button answers SHARE into the place page's own WebView, not the
        // start page's.
        place.findViewById(R.id.imgBtnShare).performClick();
        StartApp.settle();
        Intent send = shadowOf(place).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("日本最高峰 https://www.example.com/place/7", send.getStringExtra(Intent.EXTRA_TEXT));
        WebView placeWeb = StartApp.webView(place);
        assertEquals(answer("{\"event\":\"SHARE\",\"success\":true,\"data\":\"分享成功\"}"), lastAnswer(placeWeb));
    }

    @Test
    public void javaScriptObjectToastsSharesTellsLocationAndCloses() throws Exception {
        // Built by hand around the start page's WebView, without going through a bridge URL.
        JavaScriptObject bridge = new JavaScriptObject(main, web);
        bridge.showToast("你好", "CENTER");
        assertEquals("你好", ShadowToast.getTextOfLatestToast());

        // Called this way, a share gives a toast instead of an answer: first the no-app message,
        // then, once an app is registered, the success text.
        bridge.share("富士山", "日本最高峰", "https://www.example.com/fuji.jpg", "https://www.example.com/place/7");
        StartApp.settle();
        assertEquals(NO_WECHAT, ShadowToast.getTextOfLatestToast());
        installShareApp();
        bridge.share("富士山", "日本最高峰", "https://www.example.com/fuji.jpg", "https://www.example.com/place/7");
        StartApp.settle();
        assertEquals("分享成功", ShadowToast.getTextOfLatestToast());

        LocationManager location = (LocationManager) main.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(location).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        // True with only the network provider on, false once both providers are off.
        assertTrue(JavaScriptObject.isOPen(main));
        shadowOf(location).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        assertFalse(JavaScriptObject.isOPen(main));

        // closeActivity finishes the activity the object was built with.
        bridge.closeActivity();
        assertTrue(main.isFinishing());
    }
}
