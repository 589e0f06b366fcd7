package com.dradavel.rush.Social;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the sign-in SDK's asynchronous runner. "me" answers, from a worker thread, with
 * the signed-in stand-in account's id and name.
 */
public class AsyncFacebookRunner {

	private final Facebook facebook;

	public AsyncFacebookRunner(Facebook facebook) {
		this.facebook = facebook;
	}

	public void request(final String graphPath, final BaseRequestListener listener) {
		new Thread() {
			@Override
			public void run() {
				JSONObject answer = new JSONObject();
				try {
					// Any path but "me" gets an error answer, unlike the SDK.
					if (!facebook.isSessionValid() || !graphPath.equals("me")) {
						answer.put("error", new JSONObject().put("message", "Not signed in to " + graphPath));
					} else {
						answer.put("id", Facebook.ACCOUNT_ID);
						answer.put("name", Facebook.ACCOUNT_NAME);
					}
				} catch (JSONException e) {
					throw new FacebookError(e.getMessage());
				}
				listener.onComplete(answer.toString());
			}
		}.start();
	}
}
