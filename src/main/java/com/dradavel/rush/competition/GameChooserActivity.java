/*
 * Lets the user pick one game or all games and reports the choice back to the starting activity
 * through its result. Games are copied from the list kept in RushApplication and appended to the
 * adapter after a leading "all games" row. Picking a single game also stores it with setGame
 * before the activity finishes. While in the foreground it writes "ApplicationOn" to the
 * "LoginPref" preferences: true on create and resume, false on pause.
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
import com.dradavel.rush.entities.Game;

import java.util.ArrayList;

public class GameChooserActivity extends ListActivity {
	
	private SharedPreferences settings;
	/**
	 * These are the result codes the caller sees: 10 when a single game was chosen, 11 for the
	 * all-games row.
	 */
	private static final int LOAD_GAME_EVENTS = 10;
	private static final int LOAD_ALL_GAMES = 11;
	private ArrayList<Object> games = null;
	private GamesAdapter games_adapter;

	@Override
	public void onCreate(Bundle savedInstanceState)	{
		super.onCreate(savedInstanceState);
		
		this.settings = getSharedPreferences("LoginPref", Context.MODE_PRIVATE);
		handleOnOff(true);
		
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        /** making it full screen **/
        Window win = getWindow();
        win.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Window features must be requested before setContentView; otherwise Android rejects the
        // request with an exception.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        requestWindowFeature(Window.FEATURE_PROGRESS);
		
		setContentView(R.layout.game_chooser);
		
		this.games = new ArrayList<Object>();
		
		// The adapter is bound to this first, empty list. The games field is reassigned right
		// after, so the adapter receives entries only through returnGames.
		games_adapter = new GamesAdapter(GameChooserActivity.this, R.layout.game_round_cell, games);
		setListAdapter(games_adapter);
		
		games = (ArrayList<Object>)((RushApplication)this.getApplication()).getGames().clone();
		// The trailing null makes the row count come out right. With 3 games the adapter gets 4
		// entries: row 0 is "all games" and rows 1 to 3 show entries 0 to 2, so the null is never
		// drawn.
		games.add(null);
		
		runOnUiThread(returnGames);
	}
	
	@Override
	public void onListItemClick(ListView parent, View v, int position, long id)	{
		// For row p, the game is entry p-1 of the cloned list, which lines up with the adapter
		// rows. The "teamId" extra carries the row position, not a game index.
		if (position == 0)	{
			setResult(LOAD_ALL_GAMES, (new Intent()).putExtra("teamId", position));
		} else	{
			Game game = (Game) games.get(position-1);
			((RushApplication)this.getApplication()).setGame(game);
			
			setResult(LOAD_GAME_EVENTS, (new Intent()).putExtra("teamId", position));
		}
		
		finish();
	}
	
	private class GamesAdapter extends ArrayAdapter<Object> {
		 
        private ArrayList<Object> items;
 
        public GamesAdapter(Context context, int textViewResourceId, ArrayList<Object> items) {
        	super(context, textViewResourceId, items);
                this.items = items;
        }
        
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
                View v = convertView;
                if (v == null) {
                    LayoutInflater vi = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    v = vi.inflate(R.layout.game_round_cell, null);
                }
                
                TextView vHome = (TextView)v.findViewById(R.id.home);
                TextView vAway = (TextView)v.findViewById(R.id.away);
                TextView vVS = (TextView)v.findViewById(R.id.vs);
                TextView vAll = (TextView)v.findViewById(R.id.all);
                
                // Each branch sets all four texts, because convertView may be a recycled row of
                // the other kind.
                if (position == 0)	{
                	vAll.setText(R.string.all_games);
                	vVS.setText("");
                	vHome.setText("");
                    vAway.setText("");
                	
                } else	{
                	vAll.setText("");
                	
                	Game game = (Game)items.get(position-1);
                    if (game != null) {
	                        vVS.setText("VS");
	                        vHome.setText(game.homeTeam.info.getValue("mediumName"));
	                        vAway.setText(game.awayTeam.info.getValue("mediumName"));
                    }
                }
                
                
                return v;
        }
	}
	
	/**
	 * onCreate calls this through runOnUiThread, which runs it at once because onCreate is already
	 * on the UI thread. It appends every entry of the cloned list, in order.
	 */
	private Runnable returnGames = new Runnable() {
        @Override
        public void run() {
                if(games != null && games.size() > 0){
                	games_adapter.notifyDataSetChanged();
                        for(int i=0;i<games.size();i++)	{
                        	games_adapter.add(games.get(i));
                        }
                }
                games_adapter.notifyDataSetChanged();
        }
	};
	
	private void handleOnOff(boolean OnOff)	{
		Editor editor = settings.edit();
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
