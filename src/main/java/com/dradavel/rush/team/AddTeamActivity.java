/*
 * Creates a new fantasy team from a typed name and a formation picked in a spinner, with the
 * server call made on a background thread. onCreate builds a DataSync from the stored "RemUs" and
 * "RemTkn" login values and wires the create button, which shows a progress dialog and starts a
 * thread running createTeam. createTeam stores the returned team list and the matching new team on
 * RushApplication. It then posts either update, which returns DISPLAY_TEAM and finishes, or alert,
 * which hides the dialog and may show an error, back to the UI thread. teamName, exceptionValue
 * and m_ProgressDialog are shared by the UI thread and the worker. onCreate, onResume and onPause
 * record whether the screen is active in the "LoginPref" preferences.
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
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import com.dradavel.rush.DataSync;
import com.dradavel.rush.R;
import com.dradavel.rush.RushApplication;
import com.dradavel.rush.entities.FantasyTeam;
import com.dradavel.rush.entities.OpenCompetition;

import java.util.ArrayList;

public class AddTeamActivity extends Activity {
	private ArrayList<Object> formations;
	private ArrayAdapter<CharSequence> formations_adapter;
	private ProgressDialog m_ProgressDialog = null;
	private FantasyTeam _team;
	private String teamName;
	private Thread createThread = null;
	private String exceptionValue = null;
	/**
	 * Result code returned to the caller once a team has been created; TeamChooserActivity uses
	 * the same value.
	 */
	private static final int DISPLAY_TEAM = 7;
	
	private SharedPreferences settings;
		
	
	private DataSync ds;

	private EditText TeamName;
	
	private Spinner formationSpinner ;

	/**
	 * Runs on the UI thread after createTeam has found and stored the new team. The teamId extra
	 * is always 1, whatever team was created.
	 */
	private Runnable update = new Runnable() {
		@Override
		public void run() {

			m_ProgressDialog.dismiss();
			
			setResult(DISPLAY_TEAM,
					(new Intent()).putExtra("teamId",  1 ));
			finish();
		}
	};

	private Runnable syncCreate;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		settings = getSharedPreferences("LoginPref", MODE_PRIVATE);

		
		handleOnOff(true);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		Window win = getWindow();
		win.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		// These requests must come before setContentView, which Android requires for window
		// features.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		requestWindowFeature(Window.FEATURE_PROGRESS);

		setContentView(R.layout.add_team_view);
		Button create = (Button) findViewById(R.id.create);
		TeamName = (EditText) this.findViewById(R.id.Team_Name_Text);

		ds = new DataSync(settings.getString("RemUs", ""),settings.getString("RemTkn", ""),
				(RushApplication) getApplication());
		
		// This list is only tested for null in createTeam; the spinner entries come from the
		// R.array.Formations resource instead.
		formations = ds.getFormations();
		
			formations_adapter = ArrayAdapter.createFromResource(
				this, R.array.Formations, android.R.layout.simple_spinner_item);
	     formations_adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		 formationSpinner = (Spinner) findViewById(R.id.spinner_team_picker);
		 formationSpinner.setAdapter(formations_adapter);
		 
		 syncCreate = new Runnable() {
				@Override
				public void run() {
					createTeam();
				}
			};
		 
		create.setOnClickListener(new Button.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The dialog is shown before validation, so an empty name has to hide it again
					// below. The one an earlier tap showed is dismissed first.
					if (m_ProgressDialog != null)
						m_ProgressDialog.dismiss();
					m_ProgressDialog = ProgressDialog.show(AddTeamActivity.this, getResources().getString(R.string.please_wait),
							getResources().getString(R.string.do_data), true);

					if(TeamName.getText().toString().equals("")){
						showAlert(getResources().getString(R.string.enter_team_name));
						m_ProgressDialog.hide();
					}
					else{
						// The name is copied here on the UI thread because the worker reads this
						// field, not the EditText.
						teamName = TeamName.getText().toString();
						createThread = new Thread(syncCreate);
						createThread.start();
					}
				}

			});
	 
   }
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (m_ProgressDialog != null)
			m_ProgressDialog.dismiss();

	}

	/**
	 * Runs on the worker thread. The formation id is "1" unless the spinner shows "IDP", which
	 * sends "2". The first returned team whose fantasyTeamName equals teamName becomes the current
	 * team. If no name matches, or formations is null, control reaches the final alert with
	 * exceptionValue null, so the dialog is only hidden.
	 */
	private void createTeam() {

		if (formations != null) {
						
			String id = "1";

			if(formationSpinner.getSelectedItem().equals("IDP"))
				id = "2";

			// Requires at least one competition; the new team always joins the first one listed.
			OpenCompetition openCompetition = (OpenCompetition) ds.getCompetitions().get(0);
			
			ArrayList<Object> teams = ds.createNewTeam(teamName, id, openCompetition.id);
			// Cleared before the result is checked so that a message from an earlier failed
			// attempt is not shown again.
			exceptionValue = null;
			if (teams != null) {

				if (teams.size() > 0) {
					
					((RushApplication) getApplication()).setTeams(teams);
					
					for(int i=0;i<teams.size();i++){
						
						FantasyTeam fantasyTeam =(FantasyTeam)teams.get(i);
								
						if(fantasyTeam.info.getValue("fantasyTeamName").equals(teamName)){
							
							_team = fantasyTeam;
							((RushApplication) getApplication()).setTeam(_team);
							runOnUiThread(update);
							return;
						}
					}
				}
				else
					runOnUiThread(alert);
			} else {
				// A null result means the request failed; the message comes from the exception
				// value kept on RushApplication.
				exceptionValue = ((RushApplication) getApplication())
						.getExceptionValue();
				runOnUiThread(alert);
			}
		}

		// After the empty or null branches this posts alert a second time. That run finds
		// exceptionValue already cleared and only hides the dialog again.
		runOnUiThread(alert);
	}

	/**
	 * Hides rather than dismisses, so the dialog object stays in place; the next tap on create
	 * dismisses it before showing a new one.
	 */
	private Runnable alert = new Runnable() {
		@Override
		public void run() {

			m_ProgressDialog.hide();
			if (exceptionValue != null) {
				showAlert(exceptionValue);
				exceptionValue = null;
			}

		}
	};

	private void showAlert(String str) {

		AlertDialog.Builder alert = new AlertDialog.Builder(this);

		alert.setTitle("Footbo");
		alert.setMessage(str);
		// The listener is empty because an AlertDialog button closes the dialog by itself.
		alert.setPositiveButton("Ok",
				new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int whichButton) {
				
					}
				});

		alert.show();
	}

	
	/**
	 * commit writes synchronously, so the flag is stored before the lifecycle call returns; it is
	 * true while the screen is in front and false after onPause.
	 */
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
