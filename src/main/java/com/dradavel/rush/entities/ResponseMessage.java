package com.dradavel.rush.entities;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A message waiting for the user, for the competition it names.
 */
public class ResponseMessage implements Parcelable{

	/**
	 * FanTeamsParser sets this from the CompetitionID attribute; it is null when that attribute is
	 * absent.
	 */
	public String CompetitionID;
	public String Message;

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
	}
}
