/*
 * Shows the current competition's rounds as a list and returns the user's pick to the calling
 * activity. The list can be headed by an overall-standings row. onCreate copies the rounds from
 * the application's competition, appends a null when standings are selected, and hands the copy to
 * returnRounds, which feeds each entry into RoundsAdapter. Both the adapter and the click handler
 * shift positions by one when the standings row is present. A click either stores the chosen Round
 * in the application and returns LOAD_ROUND, or returns LOAD_OVERALL, and then finishes.
 */
package com.dradavel.rush.competition;

import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dradavel.rush.R;
import com.dradavel.rush.RushApplication;
import com.dradavel.rush.entities.Competition;
import com.dradavel.rush.entities.Round;

import java.util.ArrayList;

public class RoundChooserActivity extends ListActivity {
	/**
	 * Starts as the list given to the adapter, but onCreate replaces it with the competition's
	 * clone. After that it is only the source that returnRounds copies from and that clicks index
	 * into.
	 */
	private ArrayList<Object> rounds = null;
	private RoundsAdapter m_adapter;
	/**
	 * Result codes passed to setResult, telling the caller which kind of row was picked.
	 */
	private static final int LOAD_ROUND = 12;
	private static final int LOAD_OVERALL = 13;
	private SharedPreferences settings;
	/**
	 * Read once from the application in onCreate; decides in both getView and onListItemClick
	 * whether row 0 is the standings row.
	 */
	private boolean isStandingSelected;
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		settings = getSharedPreferences("LoginPref", MODE_PRIVATE);

		handleOnOff(true);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		Window win = getWindow();
		win.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// Window features are requested before setContentView, which Android requires.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		requestWindowFeature(Window.FEATURE_PROGRESS);
		setContentView(R.layout.game_chooser);
		((TextView) findViewById(R.id.TopTitle)).setText("Choose Round");

		this.rounds = new ArrayList<Object>();
		
		this.m_adapter = new RoundsAdapter(this, R.layout.game_round_cell,
				this.rounds);
		setListAdapter(this.m_adapter);
		
		Competition c = ((RushApplication) this.getApplication())
				.getCompetition();
	
		// The shallow clone lets the padding null below be appended without touching the
		// competition's own list.
		rounds = (ArrayList<Object>) c.rounds.clone();
	
		isStandingSelected = ((RushApplication) this.getApplication())
				.isStandingSelected();
	
		// The appended null only raises the row count by one to make room for the standings row at
		// position 0. With offset 1, the last position n maps to index n-1, so the null itself is
		// never rendered or clicked.
		if (isStandingSelected)
			rounds.add(null);
	
		// Called from onCreate on the UI thread, so the runnable runs immediately.
		runOnUiThread(returnRounds);
	}

	/**
	 * Handle events on click (on a list item)
	 * 
	 * @param parent
	 *            - ListView
	 * @param v
	 *            - View
	 * @param position
	 *            - int the position in the array.
	 * @param id
	 *            - long
	 */
	@Override
	public void onListItemClick(ListView parent, View v, int position, long id){
		int offset = 0;
		
		if(isStandingSelected ){
			offset = 1;
		
			// Row 0 is the standings row; its result carries 0 as teamId.
			if(position == 0){
				setResult(LOAD_OVERALL, (new Intent()).putExtra("teamId", position));
				finish();
				return;
				
			}
		
		}
		
		// With standings shown, position 3 maps to rounds.get(2), the third round.
		Round round = (Round) rounds.get(position - offset);
		
		
		((RushApplication) this.getApplication()).setRound(round);

		// teamId carries the raw list position, not the round index.
		setResult(LOAD_ROUND, (new Intent()).putExtra("teamId", position));
		finish();
	}

	/**
	 * Runnable that adds rounds / or season standings for the competition to the
	 * list.
	 */
	private Runnable returnRounds = new Runnable() {
		public void run() {
			// Each entry is appended through the adapter's add, which puts it in the adapter's
			// backing list. A null or empty source leaves the list empty.
			if (rounds != null && rounds.size() > 0) {

				m_adapter.notifyDataSetChanged();
				for (int i = 0; i < rounds.size(); i++)
					m_adapter.add(rounds.get(i));
				
			}
		
			m_adapter.notifyDataSetChanged();
		}
	};

	private class RoundsAdapter extends ArrayAdapter<Object> {

		private ArrayList<Object> items;

		public RoundsAdapter(Context context, int textViewResourceId,
				ArrayList<Object> items) {
			super(context, textViewResourceId, items);
			this.items = items;
		}

		/**
		 * Renders a round or the season standings row on screen
		 * 
		 * @param position
		 *            - int index on the round list
		 * @param convertView
		 *            - View
		 * @param parent
		 *            - ViewGroup
		 * @return View - the corresponding View object
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;
			if (v == null) {
				// A recycled row is reused; only a missing one is inflated.
				LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = vi.inflate(R.layout.game_round_cell, null);
			}
			TextView vHome = (TextView) v.findViewById(R.id.home);
			TextView vAway = (TextView) v.findViewById(R.id.away);
			TextView vVS = (TextView) v.findViewById(R.id.vs);
			TextView vAll = (TextView) v.findViewById(R.id.all);
			
			int offset = 0;
			
			if(isStandingSelected){
				offset = 1;
				// The standings row shows only the overall label and blanks the other three
				// fields, since a recycled row may still hold round text.
				if(position == 0){
					vAll.setText(R.string.over_all);
					vVS.setText("");
					vHome.setText("");
					vAway.setText("");
					return v;
				}
			}
				
			Round round = (Round) items.get(position - offset);
			// Clears the fields a recycled standings row may have set, then shows the round label
			// in home and the round's name in vs.
			vAll.setText("");
			vAway.setText("");
			vHome.setText(R.string.round);
			vVS.setText(round.name);
	

			return v;
		}
	}

	/**
	 * Writes the ApplicationOn flag to the LoginPref preferences; commit saves synchronously.
	 */
	private void handleOnOff(boolean OnOff) {
		Editor editor = settings.edit();
		editor.putBoolean("ApplicationOn", OnOff);
		editor.commit();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Cleared on pause and set again on resume, so on this activity's side the flag follows
		// whether it is in the foreground.
		handleOnOff(false);
	}

	@Override
	protected void onResume() {
		super.onResume();
		handleOnOff(true);
	}
}
