package com.dradavel.rush.entities;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One round of a competition; roundInstanceId names that round's standings.
 */
public class Round implements Parcelable{

	public String id;
	public String name;
	public String roundInstanceId;

	@Override
	public int describeContents() {
		// Returns 0 because the parcel carries no file descriptors.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
	}
}
