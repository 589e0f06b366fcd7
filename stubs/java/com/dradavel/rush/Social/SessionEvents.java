package com.dradavel.rush.Social;

import java.util.ArrayList;

/**
 * Stand-in for the sign-in SDK's session events: tells the registered listeners that a sign-in
 * succeeded or that a sign-out began and ended.
 */
public class SessionEvents {

	private static final ArrayList<AuthListener> authListeners = new ArrayList<AuthListener>();
	private static final ArrayList<LogoutListener> logoutListeners = new ArrayList<LogoutListener>();

	public interface AuthListener {
		void onAuthSucceed();

		void onAuthFail(String error);
	}

	public interface LogoutListener {
		void onLogoutBegin();

		void onLogoutFinish();
	}

	public static void addAuthListener(AuthListener listener) {
		authListeners.add(listener);
	}

	public static void addLogoutListener(LogoutListener listener) {
		logoutListeners.add(listener);
	}

	/**
	 * Nothing here calls onAuthFail; the SDK sample's onLoginError does.
	 */
	static void onLoginSuccess() {
		for (AuthListener listener : new ArrayList<AuthListener>(authListeners)) {
			listener.onAuthSucceed();
		}
	}

	static void onLogoutBegin() {
		for (LogoutListener listener : new ArrayList<LogoutListener>(logoutListeners)) {
			listener.onLogoutBegin();
		}
	}

	static void onLogoutFinish() {
		for (LogoutListener listener : new ArrayList<LogoutListener>(logoutListeners)) {
			listener.onLogoutFinish();
		}
	}
}
