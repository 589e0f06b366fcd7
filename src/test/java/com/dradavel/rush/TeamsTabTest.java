/*
 * Tests the Teams tab and holds the helpers that PlayersTest also uses. LeagueServer is started
 * before each test. The teamsTab helper logs in, opens the tab and waits until the title text is
 * filled, which marks a loaded team. The alertMessage helper polls for the latest alert that is
 * showing and is not a progress dialog. The request helper clicks a button and returns the intent
 * it started for a result, and returnResult hands a finished child's result back to its parent, as
 * the host does.
 */
package com.dradavel.rush;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.dradavel.rush.entities.FantasyTeam;
import com.dradavel.rush.stubs.LeagueServer;
import com.dradavel.rush.team.AddTeamActivity;
import com.dradavel.rush.team.TeamChooserActivity;
import com.dradavel.rush.team.TeamsActivity;
import com.dradavel.rush.team.TeamView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TeamsTabTest {

	@Before
	public void startServer() throws Exception {
		LeagueServer.start();
	}

	/** Logs alex in and opens the Teams tab, waiting for its team to load. */
	static TeamsActivity teamsTab() {
		MainActivity main = (MainActivity) LoginTest.loggedIn();
		TeamsActivity teams = (TeamsActivity) AppDriver.tab(main, main.getString(R.string.team_sort));
		// The title stays empty until the team arrives, so a non-empty title marks a loaded team.
		AppDriver.waitFor(() -> title(teams).length() > 0, 10000);
		return teams;
	}

	static String title(Activity teams) {
		return ((TextView) teams.findViewById(R.id.TopTitle)).getText().toString();
	}

	static String alertMessage(long timeoutMs) {
		// ProgressDialog is itself an AlertDialog, so it is excluded; otherwise a loading dialog
		// that appears first would be returned instead of the message.
		AppDriver.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog)
				&& ShadowAlertDialog.getLatestAlertDialog().isShowing(), timeoutMs);
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		return shadowOf(alert).getMessage().toString();
	}

	/** The request a button makes for a result. */
	static Intent request(Activity from, int button) {
		// performClick runs the button's listener at once, so the started intent is already
		// recorded when it is read next.
		from.findViewById(button).performClick();
		return shadowOf(from).getNextStartedActivityForResult().intent;
	}

	/** Hands a finished screen's result back to the screen that asked for it, as the host does. */
	static void returnResult(Activity from, Intent request, Activity child) {
		// Fails at once if the child never called finish, because its result code and intent would
		// not be final.
		assertTrue(child.isFinishing());
		shadowOf(from).receiveResult(request, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
	}

	@Test
	public void teamsTabShowsTheDefaultTeamOnThePitch() {
		TeamsActivity teams = teamsTab();
		assertEquals("Alex Blitz", title(teams));
		FantasyTeam shown = ((TeamView) teams.findViewById(R.id.teamDisplay))._team;
		// The default team is shown with 8 members.
		assertEquals(8, shown.players.size());
	}

	@Test
	public void refusedLoadShowsAnAlert() {
		// The positions call that follows the refused teams call clears the server's message.
		LoginTest.prefs().edit().putString("RemUs", "alex@league.example").putString("RemTkn", "stale").commit();
		// The tab is opened directly, without a login, so the stale saved token is what the load
		// sends.
		AppDriver.start(new Intent().setClassName("com.dradavel.rush", TeamsActivity.class.getName()));
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.no_connection_msg), alertMessage(10000));
	}

	@Test
	public void chosenTeamIsShownOnThePitch() {
		TeamsActivity teams = teamsTab();
		Intent request = request(teams, R.id.choose_team);
		TeamChooserActivity chooser = (TeamChooserActivity) AppDriver.start(request);
		ListView list = chooser.getListView();
		// The chooser lists 3 teams once loaded; position 2 is the third.
		AppDriver.waitFor(() -> list.getAdapter().getCount() == 3, 10000);
		shadowOf(list).performItemClick(2);
		returnResult(teams, request, chooser);
		AppDriver.waitFor(() -> title(teams).equals("Old Guard"), 10000);
	}

	@Test
	public void addedTeamIsCreatedAndShown() {
		TeamsActivity teams = teamsTab();
		Intent request = request(teams, R.id.add_team);
		AddTeamActivity add = (AddTeamActivity) AppDriver.start(request);
		add.findViewById(R.id.create).performClick();
		// An empty name is refused with an alert before any request; the reset clears it so that
		// the next waits can't see this dialog.
		assertEquals(add.getString(R.string.enter_team_name), alertMessage(1000));
		ShadowAlertDialog.reset();

		// The server trims the name, so no returned team matches it and the screen stays open.
		Throwable[] crash = new Throwable[1];
		// Catches any exception thrown on another thread while the request runs, so a crash there
		// fails the test through crash[0]; the handler is removed right after.
		Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crash[0] = e);
		((EditText) add.findViewById(R.id.Team_Name_Text)).setText("Early Birds ");
		add.findViewById(R.id.create).performClick();
		// Waits for the latest dialog, the one shown while creating, to close.
		AppDriver.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing(), 10000);
		Thread.setDefaultUncaughtExceptionHandler(null);
		assertNull(crash[0]);
		assertFalse(add.isFinishing());

		((EditText) add.findViewById(R.id.Team_Name_Text)).setText("Night Owls");
		((Spinner) add.findViewById(R.id.spinner_team_picker)).setSelection(1);
		add.findViewById(R.id.create).performClick();
		AppDriver.waitFor(add::isFinishing, 10000);
		returnResult(teams, request, add);
		AppDriver.waitFor(() -> title(teams).equals("Night Owls"), 10000);
		TeamView pitch = teams.findViewById(R.id.teamDisplay);
		assertEquals("2", pitch._team.info.getValue("formation"));
		// Lays the pitch out for this team before the next team replaces it.
		pitch.draw(new Canvas(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888)));

		// An empty simple team after the expert one: a tap where only the expert kicker's slot was
		// falls on no slot of the simple layout.
		request = request(teams, R.id.add_team);
		AddTeamActivity simple = (AddTeamActivity) AppDriver.start(request);
		((EditText) simple.findViewById(R.id.Team_Name_Text)).setText("Larks");
		simple.findViewById(R.id.create).performClick();
		AppDriver.waitFor(simple::isFinishing, 10000);
		returnResult(teams, request, simple);
		AppDriver.waitFor(() -> title(teams).equals("Larks"), 10000);
		pitch.draw(new Canvas(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888)));
		long now = SystemClock.uptimeMillis();
		// This tap has no assertion: the test passes as long as tapping where no slot of the new
		// layout lies throws nothing.
		pitch.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 300, 430, 0));
		pitch.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 300, 430, 0));
	}
}
