/*
 * Turns conversation items into chat rows, choosing the side by sender. An item whose userName
 * equals the name saved under "RemName" in the "LoginPref" preferences uses the left cell layout;
 * any other item uses the right one. Both layouts expose the same three text views, which are
 * filled with name, date and text. Rows are shown but can't be selected.
 */
package com.dradavel.rush.competition;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.dradavel.rush.R;
import com.dradavel.rush.entities.ConversationItem;

import java.util.ArrayList;

public class ChatAdapter extends ArrayAdapter<Object> {

	public ChatAdapter(Context context, int textViewResourceId, ArrayList<Object> items) {
		super(context, textViewResourceId, items);
		this.items = items;
		_context = context;
	}
	
   private ArrayList<Object> items;
   private Context _context;

   /**
    * Together with isEnabled, this marks every row as disabled, so the list shows no selection and
    * fires no item clicks.
    */
   @Override
   public boolean areAllItemsEnabled()
   {
       return false;
   }

   @Override
   public boolean isEnabled(int position)
   {
       return false;
   }
   
   @Override
   public View getView(int position, View convertView, ViewGroup parent) {
           // convertView is never reused. Each call inflates a fresh row in one of the two
           // branches, so a recycled row from the other side is never shown.
           View v = convertView;
           ConversationItem ci = (ConversationItem)items.get(position);
           
           boolean isLeft = false;
           
           // The preference is read for every row. With no stored name the default is "", so only
           // an item with an empty userName counts as the user's own. A null userName throws on
           // equals.
           SharedPreferences preferences = _context.getSharedPreferences("LoginPref", Context.MODE_PRIVATE);
   		   String userName = preferences.getString("RemName", "");
   		   
   		   if (ci.userName.equals(userName))	{
   			   isLeft = true;
   		   }
   		   
        	if (isLeft)	{
        		LayoutInflater vi = (LayoutInflater)_context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
           		v = vi.inflate(R.layout.chat_cell_left, null);
        	
           		TextView vName = (TextView)v.findViewById(R.id.ChatUserName);
        	
           		TextView vDate = (TextView)v.findViewById(R.id.DateChatData);
        	
           		TextView vText = (TextView)v.findViewById(R.id.ChatTextFeed);
        	
        	
           		vName.setText(ci.userName);
           		vDate.setText(ci.datePosted);
           		vText.setText(ci.text);
           } else if (!isLeft) {
        	   LayoutInflater vi = (LayoutInflater)_context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        	   v = vi.inflate(R.layout.chat_cell_right, null);
        	
        	   TextView vName = (TextView)v.findViewById(R.id.ChatUserName);
        	    
        	   TextView vDate = (TextView)v.findViewById(R.id.DateChatData);
        	    
        	   TextView vText = (TextView)v.findViewById(R.id.ChatTextFeed);
        	   
        	   vName.setText(ci.userName);
        	   vDate.setText(ci.datePosted);
        	   vText.setText(ci.text);
           }
           
           
           
     return v;
     }
}
