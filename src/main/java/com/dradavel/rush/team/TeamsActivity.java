/*
 * Hosts the team screen: it loads the user's fantasy teams on a background thread, shows the
 * default team in TeamView, and reacts to slot taps and to child screens. Server work runs off the
 * UI thread through two runnables: syncTeam for the first fetch, and syncAction for updates after
 * a child screen returns. Each ends by posting returnUpdate to the UI thread, which hides the
 * progress dialog, sets the title and redraws the view. Team, player and position are handed to
 * other screens through RushApplication, and the child's result code chooses which change
 * updateTeam applies.
 */
package com.dradavel.rush.team;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.TextView;

import com.dradavel.rush.DataSync;
import com.dradavel.rush.R;
import com.dradavel.rush.RushApplication;
import com.dradavel.rush.entities.FantasyTeam;
import com.dradavel.rush.entities.Player;

import java.util.ArrayList;

public class TeamsActivity extends Activity {

	private ProgressDialog	m_ProgressDialog	= null;
	public TeamView			teamView;
	/**
	 * Request and result codes. A child screen's result code is stored in _action and decides
	 * which branch updateTeam takes.
	 */
	private static final int	REMOVE_PLAYER		= 5;
	private static final int	DISPLAY_TEAM		= 7;
	private	 static final int	ADD_PLAYER			= 4;
	/**
	 * Set on the UI thread before actionThread starts, then read by updateTeam on that thread.
	 */
	private int				_action;

	public FantasyTeam		_team;

	private Runnable		syncTeam;
	private Runnable		syncAction;
	Thread					actionThread		= null;
	/**
	 * All teams from the last fetch. updateTeam replaces the changed team in this list, matching
	 * by id.
	 */
	ArrayList<Object>		_allTeams			= null;
	/**
	 * Slot index of the last tapped slot, passed to TeamView.RemPlayer after a removal.
	 */
	public int				indexer;
	private boolean			isRefreshOnly		= false;
	/**
	 * Set only in onCreate and read in returnUpdate for the error message.
	 */
	RushApplication			app					= null;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate( savedInstanceState );

		setRequestedOrientation( ActivityInfo.SCREEN_ORIENTATION_PORTRAIT );
		setContentView( R.layout.teams_tab );

		teamView = (TeamView) findViewById( (R.id.teamDisplay) );
		// The view calls back into touchPlayer, so it needs this activity before any tap.
		teamView.setCallBack( this );

		syncTeam = new Runnable() {
			@Override
			public void run() {
				getTeams();
			}
		};

		syncAction = new Runnable() {
			@Override
			public void run() {
				updateTeam();
			}
		};

		Button b = (Button) findViewById( R.id.choose_team );
		b.setOnClickListener( new OnClickListener() {
			@Override
			public void onClick(View v) {
				// With no team loaded, for example after a failed first fetch, the button retries
				// the fetch. Otherwise it opens the team chooser.
				if ( _team == null ) {
					m_ProgressDialog.show();
					Thread thread = new Thread( syncTeam );
					thread.start();
				} else if ( _team != null ) {
					Intent intent = new Intent( TeamsActivity.this, TeamChooserActivity.class );
					startActivityForResult( intent, DISPLAY_TEAM );
				}

			}
		} );

