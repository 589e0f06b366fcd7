/*
 * Shows the user's current and past competitions in two tabs and, after a tap, swaps the whole
 * screen for one competition's standings, scores and chat. Worker threads fetch data through
 * DataSync and post the return* runnables with runOnUiThread, and those runnables copy the fetched
 * lists into the adapters. Fields such as _competition, standing_array, scores_array and the is*
 * flags are written on worker threads and read on the UI thread, and only isScoresLoaded is
 * volatile. For a live competition a timer loop refetches roughly every 90 seconds while isRunning
 * holds, and chat polls on the same interval while isCompLoaded holds. Round or overall choices
 * come back through onActivityResult and restart the scores and standings loads, and the back key
 * rebuilds the list screen while a competition is open.
 */
package com.dradavel.rush.competition;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;
import android.widget.ViewSwitcher;

import com.dradavel.rush.DataSync;
import com.dradavel.rush.R;
import com.dradavel.rush.RushApplication;
import com.dradavel.rush.entities.Competition;
import com.dradavel.rush.entities.FantasyTeam;
import com.dradavel.rush.entities.FantasyTeamSnapshot;
import com.dradavel.rush.entities.Game;
import com.dradavel.rush.entities.Player;
import com.dradavel.rush.entities.Round;
import com.dradavel.rush.segments.FullScrollView;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Hashtable;

public class CompetitionChooserActivity extends Activity
{
	/**
	 * onRoundclick and onGameclick pass LOAD_ROUND and LOAD_ALL_GAMES as request codes, but
	 * onActivityResult branches only on the result code the chooser returns.
	 */
	private static final int LOAD_ROUND=12;
	private static final int LOAD_OVERALL=13;
	private static final int LOAD_GAME_EVENTS=10;
	private static final int LOAD_ALL_GAMES=11;
	
	/**
	 * Uptime in milliseconds at the last timer refresh; timer() measures the 90 second interval
	 * from it.
	 */
	private long mStartTime;
	/**
	 * Uptime at the last chat fetch; getChat measures its poll interval from it, and it is pushed
	 * forward while a message is being posted.
	 */
	private long mChatStartTime;
	
    /**
     * True while the single-competition layout is on screen; it blocks a second list tap, lets the
     * back key rebuild the list screen and keeps the chat poll loop running.
     */
    private boolean isCompLoaded = false;
    /**
     * Created once in onCreate and then only shown and hidden, so any method can call show or hide
     * without building a dialog.
     */
    private ProgressDialog m_ProgressDialog=null; 
    /**
     * Point at the lists returned by the fetch threads, while the two CompetitionsAdapters keep
     * wrapping the empty lists created in onCreate.
     */
    private ArrayList<Object> _history=null;
	private ArrayList<Object> _current=null;
    /**
     * For each list position, the index in that competition's teams of the user's own team, filled
     * by findRelevantTeams and read by CompetitionsAdapter.getView.
     */
    int[] _historyTeamsIndexArray=null;
	int[] _currentTeamsIndexArray=null;
    private boolean isHistoryLoaded=false;
    private boolean isCurrentLoaded=false;
    /**
     * Each *_array field holds the most recently fetched list, and the matching *_current field
     * holds the list whose items are in the adapter, so the next refresh knows how many rows to
     * remove.
     */
    private ArrayList<Object> standing_array=null;
    private ArrayList<Object> scores_array=null;
    private ArrayList<Object> scores_array_current=null;
    private ArrayList<Object> chat_array_current=null;
    private ArrayList<Object> standing_array_current=null;
    private ArrayList<Object> chat_array=null;
    /**
     * A new Thread object is made for each load, because a started Thread cannot be started again.
     */
    private Thread currentThread;
    private Thread historyThread;
    private Thread timerThread;
    private Thread scoresThread;
    private Thread eventsThread;
    private Thread chatThread;
    private Thread teamThread;
    private Thread competitionThread;
    private Thread roundThread;
    /**
     * Flips between the standings list and the team display inside the standings panel.
     */
    private ViewSwitcher switcher;    
    /**
     * ToggleButton handle; nothing in this class assigns or reads it.
     */
    public ToggleButton  FieldList;

    private Runnable currentRunnable;
    private Runnable historyRunnable;
	private Runnable timerRunnable;
    private Runnable scoresRunnable;
    private Runnable eventsRunnable;
    private Runnable chatRunnable;
    private Runnable competitionRunnable;
    private Runnable teamLoaderRunnable;
    private Runnable roundRunnable;

    /**
     * Set from the competition layout when a competition opens; nothing else in this class reads
     * it.
     */
    public FullScrollView GrassScroller;
    
    private CompetitionsAdapter history_adapter;
    private CompetitionsAdapter current_adapter;
    private StandingAdapter standing_adapter;
    private ScoresAdapter scores_adapter;
    private ChatAdapter chat_adapter;
    
    /**
     * Standings row the user tapped; written on the UI thread and read by loadTeamDisplay on the
     * team thread.
     */
    private int selectedTeamPosition =1;    
    private boolean isRunning=false;
    /**
     * volatile because returnStanding spins on the UI thread waiting for getScores, on another
     * thread, to set it.
     */
    private volatile boolean isScoresLoaded=false;
    private boolean isEventsLoaded=false;    
    /**
     * Selects which tab's list and index array the list click and CompetitionsAdapter use.
     */
    private boolean isHistorySelected=false;
    public SharedPreferences settings;
    private boolean isTeamLoaded=false;
    /**
     * True while the standings segment is showing; returnStanding only writes the no-standing
     * message then.
     */
    private boolean isStandingSelected=true;
	/**
	 * Mirrors whether the last standings result was empty, so switching back to the standings
	 * segment shows the right message.
	 */
	private boolean isNoStanding=true;
	/**
	 * Set by onActivityResult on a round or overall change; getScores then leaves posting
	 * returnScores to returnStanding, which does it after the standings are shown.
	 */
	private boolean isLoadingRound=false;
	/**
	 * True while onChatclick posts a message; the chat poll loop keeps resetting its timer
	 * meanwhile.
	 */
	private boolean isLoadingChat=false;
    /**
     * True while a team display is loading, so returnStanding leaves the progress dialog for
     * returnTeam to hide.
     */
    private boolean isLoadingTeamDisplay=false;
    
    public Game game=null;
    public Competition _competition=null;
    public Competition _originalCompetition=null;
    
    public DataSync ds;
    private Bundle SavedBundle;
    /**
     * True once list data exists, restored from the bundle or set by a finished fetch, so onStart
     * does not launch the fetch threads again.
     */
    private boolean CurrentAndHistory;
    public TeamDisplay teamDisplay;
    public String userName; 
    /**
     * When true, other users' teams are shown as a lineup message instead of their players; set
     * from _competition.shouldShowPlayers when a competition opens.
     */
    public boolean isLineupMsgDisplay=true;
    private boolean isEmptyTeams=true;
    private boolean isMultipleRounds=false;
    private boolean isTeamDisplayed=false;
    private boolean isOverallView=true;
    
    private boolean showOverall=true;
    /**
     * Standings row of the team last opened in the team display, or -1 when none has been opened
     * since the competition was opened.
     */
    private int _teamIndex=-1;
    public FantasyTeamSnapshot _snapshot;

	/**
	 * Id of the round picked in the round chooser; getScores prefers it to
	 * _competition.currentRoundId once set.
	 */
	private String _currentRoundId=null;
    
	public FantasyTeam teamToShow;
	
	private String currentRoundName;
    
    /**
     * Set in onResume and used for the competition id that marks which pending response is still
     * wanted.
     */
    RushApplication app=null;
	
