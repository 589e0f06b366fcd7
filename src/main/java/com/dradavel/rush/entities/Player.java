/*
 * Entity for one player: info holds the element's XML attributes as name/value pairs, while events
 * and PlayerStats hold the FantasyEvent and PlayerStats objects that the parsers attach. Both the
 * text form and the ordering come from the "name" entry of info.
 */
package com.dradavel.rush.entities;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.jar.Attributes;

public class Player implements Parcelable,Comparable<Player>{

	public Attributes info;
	public ArrayList<Object> events;
	public ArrayList<Object> PlayerStats;

	public ArrayList<Object> getEvents() {
		return events;
	}

	public void setEvents(ArrayList<Object> events) {
		this.events = events;
	}	
	
	@Override
	public String toString()
	{
		// Lower-cases the name; info must be set and must contain "name", otherwise this throws
		// NullPointerException.
		return this.info.getValue("name").toLowerCase();
	}

	
	public Player ()
	{}
	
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

	public ArrayList<Object> getPlayerStats() {
		return PlayerStats;
	}

	public void setPlayerStats(ArrayList<Object> playerStats) {
		PlayerStats = playerStats;
	}

	@Override
    public int compareTo(Player another)
    {
        // Compares by name, ignoring case; another.toString() is already lower-case, which
        // compareToIgnoreCase disregards anyway, so "Bob" sorts after "alice".
        return this.info.getValue("name").compareToIgnoreCase(another.toString());
    }

}
