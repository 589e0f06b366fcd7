/*
 * Parses many kinds of XML responses with one SAX handler: users, push notification responses,
 * response messages, players, events, competitions and their instances, fantasy teams and
 * snapshots, rounds, games and conversation items. Start tags build objects from attributes and
 * keep them in fields, and end tags hand them to the current parent or to the result list. The
 * players, events, FantasyTeams and competition fields never return to null once assigned, so
 * earlier elements decide where later ones land. Closing an ArrayOfFantasyTeam or ArrayOfPlayer
 * replaces the result list outright, so what parsedArray returns depends on which wrappers the
 * document holds.
 */
package com.dradavel.rush.parser;

import com.dradavel.rush.User;
import com.dradavel.rush.entities.Competition;
import com.dradavel.rush.entities.ConversationItem;
import com.dradavel.rush.entities.Event;
import com.dradavel.rush.entities.FantasyEvent;
import com.dradavel.rush.entities.FantasyTeam;
import com.dradavel.rush.entities.FantasyTeamSnapshot;
import com.dradavel.rush.entities.Game;
import com.dradavel.rush.entities.OpenCompetition;
import com.dradavel.rush.entities.Player;
import com.dradavel.rush.entities.PushNotificationResponse;
import com.dradavel.rush.entities.ResponseMessage;
import com.dradavel.rush.entities.Round;
import com.dradavel.rush.entities.Team;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class FootboParser extends DefaultHandler {
	
	private ArrayList<Object> _dataItemsArray;
	private String textBetween;
	private Event event;
	private Competition competition;
	private OpenCompetition openCompetition;
	private ResponseMessage responseMessage;
	private FantasyEvent fantasyEvent;
	private ArrayList<Object> events;
	private FantasyTeamSnapshot teamSnapshot;
	private FantasyTeam fantasyTeam;
	private Player player;
	private ArrayList<Object> players;
	private Round round;
	private ArrayList<Object> rounds;
	private ArrayList<Object> FantasyTeams = null;
	private PushNotificationResponse pushNotificationResponse = null;
	private Game game = null;
	private ConversationItem conversationItem;
	private Team gameTeam;
	
    public ArrayList<Object> parsedArray() {	    
        return _dataItemsArray;
    }

	@Override
    public void startElement(String uri, String localName, String name,
    		Attributes attributes) throws SAXException {
				 if (localName.equals("User")) {
					 User user =  new User();
					 user.partnerId = attributes.getValue("partnerId") ;
					 user.partnerName = attributes.getValue("partnerName");
					 user.partnerLogoURL = attributes.getValue("partnerLogoURL");
					 user.userName = attributes.getValue("userName") ;
					 user.email = attributes.getValue("email") ;
					 user.firstName = attributes.getValue("firstName") ;
					 user.lastName = attributes.getValue("lastName") ;
					 user.partnerDomain = attributes.getValue("partnerDomain") ;
					 
					 // Escape '+' in the token so it survives use in a URL
					 String token = attributes.getValue("token") ;
					 String escapedToken = "" ;
					 // Each '+' becomes "%2B" and every other character is copied as it is, so a
					 // token "ab+c+d" becomes "ab%2Bc%2Bd". token must be present, because a
					 // missing attribute gives null and length() throws.
					 for (int i = 0 ; i < token.length() ;i++) {
						if (token.charAt(i) != '+') {
							escapedToken += token.charAt(i) ;
						} else {
							escapedToken += "%2B" ;
						}						
					}
					 user.token =  escapedToken;
					 // A User is filed as soon as its start tag is read, while most other elements
					 // wait for their end tag.
					 _dataItemsArray.add(user);
	           	} else if (localName.equals("PushnotificationResponse")) {	           		
	           		pushNotificationResponse = new PushNotificationResponse() ;
	           		pushNotificationResponse.StartDate = attributes.getValue("StartDate");
				 }  else if (localName.equals("ResponseMessage")) {
				        responseMessage = new ResponseMessage();
				        responseMessage.CompetitionID = attributes.getValue("CompetitionID");
				        responseMessage.Message = attributes.getValue("Message");
				} else if (localName.equals("Players")) {
					// Inside a FantasyTeam or FantasyTeamSnapshot the list is that team's own;
					// otherwise it is created once and kept.
					if (players == null) {
						players = new ArrayList<Object>() ;
					}			        
				} else if (localName.equals("Player")) {
						player = new Player();
						// setInfo receives the tag's attributes keyed by qualified name, as built
						// by giveMeAtt below.
						player.setInfo(giveMeAtt(attributes));
						player.events = new ArrayList<Object>();
				} else if (localName.equals("Event")) {
			        event = new Event();
			        event.id = attributes.getValue("id");
			        event.type = attributes.getValue("type");
			        event.displayName = attributes.getValue("displayName");
			        event.player1ID = attributes.getValue("player1ID");
			        event.player2ID = attributes.getValue("player2ID");
			        event.gameID = attributes.getValue("gameID");
			        event.imageURL = attributes.getValue("imageURL");
			        event.player1Name = attributes.getValue("player1Name");
			        event.player2Name = attributes.getValue("player2Name");
			        event.playerImageURL = attributes.getValue("playerImageURL");
			        event.teamName = attributes.getValue("teamName");
			        event.minute = attributes.getValue("minute");
			        event.shortDescription = attributes.getValue("shortDescription");
			        event.longDescription = attributes.getValue("longDescription");
			        event.title = attributes.getValue("title");		
			        event.fantasyEvents = new ArrayList<Object>();
				} else if (localName.equals("FantasyEvents")) {
					// The list is made only once and every later FantasyEvents reuses it, so all
					// fantasy events in a document gather in the same list.
					if (events == null) {
						events = new ArrayList<Object>();
					} 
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
				} else if (localName.equals("Competition")) {
					// The Competition tag yields an OpenCompetition, while CompetitionInstance,
					// below, yields a Competition.
					openCompetition = new OpenCompetition(); 
					openCompetition.id = attributes.getValue("id");
					openCompetition.name = attributes.getValue("name");
					openCompetition.shortName = attributes.getValue("shortName");
					openCompetition.startTime = attributes.getValue("startTime");
				} else if (localName.equals("CompetitionInstance")) {
					competition = new Competition();
					competition.league = attributes.getValue("league");
					competition.level = attributes.getValue("level");
					competition.roundsText = attributes.getValue("roundsText");
					competition.totalTeams = attributes.getValue("totalTeams");
					competition.joinedTeams = attributes.getValue("joinedTeams");
					competition.firstPlacePrize = attributes.getValue("firstPlacePrize");
					competition.secondPlacePrize = attributes.getValue("secondPlacePrize");
					competition.thirdPlacePrize = attributes.getValue("thirdPlacePrize");
					competition.statusID = attributes.getValue("statusID");
					competition.statusText = attributes.getValue("statusText");
					competition.innerStatusText = attributes.getValue("innerStatusText");
					competition.conversationID = attributes.getValue("conversationID");
					competition.competitionStartDate = attributes.getValue("competitionStartDate");
					competition.currentRoundId = attributes.getValue("currentRoundId");
					competition.titleLine1 = attributes.getValue("titleLine1");
					competition.titleLine2 = attributes.getValue("titleLine2");
					// isLive and shouldShowPlayers are required, because getValue returns null for
					// a missing one and equals then throws; only the exact text "true" counts as
					// true.
					competition.isLive = attributes.getValue("isLive").equals("true");
					competition.shouldShowPlayers = attributes.getValue("shouldShowPlayers").equals("true");
					competition.teams = new ArrayList<Object>();
					// competition stays assigned after this instance's end tag, so every
					// FantasyTeamSnapshot and Rounds element after this start attaches to this
					// instance.
					competition.rounds = new ArrayList<Object>();
				} else if (localName.equals("FantasyTeamSnapshot")) {
			        teamSnapshot = new FantasyTeamSnapshot();
			        teamSnapshot.id = attributes.getValue("id");
			        teamSnapshot.fantasyTeamId = attributes.getValue("fantasyTeamId");
			        teamSnapshot.position = attributes.getValue("position");
			        teamSnapshot.points = attributes.getValue("points");
			        teamSnapshot.userName = attributes.getValue("userName");
			        teamSnapshot.formation = attributes.getValue("formation");
			        teamSnapshot.teamName = attributes.getValue("teamName");
			        // receiveAward follows the same rule as isLive: it is required, and only the
			        // exact text "true" makes it true.
			        teamSnapshot.receiveAward = attributes.getValue("receiveAward").equals("true");
			        teamSnapshot.players = new ArrayList<Object>();
			        // Pointing players at the snapshot's own list makes nested Player end tags
			        // fill it; the field keeps pointing here after the snapshot ends.
			        players = teamSnapshot.players;
				} else if (localName.equals("Rounds")) {
					// Each Rounds start replaces the list, so the Round end tags inside it fill
					// only this list, which the Rounds end tag then hands to competition.
					rounds = new ArrayList<Object>();
				} else if (localName.equals("Round")) {
					round = new Round();
					round.id = attributes.getValue("id");
					round.name = attributes.getValue("name");
					round.roundInstanceId = attributes.getValue("roundInstanceid");
				} else if (localName.equals("ArrayOfPlayer")) {
					// A new list is made only when no Players, ArrayOfPlayer, FantasyTeam or
					// FantasyTeamSnapshot start came before; otherwise the existing list is
					// reused, which may be a team's own list.
					if (players == null) {
						players = new ArrayList<Object>();						
					}
				} else if (localName.equals("FantasyTeam")) {
					fantasyTeam = new FantasyTeam();
					fantasyTeam.setInfo(giveMeAtt(attributes));
					fantasyTeam.players = new ArrayList<Object>();						
					// Nested Player end tags now go into this team's own list.
					players = fantasyTeam.players;
				} else if (localName.equals("ArrayOfFantasyTeam")) {
					if (FantasyTeams == null) {
						FantasyTeams = new ArrayList<Object>();						
					}
				} else if (localName.equals("Game")) {
					game = new Game();
					game.id = attributes.getValue("id");
					game.status = attributes.getValue("status");
					game.minute = attributes.getValue("minute");
					game.statusName = attributes.getValue("statusName");
					game.startDate = attributes.getValue("startDate");
					game.gameStatusLine = attributes.getValue("gameStatusLine");
				} else if (localName.equals("HomeTeam")) {
					gameTeam = new Team();
					// HomeTeam and AwayTeam share gameTeam, and each end tag hands the latest one
					// to game.
					gameTeam.setInfo(giveMeAtt(attributes));
				} else if (localName.equals("AwayTeam")) {
					gameTeam = new Team();
					gameTeam.setInfo(giveMeAtt(attributes));
				} else if (localName.equals("ConversationItem")) {
					conversationItem = new ConversationItem();
					conversationItem.userName = attributes.getValue("userName");
					conversationItem.text = attributes.getValue("text");
					conversationItem.datePosted = attributes.getValue("datePosted");
				}
				textBetween = "";
	}
	
	@Override
    public void endElement(String uri, String localName, String name)
    		throws SAXException {
		if (localName.equals("Player")) {
			// The players list exists only after a Players, ArrayOfPlayer, FantasyTeam or
			// FantasyTeamSnapshot start. A Player outside all of them has nowhere to go.
			players.add(player);
		}  else if (localName.equals("PushnotificationResponse")) {
			// responseMessage is never cleared, so any ResponseMessage earlier in the document,
			// inside this element or before it, keeps the push notification response out of the
			// result list.
			if (responseMessage == null)
            	_dataItemsArray.add(pushNotificationResponse);
		} else if (localName.equals("ResponseMessage")) {
			_dataItemsArray.add(responseMessage);            
		} else if (localName.equals("ArrayOfFantasyTeam")) {
			// The fantasy team list becomes the result, so anything filed earlier, such as a User
			// or ResponseMessage, is no longer returned by parsedArray; items filed later go into
			// the team list.
			_dataItemsArray = FantasyTeams;
		} else if (localName.equals("FantasyTeam")) {
			// The team keeps the players list it opened with, holding its own players.
			fantasyTeam.players = players;
			// FantasyTeams is non-null once any ArrayOfFantasyTeam has started, so a FantasyTeam
			// goes straight into the result list only when no such wrapper came before it.
			if (FantasyTeams != null) {
				FantasyTeams.add(fantasyTeam);
			} else {
				_dataItemsArray.add(fantasyTeam);
            }
		}  else if (localName.equals("ArrayOfPlayer")) {
			// Like ArrayOfFantasyTeam, this swaps the whole result for the players list and drops
			// whatever was filed earlier.
			_dataItemsArray = players;
		}  else if (localName.equals("Event")) {
			_dataItemsArray.add(event);
		} else if (localName.equals("FantasyEvent")) {
			events.add(fantasyEvent);
		} else if (localName.equals("Competition")) {
			_dataItemsArray.add(openCompetition);
		} else if (localName.equals("CompetitionInstance")) {
			_dataItemsArray.add(competition);
		} else if (localName.equals("FantasyTeamSnapshot")) {
			teamSnapshot.players = players;
			// competition is null only until the first CompetitionInstance start; after that every
			// snapshot joins competition.teams. Because the instance was filed by reference,
			// snapshots added after its end tag still show up inside it.
			if (competition == null) {
				_dataItemsArray.add(teamSnapshot);
			} else {
				competition.teams.add(teamSnapshot);
			}			
		} else if (localName.equals("Rounds")) {
			// This needs a CompetitionInstance seen earlier, because with competition still null
			// this throws.
			competition.rounds = rounds;
		}  else if (localName.equals("Round")) {
			// rounds must have been created by a Rounds start; otherwise it is null and this
			// throws.
			rounds.add(round);
		} else if (localName.equals("Game")) {
			// The game is filed at its end tag, after any HomeTeam and AwayTeam inside it have
			// been set on it.
			_dataItemsArray.add(game);
		} else if (localName.equals("HomeTeam")) {
			// HomeTeam and AwayTeam assign onto the Game they sit in.
			game.homeTeam = gameTeam;
		} else if (localName.equals("AwayTeam")) {
			// Without an earlier Game start, game is null and this assignment throws.
			game.awayTeam = gameTeam;
		} else if (localName.equals("ConversationItem")) {
			_dataItemsArray.add(conversationItem);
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
        // Only the result list is reset; players, events, FantasyTeams, competition and the other
        // fields carry over if this handler parses again.
        _dataItemsArray = new ArrayList<Object>();
        super.startDocument();
    }
	
	// Copies the SAX attributes into a name/value map keyed by qualified name
	private java.util.jar.Attributes giveMeAtt(org.xml.sax.Attributes attr) {
    	java.util.jar.Attributes copy = new java.util.jar.Attributes(); 
        for (int i=0 ;i < attr.getLength(); i++) {  
        	// Qualified names keep any prefix with its colon, such as "xml:lang", and
        	// Attributes.Name accepts only letters, digits, '-' and '_' up to 70 characters, so
        	// such a name makes putValue throw IllegalArgumentException. Names compare ignoring
        	// case, and a repeated name keeps its last value.
        	copy.putValue(attr.getQName(i), attr.getValue(i) );
		}
        return copy;
	}

}
