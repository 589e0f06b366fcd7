/*
 * Builds FantasyTeamSnapshot and ResponseMessage objects from an XML response as a SAX handler.
 * Each start tag creates an object from its attributes and keeps it in a field. The matching end
 * tag files that object under its parent: Players and Teams go into the open snapshot's players
 * list, stats and fantasy events go into the open Player or Team, and snapshots and messages go
 * into the result list. startDocument creates that list, so it must run before any element, and
 * parsedArray returns the list after the parse.
 */
package com.dradavel.rush.parser;

import com.dradavel.rush.entities.FantasyEvent;
import com.dradavel.rush.entities.FantasyTeamSnapshot;
import com.dradavel.rush.entities.Player;
import com.dradavel.rush.entities.PlayerStats;
import com.dradavel.rush.entities.ResponseMessage;
import com.dradavel.rush.entities.Team;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class FanTeamSnapParser extends DefaultHandler {
	
	private ArrayList<Object> _dataItemsArray;
	private String textBetween;
	private FantasyTeamSnapshot teamSnapshot;
	private FantasyEvent fantasyEvent;
	private ArrayList<Object> events;
	private Player player;
	private ResponseMessage responseMessage;
	private Team TeamPlayer;
	private PlayerStats PStats;
	
    public ArrayList<Object> parsedArray() {	    
        return _dataItemsArray;
    }

	@Override
    public void startElement(String uri, String localName, String name,
    		Attributes attributes) throws SAXException {
				if (localName.equals("FantasyTeamSnapshot")) {
			        teamSnapshot = new FantasyTeamSnapshot();
			        teamSnapshot.id = attributes.getValue("id");
			        teamSnapshot.fantasyTeamId = attributes.getValue("fantasyTeamId");
			        teamSnapshot.position = attributes.getValue("position");
			        teamSnapshot.points = attributes.getValue("points");
			        teamSnapshot.userName = attributes.getValue("userName");
			        teamSnapshot.formation = attributes.getValue("formation");
			        teamSnapshot.teamName = attributes.getValue("teamName");
			        // receiveAward is required, because getValue returns null for a missing
			        // attribute and the equals call would then throw; only the exact text "true"
			        // yields true, so "True" or "1" give false.
			        teamSnapshot.receiveAward = attributes.getValue("receiveAward").equals("true");
			        teamSnapshot.players = new ArrayList<Object>();
				} else if (localName.equals("ResponseMessage")) {
				        responseMessage = new ResponseMessage();
				        responseMessage.CompetitionID = attributes.getValue("CompetitionID");
				        responseMessage.Message = attributes.getValue("Message");
				} else if (localName.equals("Team")) {
					TeamPlayer = new Team();
					TeamPlayer.setInfo(giveMeAtt(attributes));
					TeamPlayer.events = new ArrayList<Object>();
					TeamPlayer.TeamStats = new ArrayList<Object>();
					// From here events points at this Team's own list, so FantasyEvent end tags
					// add to it until a Player or FantasyEvents start redirects events.
					events = TeamPlayer.events;
				} else if (localName.equals("Player")) {
					player = new Player();
					player.setInfo(giveMeAtt(attributes));
					player.events = new ArrayList<Object>();
					player.PlayerStats = new ArrayList<Object>();
					events = player.events;
				} else if (localName.equals("PlayerStats")) {
					PStats = new PlayerStats();
					PStats.setAvgValue(attributes.getValue("AvgValue"));
					PStats.setStatsName(attributes.getValue("StatsName"));
					PStats.setTotalValue(attributes.getValue("TotalValue"));
					// player holds the most recent Player start, even after that Player has ended,
					// so the stat goes there; before any Player, player is null, the add throws
					// and the empty catch silently drops the stat.
					try {
						player.PlayerStats.add(PStats);
					} catch (Exception e) {}
				} else if (localName.equals("TeamStats")) {
					PStats = new PlayerStats();
					PStats.setAvgValue(attributes.getValue("AvgValue"));
					PStats.setStatsName(attributes.getValue("StatsName"));
					PStats.setTotalValue(attributes.getValue("TotalValue"));
					// Unlike PlayerStats, this add has no guard, so a TeamStats before any Team
					// start throws a NullPointerException out of the parse.
					TeamPlayer.TeamStats.add(PStats);
				} else if (localName.equals("FantasyEvent")) {
					fantasyEvent = new FantasyEvent();
					fantasyEvent.type = attributes.getValue("type");
					fantasyEvent.minute = attributes.getValue("minute");
					fantasyEvent.points = attributes.getValue("points");
					fantasyEvent.playerId = attributes.getValue("playerId");
					fantasyEvent.playerURL = attributes.getValue("playerURL");
					fantasyEvent.teamName = attributes.getValue("teamName");
					fantasyEvent.displayName = attributes.getValue("displayName");
					fantasyEvent.eventValue = attributes.getValue("eventValue");
					// The event is only built here; it reaches a list when its end tag arrives.
					fantasyEvent.amountValue = attributes.getValue("amount");
				} else if (localName.equals("FantasyEvents")) {
					// Each FantasyEvents element starts a new list, which the Player or Team it
					// sits in takes when it closes; one without FantasyEvents keeps its own.
					events = new ArrayList<Object>();
				}
				
				textBetween = "";
	}
	
	@Override
    public void endElement(String uri, String localName, String name)
    		throws SAXException {
				if (localName.equals("ResponseMessage")) {
							_dataItemsArray.add(responseMessage);                            
				} else if (localName.equals("Player")) {
					// The player takes the list of the FantasyEvents inside it, if any.
					player.events = events;
					// This needs a FantasyTeamSnapshot opened earlier, because teamSnapshot is
					// null before the first one; once set it stays set, so later Players join the
					// last snapshot started.
					teamSnapshot.players.add(player);
				} else if (localName.equals("FantasyTeamSnapshot")) {
					_dataItemsArray.add(teamSnapshot);
				} else if (localName.equals("Team")) {
					TeamPlayer.events = events;
					// Teams go into the same players list as Players, so a snapshot's list mixes
					// both kinds in the order their end tags appear.
					teamSnapshot.players.add(TeamPlayer);
				} else if (localName.equals("FantasyEvent")) {
					// events must have been set by a Team, Player or FantasyEvents start;
					// otherwise it is null and this throws.
					events.add(fantasyEvent);
				}
	}
	
	@Override
    public void characters(char[] ch, int start, int length)
    {
        textBetween += new String(ch, start, length);
    }

	@Override
    public void endDocument() throws SAXException {
        // Nothing to do
        super.endDocument();
    }
	
	@Override
    public void startDocument() throws SAXException {
        // Only the result list is reset per parse; the other fields keep whatever an earlier parse
        // with this handler left in them.
        _dataItemsArray = new ArrayList<Object>();
        super.startDocument();
    }
	
	// Copies the SAX attributes into a name/value map keyed by local name
	private java.util.jar.Attributes giveMeAtt(org.xml.sax.Attributes attr) {
    	java.util.jar.Attributes copy = new java.util.jar.Attributes(); 
        for (int i=0 ;i < attr.getLength(); i++) {  
        	// A repeated name keeps its last value, and Attributes.Name ignores case, so "ID" and
        	// "id" collide; a name with characters other than letters, digits, '-' and '_', or
        	// longer than 70 characters, makes putValue throw IllegalArgumentException.
        	copy.putValue(attr.getLocalName(i), attr.getValue(i) );
		}
        return copy;
	}

}
