package com.dradavel.rush;

import android.app.Activity;
import android.content.Intent;

import com.dradavel.rush.stubs.LeagueServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: runs the app from its launcher as its host would, follows each screen that the app
 * opens, and saves a picture of each under target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

	@Test
	public void run() throws Exception {
		LeagueServer.start();
		Activity screen = AppDriver.start(new Intent(Intent.ACTION_MAIN)
				.addCategory(Intent.CATEGORY_LAUNCHER).setPackage("com.dradavel.rush"));
		// Each screen is numbered and saved; the loop ends when no next screen opens within 5
		// seconds.
		for (int i = 1; screen != null; i++) {
			System.out.println("screen " + i + ": " + screen.getClass().getSimpleName() + " -> "
					+ AppDriver.snap(screen.getWindow().getDecorView(), i + "-" + screen.getClass().getSimpleName()));
			try {
				screen = AppDriver.follow(5000);
			} catch (AssertionError noMoreScreens) {
				screen = null;
			}
		}
	}
}
