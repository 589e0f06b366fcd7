/*
 * Adapter that draws one PlayerStats per row, showing its name, total value and average value in a
 * player_stats_cell layout. It inflates a row only when no recycled view is passed in.
 */
package com.dradavel.rush.team;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.dradavel.rush.R;
import com.dradavel.rush.entities.PlayerStats;

import java.util.ArrayList;

public  class PlayerStatsAdapter extends ArrayAdapter<Object> {

	private ArrayList<Object> items;
    private Context _context;
	
	public PlayerStatsAdapter(Context context, int textViewResourceId, ArrayList<Object> items) {
            super(context, textViewResourceId, items);
            // The same list object backs the ArrayAdapter, so entries added through add() are also
            // seen through items.
            this.items = items;
            _context = context;
            
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
    View v = convertView;
    if (v == null) {
        LayoutInflater vi = (LayoutInflater) _context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        v = vi.inflate(R.layout.player_stats_cell, null);
    }
    // Rows are reused, so every text field is set on each call to avoid stale values. The total
    // goes into Player_points and the average into Player_avg_points.
    PlayerStats Pstat = (PlayerStats) items.get(position);
            // A null entry returns the inflated or recycled view without setting any text.
            if (Pstat != null) {
							
				TextView vName = (TextView) v.findViewById(R.id.Player_event);
				TextView vTotal = (TextView) v.findViewById(R.id.Player_points);
				TextView vAverage = (TextView) v.findViewById(R.id.Player_avg_points);
				
				vName.setText(Pstat.getStatsName());
				vTotal.setText(Pstat.getTotalValue());
				vAverage.setText(Pstat.getAvgValue());
            }
    return v;
    }

}
