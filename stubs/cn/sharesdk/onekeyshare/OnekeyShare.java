// Stand-in for ShareSDK's one-key share panel (cn.sharesdk.onekeyshare), which no registry
// serves: only the members that the app calls. show() runs the customize callback, then hands
// the title, text and link to the system share sheet (ACTION_SEND) and reports onComplete when an
// app can take it, or onError with WechatClientNotExistException when none can.
package cn.sharesdk.onekeyshare;

import android.content.Context;
import android.content.Intent;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.wechat.utils.WechatClientNotExistException;

import java.util.HashMap;

public class OnekeyShare {

    static final int ACTION_SHARE = 9;

    private final HashMap<String, Object> params = new HashMap<String, Object>();
    private ShareContentCustomizeCallback customizeCallback;
    private PlatformActionListener callback;

    public void disableSSOWhenAuthorize() {
    }

    public void setTitle(String title) {
        params.put("title", title);
    }

    public void setTitleUrl(String titleUrl) {
        params.put("titleUrl", titleUrl);
    }

    public void setText(String text) {
        params.put("text", text);
    }

    public void setImageUrl(String imageUrl) {
        params.put("imageUrl", imageUrl);
    }

    public void setUrl(String url) {
        params.put("url", url);
    }

    public void setSite(String site) {
        params.put("site", site);
    }

    public void setSiteUrl(String siteUrl) {
        params.put("siteUrl", siteUrl);
    }

    public void setShareContentCustomizeCallback(ShareContentCustomizeCallback callback) {
        customizeCallback = callback;
    }

    public void setCallback(PlatformActionListener callback) {
        this.callback = callback;
    }

    public void show(Context context) {
        Platform platform = new Platform();
        if (customizeCallback != null) {
            customizeCallback.onShare(platform, params);
        }
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        send.putExtra(Intent.EXTRA_SUBJECT, (String) params.get("title"));
        send.putExtra(Intent.EXTRA_TEXT, (String) params.get("text"));
        // Only the title and text go into the intent; the link, image and site keys stay unused in
        // params.
        if (send.resolveActivity(context.getPackageManager()) == null) {
            if (callback != null) {
                callback.onError(platform, ACTION_SHARE, new WechatClientNotExistException());
            }
            return;
        }
        Intent chooser = Intent.createChooser(send, (String) params.get("title"));
        chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(chooser);
        // onComplete comes as soon as the chooser opens, whether or not the user picks an app, and
        // onCancel is never called, unlike ShareSDK.
        if (callback != null) {
            callback.onComplete(platform, ACTION_SHARE, params);
        }
    }
}
