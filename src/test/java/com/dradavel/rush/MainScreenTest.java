/*
 * Checks the main screen reached after a login: its two tabs, and where each options-menu item
 * leads. Before each test, logIn starts LeagueServer and stores the activity returned by
 * LoginTest.loggedIn() in main. The choose helper clicks a menu item by id and returns the intent
 * that click started. The screenFor helper resolves that intent through the package manager to the
 * activity class it would open. Menu ids are offsets from Menu.FIRST: +0 rules, +1 about, +2
 * share, +3 sign-out and +4 push.
 */
package com.dradavel.rush;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TabHost;

import com.dradavel.rush.competition.CompetitionChooserActivity;
import com.dradavel.rush.pushservice.PushScreen;
import com.dradavel.rush.segments.AboutScreen;
import com.dradavel.rush.segments.RulesScreen;
import com.dradavel.rush.stubs.LeagueServer;
import com.dradavel.rush.team.TeamsActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

	/**
	 * Replaced before every test, so no state carries over from one test's screen to the next; it
	 * is cast to MainActivity wherever the tab host is needed.
	 */
	private Activity main;

	@Before
	public void logIn() throws Exception {
		LeagueServer.start();
		main = LoginTest.loggedIn();
	}

	/**
	 * The click goes through the activity's shadow, so the menu handler runs without a menu being
	 * shown; getNextStartedActivity takes the oldest started intent not yet read, so each call
	 * returns the intent from its own click.
	 */
	private Intent choose(int menuItem) {
		shadowOf(main).clickMenuItem(menuItem);
		return shadowOf(main).getNextStartedActivity();
	}

	/**
	 * Looks up the activity that the app's manifest declares for the intent and loads that class
	 * by its full name, so that it can be compared with a class literal; if nothing matches,
	 * resolveActivity gives null and this throws NullPointerException.
	 */
	private static Class<?> screenFor(Intent intent) throws Exception {
		return Class.forName(RuntimeEnvironment.getApplication().getPackageManager()
				.resolveActivity(intent, 0).activityInfo.name);
	}

	@Test
	public void mainScreenHasCompetitionsAndTeamsTabs() {
		TabHost tabs = ((MainActivity) main).getTabHost();
		// The competitions tab is the one selected when the screen opens, and its tab spec must
		// carry an icon.
		assertEquals(main.getString(R.string.competitions), tabs.getCurrentTabTag());
		assertNotNull(shadowOf(shadowOf(tabs).getCurrentTabSpec()).getIndicatorIcon());
		assertTrue(AppDriver.tab((MainActivity) main, main.getString(R.string.competitions)) instanceof CompetitionChooserActivity);
		assertTrue(AppDriver.tab((MainActivity) main, main.getString(R.string.team_sort)) instanceof TeamsActivity);
	}

	@Test
	public void menuOpensRulesAboutAndPushScreens() throws Exception {
		// Menu.FIRST + 2 and + 3 are share and sign-out, which start a chooser or finish the
		// screen and so are tested on their own below.
		assertEquals(RulesScreen.class, screenFor(choose(android.view.Menu.FIRST)));
		assertEquals(AboutScreen.class, screenFor(choose(android.view.Menu.FIRST + 1)));
		assertEquals(PushScreen.class, screenFor(choose(android.view.Menu.FIRST + 4)));
	}

	@Test
	public void shareOffersTheEmailTheCodeBuilds() {
		Intent chooser = choose(android.view.Menu.FIRST + 2);
		// Share does not start the e-mail intent directly; it wraps it in a chooser, and the
		// wrapped intent travels in EXTRA_INTENT.
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(main.getString(R.string.mySubject), email.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals("alex@league.example", email.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
		CharSequence body = email.getCharSequenceExtra(Intent.EXTRA_TEXT);
		// The body must be Spanned text, or the cast fails; exactly two URLSpan links must cover
		// it.
		android.text.style.URLSpan[] links = ((android.text.Spanned) body).getSpans(0, body.length(), android.text.style.URLSpan.class);
		assertEquals(2, links.length);

		AppDriver.backTo(main);
		new android.app.Instrumentation().callActivityOnPause(main);
		// The default of true means a missing key also fails the assertion, so pausing main must
		// have written false.
		assertFalse(LoginTest.prefs().getBoolean("ApplicationOn", true));
	}

	@Test
	public void signOutClearsTheLoginAndReturnsToTheLoginScreen() throws Exception {
		Intent next = choose(android.view.Menu.FIRST + 3);
		assertTrue(main.isFinishing());
		// Sign-out must both finish main and clear the saved token; a missing key and an empty one
		// both read as "" here.
		assertEquals("", LoginTest.prefs().getString("RemTkn", ""));
		assertEquals(LoginActivity.class, screenFor(next));
	}
}
