// Stand-in for ShareSDK (cn.sharesdk): lets the app change what is shared ("title", "text",
// "url", "imageUrl", ...) before it goes to the platform.
package cn.sharesdk.onekeyshare;

import cn.sharesdk.framework.Platform;

import java.util.HashMap;

public interface ShareContentCustomizeCallback {

    void onShare(Platform platform, HashMap<String, Object> paramsToShare);
}
