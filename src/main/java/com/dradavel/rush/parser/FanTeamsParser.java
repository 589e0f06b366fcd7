/*
 * Turns a SAX stream into a flat list of response messages, conversation items, fantasy teams and
 * games, which parsedArray returns. startElement builds an object from each element's attributes
 * and holds it in a field, and endElement then attaches that object to its parent or appends it to
 * the list. Player and Team objects both go into the players list of the most recent FantasyTeam,
 * while stats attach to the most recent Player or Team, so children must come after their parent
 * has opened.
 */
package com.dradavel.rush.parser;

import com.dradavel.rush.entities.ConversationItem;
import com.dradavel.rush.entities.FantasyTeam;
import com.dradavel.rush.entities.Game;
import com.dradavel.rush.entities.Player;
import com.dradavel.rush.entities.PlayerStats;
import com.dradavel.rush.entities.ResponseMessage;
import com.dradavel.rush.entities.Team;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class FanTeamsParser extends DefaultHandler {

	/**
	 * A new list is made at every startDocument, so parsedArray gives null before any parse, and a
	 * list returned earlier keeps its own contents.
	 */
	private ArrayList<Object> _dataItemsArray;
	private String textBetween;
	private Game game;

	private FantasyTeam team;
	private ConversationItem conversationItem;
	private ResponseMessage responseMessage;

	private Player player;
	/**
	 * Holds the most recent Team element; its TeamStats land here, and endElement adds it to the
	 * open FantasyTeam's players.
	 */
	private Team TeamPlayer;
	private PlayerStats PStats;
	/**
	 * HomeTeam and AwayTeam share this field, and each is copied into the game at its own end tag,
	 * so the two must not nest.
	 */
	private Team gameTeam;

	public ArrayList<Object> parsedArray() {
		return _dataItemsArray;
	}

	@Override
	public void startElement(String uri, String localName, String name,
			Attributes attributes) throws SAXException {

		// Matching uses localName, which SAX fills only when namespace processing is on; the
		// qualified name in name is never checked.
		if (localName.equals("ConversationItem")) {
			conversationItem = new ConversationItem();
			conversationItem.userName = attributes.getValue("userName");
			conversationItem.text = attributes.getValue("text");
			conversationItem.datePosted = attributes.getValue("datePosted");
		}

		else if (localName.equals("ResponseMessage")) {
			responseMessage = new ResponseMessage();
			responseMessage.CompetitionID = attributes.getValue("CompetitionID");
			responseMessage.Message = attributes.getValue("Message");

		} else if (localName.equals("FantasyTeam")) {
			team = new FantasyTeam();
			team.setInfo(giveMeAtt(attributes));
			team.players = new ArrayList<Object>();
		} else if (localName.equals("Player")) {
			player = new Player();
			player.setInfo(giveMeAtt(attributes));
			player.events = new ArrayList<>();
			player.PlayerStats = new ArrayList<Object>();
		} else if (localName.equals("PlayerStats")) {
			PStats = new PlayerStats();
			PStats.setAvgValue(attributes.getValue("AvgValue"));
			PStats.setStatsName(attributes.getValue("StatsName"));
			PStats.setTotalValue(attributes.getValue("TotalValue"));
			// Needs a Player opened earlier; the stats go to whichever Player started last.
			player.PlayerStats.add(PStats);
		} else if (localName.equals("Team")) {
			TeamPlayer = new Team();
			TeamPlayer.setInfo(giveMeAtt(attributes));
			TeamPlayer.events = new ArrayList<>();
			TeamPlayer.TeamStats = new ArrayList<Object>();
		} else if (localName.equals("TeamStats")) {
			PStats = new PlayerStats();
			PStats.setAvgValue(attributes.getValue("AvgValue"));
			PStats.setStatsName(attributes.getValue("StatsName"));
			PStats.setTotalValue(attributes.getValue("TotalValue"));
			TeamPlayer.TeamStats.add(PStats);
		} else if (localName.equals("Game")) {
			game = new Game();
			game.id = attributes.getValue("id");
			game.status = attributes.getValue("status");
			game.minute = attributes.getValue("minute");
			game.statusName = attributes.getValue("statusName");
			game.startDate = attributes.getValue("startDate");
			// These are placeholder teams, replaced at the HomeTeam and AwayTeam end tags; a Game
			// without those children keeps these empty Team objects.
			game.homeTeam = new Team();
			game.awayTeam = new Team();
		} else if (localName.equals("HomeTeam")) {
			gameTeam = new Team();
			gameTeam.setInfo(giveMeAtt(attributes));

		} else if (localName.equals("AwayTeam")) {
			gameTeam = new Team();
			gameTeam.setInfo(giveMeAtt(attributes));
		}

		textBetween = "";
	}

	@Override
	public void endElement(String uri, String localName, String name)
			throws SAXException {
		if (localName.equals("ResponseMessage")) {
			_dataItemsArray.add(responseMessage);
		} else if (localName.equals("Player")) {
			// team must already hold a FantasyTeam, since nothing here checks that a Player has a
			// parent.
			team.players.add(player);
		} else if (localName.equals("ConversationItem")) {
			_dataItemsArray.add(conversationItem);
		} else if (localName.equals("FantasyTeam")) {
			_dataItemsArray.add(team);

		} else if (localName.equals("Team")) {
			// A Team is stored as one more entry in the same players list as the Player objects,
			// in the order of their end tags.
			team.players.add(TeamPlayer);
		} else if (localName.equals("Game")) {
			// The game is appended after its HomeTeam and AwayTeam children have closed, so both
			// sides are set by then.
			_dataItemsArray.add(game);

		} else if (localName.equals("HomeTeam"))
			game.homeTeam = gameTeam;
		else if (localName.equals("AwayTeam"))
			game.awayTeam = gameTeam;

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
		// putValue builds a java.util.jar.Attributes.Name from each local name; that class accepts
		// only letters, digits, '-' and '_', up to 70 characters, and throws
		// IllegalArgumentException for anything else; a repeated name keeps the later value.
		for (int i = 0; i < attributes.getLength(); i++)
			copy.putValue(attributes.getLocalName(i),
					attributes.getValue(i));
		return copy;
	}
}
