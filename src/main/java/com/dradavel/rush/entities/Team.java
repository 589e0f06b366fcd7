/*
 * Team entry inside a fantasy team: info holds its XML attributes, events its fantasy events and
 * TeamStats its statistics as PlayerStats objects. FanTeamParser fills all three, while ConvParser
 * sets only info and events. Both parsers store it in the same players list as Player entries.
 */
package com.dradavel.rush.entities;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.jar.Attributes;

public class Team implements Parcelable{

	public Attributes info;
	public ArrayList<Object> events;
	public ArrayList<Object> TeamStats;	

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
	}

	public Attributes getInfo() {
		return info;
	}

	public void setInfo(Attributes info) {
		this.info = info;
	}

	public ArrayList<Object> getEvents() {
		return events;
	}

	public void setEvents(ArrayList<Object> events) {
		this.events = events;
	}

	public ArrayList<Object> getTeamStats() {
		return TeamStats;
	}

	public void setTeamStats(ArrayList<Object> teamStats) {
		TeamStats = teamStats;
	}

}
