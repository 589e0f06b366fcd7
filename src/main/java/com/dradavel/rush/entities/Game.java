package com.dradavel.rush.entities;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One game of a round with its two sides; each side's info carries its Score.
 */
public class Game implements Parcelable{

	public String id;
	public String status;
	public String minute;
	public String statusName;
	public String startDate;
	public String gameStatusLine;
	/**
	 * When FanTeamsParser builds a Game, both sides start as empty Team objects and are replaced
	 * when HomeTeam or AwayTeam closes.
	 */
	public Team homeTeam;
	public Team awayTeam;

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
	}
}