	/**
	 * Posted by loadTeamDisplay when it finishes; it clears both loading flags, hides the dialog
	 * and redraws the team view with the new _team.
	 */
	private Runnable returnTeam = new Runnable() {
        public void run() {
        	teamDisplay.isLoadingTeam=false;
        	if (m_ProgressDialog!=null)
      		  m_ProgressDialog.hide();
        	teamDisplay.invalidate();
        	isLoadingTeamDisplay=false;
        	teamDisplay.requestFocus();
        }
    };
    
    /**
     * The adapter still wraps the list made in onCreate while _history now points at the fetched
     * list, so each fetched item is added to the adapter one by one.
     */
    private Runnable returnHistoryCompetition = new Runnable() {
        public void run() {
        	
        	if (_history!=null && _history.size()>0) {
        		history_adapter.notifyDataSetChanged();
        		for(int i=0;i<_history.size();i++)
               	 history_adapter.add(_history.get(i));
        	}
        	history_adapter.notifyDataSetChanged();
        	// The list view and empty message are only touched when the history tab is showing;
        	// otherwise setupPanelUI sets them when the user switches tabs.
        	if (isHistorySelected) {
        		ListView l = (ListView)findViewById(R.id.CompetitionList);
        		l.setAdapter(history_adapter);
        		((ProgressBar)findViewById(R.id.progressbar)).setVisibility(View.GONE);
        		if (_history==null)        			
        			((TextView)findViewById(R.id.empty)).setText(R.string.no_history);
        		else if (_history.size()==
        			0) {        			
            			((TextView)findViewById(R.id.empty)).setText(R.string.no_history);
        			} 
        	}
        }
    };
    
    private Runnable returnCurrentCompetition = new Runnable() {
        public void run() {       	
        	
        	// Same hand-off as for history: the fetched items are added into the list the adapter
        	// was built on.
        	if (_current!=null && _current.size()>0) {
        		current_adapter.notifyDataSetChanged();
        		for(int i=0;i<_current.size();i++)
        		   	 current_adapter.add(_current.get(i));
        		}
        	current_adapter.notifyDataSetChanged();
        	if (!isHistorySelected) {
        		ListView l = (ListView)findViewById(R.id.CompetitionList);
        		l.setAdapter(current_adapter);
        		((ProgressBar)findViewById(R.id.progressbar)).setVisibility(View.GONE);
        		((TextView)findViewById(R.id.empty)).setText("");
        		if (_current==null)        			
        			((TextView)findViewById(R.id.empty)).setText(R.string.no_current);
        		else if (_current.size()==0) {
        				((TextView)findViewById(R.id.empty)).setText(R.string.no_current);
        		}
        	}
        }
    };
    
    /**
     * Shows the competition status line and replaces the standings rows with standing_array; also
     * finishes a round change by showing scores once they are loaded.
     */
    private Runnable returnStanding = new Runnable() {
        public void run() {
        	
        	// These views exist only in the competition layout, so nothing is touched after the
        	// back key has restored the list layout.
        	if (_competition!=null && isCompLoaded) {
        	 
            String s=_competition.innerStatusText;
            if (s==null)
              s="";
            TextView t=(TextView)findViewById(R.id.competition_status);
            if (t!=null)
               t.setText(s);
        	}

        	if (standing_array!=null && standing_array.size()>0  && isCompLoaded) {
        		
        		// Clear out current view items.      
        		int i;
        		// The rows removed are counted by the list last put into the adapter, not by the
        		// new one, and clear() then empties whatever remains.
        		if (standing_array_current!=null) {
        			for (i=standing_array_current.size()-1; i>=0; i--)
   					   standing_adapter.remove(standing_adapter.getItem(i));
        			standing_adapter.clear();
        		}
        		standing_array_current = standing_array;
        			
        		standing_adapter.notifyDataSetChanged();
        		
        		
        		for(i=0;i<standing_array.size();i++)
        			standing_adapter.add(standing_array.get(i));
        		
        		if (isStandingSelected && isCompLoaded) {   
        			((TextView)findViewById(R.id.no_standing)).setText("");
        			}
        			
        		isNoStanding=false;
			
				}			
			else {
				// An empty or missing result is dropped so isNoStanding can drive the message when
				// the standings segment is shown again.
				standing_array=null;
				isNoStanding=true;
				if (isStandingSelected && isCompLoaded){	
					((TextView)findViewById(R.id.no_standing)).setText(R.string.no_standing);
					}
			}
        	standing_adapter.notifyDataSetChanged();
        	
        	// After a round or overall change, scores are shown only after the standings: the UI
        	// thread waits here until getScores sets isScoresLoaded, then posts returnScores.
        	if (isLoadingRound) {
        		while (!isScoresLoaded) {
        		}
        		runOnUiThread(returnScores);
        		isLoadingRound=false;
        	}
        	// While a team display is loading the dialog stays up, and returnTeam hides it
        	// instead.
        	if (!isLoadingTeamDisplay)
        		if (m_ProgressDialog!=null)
        			m_ProgressDialog.hide();
        	      	
        }
     };    
     
     /**
      * Replaces the score rows with scores_array; ScoresAdapter fills through its own addItem
      * method rather than add.
      */
     private Runnable returnScores = new Runnable() {
         public void run() {
         	
         	if (scores_array!=null && scores_array.size()>0) {
         		
         		// Clear out current view items.      
         		int i;
         		if (scores_array_current!=null) {
         			for (i=scores_array_current.size()-1; i>=0; i--)
         	   			   scores_adapter.remove(scores_adapter.getItem(i));
         			scores_adapter.clear();
         		}
         		scores_array_current = scores_array;
         		scores_adapter.notifyDataSetChanged();
         		for(i=0;i<scores_array.size();i++)
         			scores_adapter.addItem(scores_array.get(i));
        		
         		}         	
            scores_adapter.notifyDataSetChanged();
         }
      };    
      
      /**
       * Replaces the chat rows with chat_array, using the same remove-then-clear pattern as the
       * standings.
       */
      private Runnable returnChat = new Runnable() {
          public void run() {
          	
          	if (chat_array!=null && chat_array.size()>0) {        		
          		// Clear out current view items.      
          		int i;
          		if (chat_array_current!=null) {
          			for (i=chat_array_current.size()-1; i>=0; i--)
          	   			   chat_adapter.remove(chat_adapter.getItem(i));
          			chat_adapter.clear();
          		}
          		chat_array_current = chat_array;
          		chat_adapter.notifyDataSetChanged();
          		
          		for(i=0;i<chat_array.size();i++)
          			chat_adapter.add(chat_array.get(i));
          		}
             
             chat_adapter.notifyDataSetChanged();        	         	      	
          }
       };   
       
	   @Override
	    public void onCreate(Bundle savedInstanceState)
	    {
	        super.onCreate(savedInstanceState);
	        // Locks the screen to portrait.
	        this.setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT );  
	        // "RemName" holds the logged-in user name, which the adapters and loaders compare with
	        // each team's userName.
	        settings = getSharedPreferences("LoginPref", MODE_PRIVATE);
	        userName = settings.getString("RemName", "");
	        

	    	// The dialog is shown and hidden at once so later code can reuse one instance.
	    	m_ProgressDialog=ProgressDialog.show(this, getResources().getString(R.string.please_wait),getResources().getString(R.string.do_data), true);
	    	m_ProgressDialog.hide();
	    	
	    	SavedBundle = savedInstanceState;
	    	try{
	    		// On a first launch the bundle is null, and without the "CurAndHist" key getString
	    		// returns null; either way a NullPointerException lands in the catch and gives
	    		// false. With the key present, a non-null string never equals null, so the result
	    		// is true.
	    		CurrentAndHistory = !SavedBundle.getString("CurAndHist").equals(null);
	    	}
	    	catch(Exception e){
	    		CurrentAndHistory = false;
	    	}
	    	
	    	// DataSync gets the remembered user name and token from the same preferences.
	    	ds = new DataSync(settings.getString("RemUs", ""),settings.getString("RemTkn", ""),(RushApplication)getApplication());
	        setContentView(R.layout.competitions_tab);
	        
