// Stand-in for ShareSDK (cn.sharesdk), which no registry serves: only the members that the app
// calls. See OnekeyShare for what sharing does here.
package cn.sharesdk.framework;

import android.content.Context;

public class ShareSDK {

    /**
     * Empty here, whereas ShareSDK's initSDK sets the SDK up before any share.
     */
    public static void initSDK(Context context) {
    }
}
