/*
 * Renders a list of Game objects as score rows, with a separate layout for games that have not
 * started. addItem appends a game and, when its status is PreGame, records its position in
 * mSeparatorsSet. getItemViewType reads that set to choose between two view types. getView
 * inflates the matching layout, wraps it in a ViewHolder and fills in the team names and either
 * the score or the start line, depending on status. Positions are recorded only by addItem or
 * addSeparatorItem, so games placed in the list any other way keep the score layout.
 */
package com.dradavel.rush.competition;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.dradavel.rush.R;
import com.dradavel.rush.entities.Game;

import java.util.ArrayList;
import java.util.TreeSet;

/**
 * ScoresAdapter is the list adapter for the 
 * loading and display of the games for a given
 * competition
 */
public class ScoresAdapter extends ArrayAdapter<Object>{

	/**
	 * The same list handed to the superclass; getCount, getItem and getView read it directly.
	 */
	private ArrayList<Object> items;
	private Context _context;
	private static final int TYPE_SCORE = 0;
	private static final int TYPE_PREGAME = 1;
	private static final int TYPE_MAX_COUNT = TYPE_PREGAME + 1;
	/**
	 * Positions of rows that use the pregame layout, stored as boxed Integers. Entries are never
	 * removed, so they stay correct only while items is appended to and never reordered.
	 */
	private TreeSet  mSeparatorsSet = new TreeSet();
	
	public ScoresAdapter(Context context, int textViewResourceId, ArrayList<Object> items) {
		super(context,textViewResourceId, items);
		this.items = items;
		_context = context;
	}

	
	@Override
	public int getItemViewType(int position) {
	 // Example: after adding a Final game and then a PreGame game, position 1 is in the set and
	 // gets TYPE_PREGAME, while position 0 gets TYPE_SCORE.
	 return  (mSeparatorsSet.contains(position)) ? TYPE_PREGAME:TYPE_SCORE;
	}

	@Override
	public int getViewTypeCount() {
	    // Must cover both type constants, 0 and 1, so recycled rows of each layout are kept apart.
	    return TYPE_MAX_COUNT;
	}
	
	public int getCount(){
		return items.size();
	}
	
	public void addItem(final Object item) {
		items.add(item);
		
		// The cast and equals call assume every item is a Game with a non-null statusName.
		if(((Game)item).statusName.equals("PreGame")){
			// The new game's index is the size minus one; for example, the third game added is
			// recorded as 2.
			addSeparatorItem(items.size() -1);
			
			
		}
			
		notifyDataSetChanged();
		
	}
	
	public Object getItem(int position){
		return items.get(position);
	}
	
	public long getItemId(int position){
		return position;
	}
	
	public void addSeparatorItem(int i) {
	    // save separator position
	    mSeparatorsSet.add(i);
	       notifyDataSetChanged();
	}

	
	@Override
	public View getView(int position, View convertView, ViewGroup parent){
		Game game = (Game) items.get(position);
		
	
		ViewHolder holder;
		// A fresh row is inflated on every call and convertView is ignored, so no field needs
		// resetting from a previous game.
		LayoutInflater vi = (LayoutInflater)_context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		int type = getItemViewType(position);
        switch (type) {
            case TYPE_SCORE:
                convertView = vi.inflate(R.layout.score_cell, null);
                break;
            case TYPE_PREGAME:
                convertView = vi.inflate(R.layout.pre_score_cell, null);
                break;
        }
      
        holder = new ViewHolder(convertView);
        convertView.setTag(holder);
		

		// A null entry returns the freshly inflated layout unfilled.
		if (game != null) {
			if(game.statusName.equals("PreGame")){
				// A PreGame row shows @ between the teams and puts the status line in the date
				// field.
				holder.vs.setText("@");
				holder.date.setText(game.gameStatusLine);
				holder.live_text.setVisibility(View.INVISIBLE);
			}else{
				if(game.statusName.equals("Final")){
					holder.date.setText(game.gameStatusLine);
					holder.live_text.setVisibility(View.INVISIBLE);
				}else if(game.statusName.equals("InProgress")){
					holder.live_text.setVisibility(View.VISIBLE);
					holder.live_text.setText(game.gameStatusLine);
					holder.date.setVisibility(View.INVISIBLE);
					
				}else if(game.statusName.equals("HalfTime")){
					holder.live_text.setVisibility(View.VISIBLE);
					holder.live_text.setText("Half Time");
					holder.date.setVisibility(View.INVISIBLE);
					
				}
					
					
				
				// Every status other than PreGame, including ones not matched above, shows the
				// score as away - home. For example, away 2 and home 1 give 2 - 1.
				holder.vs.setText(new StringBuilder().append(game.awayTeam.info.getValue("score")).
						append(" - ").
						append(game.homeTeam.info.getValue("score")).toString());
			}
			
			holder.awayTeam.setText(game.awayTeam.info.getValue("teamShortName"));
			holder.homeTeam.setText(game.homeTeam.info.getValue("teamShortName"));
		}
		return convertView;
	}

	
	public static class ViewHolder {
      
        public TextView homeTeam;
        public TextView awayTeam;
        public TextView date;
        public TextView live_text;
        public TextView vs;

      

        /**
         * Looks up the five text fields once per inflated row. homeTeam is bound to the view with
         * id away, and awayTeam to the view with id home.
         */
        public ViewHolder(View v) {
         
            this.homeTeam = (TextView) v.findViewById(R.id.away);
            this.awayTeam = (TextView) v.findViewById(R.id.home);
            this.date = (TextView) v.findViewById(R.id.date);
            this.live_text = (TextView)v.findViewById(R.id.live_text);
            this.vs = (TextView) v.findViewById(R.id.vs);
          
        }
    }
}
