package com.dradavel.rush.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * Stand-in for the league server, which can't be had here: a small HTTP server on 127.0.0.1:80
 * answering the calls the app makes, from the state it holds. That state is loaded from
 * stubs/league.xml at each start() and changed by the calls that change it; it also serves the
 * partner logo, stubs/logo.png. A refusal answers
 * with the 11Kicksexception header carrying the message to show.
 */
public class LeagueServer {

	private static final String[] SIMPLE_SLOTS = { "DST", "WR", "WR", "WR", "TE", "QB", "RB", "RB", "K" };
	private static final String[] EXPERT_SLOTS = { "DB", "LB", "LB", "DL", "WR", "TE", "WR", "QB", "RB", "RB", "K" };

	private static final String DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ss";

	private static HttpServer server;
	private static Document data;

	/** Stops the server, so that the app finds no server. */
	public static synchronized void stop() {
		if (server != null)
			server.stop(0);
		server = null;
	}

	/** Starts the server once per JVM; each call reloads the data file, so each caller starts afresh. */
	public static synchronized void start() throws Exception {
		data = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new File("stubs/league.xml"));
		if (server == null) {
			server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
			server.createContext("/MobileAPIService.svc/", LeagueServer::handle);
			server.start();
		}
	}

	private static class Refusal extends Exception {
		private static final long serialVersionUID = 1L;

		Refusal(String message) {
			super(message);
		}
	}

	private static void handle(HttpExchange exchange) {
		try {
			String call = exchange.getRequestURI().getPath().replaceAll(".*/MobileAPIService.svc/", "").replace("/", "");
			Map<String, String> q = new HashMap<String, String>();
			String query = exchange.getRequestURI().getRawQuery();
			for (String pair : query == null ? new String[0] : query.split("&")) {
				String[] kv = pair.split("=", 2);
				q.put(kv[0], kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
			}
			byte[] body;
			int status = 200;
			if (call.equals("logo.png")) {
				body = java.nio.file.Files.readAllBytes(new File("stubs/logo.png").toPath());
				exchange.getResponseHeaders().add("Content-Type", "image/png");
			} else try (InputStream in = exchange.getRequestBody()) {
				String posted = new String(in.readAllBytes(), StandardCharsets.UTF_8);
				synchronized (LeagueServer.class) {
					body = serialize(answer(call, q, posted));
				}
			} catch (Refusal refusal) {
				exchange.getResponseHeaders().add("11Kicksexception", refusal.getMessage());
				body = new byte[0];
				status = 400;
			}
			exchange.getResponseHeaders().putIfAbsent("Content-Type", List.of("application/xml; charset=utf-8"));
			exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			exchange.close();
		}
	}

	private static Element answer(String call, Map<String, String> q, String posted) throws Exception {
		Document out = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
		Element root = out.createElement("ArrayOf" + call);
		out.appendChild(root);
		switch (call) {
		case "login":
			Element user = only("User", "email", q.get("email"));
			if (user == null || !user.getAttribute("password").equals(q.get("password")))
				throw new Refusal("Wrong email or password.");
			root.appendChild(copyUser(out, user));
			break;
		case "LoginSocial":
			Element social = only("User", "socialId", q.get("socialId"));
			if (social == null || q.get("socialId").isEmpty())
				throw new Refusal("No 11Rush account is linked to this sign-in.");
			root.appendChild(copyUser(out, social));
			break;
		case "GetCurrentCompetitionInstances":
		case "GetHistoryCompetitionInstances":
			Element me = user(q);
			boolean history = call.startsWith("GetHistory");
			for (Element comp : all("CompetitionInstance"))
				if (comp.getAttribute("history").equals(String.valueOf(history)) && ownsTeamIn(me, comp))
					root.appendChild(competition(out, comp, "true".equals(q.get("withplayers"))));
			break;
		case "GetCompetitionInstance":
			root.appendChild(competition(out, found("CompetitionInstance", "conversationID", q.get("id")),
					"true".equals(q.get("withplayers"))));
			break;
		case "GetRoundInstance":
			for (Element snapshot : standings(out, found("RoundInstance", "id", q.get("id")), false))
				root.appendChild(snapshot);
			break;
		case "GetFantasyTeamSnapshot":
			Element snapTeam = found("FantasyTeam", "id", q.get("id").replace("snap-", ""));
			for (Element snapshot : standings(out, competitionOf(snapTeam), true))
				if (snapshot.getAttribute("fantasyTeamId").equals(snapTeam.getAttribute("id")))
					root.appendChild(snapshot);
			break;
		case "GetCompetitions":
			copyAll(root, "Competition");
			break;
		case "GetConversation":
			appendChildren(root, found("Conversation", "id", q.get("id")));
			break;
		case "AddConversationItem":
			Element poster = user(q);
			Element conversation = found("Conversation", "id", q.get("id"));
			Element message = parse(posted);
			Element item = data.createElement("ConversationItem");
			item.setAttribute("userName", poster.getAttribute("userName"));
			item.setAttribute("text", message.getAttribute("text"));
			item.setAttribute("datePosted", new SimpleDateFormat(DATE_FORMAT).format(new Date()));
			conversation.appendChild(item);
			appendChildren(root, conversation);
			break;
		case "GetGames":
			for (Element game : all("Game"))
				if (game.getAttribute("roundId").equals(q.get("roundId")))
					root.appendChild(game(out, game));
			break;
		case "GetPositions":
			copyAll(root, "Position");
			break;
		case "GetFormations":
			copyAll(root, "Formation");
			break;
		case "GetFantasyTeams":
			Element owner = user(q);
			for (Element team : all("FantasyTeam"))
				if (team.getAttribute("owner").equals(owner.getAttribute("email")))
					root.appendChild(fantasyTeam(out, team));
			break;
		case "GetFantasyTeam":
			user(q);
			root.appendChild(fantasyTeam(out, found("FantasyTeam", "id", q.get("id"))));
			break;
		case "AddPlayer":
			root.appendChild(fantasyTeam(out, addMember(ownTeam(q, q.get("teamId")), found("Player", "id", q.get("playerId")))));
			break;
		case "AddTeam":
			root.appendChild(fantasyTeam(out, addMember(ownTeam(q, q.get("fantasyTeamID")), found("Team", "id", q.get("teamId")))));
			break;
		case "DeletePlayer":
			root.appendChild(fantasyTeam(out, removeMember(ownTeam(q, q.get("teamId")), q.get("playerId"))));
			break;
		case "DeleteTeam":
			root.appendChild(fantasyTeam(out, removeMember(ownTeam(q, q.get("fantasyTeamID")), q.get("teamId"))));
			break;
		case "CreateNewTeam":
			Element creator = user(q);
			Element asked = parse(posted);
			String name = asked.getAttribute("fantasyTeamName").trim();
			if (name.isEmpty())
				throw new Refusal("Please enter a team name.");
			Element formation = found("Formation", "Id", asked.getAttribute("formation"));
			Element comp = found("CompetitionInstance", "id", asked.getAttribute("competitionId"));
			Element created = data.createElement("FantasyTeam");
			created.setAttribute("id", String.valueOf(all("FantasyTeam").size() + 201));
			created.setAttribute("owner", creator.getAttribute("email"));
			created.setAttribute("userName", creator.getAttribute("userName"));
			created.setAttribute("DefaultTeam", "false");
			created.setAttribute("fantasyTeamName", name);
			created.setAttribute("formation", formation.getAttribute("Id"));
			created.setAttribute("formationName", formation.getAttribute("Name"));
			created.setAttribute("FantasyTeamType", formation.getAttribute("TeamType"));
			created.setAttribute("competitionId", comp.getAttribute("id"));
			data.getDocumentElement().appendChild(created);
			for (Element team : all("FantasyTeam"))
				if (team.getAttribute("owner").equals(creator.getAttribute("email")))
					root.appendChild(fantasyTeam(out, team));
			break;
		case "GetPlayers":
		case "GetTeams":
			String position = found("Position", "Id", q.get("position")).getAttribute("Name");
			List<Element> list = new ArrayList<Element>();
			for (Element player : all(call.equals("GetTeams") ? "Team" : "Player"))
				if (call.equals("GetTeams") || player.getAttribute("position").equals(position))
					list.add(player);
			Comparator<Element> order = Comparator.comparing(e -> e.getAttribute("name").toLowerCase());
			if ("true".equals(q.get("sortByTeam")))
				order = Comparator.comparing(e -> e.getAttribute("teamShortName"));
			else if ("true".equals(q.get("sortByPoints")))
				order = Comparator.comparingDouble(e -> Double.parseDouble(e.getAttribute("averagePoint")));
			list.sort("true".equals(q.get("descending")) ? order.reversed() : order);
			for (Element player : list)
				root.appendChild(out.importNode(player, true));
			break;
		case "GetNotifications":
			Element reader = user(q);
			for (Element notice : all("Notice"))
				if (notice.getAttribute("to").equals(reader.getAttribute("email"))) {
					Element msg = out.createElement("ResponseMessage");
					msg.setAttribute("CompetitionID", notice.getAttribute("CompetitionID"));
					msg.setAttribute("Message", notice.getAttribute("Message"));
					root.appendChild(msg);
					notice.getParentNode().removeChild(notice);
				}
			if (!root.hasChildNodes()) {
				Element next = out.createElement("PushnotificationResponse");
				String now = new SimpleDateFormat(DATE_FORMAT).format(new Date());
				String start = null;
				for (Element open : all("Competition")) {
					String time = open.getAttribute("startTime");
					if (time.compareTo(now) > 0 && (start == null || time.compareTo(start) < 0))
						start = time;
				}
				if (start != null)
					next.setAttribute("StartDate", start);
				root.appendChild(next);
			}
			break;
		default:
			throw new Refusal("Request Error: unknown call " + call);
		}
		return root;
	}

	private static Element copyUser(Document out, Element user) {
		Element copy = (Element) out.importNode(user, false);
		copy.removeAttribute("password");
		copy.removeAttribute("socialId");
		return copy;
	}

	private static Element user(Map<String, String> q) throws Refusal {
		Element user = only("User", "email", q.get("email"));
		if (user == null || !user.getAttribute("token").equals(q.get("token")))
			throw new Refusal("Your session has ended. Please log in again.");
		return user;
	}

	private static Element ownTeam(Map<String, String> q, String id) throws Refusal {
		Element team = found("FantasyTeam", "id", id);
		if (!team.getAttribute("owner").equals(user(q).getAttribute("email")))
			throw new Refusal("This team is not yours.");
		return team;
	}

	private static boolean ownsTeamIn(Element user, Element comp) {
		for (Element team : all("FantasyTeam"))
			if (team.getAttribute("owner").equals(user.getAttribute("email"))
					&& team.getAttribute("competitionId").equals(comp.getAttribute("id")))
				return true;
		return false;
	}

	private static Element competitionOf(Element team) throws Refusal {
		return found("CompetitionInstance", "id", team.getAttribute("competitionId"));
	}

	/** The members of a fantasy team: its defence team first, then its players. */
	private static List<Element> members(Element team) {
		List<Element> members = new ArrayList<Element>();
		for (String kind : new String[] { "Team", "Player" })
			for (Element member : children(team, "Member"))
				for (Element e : all(kind))
					if (e.getAttribute("id").equals(member.getAttribute("id")))
						members.add(e);
		return members;
	}

	private static Element addMember(Element team, Element added) throws Refusal {
		String position = added.getAttribute("position");
		int taken = 0;
		for (Element member : members(team)) {
			if (member.getAttribute("id").equals(added.getAttribute("id")))
				throw new Refusal(added.getAttribute("name") + " is already in your team.");
			if (member.getAttribute("position").equals(position))
				taken++;
		}
		String[] slots = team.getAttribute("formation").equals("1") ? SIMPLE_SLOTS : EXPERT_SLOTS;
		if (Arrays.stream(slots).filter(position::equals).count() <= taken)
			throw new Refusal("Your formation has no free " + position + " place.");
		Element member = data.createElement("Member");
		member.setAttribute("id", added.getAttribute("id"));
		team.appendChild(member);
		return team;
	}

	private static Element removeMember(Element team, String id) throws Refusal {
		for (Element member : children(team, "Member"))
			if (member.getAttribute("id").equals(id)) {
				team.removeChild(member);
				return team;
			}
		throw new Refusal("This player is not in your team.");
	}

	private static Element fantasyTeam(Document out, Element team) {
		Element copy = (Element) out.importNode(team, false);
		copy.removeAttribute("owner");
		for (Element member : members(team))
			copy.appendChild(out.importNode(member, true));
		return copy;
	}

	private static Element competition(Document out, Element comp, boolean withPlayers) throws Refusal {
		Element copy = (Element) out.importNode(comp, false);
		copy.removeAttribute("history");
		Element rounds = out.createElement("Rounds");
		for (Element round : children(comp, "Round"))
			rounds.appendChild(out.importNode(round, true));
		copy.appendChild(rounds);
		for (Element snapshot : standings(out, comp, withPlayers))
			copy.appendChild(snapshot);
		return copy;
	}

	/**
	 * Standings of a competition (its points over all its rounds) or of one round instance, ranked
	 * by points; the first three receive an award.
	 */
	private static List<Element> standings(Document out, Element scope, boolean withPlayers) throws Refusal {
		Map<String, Double> points = new HashMap<String, Double>();
		List<Element> roundInstances = scope.getTagName().equals("RoundInstance") ? List.of(scope) : new ArrayList<Element>();
		for (Element round : children(scope, "Round"))
			roundInstances.add(found("RoundInstance", "id", round.getAttribute("roundInstanceid")));
		for (Element round : roundInstances)
			for (Element score : children(round, "Score"))
				points.merge(score.getAttribute("fantasyTeamId"), Double.parseDouble(score.getAttribute("points")), Double::sum);
		List<String> ranked = new ArrayList<String>(points.keySet());
		ranked.sort(Comparator.comparing((String id) -> points.get(id)).reversed().thenComparing(id -> id));
		List<Element> lines = new ArrayList<Element>();
		for (String id : ranked) {
			Element team = found("FantasyTeam", "id", id);
			Element line = out.createElement("FantasyTeamSnapshot");
			line.setAttribute("id", "snap-" + id);
			line.setAttribute("fantasyTeamId", id);
			line.setAttribute("position", String.valueOf(lines.size() + 1));
			line.setAttribute("points", String.valueOf(points.get(id).intValue()));
			line.setAttribute("userName", team.getAttribute("userName"));
			line.setAttribute("formation", team.getAttribute("formationName"));
			line.setAttribute("teamName", team.getAttribute("fantasyTeamName"));
			line.setAttribute("receiveAward", String.valueOf(lines.size() < 3));
			if (withPlayers)
				for (Element member : members(team))
					line.appendChild(out.importNode(member, true));
			lines.add(line);
		}
		return lines;
	}

	private static Element game(Document out, Element game) throws Refusal {
		Element copy = (Element) out.importNode(game, false);
		copy.removeAttribute("roundId");
		for (String side : new String[] { "HomeTeam", "AwayTeam" }) {
			Element source = children(game, side).get(0);
			Element sideCopy = out.createElement(side);
			sideCopy.setAttribute("Score", source.getAttribute("Score"));
			sideCopy.appendChild(out.importNode(found("Team", "id", source.getAttribute("teamId")), true));
			copy.appendChild(sideCopy);
		}
		return copy;
	}

	private static List<Element> all(String tag) {
		List<Element> list = new ArrayList<Element>();
		NodeList nodes = data.getElementsByTagName(tag);
		for (int i = 0; i < nodes.getLength(); i++)
			list.add((Element) nodes.item(i));
		return list;
	}

	private static List<Element> children(Element parent, String tag) {
		List<Element> list = new ArrayList<Element>();
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling())
			if (n instanceof Element && ((Element) n).getTagName().equals(tag))
				list.add((Element) n);
		return list;
	}

	private static Element only(String tag, String attribute, String value) {
		for (Element e : all(tag))
			if (e.getAttribute(attribute).equals(value))
				return e;
		return null;
	}

	private static Element found(String tag, String attribute, String value) throws Refusal {
		Element e = only(tag, attribute, value);
		if (e == null)
			throw new Refusal("Request Error: no " + tag + " " + value);
		return e;
	}

	private static void copyAll(Element root, String tag) {
		for (Element e : all(tag))
			root.appendChild(root.getOwnerDocument().importNode(e, true));
	}

	private static void appendChildren(Element root, Element source) {
		for (Node n = source.getFirstChild(); n != null; n = n.getNextSibling())
			if (n instanceof Element)
				root.appendChild(root.getOwnerDocument().importNode(n, true));
	}

	private static Element parse(String xml) throws Exception {
		return DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new InputSource(new StringReader(xml))).getDocumentElement();
	}

	private static byte[] serialize(Element root) throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		javax.xml.transform.Transformer t = TransformerFactory.newInstance().newTransformer();
		t.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
		t.transform(new DOMSource(root), new StreamResult(bytes));
		return bytes.toByteArray();
	}
}
