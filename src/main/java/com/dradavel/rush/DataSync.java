/*
 * Builds request URLs for a remote web service, sends them over HTTP with Apache HttpClient, and
 * turns the XML replies into lists of parsed objects through SAX handlers. Each public method
 * appends query parameters to a fixed base address and endpoint path, then hands the URL to a
 * private request method. GET calls go to a sendSyncRequest overload, chosen at compile time by
 * the static type of the parser passed in. The two XML-posting calls go to sendPostRequest or
 * sendPostRequestTeam. Every request method first clears the application's exception value and
 * sets it again when the server sends an exception header, so callers can read it after a call to
 * tell a server-reported error from a null result caused by a network failure, a parse failure or
 * an empty body; GET methods that are not cut short also copy competitionId into the application,
 * and they are synchronized because they reuse the parser fields.
 */
package com.dradavel.rush;

import com.dradavel.rush.entities.Player;
import com.dradavel.rush.parser.ConvParser;
import com.dradavel.rush.parser.FanTeamParser;
import com.dradavel.rush.parser.FanTeamSnapParser;
import com.dradavel.rush.parser.FootboParser;
import com.dradavel.rush.parser.GameParser;
import com.dradavel.rush.parser.PlayerListParser;
import com.dradavel.rush.parser.competitionParser;
import com.dradavel.rush.parser.FanTeamsParser;

