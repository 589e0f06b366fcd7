package com.dradavel.rush.entities;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One player position (QB, RB, ..., DST) with the id the server filters players by.
 */
public class position implements Parcelable{

	public String Name;
	/**
	 * PlainPlayerListActivity sends Id as the position query value and keys it by Name, so Name
	 * must be a valid jar attribute name.
	 */
	public String Id;

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
	}
}
