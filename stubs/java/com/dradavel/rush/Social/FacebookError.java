package com.dradavel.rush.Social;

/**
 * Stand-in for the sign-in SDK's error: an error answer from the sign-in service.
 */
public class FacebookError extends RuntimeException {

	private static final long serialVersionUID = 1L;

	/**
	 * Message only; the SDK's error also has a type and code.
	 */
	public FacebookError(String message) {
		super(message);
	}
}
