/*
 * Runs each SAX handler of the parser package over short fixed XML documents and checks the entity
 * objects it returns from parsedArray(). The parse helper builds a new reader for every call and
 * hands the whole document to the given handler. Items are read back by index in the order their
 * elements appear. Several cases check that child lists (players, events) belong to their own
 * parent element and are not carried over to the next sibling.
 */
package com.dradavel.rush;

import static org.junit.Assert.assertEquals;

import com.dradavel.rush.entities.ConversationItem;
import com.dradavel.rush.entities.Event;
import com.dradavel.rush.entities.FantasyTeam;
import com.dradavel.rush.entities.FantasyTeamSnapshot;
import com.dradavel.rush.entities.Game;
import com.dradavel.rush.entities.Player;
import com.dradavel.rush.entities.PlayerStats;
import com.dradavel.rush.entities.ResponseMessage;
import com.dradavel.rush.parser.ConvParser;
import com.dradavel.rush.parser.FanTeamParser;
import com.dradavel.rush.parser.FanTeamSnapParser;
import com.dradavel.rush.parser.FootboParser;
import com.dradavel.rush.parser.GameParser;

import java.io.StringReader;
import java.util.ArrayList;

import javax.xml.parsers.SAXParserFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

/** The handlers as DataSync runs them: the host's SAX reader over the server's text. */
@RunWith(RobolectricTestRunner.class)
public class ParsersTest {

	/**
	 * The factory is used with its defaults, which leave namespace handling off, so prefixed names
	 * such as x:pos reach the handler as written.
	 */
	private static void parse(DefaultHandler handler, String xml) throws Exception {
		XMLReader reader = SAXParserFactory.newInstance().newSAXParser().getXMLReader();
		reader.setContentHandler(handler);
		reader.parse(new InputSource(new StringReader(xml)));
	}

	/**
	 * One FantasyEvent inside its wrapper, reused as a child of both Event and Player elements, so
	 * one event is expected wherever it is inserted.
	 */
	private static final String EVENTS = "<FantasyEvents><FantasyEvent type=\"TD\" points=\"6\"/></FantasyEvents>";

	@Test
	public void conversationKeepsStatsPrefixedAttributesAndEvents() throws Exception {
		ConvParser parser = new ConvParser();
		parse(parser, "<R xmlns:x=\"urn:x\"><FantasyTeam id=\"7\"><Player id=\"1\" name=\"Jake\" x:pos=\"QB\">"
				+ "<PlayerStats id=\"s\" StatsName=\"Yards\" TotalValue=\"300\" AvgValue=\"75\"/></Player></FantasyTeam>"
				+ "<Event id=\"e1\" title=\"Touchdown\">" + EVENTS + "</Event></R>");
		// The team comes first and the event second, matching document order.
		ArrayList<Object> items = parser.parsedArray();
		Player jake = (Player) ((FantasyTeam) items.get(0)).players.get(0);
		// The attribute written as x:pos must be stored under pos, with the prefix dropped.
		assertEquals("QB", jake.info.getValue("pos"));
		PlayerStats stats = (PlayerStats) jake.PlayerStats.get(0);
		// The three stats attributes are joined with spaces so that one comparison checks them
		// all: "Yards", "300" and "75".
		assertEquals("Yards 300 75", stats.getStatsName() + " " + stats.getTotalValue() + " " + stats.getAvgValue());
		Event event = (Event) items.get(1);
		assertEquals("Touchdown", event.title);
		assertEquals(1, event.fantasyEvents.size());
	}

	@Test
	public void generalResponseBuildsGamesAndGivesEachTeamItsOwnPlayers() throws Exception {
		FootboParser parser = new FootboParser();
		// Two teams with one player each: the first must end with 1 player, not 2, and the second
		// must hold player b, so players are not shared between teams.
		parse(parser, "<ArrayOfFantasyTeam><FantasyTeam id=\"1\"><Players><Player id=\"a\"/></Players></FantasyTeam>"
				+ "<FantasyTeam id=\"2\"><Players><Player id=\"b\"/></Players></FantasyTeam></ArrayOfFantasyTeam>");
		ArrayList<Object> teams = parser.parsedArray();
		assertEquals(1, ((FantasyTeam) teams.get(0)).players.size());
		assertEquals("b", ((Player) ((FantasyTeam) teams.get(1)).players.get(0)).info.getValue("id"));
		// A new parser for the second document; the indices below count only this document's
		// items.
		parser = new FootboParser();
		parse(parser, "<R><Game id=\"9\"><HomeTeam name=\"Bears\"/><AwayTeam name=\"Lions\"/></Game>"
				+ "<FantasyTeamSnapshot id=\"s1\" receiveAward=\"false\"><Players><Player id=\"a\"/></Players></FantasyTeamSnapshot>"
				+ "<FantasyTeamSnapshot id=\"s2\" receiveAward=\"false\"><Players/></FantasyTeamSnapshot></R>");
		Game game = (Game) parser.parsedArray().get(0);
		assertEquals("Bears-Lions", game.homeTeam.info.getValue("name") + "-" + game.awayTeam.info.getValue("name"));
		// Index 2 is the second snapshot, whose empty Players element must give 0 players rather
		// than the first snapshot's 1.
		assertEquals(0, ((FantasyTeamSnapshot) parser.parsedArray().get(2)).players.size());
	}

	@Test
	public void snapshotKeepsTheServersMessageAndEachPlayersOwnEvents() throws Exception {
		FanTeamSnapParser parser = new FanTeamSnapParser();
		// A ResponseMessage before the snapshot must come out as its own item at index 0, with its
		// Message attribute kept.
		parse(parser, "<R><ResponseMessage CompetitionID=\"3\" Message=\"Lineup locked\"/>"
				+ "<FantasyTeamSnapshot id=\"s\" receiveAward=\"false\"><Player id=\"1\">" + EVENTS + "</Player>"
				+ "<Player id=\"2\"/></FantasyTeamSnapshot></R>");
		assertEquals("Lineup locked", ((ResponseMessage) parser.parsedArray().get(0)).Message);
		FantasyTeamSnapshot snapshot = (FantasyTeamSnapshot) parser.parsedArray().get(1);
		// The first player keeps its 1 event, and the second, which has none in the XML, must get
		// 0.
		assertEquals(1, ((Player) snapshot.players.get(0)).events.size());
		assertEquals(0, ((Player) snapshot.players.get(1)).events.size());
	}

	@Test
	public void fantasyTeamGivesAPlayerWithoutEventsNoneOfTheLastOnes() throws Exception {
		FanTeamParser parser = new FanTeamParser();
		// The second player, with no events of its own, must not receive the first player's event
		// list.
		parse(parser, "<FantasyTeam id=\"7\"><Player id=\"1\">" + EVENTS + "</Player><Player id=\"2\"/></FantasyTeam>");
		FantasyTeam team = (FantasyTeam) parser.parsedArray().get(0);
		assertEquals(0, ((Player) team.players.get(1)).events.size());
	}

	@Test
	public void gameResponseBuildsConversationItemsAndFantasyTeams() throws Exception {
		GameParser parser = new GameParser();
		// GameParser must turn ConversationItem and FantasyTeam elements into their entity types,
		// keeping text and name.
		parse(parser, "<R><ConversationItem userName=\"sam\" text=\"Go\"/><FantasyTeam name=\"Larks\"/></R>");
		assertEquals("Go", ((ConversationItem) parser.parsedArray().get(0)).text);
		assertEquals("Larks", ((FantasyTeam) parser.parsedArray().get(1)).info.getValue("name"));
	}
}
