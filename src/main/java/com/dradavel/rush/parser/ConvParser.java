/*
 * SAX handler that turns one XML document into model objects and collects them in a list returned
 * by parsedArray. startElement builds an object from each recognised tag's attributes and keeps it
 * in a field; endElement then attaches that object to its parent or to the result list.
 * Correctness therefore depends on element nesting, because a child's end tag relies on a parent
 * field set by an earlier start tag. Top-level results are ConversationItem, FantasyTeam,
 * CompetitionInstance and Event objects, plus FantasyTeamSnapshot objects when no competition has
 * started. startDocument must run first, because it allocates the shared lists.
 */
package com.dradavel.rush.parser;

import android.util.Log;

import com.dradavel.rush.entities.Competition;
import com.dradavel.rush.entities.ConversationItem;
import com.dradavel.rush.entities.Event;
import com.dradavel.rush.entities.FantasyEvent;
import com.dradavel.rush.entities.FantasyTeam;
import com.dradavel.rush.entities.FantasyTeamSnapshot;
import com.dradavel.rush.entities.Player;
import com.dradavel.rush.entities.PlayerStats;
import com.dradavel.rush.entities.Round;
import com.dradavel.rush.entities.Team;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class ConvParser extends DefaultHandler {

	/**
	 * Created in startDocument; it holds objects of several entity types, hence the Object element
	 * type.
	 */
	private ArrayList<Object> _dataItemsArray;

	/**
	 * Current object for each element type: each field is overwritten at its start tag, read by
	 * its own end tag or by a child's end tag, and never cleared.
	 */
	private ConversationItem conversationItem;
	private FantasyTeam team;
	private Player player;
	/**
	 * Created once per document in startDocument and assigned to every FantasyTeamSnapshot at its
	 * end tag; nothing in this class adds entries to it.
	 */
	private ArrayList<Object> players;
	private Event event;
	private FantasyEvent fantasyEvent;
	private FantasyTeamSnapshot teamSnapshot;
	private Competition competition;
	private Round round;
	private ArrayList<Object> rounds;
	private ArrayList<Object> events;

	private PlayerStats PStats;
	private Team TeamPlayer;

	private String textBetween;

	/**
	 * Returns the list itself rather than a copy; it is null until startDocument has run, and a
	 * new parse replaces it.
	 */
	public ArrayList<Object> parsedArray() {
		return this._dataItemsArray;
	}

	@Override
	public void startElement(String namespaceURI, String localName,
			String qName, Attributes atts) throws SAXException {

		if (localName.equals("ConversationItem")) {
			conversationItem = new ConversationItem();
			// A ConversationItem keeps only these three attributes, and its end tag adds it
			// straight to the results.
			conversationItem.userName = atts.getValue("userName");
			conversationItem.text = atts.getValue("text");
			conversationItem.datePosted = atts.getValue("datePosted");
		}


		else if (localName.equals("FantasyTeam")) {
			// Starts with an empty player list; later Player and Team end tags append to this
			// team.
			team = new FantasyTeam();
			team.setInfo(giveMeAtt(atts));
			team.players = new ArrayList<Object>();
		} else if (localName.equals("Player")) {
			player = new Player();
			player.setInfo(giveMeAtt(atts));
			// These lists start empty; PlayerStats end tags fill the stats list, and FantasyEvents
			// end tags replace events only while no Event has started yet.
			player.events = new ArrayList<Object>();
			player.PlayerStats = new ArrayList<Object>();
		} else if (localName.equals("PlayerStats")) {
			// Held until the PlayerStats end tag, which adds it to the current player's stats.
			PStats = new PlayerStats();
			PStats.setAvgValue(atts.getValue("AvgValue"));
			PStats.setStatsName(atts.getValue("StatsName"));
			PStats.setTotalValue(atts.getValue("TotalValue"));
		} else if (localName.equals("Team")) {
			TeamPlayer = new Team();
			TeamPlayer.setInfo(giveMeAtt(atts));
			TeamPlayer.events = new ArrayList<Object>();
		}

		else if (localName.equals("CompetitionInstance")) {
			competition = new Competition();
			// Attributes are copied verbatim, and any that are absent stay null.
			competition.league = atts.getValue("league");
			competition.level = atts.getValue("level");
			competition.roundsText = atts.getValue("roundsText");
			competition.totalTeams = atts.getValue("totalTeams");
			competition.joinedTeams = atts.getValue("joinedTeams");
			competition.firstPlacePrize = atts.getValue("firstPlacePrize");
			competition.secondPlacePrize = atts.getValue("secondPlacePrize");
			competition.thirdPlacePrize = atts.getValue("thirdPlacePrize");
			competition.statusID = atts.getValue("statusID");
			competition.statusText = atts.getValue("statusText");
			competition.innerStatusText = atts.getValue("innerStatusText");
			competition.conversationID = atts.getValue("conversationID");
			competition.competitionStartDate = atts
					.getValue("competitionStartDate");
			competition.currentRoundId = atts.getValue("currentRoundId");
			competition.titleLine1 = atts.getValue("titleLine1");
			competition.titleLine2 = atts.getValue("titleLine2");
			// isLive and shouldShowPlayers must both be present, because SAX getValue returns null
			// for an absent attribute and the equals call would then throw NullPointerException.
			// Only the exact text "true" gives true, so "True" gives false.
			competition.isLive = atts.getValue("isLive").equals("true");

			competition.shouldShowPlayers = atts
					.getValue("shouldShowPlayers").equals("true");
			// Both lists start empty; snapshots are appended to teams, and the Rounds end tag
			// replaces rounds.
			competition.teams = new ArrayList<Object>();
			competition.rounds = new ArrayList<Object>();
		}

		else if (localName.equals("FantasyTeamSnapshot")) {
			teamSnapshot = new FantasyTeamSnapshot();
			teamSnapshot.id = atts.getValue("id");
			teamSnapshot.fantasyTeamId = atts.getValue("fantasyTeamId");
			teamSnapshot.position = atts.getValue("position");
			teamSnapshot.points = atts.getValue("points");
			teamSnapshot.userName = atts.getValue("userName");
			teamSnapshot.formation = atts.getValue("formation");
			teamSnapshot.teamName = atts.getValue("teamName");
			// receiveAward is required for the same reason as isLive.
			teamSnapshot.receiveAward = atts.getValue("receiveAward").equals("true");
			teamSnapshot.players = new ArrayList<Object>();
		}

		else if (localName.equals("Rounds")) {
			// Round end tags append to this list, so a Round must sit inside or after a Rounds
			// element.
			rounds = new ArrayList<Object>();
		}

		else if (localName.equals("Round")) {
			round = new Round();
			round.id = atts.getValue("id");
			round.name = atts.getValue("name");
			round.roundInstanceId = atts.getValue("roundInstanceid");
		}

		else if (localName.equals("Event")) {
			// Becomes the target for later FantasyEvents end tags; the field is never reset, so it
			// stays set for the rest of the document.
			event = new Event();
			event.id = atts.getValue("id");
			event.type = atts.getValue("type");
			event.displayName = atts.getValue("displayName");
			event.player1ID = atts.getValue("player1ID");
			event.player2ID = atts.getValue("player2ID");
			event.gameID = atts.getValue("gameID");
			event.imageURL = atts.getValue("imageURL");
			event.player1Name = atts.getValue("player1Name");
			event.player2Name = atts.getValue("player2Name");
			event.playerImageURL = atts.getValue("playerImageURL");
			event.teamName = atts.getValue("teamName");
			event.minute = atts.getValue("minute");
			event.shortDescription = atts.getValue("shortDescription");
			event.longDescription = atts.getValue("longDescription");
			event.title = atts.getValue("title");
			event.fantasyEvents = new ArrayList<Object>();
		}

		else if (localName.equals("FantasyEvents")) {
			// Fresh list for the FantasyEvent elements that follow; which object receives it is
			// decided at the FantasyEvents end tag.
			events = new ArrayList<Object>();
		} else if (localName.equals("FantasyEvent")) {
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

		textBetween = "";

	}

	@Override
	public void endElement(String namespaceURI, String localName, String qName)
			throws SAXException {

		// Needs an enclosing or earlier FantasyTeam; with none, team is null and this throws
		// NullPointerException.
		if (localName.equals("Player")) {
			team.players.add(player);
		} else if (localName.equals("ConversationItem")) {

			_dataItemsArray.add(conversationItem);
		}

		else if (localName.equals("FantasyTeam")) {
			_dataItemsArray.add(team);
		} else if (localName.equals("Team")) {
			// Team objects go into the same players list as Player objects.
			team.players.add(TeamPlayer);
		}

		else if (localName.equals("CompetitionInstance")) {
			_dataItemsArray.add(competition);
		}

		else if (localName.equals("FantasyTeamSnapshot")) {
			// Overwrites the list created at the start tag with the handler-wide players list, so
			// every snapshot in one document refers to the same list object.
			teamSnapshot.players = players;
			// competition is never cleared, so once any CompetitionInstance has started, every
			// later snapshot goes into that competition's teams instead of the results.
			if (competition == null)
				_dataItemsArray.add(teamSnapshot);
			else
				competition.teams.add(teamSnapshot);
		}

		else if (localName.equals("Rounds")) {
			// Assumes a CompetitionInstance started earlier and replaces its initial empty list
			// with the collected rounds.
			competition.rounds = rounds;
		}

		else if (localName.equals("Round")) {
			rounds.add(round);
		}

		else if (localName.equals("Event")) {
			_dataItemsArray.add(event);
		}

		else if (localName.equals("FantasyEvents")) {
			// Example: a FantasyEvents element inside a Player that comes before any Event start
			// tag goes to player.events; after the first Event, even a player's FantasyEvents go
			// to that last event.
			if (event == null)
				player.events = events;
			else
				event.fantasyEvents = events;
		} else if (localName.equals("FantasyEvent")) {
			events.add(fantasyEvent);

		}

		else if (localName.equals("PlayerStats")) {
			// Attaches the stats to the most recently started Player.
			player.PlayerStats.add(PStats);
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
		players = new ArrayList<Object>();
		super.startDocument();
	}

	// Copies the SAX attributes into a name/value map keyed by local name
	private java.util.jar.Attributes giveMeAtt(Attributes atts) {
		// putValue wraps each key in java.util.jar.Attributes.Name, which matches keys ignoring
		// case and throws IllegalArgumentException for a key longer than 70 characters or
		// containing anything but letters, digits, '-' and '_'; a repeated key keeps its last
		// value.
		java.util.jar.Attributes copy = new java.util.jar.Attributes();
		for (int i = 0; i < atts.getLength(); i++) {
			// Logs each pair at verbose level under the tags VALUE and KEY.
			Log.v("VALUE", atts.getValue(i));
			Log.v("KEY", atts.getLocalName(i));
			copy.putValue(atts.getLocalName(i), atts.getValue(i));
		}
		return copy;
	}
}
