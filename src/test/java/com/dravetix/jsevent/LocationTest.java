/*
 * Checks the page's LOCATION action and JavaScriptObject.getGeolocation against Robolectric's
 * location manager. An answer comes from the last known fix or, without one, waits for a new fix.
 * Later requests reuse that fix while LocationJsEvent's static cache is fresh, and with both
 * providers off each path answers failure.
 */
package com.dravetix.jsevent;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.dravetix.common.JavaScriptObject;
import com.garrebex.uutravel.AppTestBase;

import java.util.Date;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowLocationManager;

/** LOCATION and JavaScriptObject.getGeolocation, with the 10-minute cache. */
public class LocationTest extends AppTestBase {

    ShadowLocationManager locationManager;

    /**
     * The cache is static and outlives each test, so it is emptied first. GPS is enabled so that
     * it is the provider chosen.
     */
    @Before
    public void clearCache() {
        LocationJsEvent.lastLocation = null;
        LocationJsEvent.lastLocationDate = null;
        locationManager = shadowOf((LocationManager) main.getSystemService(Context.LOCATION_SERVICE));
        locationManager.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
    }

    static Location fix(double lat, double lng) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        location.setTime(System.currentTimeMillis());
        return location;
    }

    static String located(String event, String latLng) {
        return answer("{\"event\":\"" + event + "\",\"success\":true,\"data\":" + latLng + "}");
    }

    @Test
    public void locationWaitsForAFixAnswersItAndAnswersFromTheCacheWithinTenMinutes() throws Exception {
        // No fix exists yet, so nothing answers until simulateLocation delivers one. until() waits
        // because the answer can arrive later.
        tap(web, bridge("LOCATION", ""));
        assertEquals(0, answers(web).size());
        locationManager.simulateLocation(fix(35.36, 138.73));
        until(() -> answers(web).size() == 1);
        assertEquals(located("LOCATION", "{\"lat\":35.36,\"lng\":138.73}"), lastAnswer(web));

        Thread.sleep(5);
        // A new fix within ten minutes is ignored, so the second answer is still 35.36, 138.73
        // from the cache.
        locationManager.simulateLocation(fix(34.69, 135.5));
        tap(web, bridge("LOCATION", ""));
        assertEquals(located("LOCATION", "{\"lat\":35.36,\"lng\":138.73}"), lastAnswer(web));
    }

    @Test
    public void aFixOlderThanTenMinutesIsAskedForAgain() throws Exception {
        locationManager.simulateLocation(fix(35.36, 138.73));
        tap(web, bridge("LOCATION", ""));
        locationManager.simulateLocation(fix(34.69, 135.5));
        // 11 * 60 * 1000 = 660000 ms back is past the ten-minute window, so the cache is stale and
        // the newer fix 34.69, 135.5 answers.
        LocationJsEvent.lastLocationDate = new Date(System.currentTimeMillis() - 11 * 60 * 1000);
        tap(web, bridge("LOCATION", ""));
        assertEquals(located("LOCATION", "{\"lat\":34.69,\"lng\":135.5}"), lastAnswer(web));
    }

    @Test
    public void locationOffAnswersFailure() throws Exception {
        locationManager.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        locationManager.setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        // LOCATION fails at once, but getGeolocation's answer can arrive later, hence until() for
        // a second answer.
        tap(web, bridge("LOCATION", ""));
        assertEquals(answer("{\"event\":\"LOCATION\",\"success\":false}"), lastAnswer(web));
        new JavaScriptObject(main, web).getGeolocation();
        until(() -> answers(web).size() == 2);
        assertEquals(answer("{\"event\":\"getGeolocation\",\"success\":false}"), lastAnswer(web));
    }

    @Test
    public void javaScriptObjectAnswersGetGeolocation() throws Exception {
        // The fix is known before the call, so getGeolocation answers from it.
        locationManager.simulateLocation(fix(43.06, 141.35));
        new JavaScriptObject(main, web).getGeolocation();
        until(() -> answers(web).size() == 1);
        assertEquals(located("getGeolocation", "{\"lat\":43.06,\"lng\":141.35}"), lastAnswer(web));
    }
}
