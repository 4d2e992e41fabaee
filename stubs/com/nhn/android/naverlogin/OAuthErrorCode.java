/*
 * Stand-in for the Naver login SDK (sign-in service): the code of its last error.
 */
package com.nhn.android.naverlogin;

public class OAuthErrorCode {
	private final String code;

	OAuthErrorCode(String code) {
		this.code = code;
	}

	public String getCode() {
		return code;
	}
}
