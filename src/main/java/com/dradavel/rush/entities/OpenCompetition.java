package com.dradavel.rush.entities;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A competition that teams can join, with its start time.
 */
public class OpenCompetition implements Parcelable{

	public String id;
	public String name;
	public String shortName;
	/**
	 * Kept as the server's text, so it must be parsed before it is compared as a time.
	 */
	public String startTime;

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
	}
}
