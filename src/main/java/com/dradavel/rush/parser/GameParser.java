/*
 * Reads game-related XML as a SAX handler into a flat result list of Player, ConversationItem,
 * FantasyTeam, Game, formation, position and ResponseMessage objects. Start tags build objects
 * from attributes, and end tags file them. A Team is never filed on its own: it becomes a Game's
 * home or away side when the enclosing HomeTeam or AwayTeam closes, and it carries that element's
 * Score. parsedArray returns the list that startDocument creates.
 */
package com.dradavel.rush.parser;

import com.dradavel.rush.entities.ConversationItem;
import com.dradavel.rush.entities.FantasyTeam;
import com.dradavel.rush.entities.Game;
import com.dradavel.rush.entities.Player;
import com.dradavel.rush.entities.PlayerStats;
import com.dradavel.rush.entities.ResponseMessage;
import com.dradavel.rush.entities.Team;
import com.dradavel.rush.entities.formation;
import com.dradavel.rush.entities.position;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class GameParser extends DefaultHandler {
	
	private ArrayList<Object> _dataItemsArray;
	private String textBetween;
	private ResponseMessage responseMessage;
	private Team TeamPlayer;
	private PlayerStats PStats;
	private Player player;
	private Game game;
	private String Score;
	private ConversationItem conversationItem;
	private FantasyTeam team;
	private position Pos;
	private formation form;
	
    public ArrayList<Object> parsedArray() {	    
        return _dataItemsArray;
    }

	@Override
    public void startElement(String uri, String localName, String name,
    		Attributes attributes) throws SAXException {
				 if (localName.equals("Team")) {
					TeamPlayer = new Team();
					TeamPlayer.setInfo(giveMeAtt(attributes));
					TeamPlayer.events = new ArrayList<Object>();
					// TeamPlayer stays the latest Team started; TeamStats starts add to it, and
					// HomeTeam and AwayTeam end tags hand it to the game.
					TeamPlayer.TeamStats = new ArrayList<Object>();
	           	} else if (localName.equals("ResponseMessage")) {
				        responseMessage = new ResponseMessage();
				        responseMessage.CompetitionID = attributes.getValue("CompetitionID");
				        responseMessage.Message = attributes.getValue("Message");
				} else if (localName.equals("TeamStats")) {
					PStats = new PlayerStats();
					PStats.setAvgValue(attributes.getValue("AvgValue"));
					PStats.setStatsName(attributes.getValue("StatsName"));
					PStats.setTotalValue(attributes.getValue("TotalValue"));
					// A TeamStats before any Team start throws, because TeamPlayer is still null.
					TeamPlayer.TeamStats.add(PStats);
				} else if (localName.equals("Game")) {
					game = new Game();
					game.id = attributes.getValue("id");
					game.status = attributes.getValue("status");
					game.minute = attributes.getValue("minute");
					game.statusName = attributes.getValue("statusName");
					game.startDate = attributes.getValue("startDate");
					game.gameStatusLine = attributes.getValue("gameStatusLine");
					// These blank Teams remain until the HomeTeam and AwayTeam end tags replace
					// them, so a Game lacking either element keeps a blank side.
					game.homeTeam = new Team();
					game.awayTeam = new Team();
				} else if (localName.equals("HomeTeam")) {
					// HomeTeam and AwayTeam share Score, and each start overwrites it; the
					// matching end tag copies it into the Team before the next side starts.
					Score = attributes.getValue("Score");
				} else if (localName.equals("AwayTeam")) {
					Score = attributes.getValue("Score");
				} else if (localName.equals("Player")) {
					player = new Player();
					player.setInfo(giveMeAtt(attributes));
					player.events = new ArrayList<Object>();
					player.PlayerStats = new ArrayList<Object>();
				} else if (localName.equals("PlayerStats")) {
					PStats = new PlayerStats();
					PStats.setAvgValue(attributes.getValue("AvgValue"));
					PStats.setStatsName(attributes.getValue("StatsName"));
					PStats.setTotalValue(attributes.getValue("TotalValue"));
					// The stat goes to the most recent Player; before any Player start, player is
					// null and this throws.
					player.PlayerStats.add(PStats);
				} else if (localName.equals("ConversationItem")) {
					conversationItem = new ConversationItem();
					conversationItem.userName = attributes.getValue("userName");
					conversationItem.text = attributes.getValue("text");
					conversationItem.datePosted = attributes.getValue("datePosted");
				} else if (localName.equals("FantasyTeam")) {
					team = new FantasyTeam();
					team.setInfo(giveMeAtt(attributes));
					team.players = new ArrayList<Object>();
				} else if (localName.equals("Formation")) {
					form = new formation();
					form.TeamType = attributes.getValue("TeamType");
					form.Name = attributes.getValue("Name");
					form.RB = attributes.getValue("RB");
					form.QB = attributes.getValue("QB");
					form.WR = attributes.getValue("WR");
					form.TE = attributes.getValue("TE");
					form.K = attributes.getValue("K");
					form.DL = attributes.getValue("DL");
					form.LB = attributes.getValue("LB");
					form.DB = attributes.getValue("DB");
					form.DEF = attributes.getValue("DEF");
					form.Id = attributes.getValue("Id");
				} else if (localName.equals("Position")) {
					Pos = new position();
					Pos.Name = attributes.getValue("Name");
					Pos.Id = attributes.getValue("Id");
				}
				 
				textBetween = "";
	}
	
	@Override
    public void endElement(String uri, String localName, String name)
    		throws SAXException {
				if (localName.equals("ResponseMessage")) {
				            _dataItemsArray.add(responseMessage);
				} else if (localName.equals("Player")) {
					// Players are filed at the top level even when nested in a Team or
					// FantasyTeam, and they are never added to team.players.
					_dataItemsArray.add(player);
				} else if (localName.equals("ConversationItem")) {
					_dataItemsArray.add(conversationItem);
				} else if (localName.equals("FantasyTeam")) {
					_dataItemsArray.add(team);
				} else if (localName.equals("Game")) {
					// The game is filed at its end tag, after both sides have been set.
					_dataItemsArray.add(game);
				} else if (localName.equals("HomeTeam")) {
					// Score goes into the info of the last Team started, so the Team element must
					// sit inside HomeTeam. For example, a HomeTeam with Score "2" wrapping a Team
					// makes game.homeTeam that Team, with Score 2 in its info.
					TeamPlayer.info.putValue("Score", Score);
					game.homeTeam = TeamPlayer;
				} else if (localName.equals("AwayTeam")) {
					TeamPlayer.info.putValue("Score", Score);
					// game must have been opened earlier, because an AwayTeam outside any Game
					// finds it null and throws.
					game.awayTeam = TeamPlayer;
				} else if (localName.equals("Formation")) {
					_dataItemsArray.add(form);
				} else if (localName.equals("Position")) {
					_dataItemsArray.add(Pos);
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
        // Only the result list is reset per parse; the other fields keep values from any earlier
        // parse with this handler.
        _dataItemsArray = new ArrayList<Object>();
        super.startDocument();
    }
	
	// Copies the SAX attributes into a name/value map keyed by local name
	private java.util.jar.Attributes giveMeAtt(org.xml.sax.Attributes attr) {
    	java.util.jar.Attributes copy = new java.util.jar.Attributes(); 
        for (int i=0 ;i < attr.getLength(); i++) {  
        	// A repeated local name keeps its last value, and names compare ignoring case; a name
        	// that Attributes.Name rejects makes putValue throw IllegalArgumentException.
        	copy.putValue(attr.getLocalName(i), attr.getValue(i) );
		}
        return copy;
	}

}
