/*
 * Data holder for one competition as read from a CompetitionInstance element by ConvParser: each
 * string field takes the attribute of the same name unchanged, so counts, prizes, dates and IDs
 * stay text and nothing here parses or checks them. The two flags are true only for the exact text
 * "true", and the two lists collect the competition's FantasyTeamSnapshot and Round entries.
 * Fields are public and mirrored by getters and setters that hold no logic of their own.
 */
package com.dradavel.rush.entities;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class Competition implements Parcelable{

	private static final long serialVersionUID = -5453164617749415590L;
	
	public String league;
	public String level;
	public String roundsText;
	/**
	 * Team counts are kept as the received text; convert them before comparing, since string order
	 * puts "10" before "9".
	 */
	public String totalTeams;
	public String joinedTeams;
	public String firstPlacePrize;
	public String secondPlacePrize;
	public String thirdPlacePrize;
	public String statusID;
	public String statusText;
	public String innerStatusText;
	public String conversationID;
	public String competitionStartDate;
	public String currentRoundId;
	public String titleLine1;
	public String titleLine2;
	
	/**
	 * Shares its name with the isLive() getter, which Java allows because fields and methods live
	 * in separate namespaces.
	 */
	public boolean isLive;
	public boolean shouldShowPlayers;

	/**
	 * ConvParser appends FantasyTeamSnapshot objects here; the element type is Object, so readers
	 * must cast.
	 */
	public ArrayList<Object> teams;
	/**
	 * ConvParser replaces the initial empty list with the one built from a Rounds element, which
	 * holds Round objects.
	 */
	public ArrayList<Object> rounds;
	
	
	public String getLeague() {
		return league;
	}


	public void setLeague(String league) {
		this.league = league;
	}


	public String getLevel() {
		return level;
	}


	public void setLevel(String level) {
		this.level = level;
	}


	public String getRoundsText() {
		return roundsText;
	}


	public void setRoundsText(String roundsText) {
		this.roundsText = roundsText;
	}


	public String getTotalTeams() {
		return totalTeams;
	}


	public void setTotalTeams(String totalTeams) {
		this.totalTeams = totalTeams;
	}


	public String getJoinedTeams() {
		return joinedTeams;
	}


	public void setJoinedTeams(String joinedTeams) {
		this.joinedTeams = joinedTeams;
	}


	public String getFirstPlacePrize() {
		return firstPlacePrize;
	}


	public void setFirstPlacePrize(String firstPlacePrize) {
		this.firstPlacePrize = firstPlacePrize;
	}


	public String getSecondPlacePrize() {
		return secondPlacePrize;
	}


	public void setSecondPlacePrize(String secondPlacePrize) {
		this.secondPlacePrize = secondPlacePrize;
	}


	public String getThirdPlacePrize() {
		return thirdPlacePrize;
	}


	public void setThirdPlacePrize(String thirdPlacePrize) {
		this.thirdPlacePrize = thirdPlacePrize;
	}


	public String getStatusID() {
		return statusID;
	}


	public void setStatusID(String statusID) {
		this.statusID = statusID;
	}


	public String getStatusText() {
		return statusText;
	}


	public void setStatusText(String statusText) {
		this.statusText = statusText;
	}


	public String getInnerStatusText() {
		return innerStatusText;
	}


	public void setInnerStatusText(String innerStatusText) {
		this.innerStatusText = innerStatusText;
	}


	public String getConversationID() {
		return conversationID;
	}


	public void setConversationID(String conversationID) {
		this.conversationID = conversationID;
	}


	public String getCompetitionStartDate() {
		return competitionStartDate;
	}


	public void setCompetitionStartDate(String competitionStartDate) {
		this.competitionStartDate = competitionStartDate;
	}


	public String getCurrentRoundId() {
		return currentRoundId;
	}


	public void setCurrentRoundId(String currentRoundId) {
		this.currentRoundId = currentRoundId;
	}


	public String getTitleLine1() {
		return titleLine1;
	}


	public void setTitleLine1(String titleLine1) {
		this.titleLine1 = titleLine1;
	}


	public String getTitleLine2() {
		return titleLine2;
	}


	public void setTitleLine2(String titleLine2) {
		this.titleLine2 = titleLine2;
	}


	public boolean isLive() {
		return isLive;
	}


	public void setLive(boolean isLive) {
		this.isLive = isLive;
	}


	public boolean isShouldShowPlayers() {
		return shouldShowPlayers;
	}


	public void setShouldShowPlayers(boolean shouldShowPlayers) {
		this.shouldShowPlayers = shouldShowPlayers;
	}


	/**
	 * Returns the stored list itself rather than a copy, so a caller that modifies it changes this
	 * competition.
	 */
	public ArrayList<Object> getTeams() {
		return teams;
	}


	public void setTeams(ArrayList<Object> teams) {
		this.teams = teams;
	}


	/**
	 * Same as teams: the live list is returned, and setRounds swaps in the caller's list without
	 * copying it.
	 */
	public ArrayList<Object> getRounds() {
		return rounds;
	}


	public void setRounds(ArrayList<Object> rounds) {
		this.rounds = rounds;
	}


	@Override
	public int describeContents() {
		return 0;
	}


	@Override
	public void writeToParcel(Parcel dest, int flags) {
		
	}

}
