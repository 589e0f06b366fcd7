/*
 * Shows the player held by RushApplication: the name, the team, the helmet image, a star icon and
 * a list of per-stat totals and averages. Unless the application is in display-only mode, a remove
 * button finishes the screen with result REMOVE_PLAYER for the caller to act on. Players in the
 * "DST" position are labelled with the team's full name and the button reads "Remove Team". Stats
 * are copied one by one into a PlayerStatsAdapter. onCreate, onResume and onPause record whether
 * the screen is active in the "LoginPref" preferences.
 */
package com.dradavel.rush.team;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dradavel.rush.R;
import com.dradavel.rush.RushApplication;
import com.dradavel.rush.entities.Player;

import java.util.ArrayList;

public class PlayerViewActivity extends Activity {
       
	/**
	 * Result code sent back when the user removes the player; its teamId extra is always 1.
	 */
	private static final int REMOVE_PLAYER = 5;
    public PlayerStatsAdapter player_events_adapter;

    private SharedPreferences settings;

	public boolean _displayOnly = false;
    
    private ArrayList<Object> _stats = null;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
  
    		settings = getSharedPreferences("LoginPref", MODE_PRIVATE);
    		
    		handleOnOff(true);

            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);         
            Window win = getWindow();
    		win.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
    				WindowManager.LayoutParams.FLAG_FULLSCREEN);
    		requestWindowFeature(Window.FEATURE_NO_TITLE);
    		requestWindowFeature(Window.FEATURE_PROGRESS);
    		setContentView(R.layout.player_view); 		
    		Button removePlayer = (Button) this.findViewById(R.id.remove_player);
    
    		// Both values are read once here, so later changes on RushApplication are not
    		// reflected until the activity is created again.
    		_displayOnly = ((RushApplication)getApplication()).isDisplayOnly();
    		Player _player = ((RushApplication)getApplication()).getPlayer(); 


			TextView vName = (TextView) this.findViewById(R.id.name);
		    TextView vTeam = (TextView) this.findViewById(R.id.team);
			ImageView captainIcon = (ImageView) this.findViewById(R.id.Captain_icon_player);
			// The icon shows only when isStar is exactly the string "true". Null or any other
			// value makes it INVISIBLE, which still keeps its space in the layout.
			String IsStar = _player.info.getValue("isStar");
			if(IsStar != null){
				if(IsStar.equals("true"))
					captainIcon.setVisibility(View.VISIBLE);
				else
					captainIcon.setVisibility(View.INVISIBLE);
			}
			else
				captainIcon.setVisibility(View.INVISIBLE);
			
			TextView photo = (TextView) this.findViewById(R.id.photo);
			// A player with no teamHelmetUrl gets the fallback image.
			String helmetUrl = _player.info.getValue("teamHelmetUrl");
			Bitmap bm = ((RushApplication)getApplication()).getImage(helmetUrl == null ? null : helmetUrl.toLowerCase());
			BitmapDrawable bmd = new BitmapDrawable(bm);
			photo.setBackgroundDrawable(bmd);
			
			vTeam.setText(_player.info.getValue("teamFullName"));
			
			// GONE, unlike INVISIBLE, also removes the button's space from the layout.
			if(_displayOnly)
			{
				removePlayer.setVisibility(View.GONE);
			}else{
	    		
	    		removePlayer.setOnClickListener(new Button.OnClickListener() {
	    			@Override
	    			public void onClick(View v)
	    			{
	    				setResult(REMOVE_PLAYER, (new Intent()).putExtra("teamId", 1 ));
	    				finish();
	    			}
	    		});

	    		// Calling equals on the literal means a missing position does not throw here.
	    		if ("DST".equals(_player.info.getValue("position")))
	    		{
	    			removePlayer.setText("Remove Team");
	    		}
			}
			
			// The top label and the name field get the same text: teamFullName for "DST" or a
			// missing position, otherwise first and last name joined by a space.
			String _Position = _player.info.getValue("position");
			
			if(_Position != null)
			{
				if(_Position.equals("DST")){
					
					TextView vTeamName = (TextView) this.findViewById(R.id.Image_Top_Player);
					vTeamName.setText(_player.info.getValue("teamFullName"));
					vName.setText(_player.info.getValue("teamFullName"));
				}
				else{
					
					TextView vTeamName = (TextView) this.findViewById(R.id.Image_Top_Player);
					vTeamName.setText(_player.info.getValue("firstName")+ " " + _player.info.getValue("lastName"));
					vName.setText(_player.info.getValue("firstName")+ " " + _player.info.getValue("lastName"));
			
				}
			}
			else
			{
				TextView vTeamName = (TextView) this.findViewById(R.id.Image_Top_Player);
				vTeamName.setText(_player.info.getValue("teamFullName"));
				vName.setText(_player.info.getValue("teamFullName"));
			}

					     
            _stats = new ArrayList<Object>();       
            // The adapter is backed by this fresh empty list, not by the player's own list.
            player_events_adapter = new PlayerStatsAdapter(this.getBaseContext(), R.layout.player_stats_cell,_stats);

    		// Reassigning _stats does not change the adapter's backing list, so the add loop below
    		// copies into the empty list and leaves the player's PlayerStats list unchanged.
    		_stats = _player.PlayerStats;


            ListView list = (ListView)findViewById(R.id.player_events_list);
            list.setAdapter(player_events_adapter);

            player_events_adapter.notifyDataSetChanged();
            // Requires the player's PlayerStats list to be non-null.
            for (int i=0;i<_stats.size();i++)
                  player_events_adapter.add(_stats.get(i));
            player_events_adapter.notifyDataSetChanged();

    }
    
	
	/**
	 * Same ApplicationOn flag as in the other team screens: true in onCreate and onResume, false
	 * in onPause.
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
