package com.dradavel.rush.entities;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One scoring event of a player or a defence team, with the fantasy points it gave.
 */
public class FantasyEvent implements Parcelable{

	public String type;
	public String minute;
	/**
	 * Points and the event and amount values are kept as strings, so callers must convert them
	 * before any arithmetic.
	 */
	public String points;
	public String playerId;
	public String playerURL;
	public String teamName;
	public String displayName;
	public String eventValue;
	public String amountValue;

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
	}
}
