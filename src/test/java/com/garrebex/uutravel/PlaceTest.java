/*
 * Follows a place from the start page's OPENPLACEPAGE call into WebBroswerActivity, where the love
 * button adds or removes a favourite on the backend, and then back to the start page through the
 * activity result. Favourites live on the server, so a second activity for the same place sees the
 * first one's change, and a repeated add is refused. Every test shares the PLACE record, and
 * ShareTest uses it as well.
 */
package com.garrebex.uutravel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.KeyEvent;
import android.widget.ImageButton;
import android.widget.TextView;

import com.garrebex.uutravel.activity.WebBroswerActivity;
import com.garrebex.uutravel.activity.WebBroswerNormalActivity;
import com.garrebex.uutravel.activity.WebBroswerRecommendActivity;

import java.lang.reflect.Method;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

/** OPENPLACEPAGE with the favourite, and OPENRECOMMENDPAGE. */
public class PlaceTest extends AppTestBase {

    /**
     * place_link is what the page loads and place_name becomes the title; ShareTest reuses this
     * record.
     */
    static final String PLACE = "{\"place_id\":\"7\",\"place_name\":\"富士山\",\"place_intro\":\"日本最高峰\","
            + "\"img\":\"https://www.example.com/fuji.jpg\",\"place_link\":\"https://www.example.com/place/7\","
            + "\"deviceId\":\"device-1\"}";

    /**
     * Taps OPENPLACEPAGE and checks that WebBroswerActivity was started for a result; callers
     * launch it from the returned record and send its result back to main.
     */
    private IntentForResult openPlace() throws Exception {
        tap(web, bridge("OPENPLACEPAGE", PLACE));
        IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(WebBroswerActivity.class.getName(), started.intent.getComponent().getClassName());
        return started;
    }

    /**
     * Reads which drawable resource the button shows, which is how the test sees the favourite
     * state.
     */
    private static int shown(ImageButton love) {
        return shadowOf(love.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void placePageKeepsTheFavouriteOnTheServerAndAsksTheStartPageToRefresh() throws Exception {
        IntentForResult started = openPlace();
        WebBroswerActivity place = launch(WebBroswerActivity.class, started.intent);
        StartApp.settle();
        assertEquals("https://www.example.com/place/7", shadowOf(StartApp.webView(place)).getLastLoadedUrl());
        assertEquals("富士山", ((TextView) place.findViewById(R.id.txtTitle)).getText().toString());
        ImageButton love = (ImageButton) place.findViewById(R.id.imgBtnLove);
        love.performClick();
        // The click reaches the backend off the main thread, so the test waits for the icon to
        // change.
        until(() -> shown(love) == R.drawable.btn_loveed);
        assertEquals("收藏成功!\n可在“我的收藏”中查看", ShadowToast.getTextOfLatestToast());

        // A second activity for the same place starts already marked, which shows that the state
        // comes from the server.
        WebBroswerActivity again = launch(WebBroswerActivity.class, started.intent);
        ImageButton loveAgain = (ImageButton) again.findViewById(R.id.imgBtnLove);
        until(() -> shown(loveAgain) == R.drawable.btn_loveed);
        loveAgain.performClick();
        until(() -> shown(loveAgain) == R.drawable.love_64);
        assertEquals("已取消收藏", ShadowToast.getTextOfLatestToast());

        // Back finishes the page; its result is handed to main by hand, and because a favourite
        // changed it makes main send BACKREFRESH to the page.
        again.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(again.isFinishing());
        shadowOf(main).receiveResult(started.intent, shadowOf(again).getResultCode(), shadowOf(again).getResultIntent());
        StartApp.settle();
        assertEquals(answer("{\"event\":\"BACKREFRESH\",\"success\":true}"), lastAnswer(web));
    }

    @Test
    public void aFavourTheServerRefusesIsToldAndLeftAsItWas() throws Exception {
        IntentForResult started = openPlace();
        WebBroswerActivity first = launch(WebBroswerActivity.class, started.intent);
        // Both pages open before either one adds the favourite, so both show it as not yet added;
        // after the first adds it, the second's add is refused.
        WebBroswerActivity second = launch(WebBroswerActivity.class, started.intent);
        StartApp.settle();
        first.findViewById(R.id.imgBtnLove).performClick();
        until(() -> shown((ImageButton) first.findViewById(R.id.imgBtnLove)) == R.drawable.btn_loveed);

        second.findViewById(R.id.imgBtnLove).performClick();
        until(() -> "收藏失败".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(R.drawable.love_64, shown((ImageButton) second.findViewById(R.id.imgBtnLove)));
        second.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // Defaulting to true makes sure the extra is really there and set to false.
        assertEquals(false, shadowOf(second).getResultIntent().getBooleanExtra("isNeedRefresh", true));
    }

    @Test
    public void addFavTellsWhetherTheServerStoredTheFavourite() throws Exception {
        WebBroswerActivity place = launch(WebBroswerActivity.class, openPlace().intent);
        StartApp.settle();
        // addFav is private and declared on WebBroswerNormalActivity, so reflection is needed;
        // calling it a second time adds the same place again and is refused.
        Method addFav = WebBroswerNormalActivity.class.getDeclaredMethod("addFav");
        addFav.setAccessible(true);
        addFav.invoke(place);
        StartApp.settle();
        assertEquals("收藏成功!\n可在“我的收藏”中查看", ShadowToast.getTextOfLatestToast());
        addFav.invoke(place);
        StartApp.settle();
        assertEquals("收藏失败", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void placeDataThatIsNotJsonOpensNothing() throws Exception {
        // Unreadable place data starts no activity for either action.
        tap(web, bridge("OPENPLACEPAGE", "not json"));
        tap(web, bridge("OPENRECOMMENDPAGE", "not json"));
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void recommendOpensTheRecommendedPage() throws Exception {
        // The recommended page loads place_link and shows the same fixed title as the plain
        // browser.
        tap(web, bridge("OPENRECOMMENDPAGE", "{\"place_id\":\"2\",\"place_link\":\"https://www.example.com/r/2\"}"));
        IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        WebBroswerRecommendActivity page = launch(WebBroswerRecommendActivity.class, started.intent);
        assertEquals("https://www.example.com/r/2", shadowOf(StartApp.webView(page)).getLastLoadedUrl());
        assertEquals("热门推荐", ((TextView) page.findViewById(R.id.txtTitle)).getText().toString());
    }
}
