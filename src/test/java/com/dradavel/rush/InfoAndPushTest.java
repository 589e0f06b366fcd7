/*
 * Robolectric tests for the rules, about and push settings screens, and for the push service with
 * its pop-up. Screens are started from their action strings, which AppDriver resolves through the
 * manifest. The push tests log in against the stub league server, run the service by hand through
 * Robolectric's service controller, wait for the pop-up activity it starts, and then start that
 * pop-up to test its buttons. A boot test checks that the startup receiver starts the service only
 * when push is switched on in the saved preferences.
 */
package com.dradavel.rush;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.Menu;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.dradavel.rush.pushservice.MyStartupIntentReceiver;
import com.dradavel.rush.pushservice.PopUpA;
import com.dradavel.rush.pushservice.PushService;
import com.dradavel.rush.segments.AboutScreen;
import com.dradavel.rush.segments.RulesScreen;
import com.dradavel.rush.stubs.LeagueServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class InfoAndPushTest {

	/**
	 * The application Robolectric creates for each test; its shadow records the services and
	 * activities started.
	 */
	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void rulesTabsSwitchAndLinkToPartnerRulesAndAbout() {
		// The saved partner domain is what the full rules link is built from.
		LoginTest.prefs().edit().putString("RemPartnerDomain", "www.fantasyleague.example").commit();
		Activity rules = AppDriver.start(new Intent("com.dradavel.11Rush.rules"));
		assertEquals(RulesScreen.class, rules.getClass());
		assertEquals(View.VISIBLE, rules.findViewById(R.id.rules_pick_this_view).getVisibility());
		RadioGroup tabs = rules.findViewById(R.id.states);
		// The two state buttons swap the rules view between the pick section and the points
		// section.
		tabs.check(R.id.second);
		assertEquals(View.VISIBLE, rules.findViewById(R.id.rules_view_points).getVisibility());
		assertEquals(View.GONE, rules.findViewById(R.id.rules_pick_this_view).getVisibility());
		tabs.check(R.id.first);
		assertEquals(View.VISIBLE, rules.findViewById(R.id.rules_pick_this_view).getVisibility());
		assertEquals(View.GONE, rules.findViewById(R.id.rules_view_points).getVisibility());

		rules.findViewById(R.id.ImageFullRules).performClick();
		assertEquals("http://www.fantasyleague.example/rules", shadowOf(rules).getNextStartedActivity().getDataString());
		// The second menu item, Menu.FIRST + 1, opens the about screen.
		shadowOf(rules).clickMenuItem(Menu.FIRST + 1);
		assertEquals(AboutScreen.class, AppDriver.start(shadowOf(rules).getNextStartedActivity()).getClass());
	}

	@Test
	public void aboutShowsVersionAndLinksToSiteAndRules() {
		Activity about = AppDriver.start(new Intent("com.dradavel.11Rush.about"));
		assertEquals("Version 1.0", ((TextView) about.findViewById(R.id.VersionTopAbout)).getText().toString());
		about.findViewById(R.id.ImageDevBy).performClick();
		assertEquals(Intent.ACTION_VIEW, shadowOf(about).getNextStartedActivity().getAction());
		// On the about screen the first menu item, Menu.FIRST, opens the rules.
		shadowOf(about).clickMenuItem(Menu.FIRST);
		assertEquals(RulesScreen.class, AppDriver.start(shadowOf(about).getNextStartedActivity()).getClass());
	}

	@Test
	public void pushSettingStartsAndStopsTheService() {
		Activity push = AppDriver.start(new Intent("com.dradavel.rush.PushScreen.11rush"));
		CheckBox box = push.findViewById(R.id.check_push_onOff);
		// The box starts unchecked because PushMe is not yet saved.
		assertTrue(!box.isChecked());
		box.performClick();
		// Checking the box saves PushMe as true and starts the push service by its action;
		// unchecking saves false and stops it.
		assertTrue(LoginTest.prefs().getBoolean("PushMe", false));
		assertEquals("com.dradavel.11Rush.push", shadowOf(app).getNextStartedService().getAction());
		box.performClick();
		assertTrue(!LoginTest.prefs().getBoolean("PushMe", true));
		assertEquals("com.dradavel.11Rush.push", shadowOf(app).getNextStoppedService().getAction());
	}

	@Test
	public void serviceShowsWaitingMessageInPopUpThatOpensTheApp() throws Exception {
		LeagueServer.start();
		LoginTest.loggedIn();
		// Creates the service and calls startCommand with flags 0 and start id 1; the service
		// reads the waiting message from the server and starts the pop-up, which may take up to 15
		// seconds.
		Robolectric.buildService(PushService.class).create().startCommand(0, 1);
		Intent popUp = AppDriver.nextStarted(15000);
		assertEquals(PopUpA.class.getName(), popUp.getComponent().getClassName());
		String message = "Your team Alex Blitz moved up to 1st place in Sunday League.\n";
		// The message is also stored under PushMeMsg in the saved preferences.
		assertEquals(message, LoginTest.prefs().getString("PushMeMsg", null));

		Activity shown = AppDriver.start(popUp);
		assertEquals(message, ((TextView) shown.findViewById(R.id.MessageTextView)).getText().toString());
		assertEquals("View", ((TextView) shown.findViewById(R.id.button3)).getText().toString());
		// The "View" button finishes the pop-up and starts the login screen, which opens the app.
		shown.findViewById(R.id.button3).performClick();
		assertTrue(shown.isFinishing());
		assertEquals(LoginActivity.class, AppDriver.start(shadowOf(shown).getNextStartedActivity()).getClass());

		// A second pop-up started from the same intent is closed with button1, which finishes it
		// and starts nothing.
		Activity again = AppDriver.start(popUp);
		again.findViewById(R.id.button1).performClick();
		assertTrue(again.isFinishing());
		assertNull(shadowOf(again).getNextStartedActivity());
	}

	@Test
	public void bootStartsTheServiceOnlyWhenPushIsOnAndItsPopUpShows() throws Exception {
		LeagueServer.start();
		// The boot path runs with MainActivity's shared sound manager unset.
		MainActivity.mSoundManager = null;
		// With PushMe not yet saved, the boot broadcast starts no service.
		new MyStartupIntentReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
		assertNull(shadowOf(app).getNextStartedService());
		LoginTest.prefs().edit().putBoolean("PushMe", true).putString("RemUs", "alex@league.example")
				.putString("RemTkn", "tkn-alex-7f3a").commit();
		// With PushMe on and a saved login, the same broadcast starts the push service by its
		// action.
		new MyStartupIntentReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
		assertEquals("com.dradavel.11Rush.push", shadowOf(app).getNextStartedService().getAction());

		// Running the service then shows the pop-up with a message for the user's team, and
		// button1 closes it.
		Robolectric.buildService(PushService.class).create().startCommand(0, 1);
		Activity shown = AppDriver.start(AppDriver.nextStarted(15000));
		assertEquals(PopUpA.class, shown.getClass());
		assertTrue(((TextView) shown.findViewById(R.id.MessageTextView)).getText().toString().startsWith("Your team Alex Blitz"));
		shown.findViewById(R.id.button1).performClick();
		assertTrue(shown.isFinishing());
	}
}
