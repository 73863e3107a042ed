// Stand-in for the Baidu mobile statistics SDK (com.baidu.mobstat), which no registry serves:
// only the members that the app calls. It records nothing; bindJSInterface sets the app's
// WebViewClient on the WebView, as the app relies on.
package com.baidu.mobstat;

import android.content.Context;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class StatService {

    public static void setSessionTimeOut(int seconds) {
    }

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }

    public static void bindJSInterface(Context context, WebView webView, WebViewClient client) {
        webView.setWebViewClient(client);
    }
}
