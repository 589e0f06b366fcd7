package com.dradavel.rush.Social;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the sign-in SDK's helpers: parses an answer, turning an error answer into a
 * FacebookError.
 */
public class Util {

	/**
	 * The SDK also maps "true"/"false" answers and other error forms.
	 */
	public static JSONObject parseJson(String response) throws JSONException, FacebookError {
		JSONObject json = new JSONObject(response);
		if (json.has("error")) {
			throw new FacebookError(json.getJSONObject("error").getString("message"));
		}
		return json;
	}
}
