package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringWriter;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Stand-in for the salon's backend server (the real one can't be had): answers the app's calls
 * with the XML that its parsers read. The salon's content comes from salon.xml beside this file;
 * users, bookings, stamps, devices and statistics live in memory while it runs.
 * Run alone: java -cp target/classes backend.SalonBackend [port]
 */
public class SalonBackend {

	/** The path under which the app's base_url points. */
	public static final String BASE_PATH = "/CMS/API/";

	private static final DateTimeFormatter REQUEST_DATE = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
	private static final DateTimeFormatter NICE_DATE = DateTimeFormatter.ofPattern("EEE d MMM yyyy HH:mm", Locale.ENGLISH);

	private final HttpServer server;
	/** The salon's content, read from salon.xml; a test may change it. */
	public final Document data;
	private final String apiKey;
	private final byte[] placeholder;
	private final byte[] banner;

	private final Map<Integer, User> users = new LinkedHashMap<Integer, User>();
	private final List<Booking> bookings = new ArrayList<Booking>();
	private final Map<String, Card> cards = new HashMap<String, Card>();
	private final List<Validated> validated = new ArrayList<Validated>();
	/** gcm_regid to device details and, once paired, user_id. */
	public final Map<String, Map<String, String>> devices = new LinkedHashMap<String, Map<String, String>>();
	public final List<String> downloads = new ArrayList<String>();

	static class User {
		int id;
		String email, password, firstName, lastName, gender, birthday, phone;
		long validUntil;
	}

	static class Booking {
		int userId;
		String date, status, serviceIds, locationId, personId;
	}

	/** One user's stamps on one reward. */
	static class Card {
		int stamps;
		long start, end, last;
	}

	static class Validated {
		int userId;
		String rewardId;
		long validatedOn, redeemedOn;
		boolean redeemed;
	}

