/*
 * One named statistic with its total and average, kept as the raw attribute strings. ConvParser
 * fills it from PlayerStats elements, and FanTeamParser from PlayerStats or TeamStats elements.
 */
package com.dradavel.rush.entities;

import android.os.Parcel;
import android.os.Parcelable;

public class PlayerStats implements Parcelable{

	private String StatsName;
	private String TotalValue;
	private String AvgValue;

	public String getStatsName() {
		return StatsName;
	}

	public void setStatsName(String statsName) {
		StatsName = statsName;
	}

	public String getTotalValue() {
		return TotalValue;
	}

	public void setTotalValue(String totalValue) {
		TotalValue = totalValue;
	}

	public String getAvgValue() {
		return AvgValue;
	}

	public void setAvgValue(String avgValue) {
		AvgValue = avgValue;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
	}
	

}
