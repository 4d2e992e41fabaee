/*
 * Checks MoUtil's clipboard and country-code calls under Robolectric.
 */
package com.hb.base;

import static org.junit.Assert.assertEquals;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

import com.skplanet.iap.unity.UnityHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MoUtilTest {

	@Before
	public void setUp() {
		// Each test needs a current activity for UnityPlayer, and start() supplies one.
		UnityHost.start();
	}

	@Test
	public void copiedTextIsPastedAndEmptyTextIsNotCopied() {
		assertEquals("", MoUtil.PasteClipboard());
		MoUtil.CopyClipboard("hello");
		assertEquals("hello", MoUtil.PasteClipboard());
		// Copying an empty string leaves the earlier "hello" in place rather than clearing the
		// clipboard.
		MoUtil.CopyClipboard("");
		assertEquals("hello", MoUtil.PasteClipboard());
	}

	@Test
	public void pasteReadsOnlyPlainText() {
		ClipboardManager clipboard = (ClipboardManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CLIPBOARD_SERVICE);
		clipboard.setPrimaryClip(ClipData.newHtmlText("html", "bold", "<b>bold</b>"));
		// An HTML clip pastes as "" even though it also carries the plain text "bold".
		assertEquals("", MoUtil.PasteClipboard());
	}

	@Test
	public void countryCodeIsTheLocaleRegion() {
		RuntimeEnvironment.setQualifiers("ko-rKR");
		// start() is called again so the activity is built under the new qualifiers; "ko" has no
		// region, so the code is empty.
		UnityHost.start();
		assertEquals("KR", MoUtil.CountryCode());
		RuntimeEnvironment.setQualifiers("ko");
		UnityHost.start();
		assertEquals("", MoUtil.CountryCode());
	}
}
