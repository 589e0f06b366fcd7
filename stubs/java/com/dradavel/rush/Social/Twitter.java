package com.dradavel.rush.Social;

/**
 * Stand-in for the Twitter sign-in service, which is not rebuilt here. It takes the app's
 * consumer keys (placeholders in Keys; no real sign-in takes place), signs in one stand-in account
 * and hands back its id, which the league server stand-in knows as a social id.
 */
public class Twitter {

	static final String ACCOUNT_ID = "200000002";

	public Twitter(String consumerKey, String consumerSecret) {
	}

	public String signIn() {
		return ACCOUNT_ID;
	}
}
