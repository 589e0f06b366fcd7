/*
 * Binds Player entries to team_list_cell rows. Last name, position, short team name and points are
 * read from each player's info values, and a star icon is shown or hidden per row. Row views are
 * recycled, so each bind overwrites every field it uses.
 */
package com.dradavel.rush.competition;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.dradavel.rush.R;
import com.dradavel.rush.entities.Player;

import java.util.ArrayList;

public class Player_onPitch_Adapter extends ArrayAdapter<Object> {

	 private ArrayList<Object> items;
	 private Context _context;

     public Player_onPitch_Adapter(Context context, int textViewResourceId, ArrayList<Object> items) {
             super(context, textViewResourceId, items);
             this.items = items;
             _context = context;
     }

     @Override
     public View getView(int position, View convertView, ViewGroup parent) {
             View v = convertView;
             if (v == null) {
                 LayoutInflater vi = (LayoutInflater)_context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                 v = vi.inflate(R.layout.team_list_cell, null);
          
             }

             // Entries are cast to Player, so the list must hold only Player objects or null. A
             // null entry returns the row unchanged, keeping a recycled view's old texts.
             Player Pl_on_Pitch = (Player)items.get(position);
             if (Pl_on_Pitch != null) {

         	       // The text fields come from the player's info values under "lastName",
         	       // "position" and "teamShortName". The name cell shows only the last name.
         	       String name = Pl_on_Pitch.getInfo().getValue("lastName");
             	   String pos = Pl_on_Pitch.getInfo().getValue("position");
             	   String TeamName = Pl_on_Pitch.getInfo().getValue("teamShortName");
             	   
         	       TextView vPoints = (TextView)v.findViewById(R.id.Player_list_stats);
         	       TextView vName = (TextView)v.findViewById(R.id.name);
         	       TextView vTeam = (TextView)v.findViewById(R.id.team);
         	       TextView vPosition = (TextView)v.findViewById(R.id.PosPlayerText);
         	       
         	       // Points are shown exactly as stored in the info values; nothing is computed
         	       // here.
         	       vPoints.setText(Pl_on_Pitch.getInfo().getValue("points"));
         	       vName.setText(name);
         	       vTeam.setText(TeamName);
         	       vPosition.setText(pos);
         	       
         	       // The star icon is set on every bind, as a recycled cell may hold another
         	       // player's. A missing "isStar" value throws.
         	       if (Pl_on_Pitch.getInfo().getValue("isStar").equals("true")) {
	       	    	   v.findViewById(R.id.IsStarIcon).setVisibility(View.VISIBLE);
	       	       } else {
	       	    	   v.findViewById(R.id.IsStarIcon).setVisibility(View.INVISIBLE);
	       	       }
         	       
         	      
         	}
             return v;
     }
	
}
