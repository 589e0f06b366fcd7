package com.dradavel.rush.Social;

/**
 * Stand-in for the sign-in SDK's request listener: gets the answer to a request as JSON text.
 */
public abstract class BaseRequestListener {

	public abstract void onComplete(String response);
}