	public SalonBackend(int port) throws Exception {
		data = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(resource("salon.xml"));
		apiKey = data.getDocumentElement().getAttribute("apiKey");
		placeholder = read(resource("placeholder.png"));
		banner = read(resource("banner.png"));
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	public static void main(String[] args) throws Exception {
		SalonBackend backend = new SalonBackend(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		System.out.println("Salon backend stand-in: " + backend.baseUrl());
	}

	public String baseUrl() {
		return "http://127.0.0.1:" + server.getAddress().getPort() + BASE_PATH;
	}

	public void stop() {
		server.stop(0);
	}

	private static InputStream resource(String name) {
		return SalonBackend.class.getResourceAsStream(name);
	}

	private static byte[] read(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		in.transferTo(out);
		return out.toByteArray();
	}

	private void handle(HttpExchange exchange) throws IOException {
		try {
			String path = exchange.getRequestURI().getPath();
			Map<String, String> fields = fields(exchange);
			if (path.startsWith("/img/") || path.equals(BASE_PATH + "current_framework/app/img/app_banner_" + apiKey + ".png")) {
				reply(exchange, "image/png", path.startsWith("/img/") ? placeholder : banner);
				return;
			}
			String text = answer(path.startsWith(BASE_PATH) ? path.substring(BASE_PATH.length()) : path, fields);
			if (text == null) {
				exchange.sendResponseHeaders(404, -1);
				exchange.close();
				return;
			}
			String base = "http://" + exchange.getRequestHeaders().getFirst("Host");
			text = text.replace("{base}", base);
			reply(exchange, text.startsWith("<html") ? "text/html; charset=UTF-8" : "text/xml; charset=UTF-8", text.getBytes(StandardCharsets.UTF_8));
		} catch (Exception e) {
			e.printStackTrace();
			exchange.sendResponseHeaders(500, -1);
			exchange.close();
		}
	}

	private static void reply(HttpExchange exchange, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(200, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	/** The query's and the form body's fields. */
	private static Map<String, String> fields(HttpExchange exchange) throws IOException {
		Map<String, String> fields = new HashMap<String, String>();
		String query = exchange.getRequestURI().getRawQuery();
		String body = new String(read(exchange.getRequestBody()), StandardCharsets.UTF_8);
		for (String part : ((query == null ? "" : query) + "&" + body).split("&")) {
			int eq = part.indexOf('=');
			if (eq > 0) {
				fields.put(URLDecoder.decode(part.substring(0, eq), "UTF-8"), URLDecoder.decode(part.substring(eq + 1), "UTF-8"));
			}
		}
		return fields;
	}

	private synchronized String answer(String call, Map<String, String> f) throws Exception {
		switch (call) {
		case "getLocations.php":
			return section("locations");
		case "getServicesXML.php":
			return section("services");
		case "getPeopleForBookings.php":
			return section("people");
		case "PG_newsfeed.php":
			return section("news");
		case "getGalleries.php":
			return section("galleries");
		case "PG_getProducts.php":
			return section("products");
		case "PG_getRewards.php":
			return section("rewards");
		case "/api/property/get.php":
			return section("properties");
		case "page/offers.php":
			return "<html><body><h1>This month's offers</h1><p>" + escape(f.containsKey("cauid") ? "Member " + f.get("cauid") : "Guest")
					+ "</p></body></html>";
		case "PG_registerUser.php":
			return register(f);
		case "PG_login.php":
			return login(f);
		case "PG_verifyUser.php":
			return verify(f);
		case "PG_updateUser.php":
			return update(f);
		case "PG_recoverPassword.php":
			return recover(f);
		case "requestBooking.php":
			return requestBooking(f);
		case "PG_getBookings.php":
			return bookings(f);
		case "PG_getUserRewardProgress.php":
			return progress(f);
		case "PG_validateReward.php":
			return validate(f);
		case "PG_getValidatedRewards.php":
			return validatedRewards(f);
		case "PG_redeemValidatedReward.php":
			return redeem(f);
		case "PG_gc2dmRegister.php":
			devices.computeIfAbsent(f.get("gcm_regid"), k -> new HashMap<String, String>()).putAll(f);
			return "<response>Device registered</response>";
		case "PG_pairUserWithG2CDM.php":
			devices.computeIfAbsent(f.get("gcm_regid"), k -> new HashMap<String, String>()).put("user_id", f.get("user_id"));
			return "<response>Device paired</response>";
		case "updateDownloadStatistics.php":
			downloads.add(f.get("device_id"));
			return "<response>Recorded</response>";
		}
		if (call.equals("current_framework/app/plugins/menu/getGlobalColours_" + apiKey + ".xml")) {
			return section("colours");
		}
		if (call.equals("current_framework/app/plugins/menu/getViewControllersPG_" + apiKey + ".xml")) {
			return section("menu");
		}
		return null;
	}

	private String section(String name) throws Exception {
		StringWriter out = new StringWriter();
		javax.xml.transform.Transformer t = TransformerFactory.newInstance().newTransformer();
		t.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
		t.transform(new DOMSource(data.getElementsByTagName(name).item(0)), new StreamResult(out));
		return out.toString();
	}

	/** An element of the content, found by its tag and its id attribute. */
	private Element find(String tag, String idAttribute, String id) {
		NodeList list = data.getElementsByTagName(tag);
		for (int i = 0; i < list.getLength(); i++) {
			Element e = (Element) list.item(i);
			if (e.getAttribute(idAttribute).equals(id)) {
				return e;
			}
		}
		return null;
	}

	private static String child(Element e, String tag) {
		return e.getElementsByTagName(tag).item(0).getTextContent();
	}

	private static String escape(String s) {
		return String.valueOf(s).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;").replace("'", "&apos;");
	}

	private static long now() {
		return System.currentTimeMillis() / 1000;
	}

	private static boolean blank(String s) {
		return s == null || s.trim().isEmpty();
	}

	private static String failure(String text, String type) {
		return "<response><text>" + escape(text) + "</text><type>" + type + "</type></response>";
	}

	private User userByEmail(String email) {
		for (User u : users.values()) {
			if (u.email.equalsIgnoreCase(String.valueOf(email).trim())) {
				return u;
			}
		}
		return null;
	}

	private User user(Map<String, String> f) {
		try {
			return users.get(Integer.valueOf(f.get("user_id")));
		} catch (NumberFormatException e) {
			return null;
		}
	}

	private static String userXml(User u) {
		return "<user user_id=\"" + u.id + "\" email=\"" + escape(u.email) + "\" first_name=\"" + escape(u.firstName) + "\" last_name=\""
				+ escape(u.lastName) + "\" gender=\"" + escape(u.gender) + "\" birthday=\"" + escape(u.birthday) + "\" phone_number=\""
				+ escape(u.phone) + "\" valid_until=\"" + u.validUntil + "\"/>";
	}

	private static void setDetails(User u, Map<String, String> f) {
		u.email = f.get("email").trim();
		u.firstName = f.get("f_name");
		u.lastName = f.get("l_name");
		u.gender = f.get("gender");
		u.birthday = f.get("birthday");
		u.phone = f.get("phone_number");
	}

	private String register(Map<String, String> f) {
		for (String field : new String[] { "email", "password", "f_name", "l_name", "phone_number" }) {
			if (blank(f.get(field))) {
				return failure("Please fill out all fields", "missing_field");
			}
		}
		if (userByEmail(f.get("email")) != null) {
			return "<response><text>A user with this email already exists</text><type>duplicate_key</type><email>" + escape(f.get("email"))
					+ "</email></response>";
		}
		User u = new User();
		u.id = users.size() + 1;
		setDetails(u, f);
		u.password = f.get("password");
		u.validUntil = now() + 3600;
		users.put(u.id, u);
		return userXml(u);
	}

	private String login(Map<String, String> f) {
		User u = userByEmail(f.get("email"));
		if (u == null || !u.password.equals(f.get("password"))) {
			return "<response>The email or password you entered is incorrect.</response>";
		}
		u.validUntil = now() + 3600;
		return userXml(u);
	}

	private String verify(Map<String, String> f) {
		User u = userByEmail(f.get("email"));
		if (u == null || !u.password.equals(f.get("password"))) {
			return failure("The password is incorrect", "wrong_password");
		}
		u.validUntil = now();
		return "<verification valid_until=\"" + u.validUntil + "\"/>";
	}

	private String update(Map<String, String> f) {
		User u = user(f);
		if (u == null) {
			return failure("Unknown user", "unknown_user");
		}
		User other = userByEmail(f.get("email"));
		if (blank(f.get("email")) || (other != null && other != u)) {
			return failure("That email can't be used", "duplicate_key");
		}
		setDetails(u, f);
		if (!blank(f.get("password"))) {
			u.password = f.get("password");
		}
		return userXml(u);
	}

	private String recover(Map<String, String> f) {
		User u = userByEmail(f.get("email"));
		if (u == null) {
			return "<response>Email does not exist! Please register.</response>";
		}
		u.password = f.get("password");
		System.out.println("Mail to " + u.email + ": your new password is " + u.password);
		return "<response>A new password has been sent to " + escape(u.email) + "</response>";
	}

	private String requestBooking(Map<String, String> f) {
		if (user(f) == null) {
			return "<response>Error: please register or login first</response>";
		}
		if (blank(f.get("service_ids"))) {
			return "<response>Error: please choose at least one service</response>";
		}
		for (String id : f.get("service_ids").split(",\\s*")) {
			if (find("service", "id", id) == null) {
				return "<response>Error: unknown service " + escape(id) + "</response>";
			}
		}
		if (blank(f.get("location_id")) || find("location", "id", f.get("location_id")) == null) {
			return "<response>Error: please choose a location</response>";
		}
		try {
			LocalDateTime.parse(String.valueOf(f.get("date")), REQUEST_DATE);
		} catch (DateTimeParseException e) {
			return "<response>Error: please choose a date and time</response>";
		}
		Booking b = new Booking();
		b.userId = user(f).id;
		b.date = f.get("date");
		b.status = "Pending";
		b.serviceIds = f.get("service_ids");
		b.locationId = f.get("location_id");
		b.personId = f.get("person_id");
		bookings.add(b);
		return "<response>Your booking request has been sent</response>";
	}

	private String bookings(Map<String, String> f) {
		StringBuilder out = new StringBuilder("<bookings>");
		User u = user(f);
		for (Booking b : bookings) {
			if (u == null || b.userId != u.id) {
				continue;
			}
			LocalDateTime when = LocalDateTime.parse(b.date, REQUEST_DATE);
			Element l = find("location", "id", b.locationId);
			out.append("<booking nice_date=\"").append(NICE_DATE.format(when)).append("\" real_status=\"").append(b.status)
					.append("\" time_since_epoch=\"").append(when.atZone(ZoneId.systemDefault()).toEpochSecond()).append("\">");
			out.append("<location title=\"").append(escape(l.getAttribute("title"))).append("\" address=\"").append(escape(l.getAttribute("address")))
					.append("\" latitude=\"").append(l.getAttribute("latitude")).append("\" longitude=\"").append(l.getAttribute("longitude"))
					.append("\" phone=\"").append(escape(l.getAttribute("phone"))).append("\"/><services>");
			for (String id : b.serviceIds.split(",\\s*")) {
				out.append("<service description=\"").append(escape(child(find("service", "id", id), "description"))).append("\"/>");
			}
			out.append("</services></booking>");
		}
		return out.append("</bookings>").toString();
	}

	private String progress(Map<String, String> f) {
		StringBuilder out = new StringBuilder("<rewards>");
		for (Map.Entry<String, Card> e : cards.entrySet()) {
			String[] key = e.getKey().split("/");
			if (key[0].equals(f.get("user_id"))) {
				Card c = e.getValue();
				out.append("<reward reward_id=\"").append(key[1]).append("\" num_stamps=\"").append(c.stamps).append("\" start_date=\"")
						.append(c.start).append("\" end_date=\"").append(c.end).append("\" last_validation_date=\"").append(c.last).append("\"/>");
			}
		}
		return out.append("</rewards>").toString();
	}

	private String validate(Map<String, String> f) {
		User u = user(f);
		Element reward = find("reward", "reward_id", String.valueOf(f.get("reward_id")));
		if (u == null || reward == null) {
			return "<response type=\"error\">This reward can't be stamped</response>";
		}
		int checkIns = Integer.parseInt(reward.getAttribute("check_ins"));
		Card c = cards.get(u.id + "/" + f.get("reward_id"));
		if (c == null || c.stamps >= checkIns || c.end < now()) {
			c = new Card();
			c.start = now();
			c.end = c.start + 86400L * Integer.parseInt(reward.getAttribute("validation_period").split(" ")[0]);
			cards.put(u.id + "/" + f.get("reward_id"), c);
		}
		c.stamps++;
		c.last = now();
		if (c.stamps < checkIns) {
			return "<response type=\"success\">Stamp added: " + c.stamps + " of " + checkIns + "</response>";
		}
		Validated v = new Validated();
		v.userId = u.id;
		v.rewardId = f.get("reward_id");
		v.validatedOn = now();
		validated.add(v);
		return "<response type=\"success\">Congratulations! " + escape(child(reward, "title")) + " is ready to be redeemed</response>";
	}

	private String validatedRewards(Map<String, String> f) {
		StringBuilder out = new StringBuilder("<rewards>");
		for (Validated v : validated) {
			if (String.valueOf(v.userId).equals(f.get("user_id"))) {
				out.append("<reward reward_id=\"").append(v.rewardId).append("\" validated_on=\"").append(v.validatedOn).append("\" redeemed=\"")
						.append(v.redeemed ? "1\" redeemed_on=\"" + v.redeemedOn : "0").append("\"/>");
			}
		}
		return out.append("</rewards>").toString();
	}

	private String redeem(Map<String, String> f) {
		for (Validated v : validated) {
			if (String.valueOf(v.userId).equals(f.get("user_id")) && v.rewardId.equals(f.get("reward_id")) && !v.redeemed) {
				v.redeemed = true;
				v.redeemedOn = now();
				return "<response type=\"success\">Your reward has been redeemed</response>";
			}
		}
		return "<response type=\"error\">This reward has already been redeemed</response>";
	}
}
