/*
 * Lists candidate players or defence teams for one fantasy-team position at a time, and tapping a
 * row adds that entry to the team or removes it. onCreate builds a position name-to-id map from
 * DataSync and picks a six- or eight-position set from the team's "formation" value. It then runs
 * getPlayers on a background thread, which hands its result to returnPlayers on the UI thread.
 * Fetched lists and their adapters are cached under keys built as "k"+position index+sort column,
 * so changePosition fetches only on a cache miss. A row tap runs getTeam on a second thread to add
 * or delete the entry, then returnTeam refreshes the rows and reports any error.
 */
package com.dradavel.rush.team;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.GestureDetector;
import android.view.GestureDetector.SimpleOnGestureListener;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import com.dradavel.rush.DataSync;
import com.dradavel.rush.R;
import com.dradavel.rush.RushApplication;
import com.dradavel.rush.entities.FantasyTeam;
import com.dradavel.rush.entities.Player;
import com.dradavel.rush.entities.Team;
import com.dradavel.rush.entities.position;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.jar.Attributes;

/**
 * A player list like PlayerListActivity, on a plain ArrayAdapter: its search box copies the
 * matching players into a separate adapter. No screen or manifest entry starts it.
 */
public class PlainPlayerListActivity extends ListActivity {
	
	/**
	 * Most recent list produced by getPlayers; returnPlayers copies it into current_adapter, so it
	 * has to be assigned before that runnable is posted.
	 */
	private ArrayList<Player> _players = null;
    PlayersAdapter _filteredAdapter = null;
    ImageButton currentBtn;
    ArrayList<Player> _display;
    ArrayList<Player> _filtered;
    private PlayersAdapter current_adapter;
	/**
	 * Raw positions from DataSync.getPositions, each cast to position; they are used only to fill
	 * _posIDs.
	 */
	private ArrayList<Object> _pos = null;
	private static final int kName = 0;
	private static final int kTeam = 1;
	private static final int kPoints = 2;
	private ProgressDialog m_ProgressDialog = null;
	private Player _selectedPlayer = null;
    private boolean _isFound = false;
    /**
     * Cache of fetched lists, e.g. key "k20" for position index 2 sorted by name; adapters holds
     * the matching adapter under the same key.
     */
    Hashtable<String, ArrayList<Player>> allPlayers;
    Hashtable<String, PlayersAdapter> adapters;
    /**
     * Per position index, the active sort column (kName, kTeam or kPoints); it starts at kName for
     * every position.
     */
    int[] sortSelected;
    /**
     * Per position and column, whether rows are shown reversed; it drives the arrow image and the
     * row mapping in getView and onListItemClick, while the request built in getPlayers sends
     * descending=false.
     */
    boolean[][] descendingStatus;
    ArrayList<Object> _target;
	ListView lv;
    /**
     * A java.util.jar.Attributes used as a string map from position name (e.g. "QB") to position
     * Id; its keys must be valid attribute names (letters, digits, '-' or '_'), or putValue throws
     * IllegalArgumentException.
     */
    Attributes _posIDs; 
    FantasyTeam _targetTeam;
    int selectedPosition;
    Spinner _formationSpinner; 
    /**
     * Id of the selected position, taken from _posIDs and sent as the position= parameter by
     * getPlayers.
     */
    String the_open_position;
    private String key;
    String leagueID;
    DataSync ds;
    String exceptionValue;
    private SharedPreferences settings;
    Thread playerThread;
    Thread teamThread;
    private Bitmap check_on;
    private Bitmap check_off;
    private int PosNumber;
    ImageButton LeftPos;
    ImageButton RightPos;
    ImageButton sort_by_name;
    ImageButton sort_by_team;
    ImageButton sort_by_avg;
    /**
     * Spinner index of the position handed in through the application; it is static, so when no
     * name matches in onCreate it keeps the value from an earlier instance (0 at first).
     */
    public static int _StartPosition;
    
