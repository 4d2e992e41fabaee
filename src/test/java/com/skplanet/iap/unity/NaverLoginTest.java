/*
 * Checks IapManager's Naver requests against the stub login SDK: 0 logs in, 1 fetches the profile,
 * 3 logs out and 4 deletes the token. Each outcome is read from the NaverComplete or NaverError
 * lines sent to Unity.
 */
package com.skplanet.iap.unity;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.nhn.android.naverlogin.OAuthLogin;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NaverLoginTest {
	private static final String COMPLETE = "OneStoreIapManager.NaverComplete: ";
	private static final String ERROR = "OneStoreIapManager.NaverError: ";

	private IapManager manager;

	@Before
	public void setUp() {
		manager = new IapManager(UnityHost.start(), "OA00000001");
		manager.InitPlugin(true);
		// Logging out first drops any token left by an earlier test, since the stub SDK is a
		// single static instance.
		manager.NaverRequest(3);
	}

	@Test
	public void loginThenProfileGiveSAndTheId() {
		manager.NaverRequest(0);
		manager.NaverRequest(1);
		String sent = UnityHost.sent();
		// Login sends "S", and the profile sends the id, which the stub makes as a hex hash of the
		// client id and token.
		assertTrue(sent, sent.contains(COMPLETE + "S\n"));
		assertTrue(sent, sent.matches("(?s).*" + COMPLETE + "\\w+\n.*"));
	}

	@Test
	public void failedLoginSendsTheLastError() {
		OAuthLogin.failNextLogin("user_cancel", "the user cancelled");
		manager.NaverRequest(0);
		String sent = UnityHost.sent();
		assertTrue(sent, sent.contains(ERROR + "user_cancel:the user cancelled\n"));
		assertFalse(sent, sent.contains(COMPLETE));
	}

	@Test
	public void profileAfterLogoutHasNoId() {
		manager.NaverRequest(0);
		manager.NaverRequest(3);
		manager.NaverRequest(1);
		assertTrue(UnityHost.sent().endsWith(COMPLETE + "\n"));
	}

	@Test
	public void profileWithNoContentSendsAnError() {
		manager.NaverRequest(0);
		UnityHost.sent();
		OAuthLogin.failNextRequest();
		manager.NaverRequest(1);
		assertTrue(UnityHost.sent().startsWith(ERROR));
	}

	@Test
	public void deletingTheTokenTellsWhetherThereWasOne() {
		manager.NaverRequest(0);
		manager.NaverRequest(4);
		manager.NaverRequest(4);
		// The first delete finds the login's token and the second finds none; both are reported
		// through NaverError as bCheck.
		assertTrue(UnityHost.sent().endsWith(ERROR + "bCheck:true\n" + ERROR + "bCheck:false\n"));
	}
}
