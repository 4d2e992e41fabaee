/*
 * Stand-in for the Naver login SDK (sign-in service): not the real SDK, and no Naver server is
 * reached. A login makes an access token, kept in memory, and reports success to the handler,
 * unless a test has called failNextLogin; requestApi answers the profile of the current token
 * (or null after failNextRequest); logout drops the token. The last error's code and text are
 * kept.
 */
package com.nhn.android.naverlogin;

import android.app.Activity;
import android.content.Context;

import java.util.UUID;

public class OAuthLogin {
	private static final OAuthLogin instance = new OAuthLogin();

	private volatile String accessToken;
	private String clientId;
	private String failCode;
	private String failDesc;
	private boolean failRequest;
	private String lastErrorCode = "NONE";
	private String lastErrorDesc = "";

	public static OAuthLogin getInstance() {
		return instance;
	}

	/** Only a test's own call makes the next login fail, with this code and text. */
	public static void failNextLogin(String code, String desc) {
		instance.failCode = code;
		instance.failDesc = desc;
	}

	/** Only a test's own call makes the next requestApi fail as a lost connection does, with null. */
	public static void failNextRequest() {
		instance.failRequest = true;
	}

	public void init(Context context, String clientId, String clientSecret, String clientName) {
		this.clientId = clientId;
	}

	public void startOauthLoginActivity(Activity activity, OAuthLoginHandler handler) {
		if (failCode != null) {
			setLastError(failCode, failDesc);
			failCode = null;
			handler.run(false);
			return;
		}
		accessToken = UUID.randomUUID().toString();
		setLastError("NONE", "");
		handler.run(true);
	}

	public String getAccessToken(Context context) {
		return accessToken;
	}

	public String requestApi(Context context, String token, String url) {
		if (failRequest) {
			failRequest = false;
			return null;
		}
		if (token == null || !token.equals(accessToken)) {
			return "{\"resultcode\":\"024\",\"message\":\"Authentication failed\"}";
		}
		String id = Integer.toHexString((clientId + token).hashCode());
		return "{\"resultcode\":\"00\",\"message\":\"success\",\"response\":{\"id\":\"" + id + "\"}}";
	}

	public void logout(Context context) {
		accessToken = null;
	}

	public boolean logoutAndDeleteToken(Context context) {
		boolean hadToken = accessToken != null;
		accessToken = null;
		if (!hadToken) {
			setLastError("NO_TOKEN", "there was no token to delete");
		}
		return hadToken;
	}

	public OAuthErrorCode getLastErrorCode(Context context) {
		return new OAuthErrorCode(lastErrorCode);
	}

	public String getLastErrorDesc(Context context) {
		return lastErrorDesc;
	}

	private void setLastError(String code, String desc) {
		lastErrorCode = code;
		lastErrorDesc = desc;
	}
}
