/*
 * Binds FantasyEvent entries to player_events_cell rows, showing each event's display name, points
 * and amount. It reuses recycled row views.
 */
package com.dradavel.rush.competition;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.dradavel.rush.R;
import com.dradavel.rush.entities.FantasyEvent;

import java.util.ArrayList;

public class PlayerEventsAdapter extends ArrayAdapter<Object> {

	 private ArrayList<Object> items;
	 private Context _context;

     public PlayerEventsAdapter(Context context, int textViewResourceId, ArrayList<Object> items) {
             super(context, textViewResourceId, items);
             this.items = items;
             _context = context;
     }

     @Override
     public View getView(int position, View convertView, ViewGroup parent) {
             View v = convertView;
             
             // A row is inflated only when there is no recycled view. A reused row keeps its old
             // texts until they are overwritten below.
             if (v == null) {
                 LayoutInflater vi = (LayoutInflater)_context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                 v = vi.inflate(R.layout.player_events_cell, null);
          
             }

             FantasyEvent event = (FantasyEvent)items.get(position);
             // A null entry returns the row as it came, so a recycled view would still show
             // another event's texts.
             if (event != null) {

         	       TextView vName = (TextView)v.findViewById(R.id.Player_event);
         	       TextView vPoints = (TextView)v.findViewById(R.id.Player_points);
         	       TextView vAmount = (TextView)v.findViewById(R.id.Player_avg_points);
         	       
         	       vName.setText(event.displayName);
         	       vPoints.setText(event.points);
         	       // The amount is cleared when absent, so a recycled row doesn't keep the amount
         	       // of the event it showed before.
         	       if (event.amountValue != null){
         	    	   vAmount.setText(event.amountValue);
         	       } else {
         	    	   vAmount.setText("");
         	       }
             }
             
             return v;
     }
	
}
