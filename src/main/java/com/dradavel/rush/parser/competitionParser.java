/*
 * Builds competitions, their fantasy team snapshots, and the players, teams, stats and scoring
 * events inside them from a SAX stream, and parsedArray returns the results. Each element is read
 * as it opens and held in a field, and its end tag attaches it to its parent. Players and Teams go
 * into the current snapshot's players, and a snapshot goes into the current competition or, when
 * none has been seen, straight into the result list. TeamPlayer works as a flag for being inside a
 * Team, because it is cleared at the Team end tag and decides where events go.
 */
package com.dradavel.rush.parser;

import com.dradavel.rush.entities.Competition;
import com.dradavel.rush.entities.FantasyEvent;
import com.dradavel.rush.entities.FantasyTeamSnapshot;
import com.dradavel.rush.entities.Player;
import com.dradavel.rush.entities.PlayerStats;
import com.dradavel.rush.entities.Team;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class competitionParser extends DefaultHandler {

	/**
	 * A fresh list is made per startDocument, so this is null before a parse.
	 */
	private ArrayList<Object> _dataItemsArray;
	private ArrayList<Object> events;
	private String textBetween;
	/**
	 * This field is never cleared after its end tag, so once a CompetitionInstance has been read,
	 * every later snapshot handled by this object joins it instead of the result list, even across
	 * parses.
	 */
	private Competition competition;
	private FantasyTeamSnapshot teamSnapshot;
	private Player player;
	private FantasyEvent fantasyEvent;
	private PlayerStats PStats;
	/**
	 * Non-null only between a Team start tag and its end tag.
	 */
	private Team TeamPlayer;


	public ArrayList<Object> parsedArray() {
		return _dataItemsArray;
	}

	@Override
	public void startElement(String uri, String localName, String name,
			Attributes attributes) throws SAXException {

		if (localName.equals("CompetitionInstance")) {
			competition = new Competition();
			competition.league=attributes.getValue("league");
			competition.level=attributes.getValue("level");
			competition.roundsText=attributes.getValue("roundsText");
			competition.totalTeams=attributes.getValue("totalTeams");
			competition.joinedTeams=attributes.getValue("joinedTeams");
			competition.firstPlacePrize=attributes.getValue("firstPlacePrize");
			competition.secondPlacePrize=attributes.getValue("secondPlacePrize");
			competition.thirdPlacePrize=attributes.getValue("thirdPlacePrize");
			competition.statusID=attributes.getValue("statusID");
			competition.statusText=attributes.getValue("statusText");
			competition.innerStatusText=attributes.getValue("innerStatusText");
			competition.conversationID=attributes.getValue("conversationID");
			competition.competitionStartDate=attributes.getValue("competitionStartDate");
			competition.currentRoundId=attributes.getValue("currentRoundId");
			competition.titleLine1=attributes.getValue("titleLine1");
			competition.titleLine2=attributes.getValue("titleLine2");
			// isLive, shouldShowPlayers and, on snapshots, receiveAward must be present, since
			// getValue gives null for a missing one; only the exact lowercase text true yields
			// true, so "True" or "1" give false.
			competition.isLive=attributes.getValue("isLive").equals("true");
			competition.shouldShowPlayers=attributes.getValue("shouldShowPlayers").equals("true");
			// teams is filled by snapshot end tags, while rounds is created empty and nothing here
			// adds to it.
			competition.teams = new ArrayList<Object>();
			competition.rounds = new ArrayList<>();
		}
		else if (localName.equals("FantasyTeamSnapshot")) {
			teamSnapshot = new FantasyTeamSnapshot();
			teamSnapshot.id=attributes.getValue("id");
			teamSnapshot.fantasyTeamId=attributes.getValue("fantasyTeamId");
			teamSnapshot.position=attributes.getValue("position");
			teamSnapshot.points=attributes.getValue("points");
			teamSnapshot.userName=attributes.getValue("userName");
			teamSnapshot.formation=attributes.getValue("formation");
			teamSnapshot.teamName=attributes.getValue("teamName");
			teamSnapshot.receiveAward=attributes.getValue("receiveAward").equals("true");
			teamSnapshot.players=new ArrayList<Object>();
		}
		else if (localName.equals("Team")) {
			  TeamPlayer = new Team();
			  TeamPlayer.setInfo(giveMeAtt(attributes));
			  TeamPlayer.events = new ArrayList<Object>();
			  TeamPlayer.TeamStats= new ArrayList<Object>();
		} 
		else if (localName.equals("Player")) {
				  player = new Player();
				  player.setInfo(giveMeAtt(attributes));
				  player.events = new ArrayList<Object>();
				  player.PlayerStats= new ArrayList<Object>();
			  } 
			  else if (localName.equals("PlayerStats")) {
			      PStats=new PlayerStats();
			      PStats.setAvgValue(attributes.getValue("AvgValue"));
			      PStats.setStatsName(attributes.getValue("StatsName"));
			      PStats.setTotalValue(attributes.getValue("TotalValue"));
			      // The stats go to the most recent Player, even one already closed, since player
			      // is not cleared at its end tag.
			      player.PlayerStats.add(PStats);
			  }
			  else if (localName.equals("TeamStats")) {
			      PStats=new PlayerStats();
			      PStats.setAvgValue(attributes.getValue("AvgValue"));
			      PStats.setStatsName(attributes.getValue("StatsName"));
			      PStats.setTotalValue(attributes.getValue("TotalValue"));
			      TeamPlayer.TeamStats.add(PStats);
			  }
				  else if (localName.equals("FantasyEvent")) {
					  // All fields stay raw attribute strings, and the event is attached to its
					  // owner only at its end tag.
					  fantasyEvent=new FantasyEvent();
					  fantasyEvent.type=attributes.getValue("type");
					  fantasyEvent.minute=attributes.getValue("minute");
					  fantasyEvent.points=attributes.getValue("points");
					  fantasyEvent.playerId=attributes.getValue("playerId");
					  fantasyEvent.playerURL=attributes.getValue("playerURL");
					  fantasyEvent.teamName=attributes.getValue("teamName");
					  fantasyEvent.displayName=attributes.getValue("displayName");
					  fantasyEvent.eventValue=attributes.getValue("eventValue");
				  }
				  else if (localName.equals("FantasyEvents")) {
				  // TeamPlayer is set only while a Team is open, so events go to the open Team, else
				  // to the player.
				  if (TeamPlayer!=null)
					  TeamPlayer.events = new ArrayList<Object>();
				  else player.events = new ArrayList<Object>();  
			  }
		textBetween = "";
	}

	@Override
	public void endElement(String uri, String localName, String name)
			throws SAXException {
		if (localName.equals("Player")) {
			// Requires a snapshot opened earlier; Players and Teams share that snapshot's players
			// list in the order their end tags arrive.
			teamSnapshot.players.add(player);
		} 
		else if (localName.equals("CompetitionInstance")) {
			  _dataItemsArray.add (competition);
			}
		else if (localName.equals("FantasyTeamSnapshot")) {
			  if (competition!=null)
				  competition.teams.add(teamSnapshot);
			  else
				  _dataItemsArray.add(teamSnapshot);
		}
		else if (localName.equals("Team")) { 
		  teamSnapshot.players.add(TeamPlayer);
		  // Clearing this marks that no Team is open, so later FantasyEvents fall back to the
		  // current player.
		  TeamPlayer = null;
	}
	  else if (localName.equals("FantasyEvent")) {
		  // For example, Team, FantasyEvent, /Team sends the event to the Team, and an event
		  // inside a Player nested in a Team also goes to the Team; only after /Team does an event
		  // go to the Player.
		  if (TeamPlayer!=null)
		  TeamPlayer.events.add(fantasyEvent);
		  else player.events.add(fantasyEvent);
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
		_dataItemsArray = new ArrayList<Object>();

		super.startDocument();
	}

	// Copies the SAX attributes into a name/value map keyed by local name.
	private java.util.jar.Attributes giveMeAtt(Attributes attributes) {
		java.util.jar.Attributes copy = new java.util.jar.Attributes();
		// The copy works as in the other parsers: names must suit java.util.jar.Attributes.Name,
		// and a repeated name keeps the later value.
		for (int i = 0; i < attributes.getLength(); i++)
			copy.putValue(attributes.getLocalName(i),
					attributes.getValue(i));
		return copy;
	}
}
