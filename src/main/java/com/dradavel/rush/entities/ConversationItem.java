/*
 * Holds one chat message as three public strings, the poster's name, the text and when it was
 * posted, which callers assign directly.
 */
package com.dradavel.rush.entities;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One message of a competition's conversation.
 */
public class ConversationItem implements Parcelable{

	public String userName;
	public String text;
	public String datePosted;

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
	}
}
