/*
 * Launches the app as the launcher would and checks that the splash screen hands over within 5 s
 * to the login screen. The splash must be finishing by then, and the login screen must show its
 * user field.
 */
package com.dradavel.rush;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.dradavel.rush.segments.SplashScreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void launcherShowsSplashThenLoginScreen() {
		// An implicit launcher intent limited to this package, so the manifest decides which
		// activity opens first.
		Activity splash = AppDriver.start(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage("com.dradavel.rush"));
		assertTrue(splash instanceof SplashScreen);
		Activity login = AppDriver.follow(5000);
		assertEquals(LoginActivity.class, login.getClass());
		assertTrue(splash.isFinishing());
		assertTrue(login.findViewById(R.id.UserValue).isShown());
	}
}
