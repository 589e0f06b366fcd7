/*
 * SAX handler that reads FantasyTeam elements into FantasyTeam objects, each holding Player and
 * Team entries with their stats and fantasy events. Unlike ConvParser, stats are attached at their
 * start tag. Events are collected through one shared events field that each Player, Team or
 * FantasyEvents start tag repoints, and the Player or Team end tag then adopts whatever list that
 * field points to. Results are read from parsedArray after the parse.
 */
package com.dradavel.rush.parser;

import com.dradavel.rush.entities.FantasyEvent;
import com.dradavel.rush.entities.FantasyTeam;
import com.dradavel.rush.entities.Player;
import com.dradavel.rush.entities.PlayerStats;
import com.dradavel.rush.entities.Team;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class FanTeamParser extends DefaultHandler {

	/**
	 * Created in startDocument; it receives one FantasyTeam per closed FantasyTeam element.
	 */
	private ArrayList<Object> _dataItemsArray;

	private FantasyTeam fantasyTeam;
	private Player player;
	private FantasyEvent fantasyEvent;
	/**
	 * Target list for FantasyEvent end tags; it is repointed by Player, Team and FantasyEvents
	 * start tags.
	 */
	private ArrayList<Object> events;
	
	private PlayerStats PStats;
	private Team TeamPlayer;

	private String textBetween;

	/**
	 * Returns the list itself, which is null until startDocument has run.
	 */
	public ArrayList<Object> parsedArray() {
		return this._dataItemsArray;
	}

	@Override
	public void startElement(String namespaceURI, String localName,
			String qName, Attributes atts) throws SAXException {

		if (localName.equals("FantasyTeam")) {
			fantasyTeam = new FantasyTeam();
			fantasyTeam.setInfo(giveMeAtt(atts));
			fantasyTeam.players = new ArrayList<Object>();
		}
		
		else if (localName.equals("Team")) {
			TeamPlayer = new Team();
			TeamPlayer.setInfo(giveMeAtt(atts));
			TeamPlayer.events = new ArrayList<Object>();
			TeamPlayer.TeamStats = new ArrayList<Object>();
			// events now points at this team's own list, so FantasyEvent elements that have no
			// FantasyEvents wrapper land directly in it.
			events = TeamPlayer.events;
		}

		else if(localName.equals("Player")){
			player = new Player();
			player.setInfo(giveMeAtt(atts));
			player.events = new ArrayList<Object>();
			player.PlayerStats = new ArrayList<Object>();
			events = player.events;
		}
		
		else if(localName.equals("PlayerStats")){
			PStats = new PlayerStats();
			PStats.setAvgValue(atts.getValue("AvgValue"));
			PStats.setStatsName(atts.getValue("StatsName"));
			PStats.setTotalValue(atts.getValue("TotalValue"));
			// Attached at once, so a PlayerStats element must follow a Player start tag; before
			// any Player, player is null and this throws NullPointerException.
			player.PlayerStats.add(PStats);
		}
		
		else if(localName.equals("TeamStats")){
			// TeamStats are built as PlayerStats objects and attached at once to the most recently
			// started Team.
			PStats = new PlayerStats();
			PStats.setAvgValue(atts.getValue("AvgValue"));
			PStats.setStatsName(atts.getValue("StatsName"));
			PStats.setTotalValue(atts.getValue("TotalValue"));
			TeamPlayer.TeamStats.add(PStats);
		}
		
		else if(localName.equals("FantasyEvent")){
			fantasyEvent = new FantasyEvent();
			fantasyEvent.type = atts.getValue("type");
			fantasyEvent.minute = atts.getValue("minute");
			fantasyEvent.points = atts.getValue("points");
			fantasyEvent.playerId = atts.getValue("playerId");
			fantasyEvent.playerURL = atts.getValue("playerURL");
			fantasyEvent.teamName = atts.getValue("teamName");
			fantasyEvent.displayName = atts.getValue("displayName");
			fantasyEvent.eventValue = atts.getValue("eventValue");
		}
		else if (localName.equals("FantasyEvents")) {
			// Trace: a Player start sets events to the player's empty list A, a FantasyEvents
			// start sets it to B, one FantasyEvent end adds to B, and the Player end sets
			// player.events to B with one entry, dropping A.
			events = new ArrayList<Object>();
		} 

		textBetween = "";

	}

	@Override
	public void endElement(String namespaceURI, String localName, String qName)
			throws SAXException {

	
		if(localName.equals("Player")){	
			// Takes the list of the FantasyEvents inside this player, or keeps its own empty one.
			player.events = events;
			// Player and Team entries share the fantasy team's players list, so a FantasyTeam
			// start tag must come before them.
			fantasyTeam.players.add(player);
		}
		else if (localName.equals("FantasyTeam")) {
			_dataItemsArray.add(fantasyTeam);
		} 
		
		else if(localName.equals("Team")){
			// Same rule as for players.
			TeamPlayer.events = events;
			fantasyTeam.players.add(TeamPlayer);
		}
		
		else if(localName.equals("FantasyEvent")){
			// Adds to whichever list events last pointed to.
			this.events.add(fantasyEvent);
		}
		

	}

	@Override
	public void characters(char[] ch, int start, int length) {
		textBetween += new String(ch, start, length);
	}

	@Override
	public void endDocument() throws SAXException {
		super.endDocument();
	}

	@Override
	public void startDocument() throws SAXException {
		// alloc data array
		_dataItemsArray = new ArrayList<Object>();
		super.startDocument();
	}
	
	
	 // Copies the SAX attributes into a name/value map keyed by local name
	 private java.util.jar.Attributes giveMeAtt(Attributes atts) { 
	        // As in ConvParser, keys are matched ignoring case, a repeated key keeps its last
	        // value, and a key that is not a valid java.util.jar.Attributes.Name throws
	        // IllegalArgumentException.
	        java.util.jar.Attributes copy = new java.util.jar.Attributes(); 
	        for (int i = 0; i < atts.getLength(); i++) 
	            copy.putValue(atts.getLocalName(i), atts.getValue(i)); 
	        return copy; 
	    }
}
