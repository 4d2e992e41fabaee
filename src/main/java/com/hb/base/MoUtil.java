/*
 * Static helpers for Unity-side code: copy text to the system clipboard, read plain text from it,
 * and report the device locale's country code. Each one reaches Android services through
 * UnityPlayer.currentActivity, so that activity must be set before any call.
 */
package com.hb.base;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipDescription;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import com.unity3d.player.UnityPlayer;

import java.util.Locale;

public class MoUtil {
	static public void CopyClipboard(String str) {
		// An empty string returns early and leaves the current clipboard untouched; a null
		// argument throws from length().
		if (str.length() < 1)
			return;

		ClipboardManager pClipMng = (ClipboardManager) UnityPlayer.currentActivity
				.getSystemService(Context.CLIPBOARD_SERVICE); //-- ClipboardManager패널을 사용한다.
		ClipData pClipData = ClipData.newPlainText("text", str);
		pClipMng.setPrimaryClip(pClipData);
	}

	static public String PasteClipboard() {
		ClipboardManager pClipMng = (ClipboardManager) UnityPlayer.currentActivity
				.getSystemService(Context.CLIPBOARD_SERVICE);

		String strResult = "";

		if (!pClipMng.hasPrimaryClip())
			return strResult;

		// Any clip whose description lacks the text/plain type yields the empty string rather than
		// its content.
		if (!pClipMng.getPrimaryClipDescription().hasMimeType(ClipDescription.MIMETYPE_TEXT_PLAIN))
			return strResult;

		ClipData pClipData = pClipMng.getPrimaryClip();
		// Only the first item is read; any further items in the clip are ignored.
		ClipData.Item pItem = pClipData.getItemAt(0);
		strResult = pItem.getText().toString();

		return strResult;
    }

    static public String CountryCode() {
        Activity activity = UnityPlayer.currentActivity;
        Resources pResource = activity.getResources();
        Configuration pConfiguration = pResource.getConfiguration();
        // Uses the configuration's primary locale; getCountry gives a code such as "KR", or an
        // empty string when the locale has no country.
        Locale pLocale = pConfiguration.locale;
        return pLocale.getCountry();
    }
}