	        _history = new ArrayList<Object>();
	        _current = new ArrayList<Object>();
	        
	        // Both adapters are bound to the fresh empty lists before any data arrives.
	        history_adapter = new CompetitionsAdapter(this,R.layout.competition_cell,_history);
	        current_adapter = new CompetitionsAdapter(this,R.layout.competition_cell,_current);
	        // On a restore, the lists saved by onSaveInstanceState are read back and shown as a
	        // finished load shows them.
	        if (CurrentAndHistory) {
	        	// Restored lists replace the fields, and their index arrays are rebuilt because
	        	// onSaveInstanceState does not save them.
	        	_history = (ArrayList) SavedBundle.getParcelableArrayList("History");
	        	_current = (ArrayList) SavedBundle.getParcelableArrayList("Current");
	        	_historyTeamsIndexArray = findRelevantTeams(_history);
	        	_currentTeamsIndexArray = findRelevantTeams(_current);
	        	isHistoryLoaded = true;
	        	isCurrentLoaded = true;
	        	runOnUiThread(returnCurrentCompetition);
	        	runOnUiThread(returnHistoryCompetition);
	        }

	        setupListener();
	        setupPanelUI();
	        setupPartnerLogo();
	        
	        // Each fetch runnable marks the data as loaded after fetching, so a later onStart does
	        // not fetch again.
	        currentRunnable = new Runnable() {
	            public void run() {
	            	getCurrentCompetition();	            	
	           		CurrentAndHistory = true;
	            }
	        };
	        
	        historyRunnable = new Runnable() {
	            public void run() {
	            	getHistoryCompetition();	        
	            	CurrentAndHistory = true;	
	            }
	        };

