/*
 * Shows the players available for one roster position at a time and lets the user add a player to
 * the fantasy team, or remove one, by tapping its row. The position spinner and the arrow buttons
 * call changePosition. That method either reuses a cached list and adapter or starts a worker
 * thread running getPlayers, which fetches from DataSync and hands off to returnPlayers on the UI
 * thread. A row tap goes through onListItemClick to a second worker running getTeam, which calls
 * the add or delete service and finishes in returnTeam. The threads and the UI share
 * selectedPosition, key, the_open_position, _players, current_adapter and the sort arrays through
 * plain fields.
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
import android.util.Log;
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
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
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
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Hashtable;
import java.util.List;
import java.util.jar.Attributes;

public class PlayerListActivity extends ListActivity {

    /**
     * Most recent fetch result. getPlayers assigns it on a worker thread and returnPlayers copies
     * it into the adapter on the UI thread.
     */
    private ArrayList<Player> _players = null;
    /**
     * Position entities from DataSync, read once in onCreate to fill _posIDs.
     */
    private ArrayList<Object> _pos = null;
    /**
     * Adapter bound to the list. It is replaced on each fetch and restored from adapters on a
     * cache hit, and the search filter and row clicks both read it.
     */
    private PlayersAdapter<Player> current_adapter;

    /**
     * One dialog reused for every load. It is shown before each worker starts and hidden, not
     * dismissed, when the worker finishes.
     */
    private ProgressDialog m_ProgressDialog = null;

    /**
     * Position order for formation "1". onCreate treats index i here as spinner item i, and the
     * same index selects the row in the sort arrays.
     */
    String[] TeamDefence = {"QB", "RB", "WR", "TE", "DST", "K"};
    String[] IDP = {"QB", "RB", "WR", "TE", "DL", "LB", "DB", "K"};

    /**
     * Row check images. check_on marks players already on the target team.
     */
    private Bitmap check_off;
    private Bitmap check_on;

    /**
     * Spinner index of the position opened from the previous screen. It is static, so a value set
     * by an earlier instance stays when no position name matches.
     */
    static public int _StartPosition;

    private EditText filterText = null;

    /**
     * Handoff from onListItemClick to getTeam: the tapped player, and whether it is already on the
     * team, which picks delete over add.
     */
    private Player _selectedPlayer = null;
    private boolean _isFound = false;
    
    DataSync ds;

    private SharedPreferences settings;

    Spinner _formationSpinner;
    FantasyTeam _targetTeam;
    /**
     * Maps a position name, as shown in the spinner, to the position id sent to the server.
     */
    Attributes _posIDs;

    /**
     * Roster of the target team, holding Team entries or Player entries. Membership is decided by
     * comparing the id value.
     */
    ArrayList<Object> _target;

    String leagueID;

    ImageButton LeftPos;
    ImageButton RightPos;
    ImageButton sort_by_team;
    ImageButton sort_by_name;
    ImageButton sort_by_avg;

    ImageButton currentBtn;

    Thread teamThread;
    Thread playerThread;

    /**
     * Number of positions in the active formation, 6 or 8. It sizes sortSelected and
     * descendingStatus.
     */
    private int PosNumber;

    ArrayList<Player> _display;

    /**
     * Caches fetched lists by key, so revisiting a position with the same sort column skips the
     * network.
     */
    Hashtable<String, ArrayList<Player>> allPlayers;
    /**
     * Adapters stored under the same keys as allPlayers, so a cache hit rebinds the list without
     * refilling rows.
     */
    Hashtable<String, PlayersAdapter<Player>> adapters;

    ListView lv;
    /**
     * Server id of the shown position, looked up in _posIDs from the spinner text and sent as the
     * position parameter.
     */
    String the_open_position;
    /**
     * Sort column chosen for each position index, one of kName, kTeam or kPoints.
     */
    int[] sortSelected;
    int selectedPosition;

    /**
     * Cache key of the list being loaded or shown. changePosition sets it before the worker
     * starts, and getPlayers and returnPlayers read it.
     */
    private String key;

    private static final int kName = 0, kTeam = 1, kPoints = 2;

    /**
     * Direction flag per position and column. True means rows are shown in reverse order of the
     * fetched list.
     */
    boolean[][] descendingStatus;

    /**
     * Error text from a failed add or delete. It is set on the worker thread, then shown and
     * cleared by returnTeam.
     */
    String exceptionValue;

    private Runnable syncPlayers;
    private Runnable syncTeam;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ((RushApplication) getApplication()).setForceDisplay(true);

        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        settings = getSharedPreferences("LoginPref", MODE_PRIVATE);

        // Marks the application as running in shared preferences; onPause and onResume keep the
        // flag current.
        handleOnOff(true);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // Window features must be requested before setContentView, which is why these calls come
        // first.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.requestWindowFeature(Window.FEATURE_PROGRESS);

        setContentView(R.layout.player_list);

        check_off = BitmapFactory.decodeResource(this.getResources(),
                R.drawable.check_off);
        check_on = BitmapFactory.decodeResource(this.getResources(),
                R.drawable.check_me_on);

        lv = getListView();
        lv.setFastScrollEnabled(true);
        // DataSync is built from the credentials remembered under RemUs and RemTkn in the
        // LoginPref preferences.
        ds = new DataSync(settings.getString("RemUs", ""), settings.getString(
                "RemTkn", ""), (RushApplication) getApplication());
        _pos = ds.getPositions();
        filterText = (EditText) findViewById(R.id.search_box);
        filterText.addTextChangedListener(filterTextWatcher);

        _formationSpinner = (Spinner) findViewById(R.id.FormPickerSpinner);
        // Every spinner change, whether from a tap, an arrow button or setSelection, looks up the
        // position id and reloads through changePosition. The first load also comes through this
        // callback, as onCreate starts no thread itself.
        _formationSpinner.setOnItemSelectedListener(new OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> arg0, View arg1,
                    int arg2, long arg3) {
                the_open_position = _posIDs.getValue((String) _formationSpinner
                        .getSelectedItem());
                changePosition(_formationSpinner.getSelectedItemPosition());
            }

            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });
        _targetTeam = ((RushApplication) getApplication()).getTeam();

        _posIDs = new Attributes();

        String index_position_from_activity = ((RushApplication) getApplication())
                .getPosition();

        position p;

        // Fills the name-to-id map that the spinner callback and the preselection below read.
        for (int i = 0; i < _pos.size(); i++) {
            p = (position) _pos.get(i);
            _posIDs.putValue(p.Name, p.Id);
        }

        // Formation "1" uses a team defense slot (DST). Any other value uses individual defensive
        // positions, which changes both the spinner items and PosNumber.
        if (_targetTeam.info.getValue("formation").equals("1")) {

            ArrayAdapter forSpinAdap = ArrayAdapter.createFromResource(this,
                    R.array.TeamDefence, R.layout.my_normal_spinner_item_style);
            forSpinAdap
                    .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

            _formationSpinner.setAdapter(forSpinAdap);

            PosNumber = TeamDefence.length;

            // Preselects the position the caller stored in the application; the loop stops at the
            // first match.
            for (int i = 0; i < TeamDefence.length; i++) {

                if (index_position_from_activity.equals(TeamDefence[i])) {

                    the_open_position = _posIDs
                            .getValue(index_position_from_activity);
                    _formationSpinner.setSelection(i);
                    _StartPosition = i;
                    break;
                }

            }

        } else {
            ArrayAdapter forSpinAdap = ArrayAdapter.createFromResource(this,
                    R.array.IDP, R.layout.my_normal_spinner_item_style);
            forSpinAdap
                    .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

            _formationSpinner.setAdapter(forSpinAdap);

            PosNumber = IDP.length;

            for (int i = 0; i < IDP.length; i++) {

                if (index_position_from_activity.equals(IDP[i])) {

                    the_open_position = _posIDs
                            .getValue(index_position_from_activity);
                    _formationSpinner.setSelection(i);
                    _StartPosition = i;
                    break;
                }

            }
        }

        LeftPos = (ImageButton) findViewById(R.id.LeftArrowPicker);
        RightPos = (ImageButton) findViewById(R.id.RightArrowPicker);

        // Left arrow steps back and wraps: with 6 items, index 0 goes to 5.
        LeftPos.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                int p = _formationSpinner.getSelectedItemPosition();
                if (p != 0) {
                    _formationSpinner.setSelection(p - 1);
                } else {
                    _formationSpinner
                            .setSelection(_formationSpinner.getCount() - 1);
                }

            }
        });

        // Right arrow steps forward and wraps: with 6 items, index 5 goes to 0.
        RightPos.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                int p = _formationSpinner.getSelectedItemPosition();
                if (p != _formationSpinner.getCount() - 1) {
                    _formationSpinner.setSelection(p + 1);
                } else {
                    _formationSpinner.setSelection(0);
                }

            }
        });

        // The per-position sort state is sized by PosNumber and indexed by the spinner position.
        // Column indexes are kName, kTeam and kPoints.
        sortSelected = new int[PosNumber];
        // Builds the same array as new boolean[PosNumber][3]: one row per position, one column per
        // sort type.
        int[] d = { PosNumber, 3 };
        descendingStatus = (boolean[][]) Array.newInstance(boolean.class, d);
        // Capacity hint only; each position can hold up to three cached keys, one per sort column.
        allPlayers = new Hashtable<String, ArrayList<Player>>(PosNumber * 3);
        adapters = new Hashtable<String, PlayersAdapter<Player>>(PosNumber * 3);
        leagueID = _targetTeam.info.getValue("competitionId");
        selectedPosition = _StartPosition;
        // Initial key for the start position with name sort. changePosition recomputes it on every
        // selection.
        key = "k" + selectedPosition + "0";
        _target = _targetTeam.players;

        for (int i = 0; i < PosNumber; i++) {
            sortSelected[i] = 0;
            for (int j = 0; j < 3; j++) {
                descendingStatus[i][j] = false;
            }
        }

        // Worker bodies run on new threads, and each ends by posting its result runnable to the UI
        // thread.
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

        // Shown up front for the first load, which the spinner callback starts; returnPlayers
        // hides it.
        m_ProgressDialog = ProgressDialog.show(PlayerListActivity.this,
                getResources().getString(R.string.please_wait), getResources()
                        .getString(R.string.do_data), true);

        sort_by_name = (ImageButton) findViewById(R.id.sort_by_name);
        sort_by_team = (ImageButton) findViewById(R.id.sort_by_team);
        sort_by_avg = (ImageButton) findViewById(R.id.sort_by_avg);

        // Name is the initial sort column, matching sortSelected starting at 0.
        currentBtn = sort_by_name;

        sort_by_name.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                sortPressed(kName);
            }
        });
        sort_by_team.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                sortPressed(kTeam);
            }
        });
        sort_by_avg.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                sortPressed(kPoints);
            }
        });

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        filterText.removeTextChangedListener(filterTextWatcher);
        // Dismissed here so the dialog does not outlive the window; elsewhere it is only hidden
        // for reuse.
        m_ProgressDialog.dismiss();
    }

    /**
     * Switches to a position index. It updates the sort button images, then either binds the
     * cached adapter for that position and column or clears the list and fetches on a worker
     * thread. Example: index 2 with kPoints gives key "k22". The key leaves out direction, so
     * flipping ascending or descending hits the same cache entry and only the reading order
     * changes.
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

        int position = selectedPosition;
        // Cache key combines position index and sort type
        key = "k" + position + sortType;
        boolean hasKey = allPlayers.containsKey(key);

        // Clearing the adapter and _display first keeps rows from another position off the screen
        // while loading.
        if (!hasKey) {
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

    /**
     * Runs on the worker thread. It fetches defenses through getTeams when the spinner shows DST,
     * and players through getPlayers otherwise. Only non-empty results are cached, so an empty
     * answer is fetched again on the next visit. Exceptions are printed and returnPlayers still
     * runs, so the dialog is hidden either way.
     */
    private void getPlayers() {
        int sortType = sortSelected[selectedPosition];
        try {
            // The request always sends descending as false. Reverse order comes from getView and
            // onListItemClick reading the list from the end.
            String sortByname = "false", sortByTeam = "false", sortByPoints = "false", descending = "false";

            switch (sortType) {
            case kName:
                sortByname = "true";
                break;
            case kTeam:
                sortByTeam = "true";
                break;
            case kPoints:
                sortByPoints = "true";
                break;
            }

            _players = new ArrayList<Player>();

            String str = "&position=" + the_open_position + "&descending="
                    + descending + "&sortByName=" + sortByname + "&sortByPoints="
                    + sortByPoints + "&sortByTeam=" + sortByTeam;

            // The adapter wraps the empty list created above, not the fetched one, because
            // _players is reassigned next. returnPlayers then fills this adapter.
            current_adapter = new PlayersAdapter<Player>(PlayerListActivity.this,
                    R.layout.player_cell, _players);

            if(_formationSpinner.getSelectedItem().equals("DST")){
            	_players = ds.getTeams(leagueID, str);	
            }else{
            	_players = ds.getPlayers(leagueID, str);	
            }

            _display = _players;

            if (_players.size() > 0) {
                this.allPlayers.put(key, _players);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        runOnUiThread(returnPlayers);
    }

    /**
     * Pressing the column already chosen for this position flips its direction. Pressing another
     * column selects it and keeps that column's stored direction. Example: name sort ascending at
     * position 0, then name pressed: descendingStatus[0][0] becomes true and key "k00" is served
     * from cache, reversed.
     */
    public void sortPressed(int sort) {
        int position = selectedPosition;

        if (sortSelected[position] == sort) {
            descendingStatus[position][sort] = !descendingStatus[position][sort];
        }
        sortSelected[position] = sort;

        changePosition(selectedPosition);

    }

    private TextWatcher filterTextWatcher = new TextWatcher() {

        public void afterTextChanged(Editable s) {

        }

        public void beforeTextChanged(CharSequence s, int start, int count,
                int after) {
        }

        public void onTextChanged(CharSequence s, int start, int before,
                int count) {
            // Filters the bound adapter's rows as the search text changes.
            current_adapter.getFilter().filter(s);
        }

    };

    /**
     * Points the membership checks in getView and onListItemClick at the updated roster.
     */
    public void setTargetTeam(FantasyTeam target) {
        this._target = target.players;
    }

    /**
     * Resets all three sort buttons to their default images, then gives btn the pressed image for
     * the stored column: the _d image when ascending and the _u image when descending. Callers
     * pass the button that matches sortSelected for the current position.
     */
    public void setSortImage(ImageButton btn) {
        int position = selectedPosition;
        int sort = sortSelected[position];
        int currentImageId = 0;

        this.sort_by_name.setBackgroundResource(R.drawable.sort0_default);
        this.sort_by_team.setBackgroundResource(R.drawable.sort1_default);
        this.sort_by_avg.setBackgroundResource(R.drawable.sort2_default);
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
     * Maps the tapped row to an adapter item, reversing the index when descending: with 10 rows,
     * row 0 is item 9, the same mapping getView uses. After the roster check, the add or delete
     * runs on a worker thread.
     */
    @Override
    public void onListItemClick(ListView parent, View v, int position, long id) {

        Player p;

        if (descendingStatus[selectedPosition][sortSelected[selectedPosition]]) {
            int s = current_adapter.getCount();
            p = current_adapter.getItem(s - 1 - position);
        } else {
            p = current_adapter.getItem(position);
        }
        boolean found = false;

        for (int i = 0; i < this._target.size(); i++) {
            Player player;

            // A roster entry is a Team or a Player; a failed Team cast means the entry is a
            // Player.
            try {
                player = team2player((Team) this._target.get(i));
            } catch (Exception e) {
                player = (Player) this._target.get(i);
            }

            if (player.info.getValue("id").equals(p.info.getValue("id"))) {
                found = true;
                break;
            }
        }

        _selectedPlayer = p;
        _isFound = found;

        m_ProgressDialog.show();
        teamThread = new Thread(syncTeam);
        teamThread.start();

    }

    /**
     * Runs on the worker thread. It deletes the selected player if it is on the team and adds it
     * otherwise, using the team calls when DST is shown. On a non-null result, the first element
     * is the updated team, stored here and in the application. On a null result the team is left
     * as it was and the error text comes from the application.
     */
    private void getTeam() {

    	SharedPreferences settings = getSharedPreferences("LoginPref", MODE_PRIVATE);
    	DataSync ds = new DataSync(settings.getString("RemUs", ""), settings.getString(
                "RemTkn", ""), (RushApplication) getApplication());

        ArrayList<Object> tmp;
        exceptionValue = null;
        if (this._isFound) {
        	
        	if(_formationSpinner.getSelectedItem().equals("DST")){
        		tmp = ds.deleteTeam(_targetTeam.info
                        .getValue("id"), _selectedPlayer.info.getValue("id"));	
        	}else{
        		tmp = ds.deletePlayer(_targetTeam.info
                        .getValue("id"), _selectedPlayer.info.getValue("id"));	
        	}
        	
            if(tmp != null){
            	
            	_targetTeam = (FantasyTeam) tmp.get(0);

                ((RushApplication) getApplication()).setTeam(_targetTeam);
            }else{
            	exceptionValue = ((RushApplication) getApplication()).getExceptionValue();
            }

        } else {
        	if(_formationSpinner.getSelectedItem().equals("DST")){
        		tmp = ds.addTeam(_targetTeam.info
                        .getValue("id"), _selectedPlayer.info.getValue("id"));
        	}else{
        		tmp = ds.addPlayer(_targetTeam.info
                        .getValue("id"), _selectedPlayer.info.getValue("id"));
        	}
            
            if(tmp != null){
            	_targetTeam = (FantasyTeam) tmp.get(0);

                ((RushApplication) getApplication()).setTeam(_targetTeam);
            }else{
            	exceptionValue = ((RushApplication) getApplication()).getExceptionValue();
            }

        }

        // Updates _target so the redraw in returnTeam shows the new check marks.
        setTargetTeam(_targetTeam);
        runOnUiThread(returnTeam);

    }

    /**
     * UI-thread end of getTeam. It redraws the rows so check marks follow the roster, hides the
     * dialog and shows any error once.
     */
    private Runnable returnTeam = new Runnable() {
        public void run() {
            current_adapter.notifyDataSetChanged();
            if (m_ProgressDialog != null) {
                m_ProgressDialog.hide();
            }
            if(exceptionValue != null){
            	showAlert(exceptionValue);
            	exceptionValue = null;
            }
        }
    };

    /**
     * Adapts a defense Team to a Player for id comparison and display. It writes the extra fields
     * into team.info and gives the Player that same info object. The Team entry itself therefore
     * carries position DST, isStar false and lastName set to its name.
     */
    public Player team2player(Team team) {
        Player res = new Player();
        res.events = team.events;
        res.PlayerStats = team.TeamStats;

        team.info.putValue("playerDidntPlayRemark", "");
        team.info.putValue("position", "DST");
        team.info.putValue("isStar", "false");
        team.info.putValue("lastName", team.info.getValue("name"));

        res.info = team.info;

        return res;
    }

    /**
     * UI-thread end of getPlayers. On a non-empty result it refills current_adapter from _players,
     * stores it in adapters under key and rebinds the list. On an empty result the list stays
     * cleared. In both cases the dialog is hidden and focus returns to the list.
     */
    private Runnable returnPlayers = new Runnable() {
        public void run() {
            if (_players != null && _players.size() > 0) {
                setListAdapter(null);
                current_adapter.notifyDataSetChanged();
                current_adapter.clear();
                for (int i = 0; i < _players.size(); i++) {
                    Player p = _players.get(i);
                    // Skips entries already in the adapter, compared by equals, so a duplicate in
                    // the response appears once.
                    if (!current_adapter.mObjects.contains(p)) {
                        current_adapter.add(_players.get(i));
                    }
                }
                adapters.put(key, current_adapter);
                setListAdapter(current_adapter);
                current_adapter.notifyDataSetChanged();
                setSortImage(currentBtn);
            }
            if (m_ProgressDialog != null) {
                m_ProgressDialog.hide();
            }
            lv.requestFocus();
        }
    };

    /**
     * Adapter over a Player list with add, insert, remove, sort and filter support. Before the
     * first filter, changes go to mObjects. Once filtering has copied the data into
     * mOriginalValues, changes go there and mObjects holds only the last filter result.
     */
    public class PlayersAdapter<T> extends BaseAdapter implements Filterable {
        private int mResource;
        private int mDropDownResource;
        private int mFieldId = 0;

        private Context mContext;

        private List<Player> mObjects;
        private final Object mLock = new Object();

        private PlayersAdapter<T>.ArrayFilter mFilter;

        private ArrayList<Player> mOriginalValues;

        /**
         * When false, mutators skip the refresh; notifyDataSetChanged sets it back to true.
         */
        private boolean mNotifyOnChange = true;

        private LayoutInflater mInflater;

        public PlayersAdapter(Context context, int textViewResourceId) {
            init(context, textViewResourceId, 0,
                    new ArrayList<Player>());
        }

        public PlayersAdapter(Context context, int resource,
                int textViewResourceId) {
            init(context, resource, textViewResourceId,
                    new ArrayList<Player>());
        }

        public PlayersAdapter(Context context, int resource,
                int textViewResourceId, List<Player> objects) {
            init(context, resource, textViewResourceId, objects);
        }

        public PlayersAdapter(Context context, int resource,
                int textViewResourceId, Player[] objects) {
            init(context, resource, textViewResourceId, Arrays.asList(objects));
        }

        public PlayersAdapter(Context context, int textViewResourceId,
                List<Player> objects) {
            init(context, textViewResourceId, 0, objects);
        }

        public PlayersAdapter(Context context, int textViewResourceId,
                Player[] objects) {
            init(context, textViewResourceId, 0, Arrays.asList(objects));
        }

        /**
         * Once a filter has run, the item goes to mOriginalValues, so it shows again when the
         * filter is cleared; until then it goes straight to mObjects.
         */
        public void add(Player object) {
            if (mOriginalValues != null) {
                synchronized (mLock) {
                    mOriginalValues.add(object);
                    if (mNotifyOnChange)
                        notifyDataSetChanged();
                }
            } else {
                mObjects.add(object);
                if (mNotifyOnChange)
                    notifyDataSetChanged();
            }
        }

        public void addAll(Collection<? extends Player> collection) {
            if (mOriginalValues != null) {
                synchronized (mLock) {
                    mOriginalValues.addAll(collection);
                    if (mNotifyOnChange)
                        notifyDataSetChanged();
                }
            } else {
                mObjects.addAll(collection);
                if (mNotifyOnChange)
                    notifyDataSetChanged();
            }
        }

        /**
         * Same routing as add; the early return keeps the items from also landing in mObjects.
         */
        public void addAll(Player... items) {
            if (mOriginalValues != null) {
                synchronized (mLock) {
                    for (Player item : items) {
                        mOriginalValues.add(item);
                    }

                    if (mNotifyOnChange) {
                        notifyDataSetChanged();
                    }
                    return;
                }
            }

            for (Player item : items) {
                mObjects.add(item);
            }

            if (mNotifyOnChange) {
                notifyDataSetChanged();
            }
        }

        /**
         * index follows List.add rules: 0 through size is valid, anything else throws
         * IndexOutOfBoundsException.
         */
        public void insert(Player object, int index) {
            if (mOriginalValues != null) {
                synchronized (mLock) {
                    mOriginalValues.add(index, object);
                    if (mNotifyOnChange)
                        notifyDataSetChanged();
                }
            } else {
                mObjects.add(index, object);
                if (mNotifyOnChange)
                    notifyDataSetChanged();
            }
        }

        public void remove(Player object) {
            if (mOriginalValues != null) {
                synchronized (mLock) {
                    mOriginalValues.remove(object);
                }
            } else {
                mObjects.remove(object);
            }
            if (mNotifyOnChange)
                notifyDataSetChanged();
        }

        public void clear() {
            if (mOriginalValues != null) {
                synchronized (mLock) {
                    mOriginalValues.clear();
                }
            } else {
                mObjects.clear();
            }
            if (mNotifyOnChange)
                notifyDataSetChanged();
        }

        /**
         * Sorts only mObjects, the visible rows. mOriginalValues, if present, keeps its order.
         */
        public void sort(Comparator<? super Player> comparator) {
            Collections.sort(mObjects, comparator);
            if (mNotifyOnChange)
                notifyDataSetChanged();
        }

        /**
         * Because the flag is reset here, setNotifyOnChange(false) lasts only until the next
         * refresh.
         */
        @Override
        public void notifyDataSetChanged() {
            super.notifyDataSetChanged();
            mNotifyOnChange = true;
        }

        public void setNotifyOnChange(boolean notifyOnChange) {
            mNotifyOnChange = notifyOnChange;
        }

        /**
         * Uses one layout for both normal and drop-down views. A textViewResourceId of 0 means the
         * layout root itself is the TextView.
         */
        private void init(Context context, int resource,
                int textViewResourceId, List<Player> objects) {
            mContext = context;
            mInflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            mDropDownResource = mResource = resource;
            mObjects = objects;
            mFieldId = textViewResourceId;
        }

        public Context getContext() {
            return mContext;
        }

        public int getCount() {
            return mObjects.size();
        }

        public Player getItem(int position) {
            return mObjects.get(position);
        }

        public int getPosition(Player item) {
            return mObjects.indexOf(item);
        }

        public long getItemId(int position) {
            return position;
        }

        /**
         * Builds the row for a visual position. When descending, the item index is size - 1 -
         * position, so with 10 items row 0 shows item 9. The name is cut to its first 7 characters
         * when longer than 8, so an 8-character name stays whole. The check mark turns on when the
         * player's id matches a roster entry. Rows always inflate R.layout.player_cell.
         */
        public View getView(final int position, View convertView,
                ViewGroup parent) {

            View v = convertView;
            Player p = null;

            // Descending order is shown by reading the list from the end
            if (descendingStatus[selectedPosition][sortSelected[selectedPosition]]) {
                if (mObjects != null) {
                    int s = mObjects.size();
                    p = mObjects.get(s - 1 - position);
                } else {
                    int s = _display.size();
                    p = _display.get(s - 1 - position);
                }

            } else {
                // An index outside the list leaves p null, and the row is returned without its
                // fields filled.
                try {
                    if (mObjects != null) {
                        p = mObjects.get(position);
                    } else {
                        p = _display.get(position);
                    }
                } catch (Exception e) {
                }
            }
            // A new detector per call binds this row's player, replacing the listener that a
            // recycled view carried.
            final GestureDetector gestureDetector = new GestureDetector(
                    new MyGestureDetector(p));

            OnTouchListener gestureListener = new View.OnTouchListener() {
                public boolean onTouch(View v, MotionEvent event) {
                    boolean b = gestureDetector.onTouchEvent(event);
                    return b;
                }
            };

            if (v == null) {
                LayoutInflater li = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                v = li.inflate(R.layout.player_cell, null);
            }

            ImageView play_btn = (ImageView) v.findViewById(R.id.cell_btn);
            play_btn.setClickable(false);

            play_btn.setOnTouchListener(gestureListener);

            if (p != null) {
                TextView name = (TextView) v.findViewById(R.id.name);
                TextView team = (TextView) v.findViewById(R.id.team);
                TextView stats = (TextView) v.findViewById(R.id.stats);
                ImageView check = (ImageView) v.findViewById(R.id.check);

                ImageView starIcon = (ImageView) v.findViewById(R.id.PlayerisStar);

                String IsStar;

                IsStar = p.info.getValue("isStar");

                // The star shows only for the exact string "true"; a missing value hides it.
                if (IsStar != null) {

                    if (IsStar.equals("true")) {

                        starIcon.setVisibility(View.VISIBLE);

                    } else {

                        starIcon.setVisibility(View.INVISIBLE);

                    }
                } else {

                    starIcon.setVisibility(View.INVISIBLE);

                }

                String pName = p.info.getValue("name");
                if (pName.length() > 8) {
                    pName = pName.substring(0, 7);
                }
                name.setText(pName);
                team.setText(p.info.getValue("teamShortName"));

                stats.setText(p.info.getValue("averagePoint") + "/"
                        + p.info.getValue("gamesPlayed"));
                check.setImageBitmap(check_off);

                Player player = new Player();

                if (_target != null) {
                    for (int i = 0; i < _target.size(); i++) {

                        try {
                            player = team2player((Team) _target.get(i));

                        } catch (Exception e) {
                            player = (Player) _target.get(i);
                        }

                        if (player.info.getValue("id").equals(
                                p.info.getValue("id"))) {
                            check.setImageBitmap(check_on);
                            break;
                        }
                    }
                }
            }

            return v;
        }

        /**
         * Called from getDropDownView. It shows the item's toString in the TextView chosen by
         * mFieldId.
         */
        private View createViewFromResource(int position, View convertView,
                ViewGroup parent, int resource) {
            View view;
            TextView text;

            if (convertView == null) {
                view = mInflater.inflate(resource, parent, false);
            } else {
                view = convertView;
            }

            try {
                if (mFieldId == 0) {
                    text = (TextView) view;
                } else {
                    text = (TextView) view.findViewById(mFieldId);
                }
            } catch (ClassCastException e) {
                Log.e("ArrayAdapter",
                        "You must supply a resource ID for a TextView");
                throw new IllegalStateException(
                        "ArrayAdapter requires the resource ID to be a TextView",
                        e);
            }

            Player item = getItem(position);
            if (item instanceof CharSequence) {
                text.setText((CharSequence) item);
            } else {
                text.setText(item.toString());
            }

            return view;
        }

        public void setDropDownViewResource(int resource) {
            this.mDropDownResource = resource;
        }

        public View getDropDownView(int position, View convertView,
                ViewGroup parent) {
            return createViewFromResource(position, convertView, parent,
                    mDropDownResource);
        }

        /**
         * Created lazily and reused, so one filter instance serves every search on this adapter.
         */
        public Filter getFilter() {
            if (mFilter == null) {
                mFilter = new ArrayFilter();
            }
            return mFilter;
        }

        private class ArrayFilter extends Filter {
            /**
             * Runs on the filter's background thread. The first call snapshots mObjects into
             * mOriginalValues. An empty constraint returns a copy of all originals. Otherwise it
             * keeps entries whose lowercased toString contains the lowercased text anywhere, not
             * only at the start: "son" matches text containing "Johnson".
             */
            protected FilterResults performFiltering(CharSequence prefix) {
                FilterResults results = new FilterResults();

                if (mOriginalValues == null) {
                    synchronized (mLock) {
                        mOriginalValues = new ArrayList<Player>(mObjects);
                    }
                }

                if (prefix == null || prefix.length() == 0) {
                    synchronized (mLock) {
                        ArrayList<Player> list = new ArrayList<Player>(mOriginalValues);
                        results.values = list;
                        results.count = list.size();
                    }
                } else {
                    String prefixString = prefix.toString().toLowerCase();

                    ArrayList<Player> values = mOriginalValues;
                    int count = values.size();

                    ArrayList<Player> newValues = new ArrayList<Player>(count);

                    for (int i = 0; i < count; i++) {
                        final Player value = values.get(i);
                        final String valueText = value.toString().toLowerCase();

                        if (valueText.contains(prefixString)) {
                            newValues.add(value);
                        }
                    }

                    results.values = newValues;
                    results.count = newValues.size();
                }

                return results;
            }

            @SuppressWarnings("unchecked")
            protected void publishResults(CharSequence constraint,
                    FilterResults results) {
                // Replaces the visible rows. An empty result invalidates the list instead of
                // refreshing it.
                mObjects = (List<Player>) results.values;
                if (results.count > 0) {
                    notifyDataSetChanged();
                } else {
                    notifyDataSetInvalidated();
                }
            }

        }
    }

    /**
     * Opens the details screen for its player as soon as a touch goes down on the row button.
     */
    public class MyGestureDetector extends SimpleOnGestureListener {

        Player player;

        public MyGestureDetector(Player p) {
            player = p;
        }

        @Override
        public boolean onDown(MotionEvent e) {
            touchPlayerDisclosure(player);
            return super.onSingleTapUp(e);
        }
    }

    /**
     * Writes the ApplicationOn flag synchronously with commit.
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

    /**
     * Alert with a single OK button whose handler does nothing beyond closing it.
     */
    private void showAlert(String str) {
        AlertDialog.Builder alert = new AlertDialog.Builder(PlayerListActivity.this);

        alert.setTitle("Footbo");
        alert.setMessage(str);
        alert.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {

            }
        });
        alert.show();
    }

    /**
     * Passes the player through the application object rather than the intent and marks the next
     * screen as display only, then starts it with request code 0.
     */
    public void touchPlayerDisclosure(Player player) {
        ((RushApplication) getApplication()).setPlayer(player);
        ((RushApplication) getApplication()).setDisplayOnly(true);

        Intent intent = new Intent(this, PlayerViewActivity.class);

        startActivityForResult(intent, 0);
    }
}
