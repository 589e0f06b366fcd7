/*
 * Drives picking players on the Teams tab pitch. Before each test, openTeamsTab starts
 * LeagueServer, opens the tab through TeamsTabTest.teamsTab and keeps its TeamView. The tapSlot
 * helper taps the pitch at fixed coordinates and returns the intent that the pitch started for a
 * result. The lists of that result load in the background, so the tests poll with
 * AppDriver.waitFor until the adapter holds the expected row count. Rows are found by name with
 * rowOf rather than by fixed index. The checked helper tells membership in the team from the
 * colour of a row's check icon, and results are handed back to teams with receiveResult.
 */
package com.dradavel.rush;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dradavel.rush.entities.FantasyTeam;
import com.dradavel.rush.entities.Player;
import com.dradavel.rush.stubs.LeagueServer;
import com.dradavel.rush.team.PlayerListActivity;
import com.dradavel.rush.team.PlayerViewActivity;
import com.dradavel.rush.team.TeamView;
import com.dradavel.rush.team.TeamsActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PlayersTest {

	/**
	 * The tab activity that receives results from the screens opened from the pitch.
	 */
	private TeamsActivity teams;
	/**
	 * The pitch view; the tests read its isLoadingTeam flag and _team to see when a reload has
	 * finished.
	 */
	private TeamView pitch;

	@Before
	public void openTeamsTab() throws Exception {
		LeagueServer.start();
		teams = TeamsTabTest.teamsTab();
		pitch = teams.findViewById(R.id.teamDisplay);
	}

	/** Draws the pitch, as the screen does, then taps the slot at (x, y) dp. */
	private Intent tapSlot(int x, int y) {
		pitch.draw(new Canvas(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888)));
		long now = SystemClock.uptimeMillis();
		// Down and up share one down time and one spot, 50 ms apart, so the view sees a tap rather
		// than a drag.
		pitch.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		pitch.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
		// If the tap started nothing, the wrapper is null and reading .intent throws
		// NullPointerException, which fails the test there.
		return shadowOf(teams).getNextStartedActivityForResult().intent;
	}

	private static String row(ListAdapter adapter, int i) {
		// Every adapter item must be a Player, or the cast fails.
		return ((Player) adapter.getItem(i)).info.getValue("name");
	}

	private static boolean checked(PlayerListActivity list, int i) {
		// Passing null as convertView builds a fresh row from the adapter's current data, so a
		// recycled view can't show a stale check.
		View row = list.getListAdapter().getView(i, null, list.getListView());
		android.widget.ImageView check = row.findViewById(R.id.check);
		// check_me_on is the green placeholder, check_off the grey one.
		return ((android.graphics.drawable.BitmapDrawable) check.getDrawable()).getBitmap().getPixel(12, 12) == 0xFF2E7D32;
	}

	/**
	 * A linear search by name; an AssertionError naming the player fails the test when the row is
	 * absent.
	 */
	private static int rowOf(ListAdapter adapter, String name) {
		for (int i = 0; i < adapter.getCount(); i++)
			if (row(adapter, i).equals(name))
				return i;
		throw new AssertionError(name + " not listed");
	}

	@Test
	public void freeSlotOpensPositionListWhereTappingAddsPlayerAndBackShowsIt() {
		Intent request = tapSlot(80, 180);
		PlayerListActivity list = (PlayerListActivity) AppDriver.start(request);
		// This position's list holds 5 players once loaded.
		AppDriver.waitFor(() -> list.getListAdapter() != null && list.getListAdapter().getCount() == 5, 10000);
		ListAdapter rows = list.getListAdapter();
		assertEquals("Andre Stokes", row(rows, 0));
		// A checked row is a player already in the team; an unchecked one is free to add.
		assertTrue(checked(list, rowOf(rows, "Chris Lamb")));
		int nash = rowOf(rows, "Victor Nash");
		assertFalse(checked(list, nash));

		shadowOf(list.getListView()).performItemClick(nash);
		// Clicking an unchecked row adds that player; the wait passes when its check icon turns
		// green.
		AppDriver.waitFor(() -> checked(list, nash), 10000);

		shadowOf(list.getListView()).performItemClick(rowOf(rows, "Sammy Ortiz"));
		// A second add for the same position is refused with an alert, because the formation has
		// no WR place left.
		assertEquals("Your formation has no free WR place.", TeamsTabTest.alertMessage(10000));

		list.finish();
		shadowOf(teams).receiveResult(request, Activity.RESULT_CANCELED, null);
		AppDriver.backTo(teams);
		// The pitch reloads after the cancelled result and shows 9 members: the 8 it started with
		// plus the one added.
		AppDriver.waitFor(() -> !pitch.isLoadingTeam && pitch._team.players.size() == 9, 10000);
	}

	@Test
	public void listSortsSearchesAndSwitchesPosition() {
		PlayerListActivity list = (PlayerListActivity) AppDriver.start(tapSlot(80, 180));
		AppDriver.waitFor(() -> list.getListAdapter() != null && list.getListAdapter().getCount() == 5, 10000);
		list.findViewById(R.id.sort_by_avg).performClick();
		// The first click on sort_by_avg reorders the rows; the wait passes once a different
		// player tops the list.
		AppDriver.waitFor(() -> list.getListAdapter() != null && row(list.getListAdapter(), 0).equals("Tyler Boone"), 10000);
		list.findViewById(R.id.sort_by_avg).performClick();
		AppDriver.waitFor(() -> list.getListAdapter() != null, 10000);
		View top = list.getListAdapter().getView(0, null, list.getListView());
		// A second click brings the first player back to the top; the row shows the name shortened
		// to a first name and an initial, with "15.6/4" in the stats field.
		assertEquals("Andre S", ((TextView) top.findViewById(R.id.name)).getText().toString());
		assertEquals("15.6/4", ((TextView) top.findViewById(R.id.stats)).getText().toString());

		((EditText) list.findViewById(R.id.search_box)).setText("vic");
		// Typing into the search box filters the rows; "vic" leaves one row.
		AppDriver.waitFor(() -> list.getListAdapter().getCount() == 1, 5000);

		// The right arrow moves to another position, whose list has 2 rows.
		list.findViewById(R.id.RightArrowPicker).performClick();
		AppDriver.waitFor(() -> list.getListAdapter() != null && list.getListAdapter().getCount() == 2
				&& row(list.getListAdapter(), 0).equals("Greg Olsen"), 10000);
	}

	@Test
	public void disclosureShowsPlayerForDisplayOnly() {
		PlayerListActivity list = (PlayerListActivity) AppDriver.start(tapSlot(80, 180));
		AppDriver.waitFor(() -> list.getListAdapter() != null && list.getListAdapter().getCount() == 5, 10000);
		View row = list.getListAdapter().getView(0, null, list.getListView());
		long now = SystemClock.uptimeMillis();
		// A single ACTION_DOWN on the row's disclosure button is enough to start the player screen
		// for a result.
		row.findViewById(R.id.cell_btn).dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
		Activity view = AppDriver.start(shadowOf(list).getNextStartedActivityForResult().intent);
		assertEquals(PlayerViewActivity.class, view.getClass());
		assertEquals("Andre Stokes", ((TextView) view.findViewById(R.id.name)).getText().toString());
		// Opened from the list, the player screen only displays the player, so its remove button
		// is gone.
		assertEquals(View.GONE, view.findViewById(R.id.remove_player).getVisibility());
	}

	@Test
	public void filledSlotShowsPlayerWhoseRemovalFreesTheSlot() {
		// This spot holds a player already in the team, so the tap opens the player screen at
		// once, with no list first.
		Intent request = tapSlot(150, 250);
		Activity view = AppDriver.start(request);
		assertEquals("Jake Morrow", ((TextView) view.findViewById(R.id.name)).getText().toString());
		assertEquals(View.VISIBLE, view.findViewById(R.id.Captain_icon_player).getVisibility());
		ListView stats = view.findViewById(R.id.player_events_list);
		// The player's stats list has 2 rows; the first shows a points total of 89.6 and an
		// average of 22.4.
		assertEquals(2, stats.getAdapter().getCount());
		View fantasyPoints = stats.getAdapter().getView(0, null, stats);
		assertEquals("89.6", ((TextView) fantasyPoints.findViewById(R.id.Player_points)).getText().toString());
		assertEquals("22.4", ((TextView) fantasyPoints.findViewById(R.id.Player_avg_points)).getText().toString());
		// Remove finishes the screen with a result; handing that result back reloads the pitch to
		// 7 members (8 - 1), and the removed player's id 1001 must be gone.
		view.findViewById(R.id.remove_player).performClick();
		assertTrue(view.isFinishing());
		shadowOf(teams).receiveResult(request, shadowOf(view).getResultCode(), shadowOf(view).getResultIntent());
		AppDriver.waitFor(() -> !pitch.isLoadingTeam && pitch._team.players.size() == 7, 10000);
		for (Object member : pitch._team.players)
			assertFalse(member instanceof Player && ((Player) member).info.getValue("id").equals("1001"));

		// The slot at (150, 40) holds a team rather than a player, so its remove button reads
		// "Remove Team".
		Activity defence = AppDriver.start(tapSlot(150, 40));
		assertEquals("Remove Team", ((TextView) defence.findViewById(R.id.remove_player)).getText().toString());
	}

	@Test
	public void defencePositionListsTeamsAndTappingOneInTheTeamTakesItOut() {
		PlayerListActivity list = (PlayerListActivity) AppDriver.start(tapSlot(80, 180));
		AppDriver.waitFor(() -> list.getListAdapter() != null && list.getListAdapter().getCount() == 5, 10000);
		((android.widget.Spinner) list.findViewById(R.id.FormPickerSpinner)).setSelection(4);
		AppDriver.waitFor(() -> list.getListAdapter() != null && list.getListAdapter().getCount() == 8, 10000);
		int packers = rowOf(list.getListAdapter(), "Packers");
		assertTrue(checked(list, packers));
		shadowOf(list.getListView()).performItemClick(packers);
		AppDriver.waitFor(() -> !checked(list, packers), 10000);
	}
}