	        // Built here but started in onStart, and only when no data was restored.
	        currentThread = new Thread(currentRunnable);
	        historyThread = new Thread(historyRunnable);
	    }
	    	  
	    @Override
	    protected void onStart() {
	          super.onStart();

	          // The first start launches both list fetches; a later start, once data exists, only
	          // restarts the timer for an open live competition, since onPause stopped it.
	          if (!CurrentAndHistory){
	        	  currentThread.start();
	        	  historyThread.start();
	          }
	          else if (_competition!=null && _competition.isLive) {	        	  
	        	  isRunning=true;

	              mStartTime = SystemClock.uptimeMillis();
	        	  timerThread = new Thread(timerRunnable);
	        	  timerThread.start();
	        	  }
	          
	    }
	    
	    @Override
	    protected void onResume() {
	          super.onResume();
	          // Fetched here because the application object is needed as soon as the screen is
	          // interactive.
	          app=(RushApplication)getApplication();
	    }
	    
	    @Override
	    protected void onSaveInstanceState(Bundle savedInstanceState) {
	          
	    	// Only "History", "Current" and the "CurAndHist" marker are read back in onCreate.
	    	savedInstanceState.putParcelableArrayList("History", (ArrayList) _history); 
	    	savedInstanceState.putParcelableArrayList("Current", (ArrayList) _current); 
	    	if (scores_array!=null)
	    		savedInstanceState.putParcelableArrayList("Scores", (ArrayList) scores_array);       
	    	if (chat_array!=null)
	    		savedInstanceState.putParcelableArrayList("Chat", (ArrayList) chat_array); 
	    	savedInstanceState.putString("CurAndHist", "True"); 
	    }
	    	    
	    @Override
	    protected void onPause() {
	          super.onPause();
	          // Stops the timer loop; the chat loop keeps running, since it watches isCompLoaded
	          // instead.
	          isRunning=false;
	    }

	    @Override
        protected void onDestroy(){
            super.onDestroy(); 
            // Ends the chat poll loop.
            isCompLoaded=false;
           	// Dismissing the dialog releases its window along with the activity.
           	if (m_ProgressDialog!=null)
           		m_ProgressDialog.dismiss();
        }
	    
	  /**
	   * Installs the competition list click handler, which turns the screen into a
	   * single-competition view and starts its loaders.
	   */
	  private void setupListener()
        {
	        AdapterView.OnItemClickListener competitionClickListener = new AdapterView.OnItemClickListener() {
                public void onItemClick(AdapterView<?> parent, View v, int position,
                                long id) {
                	// Once a competition is open, further taps are ignored until the back key
                	// clears isCompLoaded.
                	if (!isCompLoaded) {
                		// Swapping the content view means every findViewById after this resolves
                		// in the competition layout.
                		setContentView(R.layout.competition_view);
                		isCompLoaded=true;                		
                		setupSegmentsPanel();
                	 	        	 	
                 	 	// Fresh lists for each opened competition; the new adapters wrap them.
                 	 	standing_array = new ArrayList<Object>();
                 	 	scores_array = new ArrayList<Object>();
                        chat_array = new ArrayList<Object>();
                        
                        standing_adapter = new StandingAdapter(getBaseContext(),R.layout.standing_cell,standing_array);
                        scores_adapter = new ScoresAdapter(getBaseContext(),R.layout.score_cell,scores_array);
                        chat_adapter = new ChatAdapter(getBaseContext(),R.layout.chat_cell,chat_array);
                        
	                	// The standings stub is inflated first because standings are the default
	                	// segment.
	                	Standings_panel = ((ViewStub) findViewById(R.id.stub_import_standings)).inflate();
	                	lastViewSelected = Standings_panel;

	            		AdapterView.OnItemClickListener standingClickListener = new AdapterView.OnItemClickListener() {
	                            public void onItemClick(AdapterView<?> parent, View v, int position,
	                                            long id) {
	                            	selectedTeamPosition = position;
	                            	handleTeamDisplay();
	                            }
	            		};
	            		
	            		((ListView) findViewById(R.id.BitchList)).setAdapter(standing_adapter);
	            		((ListView) findViewById(R.id.BitchList)).setOnItemClickListener(standingClickListener);
	            		switcher = ((ViewSwitcher)findViewById(R.id.PitchListSwitcher));
	            		
	            		GrassScroller = (FullScrollView) findViewById(R.id.GrassScroller);
	            		teamDisplay = (TeamDisplay) findViewById(R.id.teamDisplay);
	            		teamDisplay.setCallBack(CompetitionChooserActivity.this);
	                	
                		// The tapped position indexes the list of whichever tab is selected.
                		if (isHistorySelected)
                			_competition = (Competition)_history.get(position);
                		else if (!isHistorySelected)
                    	 	_competition = (Competition)_current.get(position);
                		
                		// The application's competition id marks which response is still wanted:
                		// getFullCompetition and loadRoundStanding apply a result only when this
                		// id still matches the id they fetched.
                		app.setCompetitionId(_competition.conversationID);
                		// Kept because _competition is later replaced by the refreshed copy from
                		// getFullCompetition, and the round chooser is given this one.
                		_originalCompetition = _competition;
                		
                		standing_adapter._competition = _competition;
                		standing_adapter.userName = userName;
                		standing_adapter.price1 = getResources().getDrawable(R.drawable.price1);
                		standing_adapter.price2 = getResources().getDrawable(R.drawable.price2);
                		standing_adapter.price3 = getResources().getDrawable(R.drawable.price3);
                		standing_adapter.price4 = getResources().getDrawable(R.drawable.price4);
                		standing_adapter.my_team_icon = getResources().getDrawable(R.drawable.my_team_icon);
                		
                        TextView title1 = (TextView)findViewById(R.id.title1);
            	        TextView title2 = (TextView)findViewById(R.id.title2);
            	        title1.setText(_competition.titleLine1);
            	        title2.setText(_competition.titleLine2);
            	        
            	        // If the competition does not show players, other users' teams display a
            	        // lineup message.
            	        if (_competition.shouldShowPlayers)
            	        	isLineupMsgDisplay=false;
            	        else
            	        	isLineupMsgDisplay=true;
            	        
            	        if (_competition.isLive) {
                            ((ImageView)findViewById(R.id.live)).setVisibility(View.VISIBLE);            	        	
            	        }
            	        else {
                           ((ImageView)findViewById(R.id.live)).setVisibility(View.INVISIBLE);            	        		
            	        }
            	        
            	        // A live competition starts the timer thread, which refreshes standings
            	        // and scores until isRunning is cleared.
            	        if (_competition.isLive) {         	        	  
                    	  isRunning=true;
                          mStartTime = SystemClock.uptimeMillis();
                    	  timerThread = new Thread(timerRunnable);
                    	  timerThread.start();
            	        }
            	        
            	        // Clears the team state left over from any competition opened before.
            	        isEmptyTeams=true;
            	        set_teamIndex(-1);
	                	isEventsLoaded=false;
	                	
	                	// Shows the teams already carried by the list entry straight away, before
	                	// the full competition fetch returns.
	                	getStanding();                	
	                    
	                	scoresRunnable = new Runnable() {
	                        public void run() {
	                        	getScores();
	                        }
	                    };
	                    
	                    chatRunnable = new Runnable() {
	                        public void run() {
	                        	getChat();
	                        }
	                    };
	                    
	                    competitionRunnable = new Runnable() {
	                        public void run() {
	                        	getFullCompetition();
	                        }
	                    };
	                    
	                    teamLoaderRunnable = new Runnable() {
	                        public void run() {
	                        	loadTeamDisplay();
	                        }
	                    };
	                    
	                    roundRunnable = new Runnable() {
	                        public void run() {
	                        	loadRoundStanding();
	                        }
	                    };
	                    
	                    scoresThread = new Thread(scoresRunnable);
	                    eventsThread = new Thread(eventsRunnable);
	                    chatThread = new Thread(chatRunnable);
	                    competitionThread = new Thread(competitionRunnable);
	                	
	                    // Scores, events, chat polling and the full competition fetch run side by
	                    // side, each posting its own result.
	                    scoresThread.start();
	                    eventsThread.start();
	                    mChatStartTime = SystemClock.uptimeMillis();
	                    chatThread.start();
	                    competitionThread.start();

	                }
                }
            };
            
	        ((ListView)findViewById(R.id.CompetitionList)).setOnItemClickListener(competitionClickListener);
	        
	        // Built here so both onStart and the click handler can start a timer thread from it.
	        timerRunnable = new Runnable() {
                public void run() {
                	timer();
                }
            };
            
        }

	  /**
	   * Wires the current/history radio pair that selects which list and empty state the
	   * competition list shows.
	   */
	  private void setupPanelUI()
      {
		  		RadioButton rbFirst = (RadioButton) findViewById(R.id.first);
			    RadioButton rbSecond = (RadioButton) findViewById(R.id.second);

			    // A transparent button drawable hides the radio circle so only the button
			    // background shows.
			    rbFirst.setButtonDrawable(android.R.color.transparent);
			    rbSecond.setButtonDrawable(android.R.color.transparent);
			    
			    RadioGroup rg = (RadioGroup) findViewById(R.id.states);
			    
			    rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			        
			    	public void onCheckedChanged(RadioGroup group, int checkedId) {
			          switch (checkedId) {
			            case R.id.first:
                    	  	((ListView)findViewById(R.id.CompetitionList)).setAdapter(current_adapter);
                    	  	isHistorySelected=false;
                    	  	// While the fetch is still pending a spinner and loading text show;
                    	  	// the return* runnable replaces them when data arrives.
                    	  	if (!isCurrentLoaded) {
                        		((ProgressBar)findViewById(R.id.progressbar)).setVisibility(View.VISIBLE);
                        		((TextView)findViewById(R.id.empty)).setVisibility(View.VISIBLE);
                        		((TextView)findViewById(R.id.empty)).setText(R.string.loading);
                    	  	}
                        	else {
                        		// An empty list shows the no-current message; a non-empty list
                        		// hides both spinner and message.
                        		if (_current!=null)
                        			if (_current.size()==0){
                        				((ProgressBar)findViewById(R.id.progressbar)).setVisibility(View.GONE);
                        				((TextView)findViewById(R.id.empty)).setVisibility(View.VISIBLE);
                        				((TextView)findViewById(R.id.empty)).setText(R.string.no_current);
                        				}
                        			else {
                        				((TextView)findViewById(R.id.empty)).setVisibility(View.GONE);
                        				((ProgressBar)findViewById(R.id.progressbar)).setVisibility(View.GONE);
                        				}
                        	}
                    	  break;
			            case R.id.second:
                    	  	((ListView)findViewById(R.id.CompetitionList)).setAdapter(history_adapter);
                    	  	isHistorySelected=true;
                    	  	if (!isHistoryLoaded) {
                        		((ProgressBar)findViewById(R.id.progressbar)).setVisibility(View.VISIBLE);
                        		((TextView)findViewById(R.id.empty)).setVisibility(View.VISIBLE);
                        		((TextView)findViewById(R.id.empty)).setText(R.string.loading);
                    	  	}
                        	else {
                        		// Null and empty both count as no history here.
                        		if (_history==null || _history.size()==0){
                        				((ProgressBar)findViewById(R.id.progressbar)).setVisibility(View.GONE);
                        				((TextView)findViewById(R.id.empty)).setVisibility(View.VISIBLE);
                        				((TextView)findViewById(R.id.empty)).setText(R.string.no_history);
                        			}
		         				   else {
		         					  ((TextView)findViewById(R.id.empty)).setVisibility(View.GONE);
		         					  ((ProgressBar)findViewById(R.id.progressbar)).setVisibility(View.GONE);	         					  
		         					  }
                        	}	   
                    	  	break;     	
	            	}	
	        	}
	    	});
      }
	   
	  private View Events_panel;
	  private View Scores_panel;
	  private View Chat_panel;
	  private View Standings_panel;
	  /**
	   * The panel currently visible; it is hidden before the next selected panel is shown.
	   */
	  private View lastViewSelected;
	  
	  /**
	   * Wires the standings, scores and chat segments, inflating the scores and chat panels only
	   * when first chosen.
	   */
	  private void setupSegmentsPanel(){
		  
		  RadioButton rbStandings = (RadioButton) findViewById(R.id.standings_RB);
		  RadioButton rbScores = (RadioButton) findViewById(R.id.scores_RB);
		  RadioButton rbChat = (RadioButton) findViewById(R.id.chat_RB);

		  rbStandings.setButtonDrawable(android.R.color.transparent);
		  rbScores.setButtonDrawable(android.R.color.transparent);
		  rbChat.setButtonDrawable(android.R.color.transparent);
		    
		  RadioGroup rg = (RadioGroup) findViewById(R.id.SegmentsRg);
		  
		  RadioGroup.OnCheckedChangeListener segmentListener = new RadioGroup.OnCheckedChangeListener() {
			        
		    	public void onCheckedChanged(RadioGroup group, int checkedId) {
		    	  // Each selection first hides the previous panel and clears the standings flags;
		    	  // only the standings case sets them again.
		    	  if (lastViewSelected!=null)
		    		  lastViewSelected.setVisibility(View.GONE);
		    	  isStandingSelected=false;
		    	  setShowOverall(false);
		          switch (checkedId) {
		            case R.id.standings_RB:		                  	
		            	isStandingSelected=true;
		            	setShowOverall(true);
		            	Standings_panel.setVisibility(View.VISIBLE);
		            	lastViewSelected=Standings_panel;
               	  		// The click listener is set again each time the standings segment is
               	  		// picked, so tapping a row still opens the team display.
               	  		ListView standingsList = (ListView) findViewById(R.id.BitchList);

                		AdapterView.OnItemClickListener standingClickListener = new AdapterView.OnItemClickListener() {
                            public void onItemClick(AdapterView<?> parent, View v, int position,
                                            long id) {
                            	selectedTeamPosition = position;
                            	handleTeamDisplay();
                            }
                		};
                		
                		standingsList.setAdapter(standing_adapter);
                		standingsList.setOnItemClickListener(standingClickListener);
   
		            	// isNoStanding records the last standings result, so the message matches
		            	// the data without refetching.
		            	if (isNoStanding){	            		
		            		((TextView)findViewById(R.id.no_standing)).setText(R.string.no_standing);
		            		}
		            	else {
		            		((TextView)findViewById(R.id.no_standing)).setText("");
		            	}
               	  		break;
		                case R.id.scores_RB:		                	
		                	// A ViewStub inflates once and leaves the layout, so on a second pick
		                	// findViewById returns null and inflate throws; the catch then shows
		                	// the already inflated panel by its own id.
		                	try {
		                		lastViewSelected = ((ViewStub) findViewById(R.id.stub_import_scores)).inflate();		                		
		                	}
		                	catch (Exception e) {
		                		findViewById(R.id.scores_view_comp).setVisibility(View.VISIBLE);
		                		lastViewSelected = findViewById(R.id.scores_view_comp);
		                	}
                		
                		((ListView) findViewById(R.id.BitchListScores)).setAdapter(scores_adapter);
               	  		break;
		                case R.id.chat_RB:                	                	   
		                	// Same inflate-once handling as the scores panel.
		                	try{
		                		lastViewSelected = ((ViewStub) findViewById(R.id.stub_import_chat)).inflate();
		                	}
		                	catch (Exception e) {
		                		findViewById(R.id.chat_view_comp).setVisibility(View.VISIBLE);
		                		lastViewSelected = findViewById(R.id.chat_view_comp);
		                	}
                		
                		((ListView) findViewById(R.id.BitchListChat)).setAdapter(chat_adapter);
		           		break;     	
			            }	
			        }
			    };
			
			    
	      RGListener(rg,segmentListener);
	  }
	  

		  /**
		   * Passes the original competition and whether standings are showing to the round chooser
		   * through the application object.
		   */
		  public void onRoundclick(View V)	{
			  ((RushApplication)getApplication()).setCompetition(_originalCompetition);
			  ((RushApplication)getApplication()).setStandingSelected(isStandingSelected);
			  startActivityForResult(new Intent(this, RoundChooserActivity.class), LOAD_ROUND);
		  }

		  public void onGameclick(View V)	{
			  startActivityForResult(new Intent(this, GameChooserActivity.class), LOAD_ALL_GAMES);
		  }

		  /**
		   * Posts the message on the UI thread and, if the call returns items, replaces the chat
		   * rows with them.
		   */
		  public void onChatclick(View V)	{
			  // Keeps the chat poll loop from firing while this post is under way.
			  isLoadingChat=true;
			  EditText msgField = (EditText)findViewById(R.id.ircedit);
			  String msgText = msgField.getText().toString();
			  ArrayList<Object> _temp=ds.addConversationItem(userName, msgText, _competition.conversationID);
			  if(_temp!=null && _temp.size()>0) {
				  // Clear out current view items.  
				  	int i;
	            	// Rows are removed by the size of the previous chat list before the reference
	            	// changes to the new one.
	            	for (i=chat_array.size()-1; i>=0; i--)
	            		chat_adapter.remove(chat_adapter.getItem(i));
	            	chat_adapter.clear();
	            	
	            	chat_adapter.notifyDataSetChanged();
	            	
	            	chat_array = _temp;
	            	for(i=0;i<chat_array.size();i++)
	            		chat_adapter.add(chat_array.get(i));
	            	chat_adapter.notifyDataSetChanged();
			  }
			  // The field is cleared and the keyboard hidden whether or not the post returned
			  // items.
			  msgField.setText("");		
			  InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
			  imm.hideSoftInputFromWindow(msgField.getWindowToken(), 0);
			  isLoadingChat=false;
		  }

	  /**
	   * Downloads the partner logo from the URL stored at login and shows it; the download runs on
	   * the calling thread, which is the UI thread here.
	   */
	  private void setupPartnerLogo()
      {

			String logoURL = getSharedPreferences("LoginPref", MODE_PRIVATE).getString("RemLogoURL", "");
			
			Bitmap bm = null;
			ImageView logo = (ImageView) findViewById(R.id.affiliate);
			
			// On any IOException, an unparseable URL included, bm stays null and the logo view
			// keeps its current image.
			try {
		            URL aURL = new URL(logoURL);
		            URLConnection conn;
				    conn = aURL.openConnection();
			        conn.connect();
		            InputStream is = conn.getInputStream();
		            // 8192 is the read buffer size in bytes.
		            BufferedInputStream bis = new BufferedInputStream(is, 8192);
		            bm = BitmapFactory.decodeStream(bis);
		            bis.close();
		            is.close();
		        } catch (IOException e) {
		        }
		    
			if (bm!=null)
			    logo.setImageBitmap(bm);
			}
        		
	  
