/*
 * Stand-in for the Naver login SDK (sign-in service): its settings.
 */
package com.nhn.android.naverlogin;

public class OAuthLoginDefine {
	public static boolean DEVELOPER_VERSION = false;
}