	/**
	 * The spinner shows the R.array resources of the same names; these arrays only size the state
	 * and locate the start index, so their order must match those resources.
	 */
	String[] TeamDefence = {"QB","RB","WR","TE","DST","K" };
	String[] IDP = {"QB","RB","WR","TE","DL","LB","DB","K" };
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		((RushApplication) getApplication()).setForceDisplay(true);
		// The layout is locked to portrait.
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		settings = getSharedPreferences("LoginPref", MODE_PRIVATE);
		// Sets ApplicationOn to true in LoginPref; onPause and onResume keep the flag in step with
		// this screen being in the foreground.
		handleOnOff(true);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// Both window features must be requested before setContentView, or Android throws an
		// AndroidRuntimeException.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		requestWindowFeature(Window.FEATURE_PROGRESS);
		setContentView(R.layout.player_list);
		// Both checkmark bitmaps are decoded once here and reused by getView for every row.
		check_off = BitmapFactory.decodeResource(this.getResources(), R.drawable.check_off);
		check_on = BitmapFactory.decodeResource(this.getResources(), R.drawable.check_me_on);
        lv = getListView();
        lv.setFastScrollEnabled(true);  
        // ############## get positions for filter combox ##################
        ds = new DataSync( settings.getString("RemUs",""),settings.getString("RemTkn",""),(RushApplication) getApplication());
        // Credentials come from the stored "RemUs" and "RemTkn" preferences, and the positions are
        // fetched synchronously on the UI thread before any list is shown.
        _pos = ds.getPositions();
		
		 filterText = (EditText) findViewById(R.id.search_box);
		 filterText.addTextChangedListener(filterTextWatcher);
		 _formationSpinner = (Spinner)findViewById(R.id.FormPickerSpinner);
	     _formationSpinner.setOnItemSelectedListener(new OnItemSelectedListener(){
	            public void onItemSelected(AdapterView<?> arg0, View arg1,
	                            int arg2, long arg3) {

	            	// _posIDs is assigned further down, but selection callbacks are delivered
	            	// later on the UI thread, so the map is filled by the time this runs.
	            	the_open_position = _posIDs.getValue((String)_formationSpinner.getSelectedItem());
	            	changePosition(_formationSpinner.getSelectedItemPosition());
	            }
	            public void onNothingSelected(AdapterView<?> arg0) {
	            }
	        });
	     
	     _targetTeam =  ((RushApplication) getApplication()).getTeam();
	     _posIDs = new Attributes();
	     
	    String index_position_from_activity = ((RushApplication) getApplication()).getPosition();
	    position p;
	    for (int i=0;i< _pos.size();i++) {
			p = (position) _pos.get(i);
	        _posIDs.putValue(p.Name,p.Id);
		}

	     // Formation "1" selects the six-entry set that includes DST; any other value selects the
	     // eight-entry IDP set.
	     if ((_targetTeam.info.getValue("formation")).equals("1")) {
		     	SpinnerAdapter forSpinAdap = ArrayAdapter.createFromResource(this, R.array.TeamDefence,R.layout.my_normal_spinner_item_style);
		    	((ArrayAdapter<CharSequence>)forSpinAdap).setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	    		_formationSpinner.setAdapter(forSpinAdap);
	    		 PosNumber = TeamDefence.length;
	    		 
	    		 for ( int p_index = 0; p_index < TeamDefence.length; p_index++ ) {  
	    	            // For example, a caller position of "WR" is index 2 in both sets, so the
	    	            // spinner opens on entry 2 and the_open_position becomes WR's id.
	    	            if ((index_position_from_activity).equals(TeamDefence[p_index]) ) {
	    	            	the_open_position = _posIDs.getValue(index_position_from_activity);
	    	            	_formationSpinner.setSelection(p_index);
	    	            	PlainPlayerListActivity._StartPosition = p_index;  
	    	            	break;
	    	            } 
	    	     }
	    		 
	     }else{
	    	 SpinnerAdapter forSpinAdap = ArrayAdapter.createFromResource(this, R.array.IDP,R.layout.my_normal_spinner_item_style);
	    	((ArrayAdapter<CharSequence>)forSpinAdap).setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	    	 _formationSpinner.setAdapter(forSpinAdap);
	    	 PosNumber = IDP.length;
	    	 
	    	 for ( int p_index = 0; p_index < IDP.length; p_index++ ) {  
	    	            if ((index_position_from_activity).equals(IDP[p_index]) ) {
	    	            	the_open_position = _posIDs.getValue(index_position_from_activity);
	    	            	_formationSpinner.setSelection(p_index);  
	    	            	PlainPlayerListActivity._StartPosition = p_index;
	    	            	break;
	    	            } 
	    	     }
	    	 
	     }
	     
