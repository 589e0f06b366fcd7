/*
 * Lists the user's fantasy teams and returns the one tapped. onCreate attaches an empty
 * TeamsAdapter, starts a thread running getTeams and shows a progress dialog. getTeams takes the
 * team list cached on RushApplication, or fetches it through DataSync when that is null, and posts
 * returnTeams to the UI thread. returnTeams copies the teams into the adapter and dismisses the
 * dialog. A tap stores the chosen team on RushApplication and finishes with DISPLAY_TEAM.
 */
package com.dradavel.rush.team;

import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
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

import com.dradavel.rush.DataSync;
import com.dradavel.rush.R;
import com.dradavel.rush.RushApplication;
import com.dradavel.rush.entities.FantasyTeam;

import java.util.ArrayList;

public class TeamChooserActivity extends ListActivity {

	private ProgressDialog m_ProgressDialog = null;
	private TeamsAdapter teams_adapter;
	private ArrayList<Object> _teams = null;
	private Runnable syncTeams;

	private SharedPreferences settings;
	
	private static final int DISPLAY_TEAM = 7;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		settings = getSharedPreferences("LoginPref", MODE_PRIVATE);
		
		handleOnOff(true);

		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		Window win = getWindow();
		win.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		requestWindowFeature(Window.FEATURE_PROGRESS);

		setContentView(R.layout.choose_team_view);
		
		// The adapter keeps this empty list even after getTeams reassigns _teams, and returnTeams
		// adds each team into it in order.
		_teams = new ArrayList<Object>();
		
		this.teams_adapter = new TeamsAdapter(this, R.layout.team_cell,
				_teams);

		
		setListAdapter(this.teams_adapter);

		syncTeams = new Runnable() {
			public void run() {
				getTeams();
			}
		};

		Thread thread = new Thread(null, syncTeams, "MagentoBackground");
		thread.start();
		// Showing the dialog after the thread starts still works because returnTeams is posted to
		// the UI thread, which cannot run it until onCreate returns.
		m_ProgressDialog = ProgressDialog.show(TeamChooserActivity.this, getResources().getString(R.string.please_wait),
				getResources().getString(R.string.do_data), true);
	}

	private void getTeams() {

		// Any exception is swallowed. _teams keeps its last value, and returnTeams still runs, so
		// the dialog is always dismissed.
		try {
			_teams = ((RushApplication) getApplication()).getTeams();
			
			// No cached teams: fetch them from the server
			if (_teams == null) {
				// Local variable that shadows the field but reads the same preferences file.
				SharedPreferences settings = getSharedPreferences("LoginPref", MODE_PRIVATE);
				DataSync ds = new DataSync(settings.getString("RemUs", ""),settings.getString("RemTkn", ""),
						(RushApplication) getApplication());
				_teams = ds.getFantasyTeams();
			}
		} catch (Exception e) {

		}
		runOnUiThread(returnTeams);
	}

	private Runnable returnTeams = new Runnable() {
		@Override
		public void run() {
			if (_teams != null) {
				// A null or empty list leaves the adapter empty, but the dialog is still dismissed
				// below.
				if (_teams.size() > 0) {
					teams_adapter.notifyDataSetChanged();
					for (int i = 0; i < _teams.size(); i++)
						teams_adapter.add(_teams.get(i));
				}

			}
			m_ProgressDialog.dismiss();
			teams_adapter.notifyDataSetChanged();
		}
	};

	/**
	 * Each row shows the team's fantasyTeamName and FantasyTeamType, and rows are inflated only
	 * when none is recycled.
	 */
	private class TeamsAdapter extends ArrayAdapter<Object> {

		private ArrayList<Object> items;

		public TeamsAdapter(Context context, int textViewResourceId,
				ArrayList<Object> items) {
			super(context, textViewResourceId, items);
			this.items = items;

		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;
			if (v == null) {
				LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = vi.inflate(R.layout.team_cell, null);
			}
			FantasyTeam team = (FantasyTeam) items.get(position);
			if (team != null) {
				TextView vName = (TextView) v.findViewById(R.id.name);
				TextView vFormation = (TextView) v.findViewById(R.id.formation);
				
				vName.setText(team.getInfo().getValue("fantasyTeamName"));
				vFormation.setText(team.getInfo().getValue("FantasyTeamType"));
				
			}
			return v;
		}

	}

	

	/**
	 * position indexes _teams directly because returnTeams added the teams to the adapter in the
	 * same order. Unlike AddTeamActivity, the teamId extra here is that position.
	 */
	public void onListItemClick(ListView parent, View v, int position,
			long id) {

		FantasyTeam _team = (FantasyTeam) _teams.get(position);

		((RushApplication) getApplication()).setTeam(_team);

		setResult(DISPLAY_TEAM, (new Intent()).putExtra("teamId", position));
		finish();

	}
	
	
	private void handleOnOff(boolean OnOff) {
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean("ApplicationOn", OnOff);
		editor.commit();
	}

	@Override
	protected void onPause() {
		super.onPause();
		handleOnOff(false);
	}

	@Override
	protected void onResume() {
		super.onResume();
		handleOnOff(true);
	}	

}
