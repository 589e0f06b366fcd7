package com.dradavel.rush.entities;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The server's answer when no message waits: the start time of the next competition.
 */
public class PushNotificationResponse implements Parcelable{

	/**
	 * Null until assigned, since nothing in this class sets it; getStartDate returns it unchanged.
	 */
	public String StartDate;

	public String getStartDate() {
		return StartDate;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
	}
}
