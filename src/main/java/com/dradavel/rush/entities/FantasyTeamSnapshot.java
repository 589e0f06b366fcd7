package com.dradavel.rush.entities;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * One team's line in a competition's standings, as a FantasyTeamSnapshot element gives it; players holds its Player and Team lineup.
 */
public class FantasyTeamSnapshot implements Parcelable{

	public String id;
	public String fantasyTeamId;
	public String position;
	public String points;
	public String userName;
	public String formation;
	public String teamName;
	/**
	 * The only field that is not a string. It is false unless something sets it.
	 */
	public boolean receiveAward;
	public ArrayList<Object> players;

	/**
	 * Returns the live list, so changes made by a caller show up in this snapshot.
	 */
	public ArrayList<Object> getPlayers() {
		return players;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
	}
}
