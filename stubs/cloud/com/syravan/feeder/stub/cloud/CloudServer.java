/*
 * Stand-in for the feeder app's two cloud servers (service/CloudDao), which can't be had here: the
 * account server (/user/*, /Vesion/GetServerURI) and the feeder server (/bottle/*), both on one port
 * of this machine's loopback address. It keeps users, sessions and timestamps, each user's feed,
 * disinfection and posture-error records, milk scans, milks added by hand, check-in days and device
 * info, and the milk catalogue
 * (stubs/cloud/milk-catalogue.txt); it checks signatures as CloudDao makes them, and "sends" a text
 * message by printing it to its log (System.out). State lives in memory, or in a file when one is
 * given. Alone, from the project root: java stubs/cloud/com/syravan/feeder/stub/cloud/CloudServer.java [port]
 */
package com.syravan.feeder.stub.cloud;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.StringJoiner;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static java.nio.charset.StandardCharsets.UTF_8;

/**
 * Each request goes through handle: an /avatar/<UserID> path whose user has a picture gets those
 * PNG bytes, and any other path has its form body decoded by params and passed to answer, whose
 * map json writes out, or a 404 when answer returns null; a RuntimeException inside answer becomes
 * a status "0" reply carrying the exception's text. answer serves the timestamp, server-address,
 * text-code, registration, password and login routes without a session; every other route it knows
 * needs an id and userLoginStatus naming a session that login made, and a signInfo equal to the
 * MD5 of the route's key, that session's login id, the stored password and a timestamp. Timestamps
 * rise strictly and every one ever given stays in State, so stamped tries each of them. After
 * every reply that is not a 404, save writes the whole State to the file, if there is one; the
 * milk catalogue and lastCode are not part of it and are built again on each start.
 */
public class CloudServer implements HttpHandler {
	/** The profile fields editUserInfo takes. */
	private static final String[] PROFILE = { "NickName", "Year", "Month", "Day", "Sex", "Height", "Weight", "Address" };
	private static final Pattern PAIR = Pattern.compile("\"(\\w+)\"\\s*:\\s*\"([^\"]*)\"");

	/** How long a texted code stays good, in ms. */
	public volatile long codeLife = 10 * 60 * 1000;
	private volatile String lastCode = "";
	private final HttpServer http;
	private final File file;
	private final Map<String, Map<String, String>> milk = new HashMap<>();
	private final Random random = new Random();
	private final SimpleDateFormat date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	private State state = new State();

	static class State implements Serializable {
		private static final long serialVersionUID = 1L;
		final Map<String, User> users = new HashMap<>();
		final Set<String> stamps = new HashSet<>();
		/** mobile -> {code, ms when sent} */
		final Map<String, String[]> codes = new HashMap<>();
		long lastStamp;
	}

	static class User implements Serializable {
		private static final long serialVersionUID = 1L;
		/** The fields the login reply gives (but ImageURL and UserLoginStatus), plus LoginID and Password (its MD5). */
		final Map<String, String> f = new LinkedHashMap<>();
		/** UserLoginStatus -> the login id it was given for, which the signatures use. */
		final Map<String, String> sessions = new HashMap<>();
		final TreeSet<String> feeds = new TreeSet<>(), postures = new TreeSet<>();
		/** start -> end */
		final TreeMap<String, String> disinfections = new TreeMap<>();
		/** {Code, CreateDate} */
		final List<String[]> scans = new ArrayList<>();
		/** The milks added by hand that the catalogue lacks, by codes of their own (own0, own1, ...). */
		final Map<String, Map<String, String>> own = new HashMap<>();
		/** The days checked in, yyyy-MM-dd. */
		final TreeSet<String> signs = new TreeSet<>();
		Map<String, String> device;
		byte[] avatar;
	}

	/** Port 0 takes a free one; a null file keeps the state in memory only. */
	public static CloudServer start(int port, File file) throws IOException {
		return new CloudServer(port, file);
	}