/**
 * Renders one competition row, showing the user's own team position and points in it.
 */
private class CompetitionsAdapter extends ArrayAdapter<Object> {

        private ArrayList<Object> items;

        public CompetitionsAdapter(Context context, int textViewResourceId, ArrayList<Object> items) {
                super(context, textViewResourceId, items);
                this.items = items;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
                View v = convertView;
                if (v == null) {
                    LayoutInflater vi = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    v = vi.inflate(R.layout.competition_cell, null);
                }
                Competition comp = (Competition) items.get(position);
                if (comp != null) {
                    	TextView vTeamName = (TextView) v.findViewById(R.id.teamName);
                    	TextView vDescription = (TextView) v.findViewById(R.id.description);
                    	TextView vPosition = (TextView) v.findViewById(R.id.position);
                    	TextView vPoints = (TextView) v.findViewById(R.id.points);
                    	TextView vStatus = (TextView) v.findViewById(R.id.status);
                        
                    	ImageView vLive =  (ImageView)v.findViewById(R.id.live);
                    	
                    	String round = "Round";
                    	
                        vDescription.setText(comp.league+", "+round+" "+comp.roundsText+", "+comp.level);
                        
                        // The index array built by findRelevantTeams for the selected tab picks
                        // which of comp.teams is the user's team.
                        int index = 0;
                        
                        if (isHistorySelected)
                        	index =_historyTeamsIndexArray[position];

                        else if (!isHistorySelected)
                        	index =_currentTeamsIndexArray[position];
                        
                        FantasyTeamSnapshot fts=null;
                        
                        // An index outside the team list leaves fts null, so the team name is
                        // unchanged and the position and points come out empty.
                        try{
                        	fts = (FantasyTeamSnapshot)comp.teams.get(index);
                        }
                        catch (Exception e) {}
                        		
                        String teamPosition =null;
                        String points =null;                        
                        if (fts!=null) {
                            vTeamName.setText(fts.teamName);
                            teamPosition=fts.position;
                            points=fts.points;
                        	}                        
                        if (teamPosition!=null)
                            vPosition.setText(teamPosition);
                        else
                        	vPosition.setText("");
                        
                        if (points!=null)
                            vPoints.setText(points);
                        else
                        	vPoints.setText("");
                        
                        // The live icon replaces the status text only for live competitions whose
                        // status is not "Canceled".
                        if (comp.isLive && !comp.statusText.equals("Canceled")){
                        	vLive.setVisibility(View.VISIBLE); 
                        	vStatus.setVisibility(View.GONE);
                        }
                        else {
                        	vLive.setVisibility(View.GONE); 
                        	vStatus.setVisibility(View.VISIBLE);
                        	vStatus.setText(comp.statusText);
                        	}
                }
                return v;
        }
}    


/**
 * Renders one standings row; its public fields are set by the list click handler before any rows
 * are added.
 */
public class StandingAdapter extends ArrayAdapter<Object> {

