/*
 * Plain holder for one saved competition entry: league, rounds text, level, conversation ID,
 * position and points, all kept as strings with no parsing or checks. Fields are public and are
 * also reachable through getters and setters that hold no logic. The six-argument constructor
 * fills every field in one call, while the empty constructor leaves them all null for the setters
 * to fill later.
 */
package com.dradavel.rush.entities;

import android.os.Parcel;
import android.os.Parcelable;

public class CompSaved implements Parcelable{

	public String league;
	public String roundsText;
	public String level;
	public String conversationID;
	public String Pos;
	public String Pts;

	
	public CompSaved ()
	{}
	
	public CompSaved (String league, String roundsText, String level, String conversationID, String Pos, String Pts)
	{
		super();
		this.league=league;
		this.roundsText=roundsText;
		this.level=level;
		this.conversationID=conversationID;
		this.Pos=Pos;
		this.Pts=Pts;
	}
	
		
	public String getLeague() {
		return league;
	}

	public void setLeague(String league) {
		this.league = league;
	}

	public String getRoundsText() {
		return roundsText;
	}

	public void setRoundsText(String roundsText) {
		this.roundsText = roundsText;
	}

	public String getLevel() {
		return level;
	}

	public void setLevel(String level) {
		this.level = level;
	}

	public String getConversationID() {
		return conversationID;
	}

	public void setConversationID(String conversationID) {
		this.conversationID = conversationID;
	}

	public String getPos() {
		return Pos;
	}

	public void setPos(String Pos) {
		this.Pos = Pos;
	}

	public String getPts() {
		return Pts;
	}

	public void setPts(String Pts) {
		this.Pts = Pts;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		
	}

	
}
