/*
 * Rewrites the share parameters before a share goes out, appending url to text when text lacks it.
 */
package com.dravetix.common;

import cn.sharesdk.framework.Platform;

import java.util.HashMap;

/**
 * A platform that takes only text gets the link at the end of the text, so the share still leads
 * to the page.
 */
public class ShareContentCustomizeCallback implements
		cn.sharesdk.onekeyshare.ShareContentCustomizeCallback {

	@Override
	public void onShare(Platform platform, HashMap<String, Object> paramsToShare) {
		Object text = paramsToShare.get("text");
		Object url = paramsToShare.get("url");
		// Text "T" with url "U" becomes "T U", and no text gives just "U". Text that already
		// contains U, or a missing url, leaves the map unchanged.
		if (url != null && (text == null || !text.toString().contains(url.toString()))) {
			paramsToShare.put("text", (text == null ? "" : text + " ") + url);
		}
	}
}
