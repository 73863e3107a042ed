/*
 * Replays a user session from a text file against the app under Robolectric and prints what each
 * step caused. Robolectric only records started activities and does not launch them, so the code
 * keeps its own stack of activities and of the Intents that started them. It builds each
 * explicitly started activity, and when the top one finishes it pops it and passes its result
 * down. webView() finds the page, answers() reads the scripts that ShadowPageWebView recorded, and
 * settle() lets worker threads finish.
 */
package com.garrebex.uutravel;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Toast;

import com.garrebex.uutravel.activity.MainActivity;
import com.garrebex.uutravel.backend.BackendServer;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayDeque;
import java.util.Collections;
import java.util.Deque;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The start: launches MainActivity under Robolectric, with ProjectConfig's URLs pointed at the
 * backend stand-in, and prints the URL that the WebView loaded. Then it runs the page actions in
 * the file named by -Dactions, one a line: a URL is handed to the current WebView's client as a
 * tap in the page hands it, and "back" presses the back key. After each line it prints what the
 * app did. Run: mvn -q test -Dtest=StartApp -Dactions=FILE
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        BackendServer backend = BackendServer.start();
        Deque<Activity> activities = new ArrayDeque<>();
        // Paired with activities: each Intent started the activity pushed with it, so the parent
        // can match the result to its request.
        Deque<Intent> intents = new ArrayDeque<>();
        activities.push(Robolectric.buildActivity(MainActivity.class).setup().get());
        System.out.println(shadowOf(webView(activities.peek())).getLastLoadedUrl());
        String file = System.getProperty("actions");
        // With no -Dactions, only the start URL is printed.
        List<String> lines = file == null ? Collections.emptyList() : Files.readAllLines(Paths.get(file));
        for (String line : lines) {
            Activity current = activities.peek();
            WebView web = webView(current);
            // The answer count and the latest toast and dialog are taken before the step, so only
            // what the step adds is printed.
            int answered = web == null ? 0 : answers(web).size();
            Toast lastToast = ShadowToast.getLatestToast();
            AlertDialog lastDialog = ShadowAlertDialog.getLatestAlertDialog();
            System.out.println("> " + line);
            if (line.equals("back")) {
                // Both down and up are sent, because Activity treats back as pressed when the key
                // is released.
                current.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
                current.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
            } else if (web != null) {
                // Any other line, blank ones included, goes to the WebViewClient as a URL. Without
                // a WebView the line does nothing, though the looper still settles.
                shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, line);
            }
            settle();
            if (ShadowToast.getLatestToast() != lastToast) {
                System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
            }
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            if (dialog != null && dialog != lastDialog) {
                System.out.println("dialog: " + shadowOf(dialog).getTitle() + " / " + shadowOf(dialog).getMessage());
            }
            for (int i = answered; web != null && i < answers(web).size(); i++) {
                System.out.println("page: " + answers(web).get(i));
            }
            // getNextStartedActivity removes the Intent it returns, so each start is printed once.
            Intent started = shadowOf(current).getNextStartedActivity();
            if (started != null) {
                System.out.println("started: " + started + " " + started.getExtras());
                // Only explicit Intents are built and pushed; implicit ones, such as viewing a
                // download URL, are only printed.
                if (started.getComponent() != null) {
                    Class<? extends Activity> type = Class.forName(started.getComponent().getClassName())
                            .asSubclass(Activity.class);
                    activities.push(Robolectric.buildActivity(type, started).setup().get());
                    intents.push(started);
                    settle();
                }
            }
            // current is the activity from before this step, and the root activity is never
            // popped.
            if (current.isFinishing() && activities.size() > 1) {
                System.out.println("finished: " + current.getClass().getSimpleName());
                activities.pop();
                // The finished activity's result code and data reach the one below under the
                // Intent that started it, as onActivityResult would get them.
                shadowOf(activities.peek()).receiveResult(intents.pop(), shadowOf(current).getResultCode(),
                        shadowOf(current).getResultIntent());
                settle();
            }
        }
        backend.stop();
    }

    /** The "javascript:" URLs that the app has loaded in the WebView, in order. */
    public static List<String> answers(WebView web) {
        // The cast holds only while ShadowPageWebView is the shadow in effect for WebView.
        return ((ShadowPageWebView) Shadow.extract(web)).getScripts();
    }

    /** The first WebView in the activity's views, or null. */
    public static WebView webView(Activity activity) {
        // Searches breadth first from the decor view, so the shallowest WebView wins and a tie
        // goes to the earlier child.
        Deque<View> views = new ArrayDeque<>();
        views.add(activity.getWindow().getDecorView());
        while (!views.isEmpty()) {
            View view = views.poll();
            if (view instanceof WebView) {
                return (WebView) view;
            }
            if (view instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                    views.add(((ViewGroup) view).getChildAt(i));
                }
            }
        }
        return null;
    }

    /** Runs the main looper while the app's background threads finish their work. */
    public static void settle() throws InterruptedException {
        // 25 rounds of 20 ms give worker threads about half a second. Work that takes longer lands
        // in a later step's output.
        for (int i = 0; i < 25; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // A last idle runs whatever the final sleep let threads post.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
