package com.dradavel.rush.entities;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.jar.Attributes;

/**
 * A user's fantasy team: its attributes (id, name, formation, ...) and its Player and Team lineup.
 */
public class FantasyTeam implements Parcelable{

	/**
	 * A java.util.jar.Attributes used as a plain name/value map. Its keys match case-insensitively
	 * and must be valid manifest attribute names.
	 */
	public Attributes info;
	/**
	 * Player and Team objects are mixed in this list, so readers cast each entry.
	 */
	public ArrayList<Object> players;

	public Attributes getInfo() {
		return info;
	}

	/**
	 * Returns the list itself, not a copy.
	 */
	public ArrayList<Object> getPlayers() {
		return players;
	}

	public void setInfo(Attributes info) {
		this.info = info;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
	}
}