	private CloudServer(int port, File file) throws IOException {
		this.file = file;
		if (file != null && file.exists()) {
			try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
				state = (State) in.readObject();
			} catch (ClassNotFoundException e) {
				throw new IOException(e);
			}
		}
		String[] keys = null;
		for (String line : Files.readAllLines(Paths.get("stubs/cloud/milk-catalogue.txt"))) {
			String[] values = line.split("\t");
			if (line.startsWith("#")) {
				continue;
			} else if (keys == null) {
				keys = values;
				continue;
			}
			Map<String, String> tin = new LinkedHashMap<>();
			for (int i = 0; i < keys.length; i++) {
				tin.put(keys[i], values[i]);
			}
			milk.put(values[0], tin);
		}
		http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		http.createContext("/", this);
		http.start();
		System.out.println("[cloud] listening on http://127.0.0.1:" + port());
	}

	public int port() {
		return http.getAddress().getPort();
	}

	public void stop() {
		http.stop(0);
	}

	/** The code of the last text message sent ("" before the first). */
	public String lastCode() {
		return lastCode;
	}

	public static void main(String[] args) throws IOException {
		start(args.length > 0 ? Integer.parseInt(args[0]) : 18080, new File("target/cloud-stand-in.state"));
	}

	@Override
	public void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		User shown = path.startsWith("/avatar/") ? state.users.get(path.substring(8)) : null;
		byte[] out = new byte[0];
		int code = 200;
		if (shown != null && shown.avatar != null) {
			out = shown.avatar;
			ex.getResponseHeaders().set("Content-Type", "image/png");
		} else {
			Map<String, Object> reply;
			try {
				reply = answer(path, params(new String(ex.getRequestBody().readAllBytes(), UTF_8)), ex.getLocalAddress());
			} catch (RuntimeException e) {
				reply = status("0", e.toString());
			}
			if (reply == null) {
				code = 404;
			} else {
				out = json(reply).getBytes(UTF_8);
				ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
				save();
			}
			System.out.println("[cloud] " + path + " -> " + (reply == null ? "404" : reply.get("status")));
		}
		ex.sendResponseHeaders(code, out.length == 0 ? -1 : out.length);
		ex.getResponseBody().write(out);
		ex.close();
	}

	/** The form body as CloudDao writes it, each value URL-encoded. */
	private static Map<String, String> params(String body) {
		Map<String, String> p = new HashMap<>();
		for (String pair : body.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				String value = URLDecoder.decode(pair.substring(eq + 1), UTF_8);
				p.put(pair.substring(0, eq), value.equals("null") ? "" : value);
			}
		}
		return p;
	}

	private Map<String, Object> answer(String path, Map<String, String> p, InetSocketAddress self) {
		String mobile = p.get("Mobile");
		Map<String, Object> refused;
		switch (path) {
		case "/user/GetTimeStamp":
			String stamp = String.valueOf(state.lastStamp = Math.max(System.currentTimeMillis(), state.lastStamp + 1));
			state.stamps.add(stamp);
			return status("1", "", "timeStamp", stamp);
		case "/Vesion/GetServerURI":
			return stamped(p.get("signInfo"), "YOUR_FEEDER_APP_KEY") ? status("1", "", "uri",
					self.getAddress().getHostAddress(), "port", String.valueOf(self.getPort())) : status("-100", "bad signature");
		case "/user/SendCode":
			String to = p.get("mobile");
			if (to.isEmpty()) {
				return status("0", "no number");
			}
			lastCode = String.format("%06d", random.nextInt(1000000));
			state.codes.put(to, new String[] { lastCode, String.valueOf(System.currentTimeMillis()) });
			System.out.println("[cloud] text message to " + to + ": " + p.get("text").replace("{0}", lastCode));
			return status("1", "sent");
		case "/user/RegisterByMobile":
			if ((refused = refuseCode(mobile, p.get("Code"))) != null) {
				return refused;
			} else if (find(mobile) != null) {
				return status("-7", "registered");
			} else if (!p.get("Password").equals(p.get("ConfirmPassword"))) {
				return status("0", "passwords differ");
			}
			state.codes.remove(mobile);
			User user = new User();
			for (String k : new String[] { "UserID", "LoginID", "Password", "Mobile", "MobileAuth" }) {
				user.f.put(k, "");
			}
			for (String k : PROFILE) {
				user.f.put(k, k.equals("Sex") ? "0" : "");
			}
			user.f.putAll(Map.of("UserID", String.valueOf(10001 + state.users.size()), "LoginID", p.get("LoginID"),
					"Password", p.get("Password"), "Mobile", mobile, "MobileAuth", "1"));
			state.users.put(user.f.get("UserID"), user);
			return status("1", "ok");
		case "/user/ChangePwd":
			User owner = find(mobile);
			if (owner == null) {
				return status("-1", "no such account");
			} else if ((refused = refuseCode(mobile, p.get("Code"))) != null) {
				return refused;
			} else if (!p.get("Password").equals(p.get("ConfirmPassword"))) {
				return status("0", "passwords differ");
			}
			state.codes.remove(mobile);
			owner.f.put("Password", p.get("Password"));
			return status("1", "ok");
		case "/user/login":
			User known = find(p.get("LoginID"));
			if (known == null || !known.f.get("Password").equalsIgnoreCase(p.get("Password"))) {
				return status("0", "wrong account or password");
			} else if (!stamped(p.get("signInfo"), "YOUR_APP_KEY" + p.get("LoginID") + p.get("Password"))) {
				return status("-100", "bad signature");
			}
			String session = UUID.randomUUID().toString().replace("-", "");
			known.sessions.put(session, p.get("LoginID"));
			return status("1", "ok", "user", profile(known, session, self));
		}
		if (!path.startsWith("/bottle/") && !path.equals("/user/editUserInfo") && !path.matches("/user/(setUserDeviceInfo|signIn|getSignDays|getSignedCalendar)")) {
			return null;
		}
		User u = state.users.get(p.get("id"));
		String loginId = u == null ? null : u.sessions.get(p.get("userLoginStatus"));
		String key = path.startsWith("/bottle/") ? "YOUR_FEEDER_APP_KEY" : "YOUR_CJ_APP_KEY";
		if (loginId == null || !stamped(p.get("signInfo"), key + loginId + u.f.get("Password"))) {
			return status("-100", "not signed in");
		}
		List<Object> list = new ArrayList<>();
		switch (path) {
		case "/user/editUserInfo":
			for (String k : PROFILE) {
				if (p.containsKey(k)) {
					u.f.put(k, p.get(k));
				}
			}
			if (p.containsKey("imageBase64String")) {
				u.avatar = Base64.getMimeDecoder().decode(p.get("imageBase64String"));
			}
			return status("1", "ok", "user", profile(u, p.get("userLoginStatus"), self));
		case "/user/setUserDeviceInfo":
			u.device = p;
			return status("1", "ok");
		case "/bottle/addfeedtime":
		case "/bottle/adderrorposetime":
			for (Map<String, String> r : records(p.get("Data"))) {
				(path.contains("feed") ? u.feeds : u.postures).add(r.get("Time"));
			}
			return status("1", "ok");
		case "/bottle/adddisinfectiontime":
			for (Map<String, String> r : records(p.get("Data"))) {
				u.disinfections.put(r.get("StartTime"), r.get("DurationTime"));
			}
			return status("1", "ok");
		case "/bottle/getfeedtime":
			Map<String, Object> days = new LinkedHashMap<>();
			for (LocalDate d = LocalDate.parse(p.get("startDate")); d.isBefore(LocalDate.parse(p.get("endDate"))); d = d.plusDays(1)) {
				StringJoiner times = new StringJoiner(",");
				for (String t : u.feeds.subSet(d.toString(), d.plusDays(1).toString())) {
					times.add(t.substring(11, 16));
				}
				days.put(d.toString(), times.toString());
			}
			return status("1", "", "data", days);
		case "/bottle/geterrorposetime":
			for (String t : u.postures.subSet(p.get("startDate"), p.get("endDate"))) {
				list.add(Map.of("Time", t));
			}
			return status("1", "", "data", list);
		case "/bottle/getdisinfectiontime":
			for (Map.Entry<String, String> e : u.disinfections.subMap(p.get("startDate"), p.get("endDate")).entrySet()) {
				list.add(Map.of("StartTime", e.getKey(), "DurationTime", e.getValue()));
			}
			return status("1", "", "data", list);
		case "/bottle/getMilkBrandByCode":
			Map<String, String> tin = milk.get(p.get("Code"));
			return tin == null ? status("0", "unknown code") : status("1", "", "entity", tin);
		case "/bottle/AddMilkBrandByCode":
			if (!milk.containsKey(p.get("Code"))) {
				return status("0", "unknown code");
			}
			u.scans.add(new String[] { p.get("Code"), date.format(new Date()) });
			return status("1", "ok");
		case "/bottle/getScanMilkBrandCode":
			for (int i = u.scans.size() - 1; i >= 0; i--) {
				Map<String, Object> scan = new LinkedHashMap<>(milk.getOrDefault(u.scans.get(i)[0], u.own.get(u.scans.get(i)[0])));
				scan.put("CreateDate", u.scans.get(i)[1]);
				list.add(scan);
			}
			return status("1", "", "data", list);
		case "/bottle/searchMilk":
			for (Map<String, String> t : new TreeMap<>(milk).values()) {
				if (t.get("Brand").toLowerCase().contains(p.get("Text").toLowerCase())) {
					list.add(t);
				}
			}
			return status("1", "", "data", list);
		case "/bottle/addMilk":
			// the tin of that brand and segment, else a milk of the user's own
			String picked = "own" + u.own.size();
			for (Map<String, Map<String, String>> tins : List.of(milk, u.own)) {
				for (Map<String, String> t : tins.values()) {
					if (t.get("Brand").equals(p.get("Brand")) && t.get("Segment").equals(p.get("Segment"))) {
						picked = t.get("Code");
					}
				}
			}
			if (!milk.containsKey(picked) && !u.own.containsKey(picked)) {
				Map<String, String> mine = new LinkedHashMap<>();
				for (String k : milk.values().iterator().next().keySet()) {
					mine.put(k, "");
				}
				mine.putAll(Map.of("Code", picked, "Brand", p.get("Brand"), "Segment", p.get("Segment"), "BrewingTemp", p.get("BrewingTemp")));
				u.own.put(picked, mine);
			}
			u.scans.add(new String[] { picked, date.format(new Date()) });
			return status("1", "ok");
		case "/user/signIn":
			return u.signs.add(LocalDate.now().toString()) ? status("1", "ok") : status("-1", "checked in today");
		case "/user/getSignDays":
			return status("1", "", "days", u.signs.size());
		case "/user/getSignedCalendar":
			DateTimeFormatter ymd = DateTimeFormatter.ofPattern("y-M-d");
			list.addAll(u.signs.subSet(LocalDate.parse(p.get("StartDate"), ymd).toString(), true,
					LocalDate.parse(p.get("EndDate"), ymd).toString(), true));
			return status("1", "", "data", list);
		}
		return null;
	}

	/** -4 no code was sent to this number, -5 it is too old, -6 it is another one; null when it is good. */
	private Map<String, Object> refuseCode(String mobile, String code) {
		String[] sent = state.codes.get(mobile);
		if (sent == null) {
			return status("-4", "no code sent");
		} else if (System.currentTimeMillis() - Long.parseLong(sent[1]) >= codeLife) {
			return status("-5", "code expired");
		}
		return sent[0].equals(code) ? null : status("-6", "wrong code");
	}

	/** The user whose account name or phone number this is. */
	private User find(String id) {
		for (User u : state.users.values()) {
			if (u.f.get("LoginID").equals(id) || u.f.get("Mobile").equals(id)) {
				return u;
			}
		}
		return null;
	}

	/** Whether sign is MD5(prefix + a timestamp this server gave out). */
	private boolean stamped(String sign, String prefix) {
		for (String t : state.stamps) {
			if (md5(prefix + t).equalsIgnoreCase(sign)) {
				return true;
			}
		}
		return false;
	}

	private static String md5(String s) {
		try {
			return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(s.getBytes(UTF_8))));
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	/** The user as the login reply gives it; the avatar is served by this server, at the address it was reached at. */
	private static Map<String, Object> profile(User u, String session, InetSocketAddress self) {
		Map<String, Object> m = new LinkedHashMap<>(u.f);
		m.remove("LoginID");
		m.remove("Password");
		m.put("ImageURL", u.avatar == null ? "" : "http://" + self.getAddress().getHostAddress() + ":" + self.getPort()
				+ "/avatar/" + u.f.get("UserID"));
		m.put("UserLoginStatus", session);
		return m;
	}

	/** The records of a JSON array of flat string objects, as CloudService writes Data. */
	private static List<Map<String, String>> records(String data) {
		if (!data.trim().startsWith("[")) {
			throw new IllegalArgumentException("Data is no array");
		}
		List<Map<String, String>> list = new ArrayList<>();
		for (String object : data.split("}")) {
			Map<String, String> r = new HashMap<>();
			for (Matcher m = PAIR.matcher(object); m.find();) {
				r.put(m.group(1), m.group(2));
			}
			if (!r.isEmpty()) {
				list.add(r);
			}
		}
		return list;
	}

	private static Map<String, Object> status(String status, String msg, Object... more) {
		Map<String, Object> m = new LinkedHashMap<>();
		m.put("status", status);
		m.put("msg", msg);
		for (int i = 0; i < more.length; i += 2) {
			m.put((String) more[i], more[i + 1]);
		}
		return m;
	}

	private static String json(Object o) {
		if (o instanceof Number) {
			return o.toString();
		}
		if (o instanceof Map || o instanceof List) {
			boolean map = o instanceof Map;
			StringJoiner j = new StringJoiner(",", map ? "{" : "[", map ? "}" : "]");
			for (Object e : map ? ((Map<?, ?>) o).entrySet() : (List<?>) o) {
				j.add(map ? json(((Map.Entry<?, ?>) e).getKey()) + ":" + json(((Map.Entry<?, ?>) e).getValue()) : json(e));
			}
			return j.toString();
		}
		StringBuilder s = new StringBuilder("\"");
		for (char c : String.valueOf(o).toCharArray()) {
			s.append(c == '"' || c == '\\' ? "\\" + c : c < ' ' ? String.format("\\u%04x", (int) c) : String.valueOf(c));
		}
		return s.append('"').toString();
	}

	private void save() throws IOException {
		if (file != null) {
			file.getAbsoluteFile().getParentFile().mkdirs();
			try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file))) {
				out.writeObject(state);
			}
		}
	}
}
