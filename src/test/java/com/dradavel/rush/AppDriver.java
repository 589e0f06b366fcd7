package com.dradavel.rush;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Does the host's part for tests and the start: builds the activity that an intent resolves to
 * through the manifest, waits for the app's threads, and saves what a screen shows.
 */
public class AppDriver {

	/**
	 * Weak keys so a screen nobody holds can be collected. backTo and recreate only work on
	 * screens returned by start or recreate; any other screen has no controller here, and the
	 * lookup gives null.
	 */
	private static final Map<Activity, ActivityController<? extends Activity>> controllers = new WeakHashMap<>();

	/** Brings a screen back to the front, as back from the screen above it does. */
	public static void backTo(Activity screen) {
		// Pausing and then resuming runs the same callbacks a screen gets when the one above it
		// closes.
		controllers.get(screen).pause().resume();
	}

	/** Recreates a screen, as the host does after a configuration change. */
	public static Activity recreate(Activity screen) {
		// The entry is removed first because recreate gives the controller a new activity; the old
		// key would otherwise stay mapped.
		ActivityController<? extends Activity> controller = controllers.remove(screen).recreate();
		controllers.put(controller.get(), controller);
		return controller.get();
	}

	public static Activity start(Intent intent) {
		// Resolving through the package manager means only screens the manifest declares for this
		// intent are found.
		ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
		// An explicit component is still accepted when nothing resolves, so a class named outright
		// can be started.
		if (info == null && intent.getComponent() == null)
			throw new AssertionError("no activity for " + intent);
		String name = info != null ? info.activityInfo.name : intent.getComponent().getClassName();
		try {
			// asSubclass fails with ClassCastException if the resolved name is not an Activity.
			Class<? extends Activity> type = Class.forName(name).asSubclass(Activity.class);
			// setup drives the screen through create, start and resume, so it is visible and in
			// front when returned.
			ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
			controllers.put(controller.get(), controller);
			return controller.get();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/**
	 * Starts the activity behind a tab of a TabActivity. Robolectric's TabHost records each tab's
	 * intent and starts nothing, so the host's part is to start it.
	 */
	public static Activity tab(android.app.TabActivity main, String tag) {
		android.widget.TabHost.TabSpec spec = shadowOf(main.getTabHost()).getSpecByTag(tag);
		return start(shadowOf(spec).getContentAsIntent());
	}

	/** Waits until the app starts an activity, and returns its intent. */
	public static Intent nextStarted(long timeoutMs) {
		Application app = RuntimeEnvironment.getApplication();
		Intent[] next = new Intent[1];
		// A one-element array carries the intent out of the lambda. getNextStartedActivity removes
		// the intent it returns, so it must be kept at the first non-null call.
		waitFor(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null, timeoutMs);
		return next[0];
	}

	/** Waits until the app starts an activity, then starts that activity as the host would. */
	public static Activity follow(long timeoutMs) {
		return start(nextStarted(timeoutMs));
	}

	/** Runs the main looper until the condition holds; the app's workers post back to it. */
	public static void waitFor(BooleanSupplier condition, long timeoutMs) {
		// Wall-clock deadline. The looper is idled and the condition checked once more after the
		// deadline passes, so a result posted late still counts.
		long end = System.currentTimeMillis() + timeoutMs;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean())
				return;
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out");
			try {
				// The pause gives the app's background threads time to post their results to the
				// main looper.
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** Saves a picture of a window's view under target/screens/. */
	public static File snap(View root, String name) throws Exception {
		// A fixed 480x800 frame makes every saved picture the same size. Measure and layout must
		// come before draw, or the view draws at zero size.
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 800);
		Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File file = new File("target/screens/" + name + ".png");
		// The path is relative to the working directory, and the folder is created on first use.
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return file;
	}
}
