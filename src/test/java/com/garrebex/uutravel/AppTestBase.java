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
import com.google.gson.JsonParser;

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

    protected BackendServer backend;
    protected ActivityController<MainActivity> controller;
    protected MainActivity main;
    protected WebView web;

    @Before
    public void startApp() throws Exception {
        backend = BackendServer.start();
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
        return "jnbridge:" + param;
    }

    /** The answer that the page gets for a JsCmdModel of that JSON. */
    protected static String answer(String cmdJson) {
        return "javascript:window.JNBridge.execute('" + cmdJson + "')";
    }

    /** Hands url to the WebView's client as a tap in the page does, and lets the app work. */
    protected boolean tap(WebView view, String url) throws InterruptedException {
        boolean result = shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, url);
        StartApp.settle();
        return result;
    }

    protected static List<String> answers(WebView view) {
        return StartApp.answers(view);
    }

    protected static String lastAnswer(WebView view) {
        List<String> answers = answers(view);
        return answers.isEmpty() ? null : answers.get(answers.size() - 1);
    }

    /** The JsCmdModel in an answer. */
    protected static JsonObject command(String answer) {
        String prefix = "javascript:window.JNBridge.execute('";
        return JsonParser.parseString(answer.substring(prefix.length(), answer.length() - 2)).getAsJsonObject();
    }

    /** Runs the main looper until the condition holds, at most 10 s. */
    protected static void until(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    /** Starts the activity that the intent names, as the system does. */
    protected static <T extends Activity> T launch(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }
}
