/*
 * Holds one game event as public strings that callers fill directly: the one or two players
 * involved with their ids, names and image, the team, the minute, titles and texts. fantasyEvents
 * is an untyped list, so readers cast its elements themselves.
 */
package com.dradavel.rush.entities;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * One football event of a game, with the fantasy events it gave.
 */
public class Event implements Parcelable{

	public String id;
	public String type;
	public String displayName;
	public String player1ID;
	public String player2ID;
	public String gameID;
	public String imageURL;
	public String player1Name;
	public String player2Name;
	public String playerImageURL;
	public String teamName;
	public String minute;
	public String shortDescription;
	public String longDescription;
	public String title;
	public ArrayList<Object> fantasyEvents;

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
	}
}
