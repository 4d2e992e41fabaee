/*
 * Stand-in for the Naver login SDK (sign-in service): what a login reports to.
 */
package com.nhn.android.naverlogin;

public abstract class OAuthLoginHandler {
	public abstract void run(boolean success);
}
