/*
 * Robolectric tests of the competitions tab, run against the stub league server after a full login
 * through the login screen. Each test starts from the tab showing the user's two current
 * competitions. Helpers open a competition by tapping its row and waiting for its three standings
 * rows, build list rows directly from adapters, and send down and up touches to the team display.
 * The tests cover the current and history lists, standings, scores, chat, lineups on the field, a
 * player's events, the back key, recreating the screen and the timed refresh of a live
 * competition.
 */
package com.dradavel.rush;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.dradavel.rush.competition.CompetitionChooserActivity;
import com.dradavel.rush.competition.PlayerEventsActivity;
import com.dradavel.rush.competition.TeamDisplay;
import com.dradavel.rush.entities.FantasyTeamSnapshot;
import com.dradavel.rush.entities.Player;
import com.dradavel.rush.stubs.LeagueServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CompetitionsTest {

	private CompetitionChooserActivity comps;

	/** Logs alex in and opens the Competitions tab, waiting for his two current competitions. */
	static CompetitionChooserActivity competitionsTab() throws Exception {
		// The stub server has to be running before login, because the login and the competition
		// lists are read from it.
		LeagueServer.start();
		MainActivity main = (MainActivity) LoginTest.loggedIn();
		// The tab's activity is started by AppDriver, since Robolectric's TabHost only records
		// each tab's intent.
		CompetitionChooserActivity comps = (CompetitionChooserActivity) AppDriver.tab(main, main.getString(R.string.competitions));
		ListView list = comps.findViewById(R.id.CompetitionList);
		// The adapter can still be null while the list loads, so it is checked before the count.
		AppDriver.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2, 10000);
		return comps;
	}

	@Before
	public void openCompetitionsTab() throws Exception {
		comps = competitionsTab();
	}

	private ListView list(int id) {
		return comps.findViewById(id);
	}

	/**
	 * Builds row i fresh from the adapter with no recycled view, so rows can be checked whether or
	 * not they are on screen.
	 */
	private View row(int listId, int i) {
		ListView list = list(listId);
		return list.getAdapter().getView(i, null, list);
	}

	private static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	private void openCompetition(int i) {
		shadowOf(list(R.id.CompetitionList)).performItemClick(i);
		// Three standings rows mark the opened competition as loaded; the wait times out after ten
		// seconds.
		AppDriver.waitFor(() -> list(R.id.BitchList).getAdapter().getCount() == 3, 10000);
	}

	private void tap(View view, int x, int y) {
		// Draws the view once onto a 480 by 800 bitmap before touching it, so the touch reaches a
		// view that has been drawn.
		view.draw(new Canvas(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888)));
		long now = SystemClock.uptimeMillis();
		// A down and an up at the same point, 50 ms apart, make a single tap at (x, y).
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
	}

	private TeamDisplay showLineup(int standingsRow) {
		TeamDisplay display = comps.findViewById(R.id.teamDisplay);
		shadowOf(list(R.id.BitchList)).performItemClick(standingsRow);
		// Tapping a standings row loads that team's lineup, and isLoadingTeam stays true until it
		// is read.
		AppDriver.waitFor(() -> !display.isLoadingTeam, 10000);
		return display;
	}

	@Test
	public void currentAndHistoryListsShowTheUsersTeamAndStatus() {
		// Row 0 is the live competition, with the user's team, its description, its position of 2
		// with 43 points and the live mark.
		View live = row(R.id.CompetitionList, 0);
		assertEquals("Alex Blitz", text(live, R.id.teamName));
		assertEquals("Sunday League, Round 2 of 3, Pro", text(live, R.id.description));
		assertEquals("2", text(live, R.id.position));
		assertEquals("43", text(live, R.id.points));
		assertEquals(View.VISIBLE, live.findViewById(R.id.live).getVisibility());
		// The second competition has not started yet, so its status shows a start date in place of
		// a position.
		assertEquals("Starts Dec 21", text(row(R.id.CompetitionList, 1), R.id.status));
		// The affiliate image is loaded as a bitmap 160 pixels wide.
		assertEquals(160, ((BitmapDrawable) ((ImageView) comps.findViewById(R.id.affiliate)).getDrawable()).getBitmap().getWidth());

		((RadioGroup) comps.findViewById(R.id.states)).check(R.id.second);
		// The second state shows the history list, which holds one finished competition.
		AppDriver.waitFor(() -> list(R.id.CompetitionList).getAdapter().getCount() == 1, 10000);
		assertEquals("Old Guard", text(row(R.id.CompetitionList, 0), R.id.teamName));
	}

	@Test
	public void emptyHistoryShowsNoHistory() {
		// Stores a saved login for a second account, which the competition screen started directly
		// reads, with no login screen involved.
		LoginTest.prefs().edit().putString("RemUs", "sam+fans@league.example").putString("RemTkn", "tkn-sam-44d8")
				.putString("RemName", "sam").commit();
		CompetitionChooserActivity sams = (CompetitionChooserActivity) AppDriver.start(
				new Intent().setClassName("com.dradavel.rush", CompetitionChooserActivity.class.getName()));
		((RadioGroup) sams.findViewById(R.id.states)).check(R.id.second);
		// With no past competitions the empty view shows the no-history text.
		AppDriver.waitFor(() -> ((TextView) sams.findViewById(R.id.empty)).getText().toString()
				.equals(sams.getString(R.string.no_history)), 10000);

		// With the server stopped, the history request fails and the same no-history text is
		// expected.
		LeagueServer.stop();
		CompetitionChooserActivity offline = (CompetitionChooserActivity) AppDriver.start(
				new Intent().setClassName("com.dradavel.rush", CompetitionChooserActivity.class.getName()));
		((RadioGroup) offline.findViewById(R.id.states)).check(R.id.second);
		AppDriver.waitFor(() -> ((TextView) offline.findViewById(R.id.empty)).getText().toString()
				.equals(offline.getString(R.string.no_history)), 10000);
	}

	@Test
	public void recreatedScreenKeepsItsCompetitions() {
		// After recreation the new screen still lists both competitions.
		CompetitionChooserActivity again = (CompetitionChooserActivity) AppDriver.recreate(comps);
		assertEquals(2, ((ListView) again.findViewById(R.id.CompetitionList)).getAdapter().getCount());
	}

	@Test
	public void openCompetitionShowsTitlesStandingsAndPrizes() {
		openCompetition(0);
		assertEquals("Sunday League", text(comps.getWindow().getDecorView(), R.id.title1));
		assertEquals(View.VISIBLE, comps.findViewById(R.id.live).getVisibility());
		// The status line is filled after the competition opens, so the test waits for it.
		AppDriver.waitFor(() -> text(comps.getWindow().getDecorView(), R.id.competition_status).equals("Round 2 is being played"), 10000);
		View first = row(R.id.BitchList, 0);
		assertEquals("Blair Rush", text(first, R.id.team));
		assertEquals("46", text(first, R.id.points));
		// The leading team's row shows its prize mark.
		assertEquals(View.VISIBLE, first.findViewById(R.id.vPrice).getVisibility());
		// The first row's team text has no left drawable, while the second row's does.
		assertNull(((TextView) first.findViewById(R.id.team)).getCompoundDrawables()[0]);
		assertNotNull(((TextView) row(R.id.BitchList, 1).findViewById(R.id.team)).getCompoundDrawables()[0]);
	}

	@Test
	public void scoresShowGamesBeforeDuringAndAfterPlay() {
		openCompetition(0);
		comps.findViewById(R.id.scores_RB).performClick();
		// Switching to scores hides the standings view and lists three games.
		AppDriver.waitFor(() -> list(R.id.BitchListScores).getAdapter().getCount() == 3, 10000);
		assertEquals(View.GONE, comps.findViewById(R.id.standings_view_comp).getVisibility());
		View done = row(R.id.BitchListScores, 0);
		// A finished game shows its score and "Final".
		assertEquals("23 - 20", text(done, R.id.vs));
		assertEquals("Final", text(done, R.id.date));
		View live = row(R.id.BitchListScores, 1);
		assertEquals(View.VISIBLE, live.findViewById(R.id.live_text).getVisibility());
		// A game in play shows its live text, here the period and clock.
		assertEquals("3rd Qtr 08:12", text(live, R.id.live_text));
		// A game not yet started shows "@" in place of a score and uses row view type 1.
		assertEquals("@", text(row(R.id.BitchListScores, 2), R.id.vs));
		assertEquals(1, list(R.id.BitchListScores).getAdapter().getItemViewType(2));
	}

	@Test
	public void chatLoadsAndSendsAMessage() {
		openCompetition(0);
		((RadioGroup) comps.findViewById(R.id.SegmentsRg)).check(R.id.chat_RB);
		// The chat loads two messages before one is sent.
		AppDriver.waitFor(() -> list(R.id.BitchListChat).getAdapter().getCount() == 2, 10000);
		((EditText) comps.findViewById(R.id.ircedit)).setText("Touchdown!");
		comps.findViewById(R.id.send_btn_chat_view).performClick();
		// The sent message is already in the list when the click returns, with no wait, and the
		// edit field is cleared.
		assertEquals(3, list(R.id.BitchListChat).getAdapter().getCount());
		assertEquals("Touchdown!", text(row(R.id.BitchListChat, 2), R.id.ChatTextFeed));
		assertEquals("", ((EditText) comps.findViewById(R.id.ircedit)).getText().toString());
	}

	@Test
	public void ownLineupShowsOnFieldAndAsListAndBackReturnsToStandings() {
		openCompetition(0);
		// Row 1 is the user's own team; showing it switches the view switcher to child 1, the
		// field, with eight players.
		TeamDisplay display = showLineup(1);
		ViewSwitcher switcher = comps.findViewById(R.id.PitchListSwitcher);
		assertEquals(1, switcher.getDisplayedChild());
		assertEquals(8, display._team.players.size());
		// A tap at (110, 30) followed by another draw leaves the display's Plist set.
		tap(display, 110, 30);
		display.draw(new Canvas(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888)));
		assertTrue(display.Plist != null);
		// A tap low on the field at (150, 700) keeps the field shown.
		tap(display, 150, 700);
		assertEquals(1, switcher.getDisplayedChild());
		// A tap at (40, 30) goes back to child 0, the standings.
		tap(display, 40, 30);
		assertEquals(0, switcher.getDisplayedChild());

		// Row 0 is another user's team, whose display sets isLineupMsg in place of a lineup; the
		// same back tap still returns to the standings.
		TeamDisplay other = showLineup(0);
		assertTrue(other.isLineupMsg);
		tap(other, 40, 30);
		assertEquals(0, switcher.getDisplayedChild());
	}

	@Test
	public void lineupPlayerOpensHisPointsAndEvents() {
		openCompetition(0);
		TeamDisplay display = showLineup(1);
		// A tap on a player at (150, 280) starts the player events screen with his 22 points and
		// two events.
		tap(display, 150, 280);
		Activity events = AppDriver.start(shadowOf(comps).getNextStartedActivity());
		assertEquals(PlayerEventsActivity.class, events.getClass());
		assertEquals("Jake Morrow", text(events.getWindow().getDecorView(), R.id.name));
		assertEquals("22", text(events.getWindow().getDecorView(), R.id.Points_Text));
		assertEquals(2, ((ListView) events.findViewById(R.id.player_events_list)).getAdapter().getCount());

		// A tap at (230, 420) opens a player with no events, whose screen shows the no-play cell
		// and hides the events list.
		tap(display, 230, 420);
		Activity bye = AppDriver.start(shadowOf(comps).getNextStartedActivity());
		assertNotNull(bye.findViewById(R.id.no_play_view_cell));
		assertEquals(View.GONE, bye.findViewById(R.id.player_events_list).getVisibility());
		// The application's current player has no events here, while the standings snapshot still
		// holds two events for the player opened first, at index 1 of the second team.
		assertEquals(0, ((RushApplication) bye.getApplication()).getPlayer().events.size());
		Player listedJake = (Player) ((FantasyTeamSnapshot) comps._competition.teams.get(1)).players.get(1);
		assertEquals(2, listedJake.events.size());
	}

	@Test
	public void backFromCompetitionReturnsToTheList() {
		openCompetition(0);
		// The back key is consumed while a competition is open and brings back the list of two
		// competitions.
		assertTrue(comps.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertEquals(2, list(R.id.CompetitionList).getAdapter().getCount());
	}

	@Test
	public void liveCompetitionRefreshesAfterNinetySeconds() {
		openCompetition(0);
		AppDriver.waitFor(() -> alexsLineupSize() == 8, 10000);
		// Adds a player to the user's team directly on the stub server with the user's saved
		// token, so only a refresh can show the ninth player.
		new DataSync("alex@league.example", "tkn-alex-7f3a", (RushApplication) comps.getApplication()).addPlayer("201", "1023");
		// Moving the clock 91 seconds forward passes the refresh interval, after which the lineup
		// is read again.
		org.robolectric.shadows.ShadowSystemClock.advanceBy(java.time.Duration.ofSeconds(91));
		AppDriver.waitFor(() -> alexsLineupSize() == 9, 10000);
	}

	/** The lineup size of the standings' second team (alex's), or -1 while it is still being read. */
	private int alexsLineupSize() {
		// Returns -1 while the teams list is missing or holds fewer than three entries, or the
		// players list is null, so the wait keeps polling during a partial read.
		java.util.ArrayList<Object> teams = comps._competition.teams;
		if (teams == null || teams.size() < 3)
			return -1;
		java.util.ArrayList<Object> players = ((com.dradavel.rush.entities.FantasyTeamSnapshot) teams.get(1)).players;
		return players == null ? -1 : players.size();
	}
}