        private Context _context;
		private ArrayList<Object> items;
        public Competition _competition=null;
		public String userName;
		public Drawable price1;
		public Drawable price2;
		public Drawable price3;
		public Drawable price4;
		public Drawable my_team_icon;

        public StandingAdapter(Context context, int textViewResourceId, ArrayList<Object> items) {
                super(context, textViewResourceId, items);
                this.items = items;
                _context = context;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
                View v = convertView;
                if (v == null) {
                    LayoutInflater vi = (LayoutInflater)_context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    v = vi.inflate(R.layout.standing_cell, null);
                }
            	FantasyTeamSnapshot snapshot=(FantasyTeamSnapshot)items.get(position);
                if (snapshot != null) {
                	TextView vPoints = (TextView) v.findViewById(R.id.points);
                	TextView vTeam = (TextView) v.findViewById(R.id.team);
                	TextView vUser = (TextView) v.findViewById(R.id.user);
                	TextView vPosition = (TextView) v.findViewById(R.id.position_team_stan);
                	ImageView vPrice =  (ImageView)v.findViewById(R.id.vPrice);
                	
                	// Status "About to start" shows the plain position with its background
                	// drawable removed.
                	if (_competition.innerStatusText.equals("About to start"))	{                		
                		vPosition.setText(snapshot.position);
                		vPosition.setBackgroundDrawable(null);
                	}
                	else	if (snapshot.receiveAward)	{               
                		vPosition.setVisibility(View.INVISIBLE);
                		vPrice.setVisibility(View.VISIBLE);
                		switch (position) {
                				case 0:
                					vPrice.setImageDrawable(price1);
                			    	break;                	    		 
                				case 1:
                					vPrice.setImageDrawable(price2);
                			    	break;
                			    case 2:
                			    	vPrice.setImageDrawable(price3);
                			    	break;
                			    case 3:
                			    	vPrice.setImageDrawable(price4);
                			    	break;	
                			}
                		vPosition.setText("");
                		}
                		else {

                       		// Views are recycled, so a row without an award sets its visibility
                       		// back explicitly.
                       		vPosition.setVisibility(View.VISIBLE);
                    		vPrice.setVisibility(View.GONE);
                    		vPosition.setText(snapshot.position);

                        }

                	// The user's own team gets the icon; other rows clear it, because recycled
                	// views may still carry it.
                	if (snapshot.userName.equals(userName)){                		
                		vTeam.setCompoundDrawablesWithIntrinsicBounds(my_team_icon, null, null, null);
                		vTeam.setCompoundDrawablePadding(4);
                		}
                	else
                		vTeam.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                		
                	vPoints.setText(snapshot.points);
                	vTeam.setText(snapshot.teamName);
                	vUser.setText(snapshot.userName);                	                   
                }
                
                return v;
        }
}

    /**
     * While a competition is open, back rebuilds the list screen in place and returns true so the
     * activity stays.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = false;
        if (keyCode == KeyEvent.KEYCODE_BACK && isCompLoaded) {
            // The list layout is restored, so its listeners and logo must be wired again.
            setContentView(R.layout.competitions_tab);

            setupListener();
	        setupPanelUI();
	        setupPartnerLogo();
            
	        RadioGroup rg = (RadioGroup) findViewById(R.id.states);

	        // Checking a radio button fires the tab listener, which sets the adapter and empty
	        // state; the current tab also sets them directly here.
	        if (isHistorySelected)
	        	rg.check(R.id.second);
	        else {
	        	rg.check(R.id.first);
	        	((ListView)findViewById(R.id.CompetitionList)).setAdapter(current_adapter);
	        	((ProgressBar)findViewById(R.id.progressbar)).setVisibility(View.GONE);
       			((TextView)findViewById(R.id.empty)).setText("");
	        	}
	        
        	// Dropping these lists and flags makes the next opened competition start clean, and
        	// clearing isRunning stops the timer.
        	standing_array_current = null;
        	scores_array_current = null;
	        standing_array = null;
	        scores_array = null;
	        isCompLoaded=false;
	        isRunning=false;
	        isStandingSelected=true;
	        handled = true;
        }
        // False for any other key, including back on the list screen.
        return handled;
    }
	
	/**
	 * Runs on the team thread and fills teamDisplay._team for the standings row the user tapped.
	 */
	private void loadTeamDisplay() {	
		 int position = selectedTeamPosition;
		  
		  // The tapped row indexes _competition.teams, the list the standings were filled from.
		  FantasyTeamSnapshot team = (FantasyTeamSnapshot) _competition.teams.get(position);		  
		  set_teamIndex(position);
		  
		  isLoadingTeamDisplay=true;
		  
		  String userName = settings.getString("RemName", "");
		
		  // Another user's team is hidden behind the lineup message when players are not to be
		  // shown, while the user's own team always loads.
		  if (!team.userName.equals(userName) && isLineupMsgDisplay) {
			  teamDisplay.isLineupMsg=true;
			  teamDisplay._team=null;
			  }
		  else {
			  teamDisplay.isLineupMsg=false;
			  teamDisplay._team=team;
			  // Any id other than "0" fetches a stored snapshot; "0" takes the other branch, which
			  // fetches the full team by fantasyTeamId and converts it.
			  if (!team.id.equals("0")) {			   
					  ArrayList<Object> _temp = ds.getFantasyTeamSnapshot(team.id);
					  try {
					  if (_temp.size()>0) {
						  _snapshot = (FantasyTeamSnapshot)_temp.get(0); 
				          teamDisplay.isLineupMsg=false;
				          teamDisplay._team=_snapshot;
				          teamDisplay.setmyPaint();
					  }}catch(Exception e){
						  e.printStackTrace();
					  }
			  }
			  else{
				  ArrayList<Object> _temp = ds.getFantasyTeam(team.fantasyTeamId);
				  if (_temp!=null && _temp.size()>0) {
					  teamToShow=(FantasyTeam)_temp.get(0);
					  _snapshot = convertTeamToFantasyTeamSnapshot(teamToShow);
					  teamDisplay._team=_snapshot;
					  teamDisplay.setmyPaint();
				  }
			  }
		  }
       	isTeamDisplayed=true;
        setTeamLoaded(true);
        // The team is marked loaded before returnTeam redraws it on the UI thread.
        runOnUiThread(returnTeam);
	  }
	
	/**
	 * Hands the tapped player to the application object and opens its events screen; a null player
	 * does nothing.
	 */
	public void touchPlayer(Player p, int position) { 
		if(p != null) {
			((RushApplication)getApplication()).setPlayer(p);
			Intent intent = new Intent(CompetitionChooserActivity.this, PlayerEventsActivity.class);
			startActivity(intent);
		}		    	
	}
	
    private void RGListener(RadioGroup rg, RadioGroup.OnCheckedChangeListener segmentListener){
    	
        rg.setOnCheckedChangeListener(segmentListener);
    }
	
    /**
     * Runs on the UI thread: clears the team view, flips to it and shows the dialog before
     * starting the loader thread.
     */
    private void handleTeamDisplay() {
    	teamDisplay.isLoadingTeam=true;
		teamDisplay._team=null;
		switcher.showNext();
  	    setTeamLoaded(false);  
	    m_ProgressDialog.show();
	    teamThread = new Thread(teamLoaderRunnable);
	    teamThread.start();
	  }
  	
	/**
	 * Flips back to the standings list; isTeamDisplayed turning false stops the timer from
	 * reloading the team.
	 */
	public void backToStanding(){
		switcher.showPrevious();
		lastViewSelected=Standings_panel;
		isTeamDisplayed=false;
	}
	
	/**
	 * Runs on the current fetch thread; isCurrentLoaded is set even when the call returns null,
	 * and returnCurrentCompetition is posted even after an exception.
	 */
	private void getCurrentCompetition(){
		try
			{
				_current = ds.getCurrentCompetitionInstances(false);
                
				isCurrentLoaded=true;
				
				if (_current!=null && _current.size()>0) {
					// The index array is built only for a non-empty list.
					_currentTeamsIndexArray= findRelevantTeams(_current);
					((RushApplication)getApplication()).setCurrent(_current);
					}
			
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
			
			runOnUiThread(returnCurrentCompetition);
		}
	
	/**
	 * Runs on the history fetch thread; returnHistoryCompetition is posted even after an
	 * exception, so the spinner still goes away.
	 */
	private void getHistoryCompetition(){
		try
		{	
			_history = ds.getHistoryCompetitionInstances(false);	
			if (_history!=null)
				_historyTeamsIndexArray = findRelevantTeams(_history);   
			((RushApplication)getApplication()).setHistory(_history);
			
			isHistoryLoaded=true;
			
			// showToast posts the toast to the UI thread, since this runs on the history thread.
			if (_history!=null && _history.size()==0)
				showToast("No History competitions in your profile");			
		}
		catch(Exception e) { 
		   
		}		
		runOnUiThread(returnHistoryCompetition);
	}

	// For each competition, finds the index of the user's own team; repeated
	// conversation ids map to the user's second, third, ... team in that list.
	private int[] findRelevantTeams(ArrayList<Object> array){
		
		 // Example: entries with conversation ids A, B, A give counts 1, 1, 2, so the third entry
		 // takes the index of the user's second team in its list. When no match is found, the slot
		 // stays 0.
		 int[] ret = new int[array.size()];
		 
         String userName = getSharedPreferences("LoginPref", MODE_PRIVATE).getString("RemName", "");
	         
         // Maps each conversation id to how often it has appeared so far, stored as a string.
         Hashtable<String,String> hash = new Hashtable<String,String>();
    	        	        	
    	 for(int j=0;j<array.size();j++){      		
     		Competition comp = (Competition)array.get(j);
			String key = comp.conversationID;
			
	    	int exists = 1;
	        if (hash.containsKey(key)){
		        	String val = hash.get(key);
		        	exists = Integer.parseInt(val) + 1;
	             }
	        hash.put(key,""+exists);
	
	        int counter =1;
	        for(int i=0;i<comp.teams.size();i++){
	        	FantasyTeamSnapshot fts = (FantasyTeamSnapshot) comp.teams.get(i);
	        	if (fts.userName.equals(userName)) {
	        		if (counter == exists) {
	        			ret[j] = i;
	        			break;
	        		}
	        		counter++;
	        		}
	        	}
    	 	}    	
    	 return ret;
     
	}

    /**
     * Wraps a full team in a snapshot for the team display; the team has no standings data, so
     * points and position are set to "0".
     */
    public FantasyTeamSnapshot convertTeamToFantasyTeamSnapshot(FantasyTeam team){
    	FantasyTeamSnapshot result = new FantasyTeamSnapshot();
    	result.players = team.players;
    	result.id = team.getInfo().getValue("id");
    	result.teamName = team.getInfo().getValue("fantasyTeamName");
    	result.formation = team.getInfo().getValue("formationName");
    	result.userName = team.getInfo().getValue("userName");    	
    	result.points = "0";
    	result.position = "0";
    	return result;
    }
    
  /**
   * Can be called from any thread, since it posts the toast to the UI thread.
   */
  public void showToast(final String txt)
	{
		runOnUiThread(new Runnable() {
			public void run() {
				Toast.makeText(CompetitionChooserActivity.this, txt, Toast.LENGTH_LONG).show();
			}
		});
	}

  /**
   * The result code, not the request code, selects the action. LOAD_ROUND (12) switches to one
   * round's standings and scores, and LOAD_OVERALL (13) goes back to the whole competition.
   * LOAD_GAME_EVENTS (10) and LOAD_ALL_GAMES (11) name the game chosen, or all games.
   */
  @Override
  protected void onActivityResult(int requestCode, int resultCode,
                  Intent intent) {
      
      // Switches to one round: clears the score rows, starts a scores fetch and fetches the
      // round's standings in place of the whole competition's.
      if (resultCode == LOAD_ROUND) {
       	  m_ProgressDialog.show();
    	  try {
    		((TextView)findViewById(R.id.game_text)).setText(R.string.all_games);
    	  } catch (Exception e) {}
    	  
    	  // With isLoadingRound set, getScores leaves showing scores to returnStanding, so scores
    	  // appear after the new standings.
    	  isLoadingRound=true;
    	  isOverallView=false;
    	  isEventsLoaded=false;
      	  isScoresLoaded=false;
          Round round = ((RushApplication)getApplication()).getRound();
          currentRoundName = round.name;
          // Pointing the competition id at the round instance makes a pending whole-competition
          // response fail its id check, while loadRoundStanding's response passes.
          app.setCompetitionId(round.roundInstanceId);
          ((TextView)findViewById(R.id.round_text)).setText(currentRoundName);
          _currentRoundId=round.id;
          int i;
          // scores_array still holds the rows last added, so its size gives how many to remove.
          for (i=scores_array.size()-1; i>=0; i--)
	                 scores_adapter.remove(scores_adapter.getItem(i));
	      scores_adapter.clear();
	      scores_adapter.notifyDataSetChanged();
	      scores_array_current = null;
          
          // The same scoresRunnable now fetches the chosen round, because getScores prefers
          // _currentRoundId.
          scoresThread = new Thread(scoresRunnable);
          scoresThread.start();
          
          // standing_array can be null after an empty result, so its rows are only removed when
          // present.
          if (standing_array!=null) {
        	  for (i=standing_array.size()-1; i>=0; i--)
        		  standing_adapter.remove(standing_adapter.getItem(i));
        	  standing_adapter.clear();
        	  standing_adapter.notifyDataSetChanged();
        	  standing_array_current = null;
        	  standing_array = null;
          }
          // The round standings replace the competition standings through loadRoundStanding.
          roundThread = new Thread(roundRunnable);
          roundThread.start();
          
   } else if (resultCode == LOAD_OVERALL) {
      	  // Goes back to the whole competition: clears the score rows, refetches scores and the
      	  // full competition.
      	  m_ProgressDialog.show();
   	  	  try{
   	  		((TextView)findViewById(R.id.game_text)).setText(R.string.all_games);
   	  	  }catch(Exception e)
   	  	  {}
   	  
   	  	  isLoadingRound=true;
   	  	  isOverallView=true;
   	  	  isEventsLoaded=false;
      	  isScoresLoaded=false;
         	        	  
      	  TextView t = (TextView)findViewById(R.id.round_text);
      	  t.setText(R.string.over_all);      	  
      	  // Reads the label back so currentRoundName matches the shown overall text.
      	  currentRoundName = (String)t.getText();
      	  // Restoring the conversation id lets the new getFullCompetition response pass its id
      	  // check.
      	  app.setCompetitionId(_competition.conversationID);
      	  
          int i;
          for (i=scores_array.size()-1; i>=0; i--)
 	         scores_adapter.remove(scores_adapter.getItem(i));
 	      scores_adapter.clear();
 	      scores_adapter.notifyDataSetChanged();
 	      scores_array_current = null;
          
          scoresThread = new Thread(scoresRunnable);
          scoresThread.start();
          
          if (standing_array!=null) {
        	  for (i=standing_array.size()-1; i>=0; i--)
        		  standing_adapter.remove(standing_adapter.getItem(i));
        	  standing_adapter.clear();
        	  standing_adapter.notifyDataSetChanged();
        	  standing_array_current = null;
          }
          // A new competition thread refetches the whole competition and its standings.
          competitionThread = new Thread(competitionRunnable);
          competitionThread.start();
   } else if (resultCode == LOAD_GAME_EVENTS) {
   	  // Labels the game chosen in the game chooser, read from the application object.
   	  game = ((RushApplication)getApplication()).getGame();
   	  ((TextView)findViewById(R.id.game_text)).setText(game.homeTeam.info.getValue("mediumName")+" - "+game.awayTeam.info.getValue("mediumName"));
   } else if (resultCode == LOAD_ALL_GAMES) {
   	  ((TextView)findViewById(R.id.game_text)).setText(R.string.all_games);
   }
  
  super.onActivityResult(requestCode, resultCode, intent);
	  
  }
  
  /**
   * Runs on the round thread, fetching one round's standings and showing them only if that round
   * is still the one wanted.
   */
  private void loadRoundStanding() {	  
	  String responseId=null;
	  Round round = null;
	  try{
		  round = ((RushApplication)getApplication()).getRound();
		  ArrayList<Object> _standing = ds.getRoundInstance(round.roundInstanceId);
		  
		  responseId = app.getCompetitionId();
		  
		  // Example: the user picks round R1, then overall before R1 returns; the id is now the
		  // conversation id, R1's response fails the check and is not shown.
		  if (responseId.equals(round.roundInstanceId))
			  if (_standing!=null && _standing.size()>0)
				  standing_array = _standing;
		  }catch(Exception e)
		  {
			  // A failed fetch leaves no standings, so returnStanding would show the no-standing
			  // message.
			  standing_array = null;
		  }
		  
		  if (responseId.equals(round.roundInstanceId))
			  runOnUiThread(returnStanding);
	  
  }
  
  /**
   * Runs on the competition thread and replaces _competition with a freshly fetched copy, whose
   * teams become the standings.
   */
  private void getFullCompetition(){
	  String responseId=null;
	  try{
		  ArrayList<Object> _comp = ds.getCompetitionInstance(_competition.conversationID,true);
		  
		  // Read after the fetch, so a round change made during the fetch is caught by the
		  // comparison below.
		  responseId = ((RushApplication) getBaseContext().getApplicationContext()).getCompetitionId();
		  
		  if (responseId.equals(_competition.conversationID)) {
			  if (_comp!=null){
				  // Only the first returned item is used as the competition.
				  _competition =(Competition)_comp.get(0);
				  standing_array = _competition.teams;	
				  isEmptyTeams=false;
			  	}
		  	Thread.sleep(50);
		  }		  
		}
		catch(Exception e){
			 standing_array = null;
		}

	 try{ 
		  if (responseId.equals(_competition.conversationID)) {
			  runOnUiThread(returnStanding);
			  // Clearing the id after posting means a later response compared against it no longer
			  // matches.
			  app.setCompetitionId(null);
		  }
		  }catch(Exception e){}
  }
  
  /**
   * Runs on whichever thread calls it, the UI thread from the click handler or the timer thread,
   * and posts the standings from _competition.teams.
   */
  private void getStanding(){
	try{
		standing_array = _competition.teams;	
	  	Thread.sleep(50);
	  }catch(Exception e){
		standing_array = null;
	}
	runOnUiThread(returnStanding);
	 
  }
  
  /**
   * Fetches the games of the chosen round, or else of the competition's current round, and posts
   * them unless a round change is pending.
   */
  private void getScores(){
	ArrayList<Object> temp = null;	
	  try {
		 String r = _competition.currentRoundId; 
		 if (_currentRoundId!=null)
		    r= _currentRoundId;
			  
		 temp = ds.getGames(r);
		  
		  if (temp!=null) {
			  scores_array.clear();
			  scores_array = temp;
			  
			  ((RushApplication) getApplication()).setGames(scores_array);
			    	
			  Thread.sleep(50); 
		  	}
		  
		  // Set even when the call returned null, so returnStanding stops waiting; an exception
		  // skips it.
		  isScoresLoaded=true;
		
		} catch (Exception e) {}
		
	  if (temp!=null)
		if (!isLoadingRound)
			runOnUiThread(returnScores);
  }
  
  /**
   * Runs on the timer thread, checking every 1.5 seconds. Example: at 89.9 seconds the integer
   * division gives 89, which is not above 89, so the refresh runs at the first check at or past 90
   * seconds.
   */
  public void timer(){  		  
	while (isRunning){
	   	 int seconds = (int) ((SystemClock.uptimeMillis() - mStartTime)/1000);
	   	 if (seconds>89) {	   	  	 
			 Log.v("getting comp"," via timer");
			 ArrayList<Object> _comp = ds.getCompetitionInstance(_competition.conversationID,true);
			 if (_comp!=null && _comp.size()>0){	   		
		   		 _competition = (Competition)_comp.get(0);
		   		 isEmptyTeams=false;
		   		 // Standings and scores are refetched synchronously on this timer thread.
		   		 getStanding();   
		   		 getScores();		   		 
		   		 // The team view is reloaded only while one is open.
		   		 if (isTeamDisplayed) {
		   			 teamThread = new Thread(teamLoaderRunnable);  
		   			 teamThread.start();
		   		 }
			   	}
			 // Reset even when the fetch returned nothing, so the next attempt comes a full
			 // interval later.
			 mStartTime = SystemClock.uptimeMillis();
	   	  		}    		   						    		
	   	try {
			Thread.sleep(1500);
		} catch (InterruptedException e) {
			e.printStackTrace();
		} 
	  	}
  }
  
  /**
   * Runs on the chat thread: fetches once straight away, then polls about every 90 seconds until
   * isCompLoaded is cleared by the back key or onDestroy.
   */
  private void getChat() {
	  try{
		  chat_array_current = null;
		  ArrayList<Object> temp = ds.getConversation(_competition.conversationID);
		    	
		  if (temp!=null) {
			  chat_array = temp;
			  runOnUiThread(returnChat);
		  }

		mChatStartTime = SystemClock.uptimeMillis();
	   	while (isCompLoaded){
		    int seconds = (int) ((SystemClock.uptimeMillis() - mChatStartTime)/1000);
		    // While a message is being posted the timer keeps resetting, so the next poll comes a
		    // full interval after the post.
		    if (isLoadingChat)
		    	mChatStartTime = SystemClock.uptimeMillis();
		    else if (seconds>89) {
				 settings = getSharedPreferences("LoginPref", MODE_PRIVATE);
				 temp = ds.getConversation(_competition.conversationID);			   		 
				 
				 // A null result keeps the previous chat list and posts nothing.
				 if (temp!=null)
					 chat_array = temp;
					 
				 mChatStartTime = SystemClock.uptimeMillis();
				 
				 if (temp!=null)
					 runOnUiThread(returnChat);
		   	  		}    		   						    		
		   	try {
				Thread.sleep(1500);
			} catch (InterruptedException e) {
				e.printStackTrace();
			} 
		  }
	   	
	   	return;
		}catch(Exception e){
			e.printStackTrace();
		}			
	}
	
	/**
	 * Set to the tapped standings row by loadTeamDisplay and to -1 when a competition opens.
	 */
	public void set_teamIndex(int _teamIndex) {
		this._teamIndex = _teamIndex;
	}

	public int get_teamIndex() {
		return _teamIndex;
	}

	/**
	 * True only while the standings segment is selected, as set by the segment listener.
	 */
	public void setShowOverall(boolean showOverall) {
		this.showOverall = showOverall;
	}

	public boolean isShowOverall() {
		return showOverall;
	}

	public void setEvents_panel(View events_panel) {
		Events_panel = events_panel;
	}

	public View getEvents_panel() {
		return Events_panel;
	}

	public void setScores_panel(View scores_panel) {
		Scores_panel = scores_panel;
	}

	public View getScores_panel() {
		return Scores_panel;
	}

	public void setChat_panel(View chat_panel) {
		Chat_panel = chat_panel;
	}

	public View getChat_panel() {
		return Chat_panel;
	}

	/**
	 * False from a standings row tap until loadTeamDisplay finishes.
	 */
	public void setTeamLoaded(boolean isTeamLoaded) {
		this.isTeamLoaded = isTeamLoaded;
	}

	public boolean isTeamLoaded() {
		return isTeamLoaded;
	}
	
}