		b = (Button) findViewById( R.id.add_team );
		b.setOnClickListener( new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Does nothing until a team has loaded.
				if ( _team != null ) {
					Intent intent = new Intent( TeamsActivity.this, AddTeamActivity.class );
					startActivityForResult( intent, DISPLAY_TEAM );
				}

			}
		} );

		// if the team is not loaded yet, go get it.
		if ( _team == null ) {
			// _team is always null on a fresh instance, so this branch always runs. It creates the
			// progress dialog that later show calls reuse.
			m_ProgressDialog =
					ProgressDialog.show( this,
							getResources().getString( R.string.please_wait ),
							getResources().getString( R.string.do_data ), true );
			app = (RushApplication) getApplication();
			Thread thread = new Thread( syncTeam );
			thread.start();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		// check the force display flag
		boolean force = ( (RushApplication) getApplication() ).isForceDisplay();
		// The force-display flag is cleared first so the refresh happens only once, then
		// updateTeam runs with DISPLAY_TEAM.
		if ( force ) {
			( (RushApplication) getApplication() ).setForceDisplay( false );
			_action = DISPLAY_TEAM;
			m_ProgressDialog.show();
			actionThread = new Thread( syncAction );
			actionThread.start();
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Dismissed so the dialog does not outlive the activity's window.
		if ( m_ProgressDialog != null ) {
			m_ProgressDialog.dismiss();
		}
	}

	/**
	 * Retrieve the fantasy teams from the server.
	 */
	public void getTeams() {
		// The credentials saved under RemUs and RemTkn default to empty strings when absent.
		SharedPreferences settings = getSharedPreferences( "LoginPref", 0 );
		DataSync ds =
				new DataSync( settings.getString( "RemUs", "" ), settings.getString( "RemTkn", "" ),
						(RushApplication) getApplication() );

		_allTeams = ds.getFantasyTeams();

		// set teams to app.
		( (RushApplication) getApplication() ).setTeams( _allTeams );

		teamView._pos = ds.getPositions();

		// Picks the first team whose DefaultTeam is "true". If none matches, _team stays null and
		// returnUpdate shows the error alert.
		if ( _allTeams != null ) {
			// select the default team...
			for (int i = 0; i < _allTeams.size(); i++) {
				FantasyTeam team = (FantasyTeam) _allTeams.get( i );
				if ( team.info.getValue( "DefaultTeam" ).equals( "true" ) ) {
					_team = team;
					break;
				}
			}
			loadTeam( _team );
		}

		// Views may only be changed on the UI thread, so the finishing work is posted there.
		runOnUiThread( returnUpdate );
	}

	/** If the download is done, hide the progress dialog... */
	private Runnable	returnUpdate	= new Runnable() {
											@Override
											public void run() {
												if ( m_ProgressDialog != null ) {
													// Uses hide rather than dismiss, so later show calls
													// can reuse the same dialog.
													m_ProgressDialog.hide();
												}
												TextView t = (TextView) findViewById( R.id.TopTitle );
												if ( _team != null ) {
													t.setText( _team.info.getValue("fantasyTeamName") );
												}
												isRefreshOnly = false;

												// Clearing the flag and invalidating makes onDraw
												// lay out the current team.
												teamView.isLoadingTeam = false;
												teamView.invalidate();
												if ( _team == null ) {
													// Falls back to the no-connection text when the app
													// holds no exception message.
													String message =
															app.getExceptionValue();
													if ( message == null ) {
														message =
																getResources().getString( R.string.no_connection_msg );
													}
													showAlert( message );
												}
											}
										};

	/** Shows an alert with the given message. * */
	private void showAlert(String str) {
		new AlertDialog.Builder( this ).setTitle( "Footbo" ).setMessage( str ).setPositiveButton(
				"Ok", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
					}
				} ).show();
	}

	public void loadTeam(FantasyTeam team) {

		// Passes the field _team, which callers have just set, to the view and to the application.
		teamView.setTeam( _team );

		// load team into app.
		( (RushApplication) getApplication() ).setTeam( _team );
	}

	/********* SHOW DISPLAY FOR PLAYER **********/
	public void touchPlayer(Player player, String position, int slotIndex) {

		// Stored for updateTeam, which clears this slot in the view after a successful delete.
		indexer = slotIndex;
		if ( player == null ) {// launch player loader display
			( (RushApplication) getApplication() ).setTeam( _team );
			( (RushApplication) getApplication() ).setPosition( position );
			Intent intent = new Intent( this, PlayerListActivity.class );
			startActivityForResult( intent, ADD_PLAYER );

		}
		else { // launch player viewer display
			( (RushApplication) getApplication() ).setPlayer( player );
			( (RushApplication) getApplication() ).setDisplayOnly( false );

			Intent intent = new Intent( this, PlayerViewActivity.class );
			startActivityForResult( intent, REMOVE_PLAYER );

		}

	}

	/******* CHILD RETURNS HERE **********/
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// get action THEN REFRESH the view.
		_action = resultCode;
		// The result code, not the request code, becomes the action. RESULT_OK and each of the
		// three action codes start updateTeam; any other code, such as RESULT_CANCELED, does
		// nothing. With RESULT_OK the action matches no branch in updateTeam, so only the refresh
		// runs.
		if ( resultCode == RESULT_OK ) {
			m_ProgressDialog.show();
			actionThread = new Thread( syncAction );
			actionThread.start();

		}
		else if ( resultCode == DISPLAY_TEAM ) {
			m_ProgressDialog.show();
			actionThread = new Thread( syncAction );
			actionThread.start();

		}
		else if ( resultCode == ADD_PLAYER ) {
			m_ProgressDialog.show();
			actionThread = new Thread( syncAction );
			actionThread.start();

		}
		else if ( resultCode == REMOVE_PLAYER ) {
			m_ProgressDialog.show();
			actionThread = new Thread( syncAction );
			actionThread.start();

		}

		super.onActivityResult( requestCode, resultCode, data );
	}

	/**
	 * Exposes the ADD_PLAYER code outside this class.
	 */
	public static int getAddPlayer() {
		return ADD_PLAYER;
	}

	private void updateTeam() {
		Player player = ( (RushApplication) getApplication() ).getPlayer();

		// get info from local.
		SharedPreferences settings = getSharedPreferences( "LoginPref", 0 );
		DataSync ds =
				new DataSync( settings.getString( "RemUs", "" ), settings.getString( "RemTkn", "" ),
						(RushApplication) getApplication() );

		// Stops the view from drawing while _team is replaced on this background thread;
		// returnUpdate clears the flag.
		teamView.isLoadingTeam = true;

		// check the action.
		if ( _action == REMOVE_PLAYER ) {
			ArrayList<Object> temp;
			// A defense entry is removed through deleteTeam and any other player through
			// deletePlayer. Both calls take the team id and the entry id.
			if ( player.info.getValue("position").equalsIgnoreCase("DST") ) {
				temp = ds.deleteTeam( _team.info.getValue("id"), player.info.getValue("id") );
			}
			else {
				temp = ds.deletePlayer( _team.info.getValue("id"), player.info.getValue("id") );
			}

			// A null result leaves the team as it was. Otherwise the first element of the result
			// is the updated team.
			if ( temp != null ) {
				// remove the player onscreen.
				teamView.RemPlayer( indexer );
				// set local team var.
				_team = (FantasyTeam) temp.get( 0 );

				// find this team out of all teams and replace.
				for (int i = 0; i < _allTeams.size(); i++) {
					// Replaces the stale copy in _allTeams, matching by id, so the list stays in
					// step with the displayed team.
					FantasyTeam IsTeam = (FantasyTeam) _allTeams.get( i );
					if ( IsTeam.info.getValue("id").equals( _team.info.getValue("id") ) ) {
						_allTeams.set( i, _team );
						break;
					}
				}

				// update the team display
				loadTeam( _team );
			}

		}
		else if ( _action == DISPLAY_TEAM ) {
			// The child screen left the chosen team in RushApplication. It becomes the displayed
			// team and replaces its copy in _allTeams.
			_team = ( (RushApplication) getApplication() ).getTeam();

			// find this team out of all teams and replace.
			for (int i = 0; i < _allTeams.size(); i++) {
				FantasyTeam IsTeam = (FantasyTeam) _allTeams.get( i );
				if ( IsTeam.info.getValue("id").equals( _team.info.getValue("id") ) ) {
					_allTeams.set( i, _team );
					break;
				}
			}

			// update the team display
			teamView.setTeam( _team );

		}
		else if ( _action == ADD_PLAYER ) {
			// Works like DISPLAY_TEAM: the team changed by the player list is read back from
			// RushApplication.
			_team = ( (RushApplication) getApplication() ).getTeam();

			// find this team out of all teams and replace.
			for (int i = 0; i < _allTeams.size(); i++) {
				FantasyTeam IsTeam = (FantasyTeam) _allTeams.get( i );
				if ( IsTeam.info.getValue("id").equals( _team.info.getValue("id") ) ) {
					_allTeams.set( i, _team );
					break;
				}
			}

			// update the team display
			teamView.setTeam( _team );

		}
		// update ui.
		runOnUiThread( returnUpdate );
	}

}