import java.io.ByteArrayInputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.util.EntityUtils;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class DataSync {
	/**
	 * Appended last to every URL, after the endpoint's own parameters.
	 */
	private static final String DEBUG = "&debug=true";
	/**
	 * Base address. Each endpoint constant below ends in '?', so the first parameter follows it
	 * with no separator.
	 */
	private static final String HOST_URL = "http://mapi.fantasyleague.example/MobileAPIService.svc/";
	private static final String LOGIN ="login/?";
	/**
	 * Unlike the other endpoints, this one already holds its parameter name, so loginSocial
	 * appends only the bare value.
	 */
	private static final String LOGINSocial ="LoginSocial/?socialId=";
	private static final String GET_FOOTBALL_EVENTS_BY_GAME ="GetFootballEventsByGame/?";
	private static final String GET_FOOTBALL_EVENTS ="GetFootballEvents/?";
	private static final String GET_ROUNDS ="GetRounds/?";
	private static final String GET_ROUND_INSTANCE ="GetRoundInstance/?";
	private static final String GET_TEAMS ="GetTeams/?";
	private static final String GET_EVENT_TYPES ="GetEventTypes/?";
	private static final String GET_COMPETITIONS ="GetCompetitions/?";
	private static final String GET_CURRENT_COMPETITION_INSTANCES ="GetCurrentCompetitionInstances/?";
	private static final String GET_HISTORY_COMPETITION_INSTANCES ="GetHistoryCompetitionInstances/?";
	private static final String GET_COMPETITION_INSTANCE ="GetCompetitionInstance/?";
	private static final String GET_CONVERSATION ="GetConversation/?";
	private static final String GET_PLAYERS ="GetPlayers/?";
	private static final String GET_GAMES ="GetGames/?";
	private static final String GET_NOTIFICATIONS ="GetNotifications/?";
	private static final String GET_FANTASY_TEAM ="GetFantasyTeam/?";
	private static final String GET_POSITIONS ="GetPositions/?";
	private static final String GET_FormationS ="GetFormations/?";
	private static final String GET_FANTASY_TEAM_SNAPSHOT ="GetFantasyTeamSnapshot/?";
	private static final String GET_FANTASY_TEAMS ="GetFantasyTeams/?";
	private static final String ADD_PLAYER ="AddPlayer/?";
	private static final String ADD_TEAM ="AddTeam/?";
	private static final String DELETE_PLAYER ="DeletePlayer/?";
	private static final String DELETE_TEAM ="DeleteTeam/?";
	private static final String CHANGE_FANTASY_TEAM_FORMATION ="ChangeFantasyTeamsFormation/?";
	private static final String CREATE_NEW_TEAM ="CreateNewTeam/?";
	private static final String ADD_CONVERSATION_ITEM ="AddConversationItem/?";
	
	/**
	 * Read each time a URL is built, so reassigning these public fields changes the credentials
	 * used by the next call.
	 */
	public String email = null;
	public String token = null;
	/**
	 * Rebuilt by each GET overload before parsing. Because these fields are shared between calls,
	 * the GET methods are synchronized so one call's parse cannot have them swapped out by
	 * another.
	 */
	private SAXParserFactory spf;
	private SAXParser sp;
	private XMLReader xr;
	/**
	 * SAX handler for the default GET overload; a fresh instance replaces it on every call there.
	 */
	private FootboParser footboParser;
	/**
	 * Receives the exception value and the competition id after requests. It must be non-null,
	 * since every request method calls it before doing anything else.
	 */
	private RushApplication app = null;
	/**
	 * When non-null, copied into the application at the end of each GET that is not cut short;
	 * when null, the application's value is left alone.
	 */
	private String competitionId = null;
	
	/**
	 * Only stored and returned by the accessors below; nothing in this class reads it.
	 */
	private boolean isNotifyLeave = false;
	
	public boolean isNotifyLeave() {
		return isNotifyLeave;
	}


	public void setNotifyLeave(boolean isNotifyLeave) {
		this.isNotifyLeave = isNotifyLeave;
	}


	public String getCompetitionId() {
		return competitionId;
	}


	public void setCompetitionId(String competitionId) {
		this.competitionId = competitionId;
	}


	/**
	 * Leaves competitionId null, so requests do not overwrite the application's competition id
	 * until setCompetitionId is called.
	 */
	public DataSync(String email,String token,RushApplication app){
		
		this.email = email;
		this.token = token;
		this.app = app;
	}
	
	/**
	 * Unlike the three-argument form, every GET call this instance makes will then push
	 * competitionId into the application.
	 */
	public DataSync(String email,String token,RushApplication app,String competitionId){
		
		this.email = email;
		this.token = token;
		this.app = app;
		this.competitionId = competitionId;
	}
	
	// Escapes a value for use inside an XML attribute
	private static String escapeXml(String value){
		// Null passes through as null, which callers that feed the result to String.replace must
		// avoid.
		if(value == null)
			return null;
		// The ampersand must be replaced first; done later it would also hit the entities just
		// produced, turning "<" into "&amp;lt;" instead of "&lt;". Example: Tom & Jerry's becomes
		// Tom &amp; Jerry&apos;s.
		return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
				.replace("\"", "&quot;").replace("'", "&apos;");
	}
	
	// Encodes a value for use as a URL query parameter
	private static String encodeParam(String value){
		if(value == null)
			return null;
		// UTF-8 form encoding: a space becomes '+' and '@' becomes %40, so "a b@c" gives
		// "a+b%40c".
		try{
			return URLEncoder.encode(value, "UTF-8");
		}
		catch(UnsupportedEncodingException e){
			// Every Java platform must support UTF-8, so this fallback to the raw value exists
			// only to satisfy the checked exception.
			return value;
		}
	}
	
	/**
	 * Default GET path for endpoints that pass no parser; the reply is handled by a fresh
	 * FootboParser. Returns the handler's parsedArray, or null when the request throws, the server
	 * sends an exception header, the body is empty or parsing fails. Network and parse exceptions
	 * are printed rather than thrown.
	 */
	private synchronized ArrayList<Object> sendSyncRequest(String url){
		ArrayList<Object> _dataItemsArray = null;
		// Cleared first so a stale error from an earlier call is not mistaken for this call's
		// result.
		app.setExceptionValue(null);
		// Create a new HttpClient
		HttpClient httpclient = new DefaultHttpClient();
	    String responseString = null;
	    HttpResponse response = null;
		try{
			// HttpGet rejects a malformed URL, for example an id containing a space, with
			// IllegalArgumentException. That lands in the catch below and leaves response null.
			HttpGet httpget = new HttpGet(url);
			httpget.addHeader("11KicksRequestHeader", "11KicksRequestHeader");
			// Execute the request
			response =  httpclient.execute(httpget);
	        // The body is read in full here, before the connection manager is shut down below,
	        // because shutdown closes the underlying connection.
	        responseString = EntityUtils.toString(response.getEntity());
	        
		}
		catch(Exception e){
			e.printStackTrace();
		}
		// Runs on success and failure alike, so the client built for this call releases its
		// connections; nothing is pooled across calls.
		httpclient.getConnectionManager().shutdown();
		// response is null when execute threw, and then the header lookup is skipped. Only the
		// first header with this name is used.
		Header kicksException = response == null ? null : response.getFirstHeader("11Kicksexception");
        if(kicksException!=null) {
            // The header value arrives as Latin-1; re-decode its bytes as UTF-8
                try
               {
                        String exceptionValue = kicksException.getValue();
                        // For example, a UTF-8 é sent as bytes C3 A9 shows up here as the two
                        // Latin-1 characters Ã and ©. getBytes("ISO-8859-1") restores C3 A9, and
                        // the UTF-8 decode yields é again.
                        byte[] utf8SrcBytes = exceptionValue.getBytes("ISO-8859-1");
                        String utf8SrcString = new String(utf8SrcBytes, 0, utf8SrcBytes.length, "UTF8");

                        app.setExceptionValue(utf8SrcString);
                    // A server-reported error ends the call with null, before any parsing and
                    // before competitionId is copied to the application.
                    return _dataItemsArray;
                }   catch (Exception e)
                {
                    // If the re-decoding throws, no exception value is set and control falls
                    // through to parse the body as usual.
                    e.printStackTrace();
                }
        }
        
		// A null responseString means the request failed. Parsing is skipped, but the method still
		// reaches the competitionId copy and then returns null.
		if(responseString != null){
			// An empty body returns null at once, without copying competitionId.
			if(responseString.length() <= 0){
				return _dataItemsArray;
			}
			try{
				// Factory, parser and reader are rebuilt on every call and stored in the shared
				// fields, which the synchronized modifier protects from concurrent calls on the
				// same instance.
				spf =SAXParserFactory.newInstance();
				footboParser = new FootboParser();
				//get a new instance of parser
				sp = spf.newSAXParser();
				//get the XMLReader of the SAXParser we created
				xr = sp.getXMLReader();
				xr.setContentHandler(footboParser);
				//get the stream from our data
				byte[] xmlByteArray = responseString.getBytes();
				ByteArrayInputStream xmlStream = new ByteArrayInputStream(xmlByteArray);
				//parse the xml
				InputStreamReader xmlReader = new InputStreamReader(xmlStream);
				xr.parse(new InputSource(xmlReader));
				// Reached only if parse returns normally; if parse throws, the result stays null.
				_dataItemsArray = footboParser.parsedArray();
			}
			catch(Exception e){
				e.printStackTrace();
			}
		}
		// Runs after every GET that was not cut short above, whether or not parsing succeeded.
		// When competitionId is null, the application's value is left as it was.
		if(competitionId != null)
			app.setCompetitionId(competitionId);
		return _dataItemsArray;
	}

	/**
	 * POSTs an XML body and parses the reply with FootboParser. Unlike the GET methods, it is not
	 * synchronized, uses only local parser objects and does not copy competitionId into the
	 * application.
	 */
	private ArrayList<Object> sendPostRequest(String url,String data)
	{
		ArrayList<Object> _dataItemsArray = null;
		// Cleared first so callers only see an error produced by this request.
		app.setExceptionValue(null);
		// Create a new HttpClient and Post Header
		HttpClient httpclient = new DefaultHttpClient();
		HttpPost httppost = new HttpPost(url);
		HttpResponse response = null;
		String responseString =null;
		
		try{
			StringEntity se = new StringEntity(data,"UTF-8");
			
			// The entity is encoded as UTF-8, so escaped attribute text with non-ASCII characters
			// goes out as UTF-8 bytes.
			se.setContentType("text/xml");
			httppost.setHeader("11KicksRequestHeader", "11KicksRequestHeader");
			httppost.setHeader("Content-Type","application/xml");
			// Turns off Expect: 100-continue, so the body is sent with the headers instead of
			// waiting for an interim 100 response.
			httppost.getParams().setBooleanParameter(CoreProtocolPNames.USE_EXPECT_CONTINUE, false); 
			httppost.setEntity(se);
			
	        response =  httpclient.execute(httppost);
	        responseString = EntityUtils.toString(response.getEntity());
	        
		}
		catch(Exception e){
			 
			e.printStackTrace();
		}
		httpclient.getConnectionManager().shutdown();
		Header kicksException = response == null ? null : response.getFirstHeader("11Kicksexception");
        if(kicksException!=null) {
            // The header value arrives as Latin-1; re-decode its bytes as UTF-8
                try
               {
                        String exceptionValue = kicksException.getValue();
                        byte[] utf8SrcBytes = exceptionValue.getBytes("ISO-8859-1");
                        String utf8SrcString = new String(utf8SrcBytes, 0, utf8SrcBytes.length, "UTF8");

                        app.setExceptionValue(utf8SrcString);
                    return _dataItemsArray;
                }   catch (Exception e)
                {
                    e.printStackTrace();
                }
        }
        
		// A null or empty body skips parsing and falls through to return null.
		if(responseString != null){
			if(responseString.length() > 0){
				SAXParserFactory spf =SAXParserFactory.newInstance();
				try 
				{
					//get a new instance of parser
					XMLReader xr=spf.newSAXParser().getXMLReader();
					//create the parser
					FootboParser footboParser = new FootboParser();
					xr.setContentHandler(footboParser);
					//get the stream from our data
					byte[] xmlByteArray = responseString.getBytes();
					ByteArrayInputStream xmlStream = new ByteArrayInputStream(xmlByteArray);
					//parse the xml
					InputStreamReader xmlReader = new InputStreamReader(xmlStream);
					xr.parse(new InputSource(xmlReader));
					_dataItemsArray = footboParser.parsedArray();
					
				} 
				catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		// Null on any failure or server error; the application's exception value is set only in
		// the server-error case.
		return _dataItemsArray;
	}
	
	/**
	 * Same POST steps as sendPostRequest, but the reply is parsed by a FanTeamParser;
	 * createNewTeam is its only caller here.
	 */
	private ArrayList<Object> sendPostRequestTeam(String url,String data){
		
		ArrayList<Object> _dataItemsArray = null;
		app.setExceptionValue(null);
		// Create a new HttpClient and Post Header
		HttpClient httpclient = new DefaultHttpClient();
		HttpPost httppost = new HttpPost(url);
		HttpResponse response = null;
		String responseString =null;
		
		try{
			StringEntity se = new StringEntity(data,"UTF-8");
			
			se.setContentType("text/xml");
			httppost.setHeader("11KicksRequestHeader", "11KicksRequestHeader");
			httppost.setHeader("Content-Type","application/xml");
			httppost.getParams().setBooleanParameter(CoreProtocolPNames.USE_EXPECT_CONTINUE, false); 
			httppost.setEntity(se);
	        response =  httpclient.execute(httppost);
	        responseString = EntityUtils.toString(response.getEntity());
		}
		catch(Exception e){
			 
			e.printStackTrace();
		}
		httpclient.getConnectionManager().shutdown();
		Header kicksException = response == null ? null : response.getFirstHeader("11Kicksexception");
        if(kicksException!=null) {
            // The header value arrives as Latin-1; re-decode its bytes as UTF-8
                try
               {
                        String exceptionValue = kicksException.getValue();
                        byte[] utf8SrcBytes = exceptionValue.getBytes("ISO-8859-1");
                        String utf8SrcString = new String(utf8SrcBytes, 0, utf8SrcBytes.length, "UTF8");

                        app.setExceptionValue(utf8SrcString);
                    return _dataItemsArray;
                }   catch (Exception e)
                {
                    e.printStackTrace();
                }
        }
        
		if(responseString != null){
			if(responseString.length() > 0){
				SAXParserFactory spf =SAXParserFactory.newInstance();
				try 
				{
					//get a new instance of parser
					XMLReader xr=spf.newSAXParser().getXMLReader();
					//create the parser
					FanTeamParser fanTeamParser = new FanTeamParser();
					xr.setContentHandler(fanTeamParser);
					//get the stream from our data
					byte[] xmlByteArray = responseString.getBytes();
					ByteArrayInputStream xmlStream = new ByteArrayInputStream(xmlByteArray);
					//parse the xml
					InputStreamReader xmlReader = new InputStreamReader(xmlStream);
					xr.parse(new InputSource(xmlReader));
					_dataItemsArray = fanTeamParser.parsedArray();
					
				} 
				catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return _dataItemsArray;	
	}
	
	/**
	 * query is appended directly after leagueID, so it needs its own '&' separator. For example,
	 * leagueID 5 and query "&position=2" give leagueID=5&position=2&debug=true.
	 */
	public ArrayList<Player> getPlayers(String leagueID,String query){
		String url = HOST_URL+GET_PLAYERS+"leagueID="+leagueID+query+DEBUG;
		PlayerListParser parser = new PlayerListParser();
		// The static type PlayerListParser selects the matching sendSyncRequest overload.
		ArrayList<Object> parsed =  sendSyncRequest(url,parser);
		ArrayList<Player> players = new ArrayList<Player>();
		// The null check in the loop condition turns a failed request into an empty list instead
		// of null. Each element is cast to Player, so any other element type throws
		// ClassCastException.
		for(int i =0;parsed!=null && i<parsed.size();i++){
			players.add((Player)parsed.get(i));
		}
		
		return players;
	}
	
	/**
	 * Same flow as getPlayers against the teams endpoint: the reply goes through PlayerListParser
	 * and each element is cast to Player.
	 */
	public ArrayList<Player> getTeams(String leagueID,String query){
		String url = HOST_URL+GET_TEAMS+"leagueID="+leagueID+query+DEBUG;
		PlayerListParser parser = new PlayerListParser();
		ArrayList<Object> parsed =  sendSyncRequest(url,parser);
		ArrayList<Player> teams = new ArrayList<Player>();
		for(int i =0;parsed!=null && i<parsed.size();i++){
			teams.add((Player)parsed.get(i));
		}
		
		return teams;
	
	}
	
	/**
	 * Sends no parameters besides the debug flag; the GameParser overload handles the reply.
	 */
	public ArrayList<Object> getFormations(){
		String url = HOST_URL+GET_FormationS+DEBUG;
		GameParser parser = new GameParser();
		return sendSyncRequest(url,parser);
	}
	
	/**
	 * Same shape as getFormations: no parameters, and the reply is parsed by GameParser.
	 */
	public ArrayList<Object> getPositions(){
		String url = HOST_URL+GET_POSITIONS+DEBUG;
		GameParser parser = new GameParser();
		return sendSyncRequest(url,parser);
	}
	
	/**
	 * The snapshot id is sent as 'id'; FanTeamSnapParser selects its own overload.
	 */
	public ArrayList<Object> getFantasyTeamSnapshot(String fantasyTeamId){
		String url = HOST_URL+GET_FANTASY_TEAM_SNAPSHOT+"id="+fantasyTeamId+DEBUG;
		FanTeamSnapParser parser = new FanTeamSnapParser();
		return sendSyncRequest(url,parser);
		
	}
	
	/**
	 * Authenticated call. Only email is URL-encoded; the other values are appended as given. The
	 * reply goes to the FanTeamParser overload, which also treats a body containing "Request
	 * Error" as a failure.
	 */
	public ArrayList<Object> deletePlayer(String teamId,String playerId){
		String url = HOST_URL+DELETE_PLAYER+"email="+encodeParam(email)+"&token="+token+"&teamId="+teamId+"&playerId="+playerId+DEBUG;
		FanTeamParser parser = new FanTeamParser();
		return sendSyncRequest(url,parser);
	}
	
	/**
	 * Same parameters and parsing as deletePlayer, against the add endpoint.
	 */
	public ArrayList<Object> addPlayer(String teamId,String playerId){
		String url = HOST_URL+ADD_PLAYER+"email="+encodeParam(email)+"&token="+token+"&teamId="+teamId+"&playerId="+playerId+DEBUG;
		FanTeamParser parser = new FanTeamParser();
		return sendSyncRequest(url,parser);
	}
	
	/**
	 * The first argument is sent as fantasyTeamID and the second as teamId. For example,
	 * addTeam("7", "12") builds fantasyTeamID=7&teamId=12.
	 */
	public ArrayList<Object> addTeam(String teamId,String playerId){
		String url = HOST_URL+ADD_TEAM+"email="+encodeParam(email)+"&token="+token+"&fantasyTeamID="+teamId+"&teamId="+playerId+DEBUG;
		FanTeamParser parser = new FanTeamParser();
		return sendSyncRequest(url,parser);
	}
	
	/**
	 * Same parameter mapping as addTeam: teamId becomes fantasyTeamID and playerId becomes teamId.
	 */
	public ArrayList<Object> deleteTeam(String teamId,String playerId){
		String url = HOST_URL+DELETE_TEAM+"email="+encodeParam(email)+"&token="+token+"&fantasyTeamID="+teamId+"&teamId="+playerId+DEBUG;
		FanTeamParser parser = new FanTeamParser();
		return sendSyncRequest(url,parser);
		
	}
	
	/**
	 * No parser is passed, so the reply goes through the default FootboParser overload.
	 */
	public ArrayList<Object> changeFantasyTeamsFormation(String teamId,String formation){
		String url = HOST_URL+CHANGE_FANTASY_TEAM_FORMATION+"email="+encodeParam(email)+"&token="+token+"&teamId="+teamId+"&formation="+formation+DEBUG;
		return sendSyncRequest(url);
	}
	
	/**
	 * Authenticated call with no other parameters; FanTeamsParser selects its own overload.
	 */
	public ArrayList<Object> getFantasyTeams(){
		String url = HOST_URL+GET_FANTASY_TEAMS+"email="+encodeParam(email)+"&token="+token+DEBUG;
		FanTeamsParser parser = new FanTeamsParser();
		return sendSyncRequest(url,parser);
	}
	
	/**
	 * Authenticated call parsed by the default FootboParser overload.
	 */
	public ArrayList<Object> getNotifications(){
		String url = HOST_URL+GET_NOTIFICATIONS+"email="+encodeParam(email)+"&token="+token+DEBUG;
		return sendSyncRequest(url);
	}
	
	
	/**
	 * The team id is sent as 'id'. The FanTeamParser overload adds the "Request Error" check.
	 */
	public ArrayList<Object> getFantasyTeam(String teamId){
		String url = HOST_URL+GET_FANTASY_TEAM+"email="+encodeParam(email)+"&token="+token+"&id="+teamId+DEBUG;
		FanTeamParser parser = new FanTeamParser();
		return sendSyncRequest(url,parser);
	}
	
	/**
	 * Same steps as the default overload using the caller's FanTeamParser, plus one extra check: a
	 * body containing "Request Error" sets that text as the exception value and returns null
	 * before parsing.
	 */
	private synchronized ArrayList<Object> sendSyncRequest(String url,FanTeamParser parser){
		ArrayList<Object> _dataItemsArray = null;
		app.setExceptionValue(null);
		// Create a new HttpClient
		HttpClient httpclient = new DefaultHttpClient();
	    String responseString = null;
	    HttpResponse response = null;
		try{
			HttpGet httpget = new HttpGet(url);
			httpget.addHeader("11KicksRequestHeader", "11KicksRequestHeader");
			// Execute the request
			response =  httpclient.execute(httpget);
	        responseString = EntityUtils.toString(response.getEntity());
	        
		}
		catch(Exception e){
			e.printStackTrace();
		}
		httpclient.getConnectionManager().shutdown();
		Header kicksException = response == null ? null : response.getFirstHeader("11Kicksexception");
        if(kicksException!=null) {
            // The header value arrives as Latin-1; re-decode its bytes as UTF-8
                try
               {
                        String exceptionValue = kicksException.getValue();
                        byte[] utf8SrcBytes = exceptionValue.getBytes("ISO-8859-1");
                        String utf8SrcString = new String(utf8SrcBytes, 0, utf8SrcBytes.length, "UTF8");

                        app.setExceptionValue(utf8SrcString);
                    return _dataItemsArray;
                }   catch (Exception e)
                {
                    e.printStackTrace();
                }
        }
        
		if(responseString != null){
			// Checked before the empty-body test and the parse. This early return also skips the
			// competitionId copy at the end.
			if(responseString.contains("Request Error")){
				String exceptionValue = "Request Error";
				app.setExceptionValue(exceptionValue);
				return _dataItemsArray;
			}
			
			if(responseString.length() <= 0){
				return _dataItemsArray;
			}
			try{
				spf =SAXParserFactory.newInstance();
				//get a new instance of parser
				sp = spf.newSAXParser();
				//get the XMLReader of the SAXParser we created
				xr = sp.getXMLReader();
				xr.setContentHandler(parser);
				//get the stream from our data
				byte[] xmlByteArray = responseString.getBytes();
				ByteArrayInputStream xmlStream = new ByteArrayInputStream(xmlByteArray);
				//parse the xml
				InputStreamReader xmlReader = new InputStreamReader(xmlStream);
				xr.parse(new InputSource(xmlReader));
				_dataItemsArray = parser.parsedArray();
			}
			catch(Exception e){
				e.printStackTrace();
			}
		}
		if(competitionId != null)
			app.setCompetitionId(competitionId);
		return _dataItemsArray;
	}
	
	/**
	 * with maps to the 'withplayers' flag as the literal true or false; the reply is parsed by
	 * competitionParser.
	 */
	public ArrayList<Object> getCompetitionInstance(String id,boolean with){
		String url = HOST_URL+GET_COMPETITION_INSTANCE+"id="+id+"&withplayers="+(with? "true":"false")+DEBUG;
		competitionParser parser = new competitionParser();
		return sendSyncRequest(url,parser);
	}
	
	
	/**
	 * Same request, error-header, empty-body and competitionId steps as the default overload; only
	 * the SAX handler differs, here the caller's FanTeamSnapParser.
	 */
	private synchronized ArrayList<Object> sendSyncRequest(String url,FanTeamSnapParser parser){
		
		ArrayList<Object> _dataItemsArray = null;
		app.setExceptionValue(null);
		// Create a new HttpClient
		HttpClient httpclient = new DefaultHttpClient();
	    String responseString = null;
	    HttpResponse response = null;
		try{
			HttpGet httpget = new HttpGet(url);
			httpget.addHeader("11KicksRequestHeader", "11KicksRequestHeader");
			// Execute the request
			response =  httpclient.execute(httpget);
	        responseString = EntityUtils.toString(response.getEntity());
		}
		catch(Exception e){
			e.printStackTrace();
		}
		httpclient.getConnectionManager().shutdown();
		Header kicksException = response == null ? null : response.getFirstHeader("11Kicksexception");
        if(kicksException!=null) {
            // The header value arrives as Latin-1; re-decode its bytes as UTF-8
                try
               {
                        String exceptionValue = kicksException.getValue();
                        byte[] utf8SrcBytes = exceptionValue.getBytes("ISO-8859-1");
                        String utf8SrcString = new String(utf8SrcBytes, 0, utf8SrcBytes.length, "UTF8");

                        app.setExceptionValue(utf8SrcString);
                    return _dataItemsArray;
                }   catch (Exception e)
                {
                    e.printStackTrace();
                }
        }
        
		if(responseString != null){
			if(responseString.length() <= 0){
				return _dataItemsArray;
			}
			try{
				spf =SAXParserFactory.newInstance();
				//get a new instance of parser
				sp = spf.newSAXParser();
				//get the XMLReader of the SAXParser we created
				xr = sp.getXMLReader();
				xr.setContentHandler(parser);
				//get the stream from our data
				byte[] xmlByteArray = responseString.getBytes();
				ByteArrayInputStream xmlStream = new ByteArrayInputStream(xmlByteArray);
				//parse the xml
				InputStreamReader xmlReader = new InputStreamReader(xmlStream);
				xr.parse(new InputSource(xmlReader));
				_dataItemsArray = parser.parsedArray();
			}
			catch(Exception e){
				e.printStackTrace();
			}
		}
		if(competitionId != null)
			app.setCompetitionId(competitionId);
		return _dataItemsArray;
	}
	
	
	
	/**
	 * Authenticated call with 'withplayers' set from with; the reply goes through the default
	 * FootboParser.
	 */
	public ArrayList<Object> getCurrentCompetitionInstances(boolean with){
		String withPlayers = with?"true":"false";
		String url = HOST_URL+GET_CURRENT_COMPETITION_INSTANCES+"email="+encodeParam(email)+"&token="+token+"&withplayers="+withPlayers+DEBUG;
		return sendSyncRequest(url);
		
	}
	
	/**
	 * Same as getCurrentCompetitionInstances but against the history endpoint.
	 */
	public ArrayList<Object> getHistoryCompetitionInstances(boolean with){
		
		
		String withPlayers = with?"true":"false";
		String url = HOST_URL+GET_HISTORY_COMPETITION_INSTANCES+"email="+encodeParam(email)+"&token="+token+"&withplayers="+withPlayers+DEBUG;
		return sendSyncRequest(url);
	}
	
	
	/**
	 * Unauthenticated call parsed by the default FootboParser overload.
	 */
	public ArrayList<Object> getCompetitions(){
		String url = HOST_URL+GET_COMPETITIONS+DEBUG;
		return sendSyncRequest(url);
	}
	
	/**
	 * The conversation id is appended as given; ConvParser selects its own overload.
	 */
	public ArrayList<Object> getConversation(String id){
		String url = HOST_URL+GET_CONVERSATION+"id="+id+DEBUG;
		ConvParser parser = new ConvParser();
		return sendSyncRequest(url,parser);
	}
	
	/**
	 * Same steps as the default overload; only the SAX handler differs, here the caller's
	 * ConvParser, whose parsedArray becomes the result.
	 */
	private synchronized ArrayList<Object> sendSyncRequest(String url,ConvParser parser){
		ArrayList<Object> _dataItemsArray = null;
		app.setExceptionValue(null);
		// Create a new HttpClient
		HttpClient httpclient = new DefaultHttpClient();
	    String responseString = null;
	    HttpResponse response = null;
		try{
			HttpGet httpget = new HttpGet(url);
			httpget.addHeader("11KicksRequestHeader", "11KicksRequestHeader");
			// Execute the request
			response =  httpclient.execute(httpget);
	        responseString = EntityUtils.toString(response.getEntity());
	        
		}
		catch(Exception e){
			e.printStackTrace();
		}
		httpclient.getConnectionManager().shutdown();
		Header kicksException = response == null ? null : response.getFirstHeader("11Kicksexception");
        if(kicksException!=null) {
            // The header value arrives as Latin-1; re-decode its bytes as UTF-8
                try
               {
                        String exceptionValue = kicksException.getValue();
                        byte[] utf8SrcBytes = exceptionValue.getBytes("ISO-8859-1");
                        String utf8SrcString = new String(utf8SrcBytes, 0, utf8SrcBytes.length, "UTF8");

                        app.setExceptionValue(utf8SrcString);
                    return _dataItemsArray;
                }   catch (Exception e)
                {
                    e.printStackTrace();
                }
        }
        
		if(responseString != null){
			if(responseString.length() <= 0){
				return _dataItemsArray;
			}
			try{
				spf =SAXParserFactory.newInstance();
				//get a new instance of parser
				sp = spf.newSAXParser();
				//get the XMLReader of the SAXParser we created
				xr = sp.getXMLReader();
				xr.setContentHandler(parser);
				//get the stream from our data
				byte[] xmlByteArray = responseString.getBytes();
				ByteArrayInputStream xmlStream = new ByteArrayInputStream(xmlByteArray);
				//parse the xml
				InputStreamReader xmlReader = new InputStreamReader(xmlStream);
				xr.parse(new InputSource(xmlReader));
				_dataItemsArray = parser.parsedArray();
			}
			catch(Exception e){
				e.printStackTrace();
			}
		}
		if(competitionId != null)
			app.setCompetitionId(competitionId);
		return _dataItemsArray;
	}
	
	/**
	 * Same steps as the default overload, with the caller's FanTeamsParser as the SAX handler.
	 */
	private synchronized ArrayList<Object> sendSyncRequest(String url,FanTeamsParser parser){
		ArrayList<Object> _dataItemsArray = null;
		app.setExceptionValue(null);
		// Create a new HttpClient
		
		HttpClient httpclient = new DefaultHttpClient();
	    String responseString = null;
	    HttpResponse response = null;
		try{
			HttpGet httpget = new HttpGet(url);
			httpget.addHeader("11KicksRequestHeader", "11KicksRequestHeader");
			// Execute the request
			response =  httpclient.execute(httpget);
	        responseString = EntityUtils.toString(response.getEntity());
		}
		catch(Exception e){
			e.printStackTrace();
		}
		httpclient.getConnectionManager().shutdown();
		Header kicksException = response == null ? null : response.getFirstHeader("11Kicksexception");
        if(kicksException!=null) {
            // The header value arrives as Latin-1; re-decode its bytes as UTF-8
                try
               {
                        String exceptionValue = kicksException.getValue();
                        byte[] utf8SrcBytes = exceptionValue.getBytes("ISO-8859-1");
                        String utf8SrcString = new String(utf8SrcBytes, 0, utf8SrcBytes.length, "UTF8");

                        app.setExceptionValue(utf8SrcString);
                    return _dataItemsArray;
                }   catch (Exception e)
                {
                    e.printStackTrace();
                }
        }
        
		if(responseString != null){
			if(responseString.length() <= 0){
				return _dataItemsArray;
			}
			try{
				spf =SAXParserFactory.newInstance();
				//get a new instance of parser
				sp = spf.newSAXParser();
				//get the XMLReader of the SAXParser we created
				xr = sp.getXMLReader();
				xr.setContentHandler(parser);
				//get the stream from our data
				byte[] xmlByteArray = responseString.getBytes();
				ByteArrayInputStream xmlStream = new ByteArrayInputStream(xmlByteArray);
				//parse the xml
				InputStreamReader xmlReader = new InputStreamReader(xmlStream);
				xr.parse(new InputSource(xmlReader));
				_dataItemsArray = parser.parsedArray();
			}
			catch(Exception e){
				e.printStackTrace();
			}
		}
		if(competitionId != null)
			app.setCompetitionId(competitionId);
		return _dataItemsArray;
	}
	
	
	/**
	 * Same steps as the default overload, with the caller's GameParser as the SAX handler; used by
	 * getFormations, getPositions and getGames.
	 */
	private synchronized ArrayList<Object> sendSyncRequest(String url,GameParser parser){
		ArrayList<Object> _dataItemsArray = null;
		app.setExceptionValue(null);
		// Create a new HttpClient
		
		HttpClient httpclient = new DefaultHttpClient();
	    String responseString = null;
	    HttpResponse response = null;
		try{
			HttpGet httpget = new HttpGet(url);
			httpget.addHeader("11KicksRequestHeader", "11KicksRequestHeader");
			// Execute the request
			response =  httpclient.execute(httpget);
	        responseString = EntityUtils.toString(response.getEntity());
		}
		catch(Exception e){
			e.printStackTrace();
		}
		httpclient.getConnectionManager().shutdown();
		Header kicksException = response == null ? null : response.getFirstHeader("11Kicksexception");
        if(kicksException!=null) {
            // The header value arrives as Latin-1; re-decode its bytes as UTF-8
                try
               {
                        String exceptionValue = kicksException.getValue();
                        byte[] utf8SrcBytes = exceptionValue.getBytes("ISO-8859-1");
                        String utf8SrcString = new String(utf8SrcBytes, 0, utf8SrcBytes.length, "UTF8");

                        app.setExceptionValue(utf8SrcString);
                    return _dataItemsArray;
                }   catch (Exception e)
                {
                    e.printStackTrace();
                }
        }
        
		if(responseString != null){
			if(responseString.length() <= 0){
				return _dataItemsArray;
			}
			try{
				spf =SAXParserFactory.newInstance();
				//get a new instance of parser
				sp = spf.newSAXParser();
				//get the XMLReader of the SAXParser we created
				xr = sp.getXMLReader();
				xr.setContentHandler(parser);
				//get the stream from our data
				byte[] xmlByteArray = responseString.getBytes();
				ByteArrayInputStream xmlStream = new ByteArrayInputStream(xmlByteArray);
				//parse the xml
				InputStreamReader xmlReader = new InputStreamReader(xmlStream);
				xr.parse(new InputSource(xmlReader));
				_dataItemsArray = parser.parsedArray();
			}
			catch(Exception e){
				e.printStackTrace();
			}
		}
		if(competitionId != null)
			app.setCompetitionId(competitionId);
		return _dataItemsArray;
	}
	
	/**
	 * Same steps as the default overload, with the caller's PlayerListParser; getPlayers and
	 * getTeams then cast its elements to Player.
	 */
	private synchronized ArrayList<Object> sendSyncRequest(String url,PlayerListParser parser){
		ArrayList<Object> _dataItemsArray = null;
		app.setExceptionValue(null);
		// Create a new HttpClient
		
		HttpClient httpclient = new DefaultHttpClient();
	    String responseString = null;
	    HttpResponse response = null;
		try{
			HttpGet httpget = new HttpGet(url);
			httpget.addHeader("11KicksRequestHeader", "11KicksRequestHeader");
			// Execute the request
			response =  httpclient.execute(httpget);
	        responseString = EntityUtils.toString(response.getEntity());
		}
		catch(Exception e){
			e.printStackTrace();
		}
		httpclient.getConnectionManager().shutdown();
		Header kicksException = response == null ? null : response.getFirstHeader("11Kicksexception");
        if(kicksException!=null) {
            // The header value arrives as Latin-1; re-decode its bytes as UTF-8
                try
               {
                        String exceptionValue = kicksException.getValue();
                        byte[] utf8SrcBytes = exceptionValue.getBytes("ISO-8859-1");
                        String utf8SrcString = new String(utf8SrcBytes, 0, utf8SrcBytes.length, "UTF8");

                        app.setExceptionValue(utf8SrcString);
                    return _dataItemsArray;
                }   catch (Exception e)
                {
                    e.printStackTrace();
                }
        }
        
		if(responseString != null){
			if(responseString.length() <= 0){
				return _dataItemsArray;
			}
			try{
				spf =SAXParserFactory.newInstance();
				//get a new instance of parser
				sp = spf.newSAXParser();
				//get the XMLReader of the SAXParser we created
				xr = sp.getXMLReader();
				xr.setContentHandler(parser);
				//get the stream from our data
				byte[] xmlByteArray = responseString.getBytes();
				ByteArrayInputStream xmlStream = new ByteArrayInputStream(xmlByteArray);
				//parse the xml
				InputStreamReader xmlReader = new InputStreamReader(xmlStream);
				xr.parse(new InputSource(xmlReader));
				_dataItemsArray = parser.parsedArray();
			}
			catch(Exception e){
				e.printStackTrace();
			}
		}
		if(competitionId != null)
			app.setCompetitionId(competitionId);
		return _dataItemsArray;
	}

	
	/**
	 * Same steps as the default overload, with the caller's competitionParser;
	 * getCompetitionInstance is its only caller here.
	 */
	private synchronized ArrayList<Object> sendSyncRequest(String url,competitionParser parser){
		ArrayList<Object> _dataItemsArray = null;	
		app.setExceptionValue(null);
		// Create a new HttpClient
		
		HttpClient httpclient = new DefaultHttpClient();
	    String responseString = null;
	    HttpResponse response = null;
		try{
			HttpGet httpget = new HttpGet(url);
			httpget.addHeader("11KicksRequestHeader", "11KicksRequestHeader");
			// Execute the request
			response =  httpclient.execute(httpget);
	        responseString = EntityUtils.toString(response.getEntity());
		}
		catch(Exception e){
			e.printStackTrace();
		}
		httpclient.getConnectionManager().shutdown();
		Header kicksException = response == null ? null : response.getFirstHeader("11Kicksexception");
        if(kicksException!=null) {
            // The header value arrives as Latin-1; re-decode its bytes as UTF-8
                try
               {
                        String exceptionValue = kicksException.getValue();
                        byte[] utf8SrcBytes = exceptionValue.getBytes("ISO-8859-1");
                        String utf8SrcString = new String(utf8SrcBytes, 0, utf8SrcBytes.length, "UTF8");

                        app.setExceptionValue(utf8SrcString);
                    return _dataItemsArray;
                }   catch (Exception e)
                {
                    e.printStackTrace();
                }
        }
        
		if(responseString != null){
			if(responseString.length() <= 0){
				return _dataItemsArray;
			}
			try{
				spf =SAXParserFactory.newInstance();
				//get a new instance of parser
				sp = spf.newSAXParser();
				//get the XMLReader of the SAXParser we created
				xr = sp.getXMLReader();
				xr.setContentHandler(parser);
				//get the stream from our data
				byte[] xmlByteArray = responseString.getBytes();
				ByteArrayInputStream xmlStream = new ByteArrayInputStream(xmlByteArray);
				//parse the xml
				InputStreamReader xmlReader = new InputStreamReader(xmlStream);
				xr.parse(new InputSource(xmlReader));
				_dataItemsArray = parser.parsedArray();
			}
			catch(Exception e){
				e.printStackTrace();
			}
		}
		if(competitionId != null)
			app.setCompetitionId(competitionId);
		return _dataItemsArray;
	}
	
	/**
	 * The round id is sent as 'roundId' and parsed by the GameParser overload.
	 */
	public ArrayList<Object> getGames(String roundId){
		
		String url = HOST_URL+GET_GAMES+"roundId="+roundId+DEBUG;
		GameParser parser = new GameParser();
		return sendSyncRequest(url,parser);
	}
	
	
	/**
	 * Reply parsed by the default FootboParser overload.
	 */
	public ArrayList<Object> getRounds(String leagueID){
		String url = HOST_URL+GET_ROUNDS+"leagueID="+leagueID+DEBUG;
		return sendSyncRequest(url);
	}
	
	/**
	 * Same endpoint family as getRounds, but the id is sent as 'id'.
	 */
	public ArrayList<Object> getRoundInstance(String roundId){
		String url = HOST_URL+GET_ROUND_INSTANCE+"id="+roundId+DEBUG;
		return sendSyncRequest(url);
	}
	
	/**
	 * Parameterless call parsed by the default FootboParser overload.
	 */
	public ArrayList<Object> getEventTypes(){
		String url = HOST_URL+GET_EVENT_TYPES+DEBUG;
		return sendSyncRequest(url);
	}
	
	/**
	 * with sets 'withfantasyevents' to true or false. For example, gameId 3 with false gives
	 * gameId=3&withfantasyevents=false&debug=true.
	 */
	public ArrayList<Object> getFootballEventsByGame(String gameId,boolean with){
		String url = HOST_URL+GET_FOOTBALL_EVENTS_BY_GAME+"gameId="+gameId+"&withfantasyevents="+(with?"true":"false")+DEBUG;
		return sendSyncRequest(url);
	}
	
	/**
	 * Same as getFootballEventsByGame but keyed by 'roundId'.
	 */
	public ArrayList<Object> getFootballEvents(String roundId,boolean with){
		String url = HOST_URL+GET_FOOTBALL_EVENTS+"roundId="+roundId+"&withfantasyevents="+(with?"true":"false")+DEBUG;
		return sendSyncRequest(url);
		
	}
	
	/**
	 * Only the credentials go in the URL. The team data travels as an XML element in the POST
	 * body, and the reply is parsed back with FanTeamParser.
	 */
	public ArrayList<Object> createNewTeam(String teamName,String formId,String compID){
		String url = HOST_URL+CREATE_NEW_TEAM+"email="+encodeParam(email)+"&token="+token+DEBUG;
		// The element is built in two halves, each with one ## placeholder, and each half is
		// filled before they are joined. That way a ## typed inside the team name cannot be
		// replaced by the competition id: name "A##" and competition 4 give fantasyTeamName="A##"
		// and competitionId="4".
		String data1 = "<FantasyTeam fantasyTeamName=\"##\"";
		String data2 = " formation=\"" +formId+"\" competitionId=\"##\"></FantasyTeam>";
		// teamName and compID must be non-null, because escapeXml returns null for them and
		// String.replace throws NullPointerException on a null replacement.
		data1 = data1.replace("##", escapeXml(teamName));
		data2 = data2.replace("##", escapeXml(compID));
		
		// Routed to the FanTeamParser POST variant rather than sendPostRequest.
		return sendPostRequestTeam(url,data1+data2);
	}
	
	/**
	 * The message travels as a ConversationItem element in the POST body; the reply is parsed with
	 * FootboParser.
	 */
	public ArrayList<Object> addConversationItem(String userName,String msgText,String id){
		String url = HOST_URL+ADD_CONVERSATION_ITEM+"email="+encodeParam(email)+"&token="+token+"&id="+id+DEBUG;
		String data1 = "<ConversationItem userName=\"##\"";
		String data2 = " text=\"##\" datePosted=\"2010-02-05T17:01:01.83\" ></ConversationItem>";
		// Same two-half fill as createNewTeam, so a ## in the user name stays in place instead of
		// receiving the message text. userName and msgText must be non-null for the same reason.
		data1 = data1.replace("##", escapeXml(userName));
		data2 = data2.replace("##", escapeXml(msgText));
		return sendPostRequest(url,data1+data2);
	}
	
	
	/**
	 * Both email and password are URL-encoded, so characters such as + or & reach the server
	 * intact; a password "a&b" becomes "a%26b".
	 */
	public ArrayList<Object> login(String _email, String _password){
		 String url = HOST_URL+LOGIN+"email="+encodeParam(_email)+"&password="+encodeParam(_password)+DEBUG;
		 return sendSyncRequest(url);
	 }
	
	public ArrayList<Object> loginSocial(String socialId ){
		 // The socialId value follows the 'socialId=' already inside the endpoint constant and is
		 // appended as given.
		 String url = HOST_URL+LOGINSocial+socialId+DEBUG;
		 return sendSyncRequest(url);
	 }

}