	     /**
	     * 
	     * init the ImageButton (arrow)
	     */ 
	     LeftPos = (ImageButton) findViewById(R.id.LeftArrowPicker);
	     RightPos = (ImageButton) findViewById(R.id.RightArrowPicker);
	     // Left arrow wraps: from index 0 it jumps to the last entry (5 or 7).
	     LeftPos.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					int p = _formationSpinner.getSelectedItemPosition();
					if (p != 0)
						_formationSpinner.setSelection(p-1);
					else
						_formationSpinner.setSelection(_formationSpinner.getCount() -1);
				}
	     });
	     // Right arrow wraps: from the last entry it returns to index 0.
	     RightPos.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {	
					int p = _formationSpinner.getSelectedItemPosition();
					if (p != _formationSpinner.getCount()-1)
						_formationSpinner.setSelection(p+1);
					else
						_formationSpinner.setSelection(0);
						
				}
	     });
	     
	     
	     

	     
		
		
		sortSelected = new int[PosNumber];
	    // Size the sort state from the formation: PosNumber is 6 when the formation is "1" and 8
	    // otherwise, and each position has 3 sort columns (kName, kTeam, kPoints).
	    int[] dimensions = new int[]{PosNumber,3}; 
		descendingStatus = (boolean[][]) Array.newInstance(boolean.class, dimensions); 
		// Initial capacity covers one slot per position and sort pair, e.g. 6*3 = 18 for the
		// team-defence set.
		allPlayers = new Hashtable<String,ArrayList<Player>>(PosNumber*3);
	    adapters = new Hashtable<String, PlayersAdapter>(PosNumber*3);
	    
	    leagueID = _targetTeam.info.getValue("competitionId");
	    selectedPosition = PlainPlayerListActivity._StartPosition;
	    // The sort digit is 0 because every position starts on kName, so this key matches what
	    // changePosition builds for the start position.
	    key = "k"+selectedPosition+"0";
	    _target = _targetTeam.players;
	    for (int i = 0; i < PosNumber; i++) {
	    	sortSelected[i] = 0;
	    	for (int j = 0; j < 3; j++) {
	    		descendingStatus[i][j] = false;
	    	}
	    }
	    syncPlayers = new Runnable() {
		    public void run() {
		    	getPlayers();
		    }
		  };
		syncTeam = new Runnable() {
		   public void run() {
		    	getTeam();
		    }
		 };
		// **************** init propgress dialog and get players. *******************
		 m_ProgressDialog = ProgressDialog.show(PlainPlayerListActivity.this, 
	              getResources().getString(R.string.please_wait), getResources().getString(R.string.do_data), true);
		 // First fetch; returnPlayers hides the progress dialog once it has the result.
		 playerThread = new Thread(syncPlayers);
		 playerThread.start();
		// create sort image button 
        sort_by_name = (ImageButton) findViewById(R.id.sort_by_name);
        sort_by_team = (ImageButton) findViewById(R.id.sort_by_team);
        sort_by_avg = (ImageButton) findViewById(R.id.sort_by_avg);

		// Starts on the name button to match the default kName sort.
		currentBtn = sort_by_name;
        sort_by_name.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
            	sortPressed(kName);
            }
       });
        sort_by_team.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
            	sortPressed(kTeam);
            }
       });
        sort_by_avg.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
            	sortPressed(kPoints);
            }
       });		 
	}
	/**
	 * Assigned in onCreate; it is kept as a field so onDestroy can detach the watcher.
	 */
	private EditText filterText = null;

	
	@Override
	   protected void onDestroy() {
	      super.onDestroy();
	      filterText.removeTextChangedListener(filterTextWatcher);
	      m_ProgressDialog.dismiss();
	      
	   }
	
	/**
	 * Repaints the sort buttons for the saved column of the chosen position, then builds its key;
	 * e.g. position 3 sorted by points gives "k32". On a cache miss the list is cleared and
	 * refetched, and on a hit the cached adapter is shown directly.
	 */
	private void changePosition(int selected) {
		selectedPosition = selected;
		int sortType = sortSelected[selectedPosition];
		switch (sortType) {
		    case kName:
		         currentBtn = sort_by_name; 
		    break;
		    case kTeam:
		         currentBtn = sort_by_team; 
		    break;
		    case kPoints:
		         currentBtn = sort_by_avg; 
		    break;
		}
		setSortImage(currentBtn);
		
		int position = selected;
		key = "k"+position+sortType;
		boolean hasKey = allPlayers.containsKey(key);
		if (!hasKey) {
	  		 // Clearing the adapter hides the previous position's rows while the fetch runs.
	  		 setListAdapter(null);
	  		_display = null;
		  	m_ProgressDialog.show();
		  	playerThread = new Thread(syncPlayers);
		    playerThread.start();
		} else {
			 _display = allPlayers.get(key);
  		     current_adapter = adapters.get(key);
  		     setListAdapter(current_adapter);
		}
		selectedPosition = position;
	}
	
	
	private  Runnable syncPlayers;

	/**
	 * Runs on a background thread. It sets exactly one sortBy flag to "true" from the column saved
	 * for the selected position, then builds a query such as
	 * "&position=<id>&descending=false&sortByName=true&sortByPoints=false&sortByTeam=false". Any
	 * exception is swallowed, and returnPlayers is still posted so the dialog closes.
	 */
	private void getPlayers() {
		int sortType = sortSelected[selectedPosition];
	    try{ 		
		   String sortByName = "false";
	       String sortByTeam = "false";
	       String sortByPoints = "false";
	       String descending = "false";
		   switch (sortType) {
		        case kName:
		        	sortByName = "true";
		        break;
		        case kTeam:
		        	sortByTeam = "true";
		        break;
		        case kPoints:
		        	sortByPoints = "true";
		        break;
		   }
		   
          
	      _players = new ArrayList<Player>();
	      
	      String str = "&position="+the_open_position+
	      "&descending="+descending+	
	      "&sortByName="+sortByName+ 
	      "&sortByPoints="+ sortByPoints+ 
	      "&sortByTeam="+sortByTeam;
	      
	      // ****************  if not exists, get players by sort mode from server ************
	      try {
	    	// Hashtable.contains(null) throws NullPointerException, so on the first call the catch
	    	// creates the adapter. Later, a new adapter is made only when the current one is
	    	// already cached, which leaves cached adapters untouched. After an empty fetch, the
	    	// uncached adapter is reused.
	    	if (adapters.contains(current_adapter)) {
	    		 current_adapter = new PlayersAdapter(PlainPlayerListActivity.this, R.layout.player_cell, _players);
	    	 }
	      } catch (Exception e) {
	    	  current_adapter = new PlayersAdapter(PlainPlayerListActivity.this, R.layout.player_cell, _players); 
	      }
	      // The DST entry is backed by teams, so its list comes from getTeams instead of
	      // getPlayers.
	      if (_formationSpinner.getSelectedItem().equals("DST")) {
	    	  _players = ds.getTeams(leagueID, str);
	      } else {
	    	  _players = ds.getPlayers(leagueID, str);
	      }
	      _display = _players;
	      // Only nonempty results are cached, so a position that returned nothing is fetched again
	      // on every visit.
	      if (_players.size() > 0)allPlayers.put(key,_players);
	      Thread.sleep(50);
	    } catch (Exception e) {
	    }
	    // Posted even when the fetch failed, so the progress dialog is hidden in every case.
	    runOnUiThread(returnPlayers);
      }
	
	/**
	 * Replaces the list used for membership checks, so checkmarks and the add/delete choice follow
	 * the latest team.
	 */
	public void setTargetTeam(FantasyTeam target) {
		_target = target.players;
		
	}
	
    /**
     * Pressing the active column again flips its direction, while switching columns keeps that
     * column's stored direction. For example, on position 1 sorted by name, pressing name flips
     * the flag and reuses "k10"; pressing points moves to "k12" and fetches it if missing.
     */
    public void sortPressed(int sort) {
    	   int position = selectedPosition;
	       if (sortSelected[position] == sort) {
	    	   descendingStatus[position][sort]= !descendingStatus[position][sort];
	       }
        sortSelected[position] = sort;
        changePosition(this.selectedPosition);

        
    }
    
    /**
     * All three buttons are reset to their default images, then btn gets the pressed image for the
     * saved column: "_d" when not descending and "_u" when descending. An out-of-range sort leaves
     * the id at 0, and setBackgroundResource(0) removes the background.
     */
    public void setSortImage(ImageButton btn) {
    	int position = selectedPosition;
    	int sort = sortSelected[position];
    	int currentImageId = 0;
    	
    	sort_by_name.setBackgroundResource(R.drawable.sort0_default);
    	sort_by_team.setBackgroundResource(R.drawable.sort1_default);
    	sort_by_avg.setBackgroundResource(R.drawable.sort2_default);
    	
    	if (sort == kName) {
    		if (!descendingStatus[position][kName]) {
    			currentImageId = R.drawable.sort0_pressed_d;
    		} else {
    			currentImageId = R.drawable.sort0_pressed_u;
    		}
    	} else if (sort == kTeam) {
    		if (!descendingStatus[position][kTeam]) {
    			currentImageId = R.drawable.sort1_pressed_d;
    		} else {
    			currentImageId = R.drawable.sort1_pressed_u;
    		}
    	} else if (sort == kPoints) {
    		if (!descendingStatus[position][kPoints]) {
    			currentImageId = R.drawable.sort2_pressed_d;
    		} else {
    			currentImageId = R.drawable.sort2_pressed_u;
    		}
    	}
    	btn.setBackgroundResource(currentImageId);
    }
	
	/**
	 * Non-empty text gathers every entry of _display whose toString contains the text
	 * (case-sensitive) into a fresh adapter. Empty text restores the cached list and adapter for
	 * the current key.
	 */
	private TextWatcher filterTextWatcher = new TextWatcher() {
	    public void afterTextChanged(Editable s) { }
	    public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
	    public void onTextChanged(CharSequence s, int start, int before, int count) {
	    	if (!(s.toString()).equals("")) {
	    		_filtered = new ArrayList<Player>();
	  		   _filteredAdapter = new PlayersAdapter(getBaseContext(), R.layout.player_cell, new ArrayList<Player>());
		       for (int i = 0; i < _display.size(); i++) {
		    	   if (_display.get(i).toString().contains(s)) _filtered.add(_display.get(i));
		       }
		       // Text callbacks arrive on the UI thread, so runOnUiThread runs returnFiltered
		       // immediately.
		       runOnUiThread(returnFiltered);
	    	} else {
	    		   _display = allPlayers.get(key);
	  		       current_adapter = adapters.get(key);
	  		       setListAdapter(current_adapter);
	    	}
	    }
	  };


	  private Runnable returnFiltered = new Runnable() {
		    @Override
		    public void run() {
		        // With no matches, the list currently shown stays unchanged.
		        if(_filtered != null && _filtered.size() > 0){
		           setListAdapter(null);
		           _filteredAdapter.notifyDataSetChanged();
		           // The adapter is cleared and refilled through PlayersAdapter.add, which also
		           // appends to its backing list.
		           _filteredAdapter.clear();
		            for(int i=0;i< _filtered.size();i++) _filteredAdapter.add(_filtered.get(i));
		            setListAdapter(_filteredAdapter);
		            _filteredAdapter.notifyDataSetChanged();
		        }
		        if(m_ProgressDialog != null){
		              m_ProgressDialog.hide();
		        }
		    }
	};
	private Runnable returnPlayers = new Runnable() {
			    @Override
			    public void run() {
			        // Refills current_adapter from _players and caches it under the current key.
			        // An empty or null result leaves the list cleared, and only the dialog is
			        // hidden.
			        if(_players != null && _players.size() > 0){
				           setListAdapter(null);
				           current_adapter.notifyDataSetChanged();
				           current_adapter.clear();
				           for(int i=0;i< _players.size();i++) current_adapter.add(_players.get(i));
				           adapters.put(key,current_adapter);
				           setListAdapter(current_adapter);
				           current_adapter.notifyDataSetChanged();
				           // Repaints the sort arrows, because changePosition ran before the data
				           // arrived.
				           setSortImage(currentBtn);
			        }
			        if(m_ProgressDialog != null){
			              m_ProgressDialog.hide();
			        }
			    }
	};
	private Runnable returnTeam = new Runnable() {
		    @Override
		    public void run() {
		        // Redrawing makes getView recheck every row against the updated _target, which
		        // moves the checkmarks.
		        current_adapter.notifyDataSetChanged();
		        if(m_ProgressDialog != null){
		              m_ProgressDialog.hide();
		        }
		        if (exceptionValue != null) {
		            showAlert(exceptionValue);
		            exceptionValue = null;
		        }
		    }
	};
	@Override
	public void onListItemClick(ListView parent, View v, int position, long id) {
		Player p;
		// When the current column is descending, rows map to the shown list from its end. With
		// 10 players, row 0 is element 9 and row 9 is element 0.
		PlayersAdapter shown = (PlayersAdapter) getListAdapter();
		if (descendingStatus[selectedPosition][sortSelected[selectedPosition]]) {
		   int s = shown.getCount();
		   p = shown.getItem(s-1-position);
		   
		} else {
		   p = shown.getItem(position);
		}
		boolean found = false;
		for (int i =0; i<_target.size(); i++) {
			
			Player player;
			try {
				// A Player entry fails this cast with ClassCastException, which the catch handles
				// by reading it as a Player.
				player = team2player((Team)_target.get(i));
			} catch (Exception e) {
				player = (Player)_target.get(i);
			}
			if (player.info.getValue("id").equals(p.info.getValue("id"))) {
				found = true;
				break;
			}
		}
		_selectedPlayer = p;
		_isFound = found;
		// Shown here and hidden by returnTeam when getTeam finishes.
		m_ProgressDialog.show();
		teamThread = new Thread(syncTeam);
        teamThread.start();
	}
	
	private Runnable syncTeam;
	
	/**
	 * Runs on a background thread with its own DataSync built from the stored credentials. It
	 * deletes the entry when it is already on the team and adds it otherwise, using the team calls
	 * for DST. On success the first returned element is the updated FantasyTeam, which is stored
	 * in the application; a null result records the application's error text for returnTeam.
	 */
	private void getTeam() {
		SharedPreferences settings = getSharedPreferences("LoginPref", MODE_PRIVATE);
		DataSync ds = new DataSync(settings.getString("RemUs", ""),settings.getString("RemTkn", ""),(RushApplication) getApplication());
		ArrayList<Object> tmp;
		exceptionValue = null;
		
		if (_isFound) {
			if (_formationSpinner.getSelectedItem().equals("DST")) {
				tmp = ds.deleteTeam(_targetTeam.info.getValue("id"),_selectedPlayer.info.getValue("id"));
			} else {
				tmp = ds.deletePlayer(_targetTeam.info.getValue("id"),_selectedPlayer.info.getValue("id"));
			}
			if (tmp != null) {
				_targetTeam = (FantasyTeam)tmp.get(0);
				((RushApplication) getApplication()).setTeam(_targetTeam);
			} else { 
				exceptionValue = ((RushApplication) getApplication()).getExceptionValue();
			}
		} else {
			if (_formationSpinner.getSelectedItem().equals("DST")) {
				tmp = ds.addTeam(_targetTeam.info.getValue("id"),_selectedPlayer.info.getValue("id"));
			} else {
				tmp = ds.addPlayer(_targetTeam.info.getValue("id"),_selectedPlayer.info.getValue("id"));
			}
			if (tmp != null) {
				_targetTeam = (FantasyTeam)tmp.get(0);
				((RushApplication) getApplication()).setTeam(_targetTeam);
			} else {
				exceptionValue = ((RushApplication) getApplication()).getExceptionValue();
			}
		}
		// Runs after success and failure alike; after a failure _targetTeam is unchanged, so the
		// old player list is reapplied.
		setTargetTeam(_targetTeam);
		runOnUiThread(returnTeam);
	}
	
	 /**
	  * Shows a message with an Ok button whose handler does nothing, so the press only closes the
	  * dialog.
	  */
	 private void showAlert(String str) {
         AlertDialog.Builder alert = new AlertDialog.Builder(this);
         alert.setTitle("Footbo");
         alert.setMessage(str);
         alert.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
           public void onClick(DialogInterface dialog, int whichButton) {
           }
         });	
         alert.show();
	 }

	 
	 
	 
	 
	 /**
	  * One instance is made per getView call, bound to that row's entry. It opens the detail
	  * screen on touch-down and returns the result of SimpleOnGestureListener.onSingleTapUp, which
	  * is false.
	  */
	 class MyGestureDetector extends SimpleOnGestureListener {
		 Player player;
		 public MyGestureDetector(Player p) { player = p; }
	        @Override
	        public boolean onDown(MotionEvent e) {
	        		touchPlayerDisclosure(player);
	        	return super.onSingleTapUp(e);
	        }
     }
	 
	 /**
	  * The entry and a display-only flag go through the application object, then
	  * PlayerViewActivity is started with request code 0.
	  */
	 public void touchPlayerDisclosure(Player player) {
		 ((RushApplication) getApplication()).setPlayer(player);
		 ((RushApplication) getApplication()).setDisplayOnly(true);
		 Intent intent = new Intent(PlainPlayerListActivity.this,com.dradavel.rush.team.PlayerViewActivity.class);
		 startActivityForResult(intent, 0);
	 }
	 
	 /**
	  * Wraps a Team as a Player that shares the same info object. The puts change the Team's own
	  * info in place (position "DST", lastName copied from name), and repeated calls write the
	  * same values again.
	  */
	 public Player team2player(Team team) {
		 	Player res = new Player();
		 	res.events = team.events;
		 	res.PlayerStats = team.TeamStats;
		 	team.info.putValue("playerDidntPlayRemark","");
		 	team.info.putValue("position", "DST");
		 	team.info.putValue("isStar", "false");
		 	team.info.putValue("lastName", team.info.getValue("name"));
		 	res.info = team.info;
		 	return res;
	 }
	 
	 
	 /**
	  * An ArrayAdapter of Player that also mirrors add and remove into items, the list passed at
	  * construction. Its getView reads the outer sort state, _target and bitmaps, so it works only
	  * inside this activity.
	  */
	 private class PlayersAdapter extends ArrayAdapter<Player> {

		   private ArrayList<Player> items;
		   private ArrayList<Player> _filtered;
		   public PlayersAdapter(Context context) {
		         super(context, R.layout.player_cell);
		   }

		   public PlayersAdapter(Context context, int textViewResourceId, ArrayList<Player> items) {
		         super(context, textViewResourceId);
		         setItems(items);
		         // After these lines, items and _filtered both refer to the list passed in.
		         _filtered = items;
		         this.items = _filtered;
		   }

		   public PlayersAdapter(Context context,ArrayList<Player> items) {
		         super(context, R.layout.player_cell);
		         setItems(items);
		         _filtered = items;
		         this.items = _filtered;
		   }

		   /**
		    * When the current column is descending, row i shows element count-1-i. Each call
		    * creates a new gesture detector for the cell button. The name is cut to its first 7
		    * characters when longer than 8, e.g. "Abcdefghi" becomes "Abcdefg". The checkmark is
		    * set by matching the entry's id against _target.
		    */
		   public View getView(final int position, View convertView, ViewGroup parent) {
			   View v = convertView;
			   Player p = null;
			   if (descendingStatus[selectedPosition][sortSelected[selectedPosition]]) {
				   int s= getCount();
				   p = getItem(s-1-position);
			   } else {
			      // A failed lookup leaves p null, so the view is returned without its text being
			      // filled.
			      try { p = getItem(position); } catch (Exception e) {} 
			   }
			   
				final GestureDetector gestureDetector = new GestureDetector(new MyGestureDetector(p));
				final OnTouchListener gestureListener = new OnTouchListener() {
			               public boolean onTouch(View v, MotionEvent event) {
			                     boolean b = gestureDetector.onTouchEvent(event);
			                     return b;
			               }
			    };
		        if (v == null) {
			          LayoutInflater vi = (LayoutInflater)getSystemService(
			               Context.LAYOUT_INFLATER_SERVICE);
			          v = vi.inflate(R.layout.player_cell, null);
		        }
		        final ImageView playBtn=(ImageView) v.findViewById(R.id.cell_btn);
		        // The button is not clickable; touches reach the gesture detector through the
		        // touch listener.
		        playBtn.setClickable(false);
		        playBtn.setOnTouchListener(gestureListener);
		        if (p != null) {
		              // get textview for name
		        	  TextView name = (TextView) v.findViewById(R.id.name);
		        	  TextView team = (TextView) v.findViewById(R.id.team);
		        	  TextView stats = (TextView) v.findViewById(R.id.stats);
		              ImageView check = (ImageView) v.findViewById(R.id.check);
		              ImageView starIcon = (ImageView) v.findViewById(R.id.PlayerisStar);
                      // The star shows only for the exact value "true"; null or any other value
                      // hides it.
                      String IsStar = p.info.getValue("isStar");
                      if (IsStar != null) {
                        if (IsStar.equals("true")) {
                            starIcon.setVisibility(ImageView.VISIBLE);
                        } else {
                            starIcon.setVisibility(ImageView.INVISIBLE);
                        }
                      } else {
                        starIcon.setVisibility(ImageView.INVISIBLE);
                      }	 
		              String pName = p.info.getValue("name");
          		      if (pName.length()>8) { pName = pName.substring(0,7); }
          		      name.setText(pName);
          		      team.setText(p.info.getValue("teamShortName"));
          		      stats.setText(p.info.getValue("averagePoint") + "/" + p.info.getValue("gamesPlayed"));
    		          // Defaults to unchecked, because recycled views may still show a check from
    		          // an earlier row.
    		          check.setImageBitmap(check_off);

		              Player player = new Player();
		                    if (_target != null) {
		  	                    for (int i = 0; i < _target.size(); i++) {
		  		                      try {
		  		                         player = team2player((Team)_target.get(i));
		  		                      } catch (Exception e) {
		  		                    	 player = (Player)_target.get(i);
		  		                      }
		  		                      // The first id match sets the check and returns at once,
		  		                      // skipping the rest of _target.
		  		                      if (player.info.getValue("id").equals(p.info.getValue("id"))) {
		  		                    	check.setImageBitmap(check_on);
		  		                         return v;
		  	                         }
		  		                }
		  	                }
		              }
		         return v;
		   }
		   public void setItems(ArrayList<Player> items) { this.items = items; }
		   
		   /**
		    * Both overrides also update items, keeping it in step with the adapter's own contents.
		    */
		   public void remove(Player object) {
			    super.remove(object);
			    items.remove(object);
		   }
		   
		    public void add(Player object) {
		        super.add(object);
		        items.add(object);
		    }
		   
	 }
	 
	 /**
	  * commit writes the flag synchronously before returning.
	  */
	 private void handleOnOff(boolean OnOff)
		{   
			SharedPreferences.Editor editor = settings.edit();
			editor.putBoolean("ApplicationOn",OnOff);
			editor.commit();    
		}
	 
	 @Override
	 protected void onPause() {
	 	super.onPause(); // Always call the superclass method first
	 	// Clears ApplicationOn while this screen is not in the foreground; onResume sets it back.
	 	handleOnOff(false);
	 }
	 
	 
	 @Override
	 protected void onResume() {
	 	super.onResume(); // Always call the superclass method first
	 	handleOnOff(true);
	 }
	 

}
