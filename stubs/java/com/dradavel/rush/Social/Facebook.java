package com.dradavel.rush.Social;

import android.content.Context;

/**
 * Stand-in for the Facebook sign-in service, which is not rebuilt here. It signs in one stand-in
 * account, whose id the league server stand-in knows as a social id.
 */
public class Facebook {

	static final String ACCOUNT_ID = "100000001";
	static final String ACCOUNT_NAME = "Sam Social";

	private final String appId;
	private String accessToken;

	public Facebook(String appId) {
		this.appId = appId;
	}

	void authorize() {
		accessToken = appId + ":" + ACCOUNT_ID;
	}

	/**
	 * No expiry check, unlike the SDK's isSessionValid.
	 */
	boolean isSessionValid() {
		return accessToken != null;
	}

	String getAccessToken() {
		return accessToken;
	}

	void setAccessToken(String token) {
		accessToken = token;
	}

	public String logout(Context context) {
		SessionEvents.onLogoutBegin();
		accessToken = null;
		SessionStore.clear(context);
		SessionEvents.onLogoutFinish();
		return "true";
	}
}
