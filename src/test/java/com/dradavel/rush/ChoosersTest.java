/*
 * Robolectric tests for picking a round or a game on the competition screen through a chooser
 * screen that it opens for a result. Before each test the first current competition is opened, and
 * setup waits for three standings rows and for the application's game list. The choose helper does
 * the host's part: it starts the requested chooser, taps a row and hands the chooser's result code
 * and intent back to the competition screen, which then updates its titles and lists.
 */
package com.dradavel.rush;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dradavel.rush.competition.CompetitionChooserActivity;
import com.dradavel.rush.competition.GameChooserActivity;
import com.dradavel.rush.competition.RoundChooserActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ChoosersTest {

	private CompetitionChooserActivity comps;

	@Before
	public void openSundayLeague() throws Exception {
		comps = CompetitionsTest.competitionsTab();
		shadowOf(list(R.id.CompetitionList)).performItemClick(0);
		// Waits up to ten seconds for both the standings rows and the games held by the
		// application, so later game choices have data to show.
		AppDriver.waitFor(() -> list(R.id.BitchList).getAdapter().getCount() == 3
				&& ((RushApplication) comps.getApplication()).getGames() != null, 10000);
	}

	private ListView list(int id) {
		return comps.findViewById(id);
	}

	private String text(int id) {
		return ((TextView) comps.findViewById(id)).getText().toString();
	}

	/**
	 * Builds a fresh row view for position i with no recycled view, so the text can be read
	 * without the list being laid out.
	 */
	private String standing(int i, int id) {
		View row = list(R.id.BitchList).getAdapter().getView(i, null, list(R.id.BitchList));
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/** Taps a control, picks a row of the chooser it opens, and hands the answer back. */
	private void choose(int control, Class<?> chooserType, int rows, int row) {
		comps.findViewById(control).performClick();
		// Robolectric records the start-for-result request and launches nothing, so this same
		// intent is started here and later paired with the result.
		Intent request = shadowOf(comps).getNextStartedActivityForResult().intent;
		Activity chooser = AppDriver.start(request);
		assertEquals(chooserType, chooser.getClass());
		ListView choices = ((android.app.ListActivity) chooser).getListView();
		// The chooser's rows arrive after it starts, so the tap waits until the expected count is
		// there.
		AppDriver.waitFor(() -> choices.getAdapter().getCount() == rows, 5000);
		shadowOf(choices).performItemClick(row);
		// Reads the result code and intent the chooser set when its row was tapped and delivers
		// them as the answer to the original request.
		shadowOf(comps).receiveResult(request, shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());
	}

	@Test
	public void chosenRoundShowsItsStandingsAndGamesThenOverallComesBack() {
		// Row 1 of the four is a single round, "1", while row 0 is the overall choice, as the
		// second pick in this test shows.
		choose(R.id.RoundsChooserControl, RoundChooserActivity.class, 4, 1);
		assertEquals("1", text(R.id.round_text));
		// Round standings differ from the overall ones: the leader has 31 points here and 46
		// overall, which is how the test tells which table is shown.
		AppDriver.waitFor(() -> list(R.id.BitchList).getAdapter().getCount() == 3
				&& standing(0, R.id.points).equals("31"), 10000);
		assertEquals("Alex Blitz", standing(0, R.id.team));
		((android.widget.RadioGroup) comps.findViewById(R.id.SegmentsRg)).check(R.id.scores_RB);
		// The scores segment lists the chosen round's games, one here; standings are selected
		// again before the next choice.
		AppDriver.waitFor(() -> list(R.id.BitchListScores).getAdapter().getCount() == 1, 10000);
		((android.widget.RadioGroup) comps.findViewById(R.id.SegmentsRg)).check(R.id.standings_RB);

		choose(R.id.RoundsChooserControl, RoundChooserActivity.class, 4, 0);
		assertEquals(comps.getString(R.string.over_all), text(R.id.round_text));
		AppDriver.waitFor(() -> list(R.id.BitchList).getAdapter().getCount() == 3
				&& standing(0, R.id.points).equals("46"), 10000);
	}

	@Test
	public void chosenGameIsNamedAndFirstRowMeansAllGames() {
		// Row 2 names one game by its two sides, and row 0 stands for all games.
		choose(R.id.choose_game_op, GameChooserActivity.class, 4, 2);
		assertEquals("Pittsburgh - San Francisco", text(R.id.game_text));
		choose(R.id.choose_game_op, GameChooserActivity.class, 4, 0);
		assertEquals(comps.getString(R.string.all_games), text(R.id.game_text));
		comps.findViewById(R.id.choose_game_op).performClick();
		ListView choices = ((android.app.ListActivity) AppDriver.start(shadowOf(comps).getNextStartedActivityForResult().intent)).getListView();
		AppDriver.waitFor(() -> choices.getAdapter().getCount() == 4, 5000);
		// Builds row 1 first and then passes its view as the recycled view for row 0, checking
		// that the first row still shows the all-games text when it reuses a game row's view.
		View recycled = choices.getAdapter().getView(1, null, choices);
		View first = choices.getAdapter().getView(0, recycled, choices);
		assertEquals(comps.getString(R.string.all_games), ((TextView) first.findViewById(R.id.all)).getText().toString());
	}
}
