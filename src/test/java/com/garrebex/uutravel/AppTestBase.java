/*
 * Gives every test the same start: before each test a fresh backend is started and MainActivity is
 * run through its whole start-up, and its WebView is kept; after each test the backend is stopped.
 * Tests act as the page would. bridge() builds the jnbridge: URL, and tap() hands it to the
 * WebView client. answers() and lastAnswer() read the javascript: URLs the app sent back.
 * received() and command() turn an answer into the text and JSON the page's script would get.
 * until() polls the main looper for work that finishes on other threads.
 */
package com.garrebex.uutravel;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import com.garrebex.uutravel.activity.MainActivity;
import com.garrebex.uutravel.backend.BackendServer;
import com.google.gson.JsonObject;
import com.google.gson.GsonBuilder;
import com.google.gson.Strictness;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The app started on its start page, with ProjectConfig's URLs on the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    /**
     * New for each test; tests set its version fields before acting, or stop it early to make
     * network calls fail, and stopBackend still calls stop on it afterwards.
     */
    protected BackendServer backend;
    /**
     * Kept so tests can hand new intents to the same running activity instead of building another
     * one.
     */
    protected ActivityController<MainActivity> controller;
    protected MainActivity main;
    protected WebView web;

    @Before
    public void startApp() throws Exception {
        backend = BackendServer.start();
        // setup() runs the activity through create, start and resume, so the start page is already
        // loading when a test begins.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
        web = StartApp.webView(main);
    }

    @After
    public void stopBackend() {
        backend.stop();
    }

    /** A jnbridge: URL as the page builds it. */
    protected static String bridge(String action, String data) {
        JsonObject param = new JsonObject();
        param.addProperty("action", action);
        param.addProperty("data", data);
        // The data goes in as a JSON string, not an object, so its quotes get escaped: bridge("X",
        // "{\"a\":1}") gives jnbridge:{"action":"X","data":"{\"a\":1}"}.
        return "jnbridge:" + param;
    }

    /** The answer that the page gets for a JsCmdModel of that JSON. */
    protected static String answer(String cmdJson) {
        // Tests compare answers as whole strings, so cmdJson must match the app's field order and
        // spelling exactly.
        return "javascript:window.JNBridge.execute('" + cmdJson + "')";
    }

    /** Hands url to the WebView's client as a tap in the page does, and lets the app work. */
    protected boolean tap(WebView view, String url) throws InterruptedException {
        // The boolean is returned so tests can check that the app took the URL over (true) rather
        // than leaving it to the WebView.
        boolean result = shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, url);
        StartApp.settle();
        return result;
    }

    protected static List<String> answers(WebView view) {
        return StartApp.answers(view);
    }

    protected static String lastAnswer(WebView view) {
        List<String> answers = answers(view);
        // Gives null when nothing has been answered yet, so an assertEquals fails with a readable
        // message instead of an index error.
        return answers.isEmpty() ? null : answers.get(answers.size() - 1);
    }

    /** The JsCmdModel in an answer, read strictly as the page's JSON.parse reads it. */
    protected static JsonObject command(String answer) {
        // Strict parsing rejects single quotes, unquoted names and similar lenient forms, so an
        // answer a browser's JSON.parse would refuse fails here too.
        return new GsonBuilder().setStrictness(Strictness.STRICT).create().fromJson(received(answer), JsonObject.class);
    }

    /**
     * The text that window.JNBridge.execute gets from an answer, read as a browser reads the
     * javascript: URL: its %XX escapes decoded (a lone % stays), then the single-quoted script
     * string.
     */
    protected static String received(String answer) {
        String prefix = "javascript:window.JNBridge.execute('";
        // URLDecoder would turn + into a space and throw on a lone %, and a browser does neither,
        // so + is first escaped as %2B and every % without two hex digits after it as %25. For
        // example "50% off" keeps its %, while "100%25" becomes "100%".
        String script = URLDecoder.decode(answer.replace("+", "%2B").replaceAll("%(?![0-9A-Fa-f]{2})", "%25"),
                StandardCharsets.UTF_8);
        // The script must be exactly one call with a single-quoted argument, or nothing below
        // makes sense.
        assertTrue(script.startsWith(prefix) && script.endsWith("')"));
        String literal = script.substring(prefix.length(), script.length() - 2);
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < literal.length(); i++) {
            char c = literal.charAt(i);
            // An unescaped quote would close the JavaScript string early and turn the rest into
            // script.
            assertTrue("the script string ends early: " + script, c != '\'');
            if (c == '\\') {
                // The character after a backslash replaces the pair, so \' gives ' and \\ gives \;
                // only u and the letters bfnrt have special meanings.
                c = literal.charAt(++i);
                if (c == 'u') {
                    c = (char) Integer.parseInt(literal.substring(i + 1, i + 5), 16);
                    i += 4;
                } else if ("bfnrt".indexOf(c) >= 0) {
                    c = "\b\f\n\r\t".charAt("bfnrt".indexOf(c));
                }
            }
            text.append(c);
        }
        return text.toString();
    }

    /** Runs the main looper until the condition holds, at most 10 s. */
    protected static void until(BooleanSupplier condition) throws InterruptedException {
        // At most 1000 rounds of a 10 ms sleep, about 10 s; the sleep lets background threads go
        // on, and idle runs whatever they posted to the main thread.
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Checked once more so that a timeout fails the test instead of returning quietly.
        assertTrue(condition.getAsBoolean());
    }

    /** Starts the activity that the intent names, as the system does. */
    protected static <T extends Activity> T launch(Class<T> type, Intent intent) {
        // Robolectric only records a started intent, so the target activity is built here by hand
        // from that same intent.
        return Robolectric.buildActivity(type, intent).setup().get();
    }
}
