package standin;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the vendor's cloud server (the app's only remote peer besides the gateway module).
 * It serves, from state kept in memory and seeded from a JSON data file (stubs/standin/cloud.json):
 * <ul>
 * <li>the HTTP API under /api.php/ (form POSTs, always HTTP 200, UTF-8 JSON, no Content-Encoding),
 * the update APK at GET /&lt;update.url&gt; (a file next to the data file) and uploaded videos at
 * GET /upload/&lt;file&gt;;</li>
 * <li>on the relay port (25001 for the app): a gateway command (a JSON with "commondno" and a Base64
 * "+is2c" frame, one per connection, answered {"result":"2"|"0","text":..}) or a push subscriber
 * (first JSON {"type":"app","phonemac":..}; the connection is kept, queued messages are sent as
 * Base64, one per write, each waiting for the ack {"id":n,"result":"ok"}).</li>
 * </ul>
 * Start by hand from the project root (args: dataFile [httpPort=80] [relayPort=25001]; it listens on
 * 127.0.0.1 only and runs until killed):
 * <pre>
 *   java -cp ~/.m2/repository/com/google/code/gson/gson/2.10.1/gson-2.10.1.jar \
 *        stubs/standin/CloudStandIn.java stubs/standin/cloud.json 80 25001
 * </pre>
 * (or {@code java -cp target/classes:<gson jar> standin.CloudStandIn ...} after a build), and point the
 * app at it with -Dzksmart.api.host=127.0.0.1 (and zksmart.file.host / zksmart.upload.host).
 *
 * <p>Shape of {@link #state()} (live object; lock it with {@code synchronized (state())} while the
 * server runs):
 * <pre>
 * { "nextId": int,                                  next id for members, gateways, alarms, videos, pushes
 *   "update": {"url","publish","version"},          system/update; the file is dataDir/url
 *   "deviceTypes": {"05":"Door/window", ...},       gw/stdtype: device type code (deviceno) -&gt; name
 *   "accessoryTypes": {"016":"05", ...},            accessory function code (typeno) -&gt; deviceno
 *   "newGateway": {...},                            template of a new gateway; also the factory reset values
 *   "notices": [{"id","title","content","publishtime"}],
 *   "members": [{"id":int,"phonemac","sid","truename","tel","deletedNotices":[id..]}],
 *   "gateways": [{"id":int,"gwmac","name","ssid","ip","address","lang":"01".."06","password","code",
 *                 "days","effectivedata","isonline","temperature","humidity",
 *                 "status": {"distributedstate":"0|1|2","signalsound","ejector","ishaveman","power",
 *                            "GSM","wifi","source","hardware"},
 *                 "users": [{"member":int,"no":"01","ishost":"1|0"}],     ("no" is two digits)
 *                 "phones": {"01":"138.."},                 member numbers stored by command 028
 *                 "types": ["05",..],                       device types shown by gw/stdtype
 *                 "devices": [Device + "deviceno"],         gw/std; accessory slots of 014-019/052
 *                 "settings": {"&lt;code&gt;":"&lt;payload&gt;"},        other function codes
 *                 "alarms": [{"id","type"(deviceno),"title","content","area","stdtitle",
 *                             "time":"yyyyMMddHHmmss","trigger","deviceid"}] }],
 *   "appsync": {"&lt;memberId&gt;|&lt;gwid&gt;|&lt;type&gt;": "&lt;data string&gt;"},
 *   "feedback": [{"member","name","tel","content","time"}],
 *   "videos": [{"id":int,"gwid","type":"videomsg","title","url":"/upload/..","latitude","longitude","time","member"}],
 *   "pushQueue": {"&lt;phonemac lower case&gt;": [message, ...]} }    head = in flight until acked
 * </pre>
 * Paging (system/notice, gw/alarm, gw/alarmbytype): rows newest first; count "0" means all rows
 * (offset ignored); "total" is rows returned - 1, because the app pages with offset += total + 1.
 */
public class CloudStandIn {

	private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
	private static final SecureRandom RANDOM = new SecureRandom();

	private final JsonObject state;
	private final Path dataDir;
	private final Path uploadDir;
	private final List<String> commands = Collections.synchronizedList(new ArrayList<String>());
	private final Map<String, Socket> subscribers = new HashMap<String, Socket>();
	private final Set<Socket> sockets = ConcurrentHashMap.newKeySet();
	private final ExecutorService pool = Executors.newCachedThreadPool(r -> {
		Thread t = new Thread(r, "cloud-standin");
		t.setDaemon(true);
		return t;
	});
	private HttpServer http;
	private ServerSocket relay;
	private Thread acceptor;
	private volatile boolean running = true;

	private CloudStandIn(String dataFile) throws IOException {
		Path file = Paths.get(dataFile).toAbsolutePath();
		dataDir = file.getParent();
		try (Reader r = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
			state = JsonParser.parseReader(r).getAsJsonObject();
		}
		uploadDir = Files.createTempDirectory("standin-upload");
	}

	public static CloudStandIn start(String dataFile, int httpPort, int relayPort) throws IOException {
		final CloudStandIn c = new CloudStandIn(dataFile);
		InetAddress lo = InetAddress.getByName("127.0.0.1");
		c.http = HttpServer.create(new InetSocketAddress(lo, httpPort), 50);
		c.http.createContext("/", c::handle);
		c.http.setExecutor(c.pool);
		c.http.start();
		c.relay = new ServerSocket(relayPort, 50, lo);
		c.acceptor = new Thread(c::acceptRelay, "cloud-standin-relay");
		c.acceptor.setDaemon(true);
		c.acceptor.start();
		return c;
	}

	public void stop() {
		running = false;
		synchronized (state) {
			state.notifyAll();
		}
		InetSocketAddress httpAddress = http.getAddress();
		http.stop(0);
		try {
			relay.close();
			// a socket closed while a thread waits in accept is let go when that thread leaves
			acceptor.join();
		} catch (IOException | InterruptedException e) {
		}
		for (Socket s : sockets) {
			try {
				s.close();
			} catch (IOException e) {
			}
		}
		pool.shutdownNow();
		try (java.util.stream.Stream<Path> files = Files.list(uploadDir)) {
			for (Path f : (Iterable<Path>) files::iterator) {
				Files.deleteIfExists(f);
			}
			Files.deleteIfExists(uploadDir);
		} catch (IOException e) {
		}
		// HttpServer.stop may return before its port is let go: the next start needs it
		for (int i = 0; i < 500; i++) {
			try (ServerSocket probe = new ServerSocket()) {
				probe.bind(httpAddress);
				return;
			} catch (IOException e) {
				try {
					Thread.sleep(10);
				} catch (InterruptedException ie) {
					return;
				}
			}
		}
	}

	public static void main(String[] args) throws IOException {
		if (args.length < 1) {
			System.err.println("usage: CloudStandIn dataFile [httpPort=80] [relayPort=25001]");
			return;
		}
		int httpPort = args.length > 1 ? Integer.parseInt(args[1]) : 80;
		int relayPort = args.length > 2 ? Integer.parseInt(args[2]) : 25001;
		CloudStandIn c = start(args[0], httpPort, relayPort);
		Runtime.getRuntime().addShutdownHook(new Thread(c::stop));
		System.out.println("Cloud stand-in: HTTP on 127.0.0.1:" + httpPort + ", relay and push on 127.0.0.1:" + relayPort);
	}

	/** The live state (see the class comment for its shape). */
	public JsonObject state() {
		return state;
	}

	/** Relay commands in arrival order: "&lt;gwmac&gt; &lt;funcationCode&gt; &lt;payload segments joined by a space&gt;". */
	public List<String> commands() {
		synchronized (commands) {
			return new ArrayList<String>(commands);
		}
	}

	/** Queues a push message (JSON; an "id" is added when missing) for that phone. */
	public void push(String phonemac, String messageJson) {
		JsonObject m = JsonParser.parseString(messageJson).getAsJsonObject();
		synchronized (state) {
			if (!m.has("id")) {
				m.addProperty("id", nextId());
			}
			queue(mac(phonemac)).add(m);
			state.notifyAll();
		}
	}

	// ------------------------------------------------------------------ HTTP

	private void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			if (path.startsWith("/api.php/")) {
				Map<String, String> p = new HashMap<String, String>();
				Map<String, byte[]> files = new HashMap<String, byte[]>();
				parseForm(ex.getRequestURI().getRawQuery(), p);
				byte[] body = ex.getRequestBody().readAllBytes();
				String ct = ex.getRequestHeaders().getFirst("Content-Type");
				Matcher b = Pattern.compile("boundary=\"?([^\";]+)").matcher(ct == null ? "" : ct);
				if (ct != null && ct.startsWith("multipart/") && b.find()) {
					parseMultipart(body, b.group(1), p, files);
				} else {
					parseForm(new String(body, StandardCharsets.UTF_8), p);
				}
				JsonObject reply;
				try {
					synchronized (state) {
						reply = api(path.substring("/api.php/".length()), p, files);
					}
				} catch (RuntimeException | IOException e) {
					reply = fail("server error: " + e.getMessage());
				}
				byte[] out = GSON.toJson(reply).getBytes(StandardCharsets.UTF_8);
				ex.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
				ex.sendResponseHeaders(200, out.length);
				ex.getResponseBody().write(out);
			} else if (path.equals("/weather/geo") || path.equals("/telematics/v3/weather")) {
				Map<String, String> p = new HashMap<String, String>();
				parseForm(ex.getRequestURI().getRawQuery(), p);
				JsonObject reply;
				synchronized (state) {
					reply = path.equals("/weather/geo") ? juheWeather(p) : baiduWeather(p);
				}
				byte[] out = GSON.toJson(reply).getBytes(StandardCharsets.UTF_8);
				ex.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
				ex.sendResponseHeaders(200, out.length);
				ex.getResponseBody().write(out);
			} else {
				Path f = null;
				synchronized (state) {
					String url = s(obj(state, "update"), "url");
					if (path.startsWith("/upload/")) {
						f = uploadDir.resolve(path.substring(8)).normalize();
						f = f.startsWith(uploadDir) ? f : null;
					} else if (!url.isEmpty() && path.equals("/" + url.replaceFirst("^/", ""))) {
						f = dataDir.resolve(url.replaceFirst("^/", ""));
					}
				}
				serveFile(ex, f);
			}
		} finally {
			ex.close();
		}
	}

	// ------------------------------------------------------------------ weather (Juhe and Baidu web APIs)
	// state "weather": [{"city","lat","lon","temp","humidity","low","high","weather","wind","exercise_index","pm25"}]
	// (temperatures in degrees Celsius). A request is answered from the entry nearest its position (within
	// 1 degree), or for Baidu also from the entry whose city it names.

	private JsonObject weatherAt(String lat, String lon, String city) {
		JsonObject best = null;
		double bestDist = 1.0;
		for (JsonElement e : arr(state, "weather")) {
			JsonObject w = e.getAsJsonObject();
			if (city != null && city.equalsIgnoreCase(s(w, "city"))) {
				return w;
			}
			try {
				double d = Math.hypot(Double.parseDouble(lat) - w.get("lat").getAsDouble(),
						Double.parseDouble(lon) - w.get("lon").getAsDouble());
				if (d <= bestDist) {
					best = w;
					bestDist = d;
				}
			} catch (RuntimeException ignored) {
			}
		}
		return best;
	}

	/** Juhe GET /weather/geo?lon=&lat=&dtype=json: {"resultcode","reason","result":{"sk","today"}}. */
	private JsonObject juheWeather(Map<String, String> p) {
		JsonObject r = new JsonObject();
		JsonObject w = weatherAt(val(p, "lat"), val(p, "lon"), null);
		if (w == null) {
			r.addProperty("resultcode", "202");
			r.addProperty("reason", "No weather for this position");
			r.add("result", null);
			return r;
		}
		JsonObject sk = new JsonObject();
		sk.addProperty("temp", s(w, "temp"));
		sk.addProperty("humidity", s(w, "humidity"));
		sk.addProperty("time", now("HH:mm"));
		JsonObject today = new JsonObject();
		today.addProperty("temperature", s(w, "low") + "\u2103~" + s(w, "high") + "\u2103");
		today.addProperty("weather", s(w, "weather"));
		today.addProperty("wind", s(w, "wind"));
		today.addProperty("city", s(w, "city"));
		today.addProperty("date_y", now("yyyy\u5e74MM\u6708dd\u65e5"));
		today.addProperty("exercise_index", s(w, "exercise_index"));
		JsonObject result = new JsonObject();
		result.add("sk", sk);
		result.add("today", today);
		r.addProperty("resultcode", "200");
		r.addProperty("reason", "successed!");
		r.add("result", result);
		return r;
	}

	/** Baidu GET /telematics/v3/weather?location=<lng>,<lat>|<city>&output=json: {"error","status","date","results"}. */
	private JsonObject baiduWeather(Map<String, String> p) {
		JsonObject r = new JsonObject();
		String[] at = val(p, "location").split(",");
		JsonObject w = weatherAt(at.length == 2 ? at[1] : "", at[0], val(p, "location"));
		if (w == null) {
			r.addProperty("error", -3);
			r.addProperty("status", "No result available");
			return r;
		}
		JsonObject day = new JsonObject();
		day.addProperty("date", now("EEE MM\u6708dd\u65e5") + " (\u5b9e\u65f6\uff1a" + s(w, "temp") + "\u2103)");
		day.addProperty("weather", s(w, "weather"));
		day.addProperty("wind", s(w, "wind"));
		day.addProperty("temperature", s(w, "high") + " ~ " + s(w, "low") + "\u2103");
		JsonArray days = new JsonArray();
		days.add(day);
		JsonObject res = new JsonObject();
		res.addProperty("currentCity", s(w, "city"));
		res.addProperty("pm25", s(w, "pm25"));
		res.add("weather_data", days);
		JsonArray results = new JsonArray();
		results.add(res);
		r.addProperty("error", 0);
		r.addProperty("status", "success");
		r.addProperty("date", now("yyyy-MM-dd"));
		r.add("results", results);
		return r;
	}

	private static void serveFile(HttpExchange ex, Path f) throws IOException {
		if (f == null || !Files.isRegularFile(f)) {
			ex.sendResponseHeaders(404, -1);
			return;
		}
		byte[] all = Files.readAllBytes(f);
		int from = 0, to = all.length - 1, code = 200;
		String range = ex.getRequestHeaders().getFirst("Range");
		Matcher m = Pattern.compile("bytes=(\\d*)-(\\d*)").matcher(range == null ? "" : range);
		if (m.matches() && all.length > 0) {
			from = m.group(1).isEmpty() ? 0 : Math.min(Integer.parseInt(m.group(1)), all.length - 1);
			to = m.group(2).isEmpty() ? all.length - 1 : Math.min(Integer.parseInt(m.group(2)), all.length - 1);
			code = 206;
			ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + all.length);
		}
		int len = Math.max(0, to - from + 1);
		ex.getResponseHeaders().set("Content-Type", "application/octet-stream");
		ex.sendResponseHeaders(code, len == 0 ? -1 : len);
		if (len > 0) {
			ex.getResponseBody().write(all, from, len);
		}
	}

	private JsonObject api(String ep, Map<String, String> p, Map<String, byte[]> files) throws IOException {
		switch (ep) {
		case "member/create":
			return create(p);
		case "member/login": {
			JsonObject m = find(arr(state, "members"), "phonemac", p.get("phonemac"));
			if (m == null) {
				return fail("This phone is not registered");
			}
			JsonObject d = new JsonObject();
			d.addProperty("sid", s(m, "sid"));
			return ok(d);
		}
		case "system/notice":
			return notices(member(p), p);
		case "system/noticedetail": {
			JsonObject n = find(arr(state, "notices"), "id", p.get("id"));
			return n == null ? fail("No such notice") : ok(n);
		}
		case "system/update":
			return ok(obj(state, "update"));
		case "member/getaddinfo": {
			JsonObject g = find(arr(state, "gateways"), "code", p.get("addcode"));
			if (g == null) {
				return fail("Invalid invitation code");
			}
			JsonObject d = new JsonObject();
			d.addProperty("no", freeNo(g));
			d.addProperty("gwmac", s(g, "gwmac"));
			d.addProperty("rootmac", s(host(g), "phonemac"));
			return ok(d);
		}
		case "gw/addtogw":
			return addToGw(p);
		case "gw/setaddress": {
			JsonObject g = gwByMac(p.get("gwmac"));
			if (g == null) {
				return fail("No such gateway");
			}
			g.addProperty("address", val(p, "addr"));
			return ok();
		}
		default:
			break;
		}
		JsonObject m = member(p);
		if (m == null) {
			return fail("Session invalid, please log in again");
		}
		int mid = m.get("id").getAsInt();
		switch (ep) {
		case "member/gwlist": {
			JsonArray list = new JsonArray();
			for (JsonObject g : gatewaysOf(mid)) {
				list.add(gwListItem(g, user(g, mid)));
			}
			return ok(list);
		}
		case "member/setinfo":
			m.addProperty("truename", val(p, "truename"));
			m.addProperty("tel", val(p, "tel"));
			return ok();
		case "member/gwlistcmdinfo": {
			JsonArray list = new JsonArray();
			for (JsonObject g : gatewaysOf(mid)) {
				JsonObject i = new JsonObject();
				i.addProperty("gwmac", s(g, "gwmac"));
				i.addProperty("no", s(user(g, mid), "no"));
				i.addProperty("rootphonemac", s(host(g), "phonemac"));
				list.add(i);
			}
			return ok(list);
		}
		case "member/appsync":
			obj(state, "appsync").addProperty(mid + "|" + val(p, "gwid") + "|" + val(p, "type"), val(p, "data"));
			return ok();
		case "member/getappsyncinfo": {
			String key = mid + "|" + val(p, "gwid") + "|" + val(p, "type");
			JsonObject d = new JsonObject();
			d.addProperty("data", s(obj(state, "appsync"), key));
			return ok(d);
		}
		case "member/savedelete":
			return saveDelete(m, p);
		case "member/svideodetail": {
			JsonObject v = find(arr(state, "videos"), "id", p.get("vid"));
			if (v == null) {
				return fail("No such video");
			}
			JsonObject d = new JsonObject();
			for (String k : new String[] { "id", "type", "title", "url", "latitude", "longitude", "time" }) {
				d.add(k, v.get(k));
			}
			return ok(d);
		}
		case "member/sendsvideo":
			return sendVideo(m, p, files);
		case "gw/del": {
			JsonObject g = gwByMac(p.get("gwmac"));
			if (g == null || user(g, mid) == null) {
				return fail("No such gateway");
			}
			if (!"1".equals(s(user(g, mid), "ishost"))) {
				return fail("Only the host can delete the gateway");
			}
			arr(state, "gateways").remove(g);
			return ok();
		}
		default:
			break;
		}
		if (!ep.startsWith("gw/")) {
			return fail("Unknown request " + ep);
		}
		JsonObject g = find(arr(state, "gateways"), "id", p.get("gwid"));
		JsonObject u = g == null ? null : user(g, mid);
		if (u == null) {
			return fail("You are not a member of this gateway");
		}
		switch (ep) {
		case "gw/detail": {
			JsonObject st = obj(g, "status");
			JsonObject d = new JsonObject();
			for (String k : new String[] { "ejector", "hardware", "GSM", "source", "ishaveman", "power", "signalsound",
					"distributedstate", "wifi" }) {
				d.addProperty(k, s(st, k));
			}
			d.addProperty("lang", s(g, "lang"));
			d.addProperty("humidity", s(g, "humidity"));
			d.addProperty("temp", s(g, "temperature"));
			return ok(d);
		}
		case "gw/stdtype": {
			JsonArray list = new JsonArray();
			JsonObject names = obj(state, "deviceTypes");
			for (JsonElement t : arr(g, "types")) {
				String no = t.getAsString();
				boolean used = false;
				for (JsonElement d : arr(g, "devices")) {
					used |= no.equals(s(d.getAsJsonObject(), "deviceno"));
				}
				int alarms = 0;
				for (JsonElement a : arr(g, "alarms")) {
					alarms += no.equals(s(a.getAsJsonObject(), "type")) ? 1 : 0;
				}
				JsonObject i = new JsonObject();
				i.addProperty("deviceno", no);
				i.addProperty("devicetype", s(names, no));
				i.addProperty("devicestatus", used ? "use" : "unuse");
				i.addProperty("devicealarmnum", String.valueOf(alarms));
				i.addProperty("gwid", s(g, "id"));
				list.add(i);
			}
			return ok(list);
		}
		case "gw/std": {
			String type = val(p, "type");
			JsonArray list = new JsonArray();
			for (JsonElement e : arr(g, "devices")) {
				JsonObject d = e.getAsJsonObject();
				if (type.isEmpty() || type.equals(s(d, "deviceno"))) {
					int alarms = 0;
					for (JsonElement a : arr(g, "alarms")) {
						JsonObject al = a.getAsJsonObject();
						alarms += s(d, "deviceno").equals(s(al, "type")) && s(d, "deviceid").equals(s(al, "deviceid")) ? 1 : 0;
					}
					JsonObject c = d.deepCopy();
					c.addProperty("devicealarmnum", String.valueOf(alarms));
					list.add(c);
				}
			}
			return ok(list);
		}
		case "gw/alarm":
		case "gw/alarmbytype": {
			String type = ep.equals("gw/alarmbytype") ? val(p, "type") : "";
			String day = val(p, "querytime");
			List<JsonElement> rows = new ArrayList<JsonElement>();
			for (JsonElement e : arr(g, "alarms")) {
				JsonObject a = e.getAsJsonObject();
				if ((type.isEmpty() || type.equals(s(a, "type"))) && s(a, "time").startsWith(day)) {
					rows.add(a);
				}
			}
			rows.sort((x, y) -> s(y.getAsJsonObject(), "time").compareTo(s(x.getAsJsonObject(), "time")));
			return ok(page(rows, p));
		}
		case "gw/members": {
			JsonArray list = new JsonArray();
			for (JsonElement e : arr(g, "users")) {
				JsonObject us = e.getAsJsonObject();
				JsonObject mem = find(arr(state, "members"), "id", s(us, "member"));
				String phone = s(obj(g, "phones"), s(us, "no"));
				JsonObject i = new JsonObject();
				i.addProperty("id", us.get("member").getAsInt());
				i.addProperty("name", s(mem, "truename").isEmpty() ? s(mem, "tel") : s(mem, "truename"));
				i.addProperty("phonenum", phone.isEmpty() ? s(mem, "tel") : phone);
				i.addProperty("phonemac", s(mem, "phonemac"));
				i.addProperty("ishost", s(us, "ishost"));
				i.addProperty("no", s(us, "no"));
				list.add(i);
			}
			return ok(list);
		}
		case "gw/delmember": {
			if (!"1".equals(s(u, "ishost"))) {
				return fail("Only the host can delete members");
			}
			JsonObject target = user(g, toInt(p.get("memberid"), -1));
			if (target == null || "1".equals(s(target, "ishost"))) {
				return fail("This member cannot be deleted");
			}
			arr(g, "users").remove(target);
			return ok();
		}
		case "gw/code": {
			if (s(g, "code").isEmpty()) {
				g.addProperty("code", newCode());
			}
			JsonObject d = new JsonObject();
			d.addProperty("code", s(g, "code"));
			return ok(d);
		}
		default:
			return fail("Unknown request " + ep);
		}
	}

	/** member/create: registers the phone (if new) and its gateway; the phone becomes host. */
	private JsonObject create(Map<String, String> p) {
		String gwmac = val(p, "gwmac").toUpperCase().replace(":", "");
		if (p.get("phonemac") == null || gwmac.isEmpty()) {
			return fail("phonemac and gwmac are required");
		}
		JsonObject m = find(arr(state, "members"), "phonemac", p.get("phonemac"));
		JsonObject g = gwByMac(gwmac);
		JsonObject h = g == null ? null : host(g);
		if (h != null && h != m) {
			return fail("This gateway is already registered");
		}
		if (m == null) {
			m = newMember(val(p, "phonemac"), "", val(p, "tel"));
		} else if (!val(p, "tel").isEmpty()) {
			m.addProperty("tel", val(p, "tel"));
		}
		if (g == null) {
			g = obj(state, "newGateway").deepCopy();
			g.addProperty("id", nextId());
			g.addProperty("gwmac", gwmac);
			g.addProperty("code", newCode());
			g.add("users", new JsonArray());
			g.add("phones", new JsonObject());
			JsonArray types = new JsonArray();
			for (String t : obj(state, "deviceTypes").keySet()) {
				types.add(t);
			}
			g.add("types", types);
			g.add("devices", new JsonArray());
			g.add("settings", new JsonObject());
			g.add("alarms", new JsonArray());
			arr(state, "gateways").add(g);
		}
		g.addProperty("name", val(p, "gwname"));
		g.addProperty("ssid", val(p, "gwssid"));
		g.addProperty("ip", val(p, "gwip"));
		if (user(g, m.get("id").getAsInt()) == null) {
			JsonObject us = new JsonObject();
			us.addProperty("member", m.get("id").getAsInt());
			us.addProperty("no", "01");
			us.addProperty("ishost", "1");
			arr(g, "users").add(us);
			obj(g, "phones").addProperty("01", s(m, "tel"));
		}
		return ok();
	}

	/** gw/addtogw: joins the gateway of an invitation code as a visitor. */
	private JsonObject addToGw(Map<String, String> p) {
		JsonObject g = find(arr(state, "gateways"), "code", p.get("code"));
		if (g == null) {
			return fail("Invalid invitation code");
		}
		if (val(p, "phonemac").isEmpty()) {
			return fail("phonemac is required");
		}
		JsonObject m = find(arr(state, "members"), "phonemac", p.get("phonemac"));
		if (m == null) {
			m = newMember(val(p, "phonemac"), val(p, "name"), val(p, "tel"));
		} else {
			if (!val(p, "name").isEmpty()) {
				m.addProperty("truename", val(p, "name"));
			}
			if (!val(p, "tel").isEmpty()) {
				m.addProperty("tel", val(p, "tel"));
			}
		}
		JsonObject us = user(g, m.get("id").getAsInt());
		if (us == null) {
			String no = val(p, "no");
			for (JsonElement e : arr(g, "users")) {
				no = no.equals(s(e.getAsJsonObject(), "no")) ? "" : no;
			}
			us = new JsonObject();
			us.addProperty("member", m.get("id").getAsInt());
			us.addProperty("no", no.isEmpty() ? freeNo(g) : no);
			us.addProperty("ishost", "0");
			arr(g, "users").add(us);
		}
		JsonObject d = new JsonObject();
		d.addProperty("sid", s(m, "sid"));
		d.addProperty("no", s(us, "no"));
		return ok(d);
	}

	private JsonObject notices(JsonObject m, Map<String, String> p) {
		List<JsonElement> rows = new ArrayList<JsonElement>();
		JsonArray gone = m == null ? new JsonArray() : arr(m, "deletedNotices");
		for (JsonElement e : arr(state, "notices")) {
			if (!gone.contains(e.getAsJsonObject().get("id"))) {
				rows.add(e);
			}
		}
		rows.sort((x, y) -> s(y.getAsJsonObject(), "publishtime").compareTo(s(x.getAsJsonObject(), "publishtime")));
		return ok(page(rows, p));
	}

	/** member/savedelete: delete a notice / warning by id, all warnings of a gateway, or the feedback form. */
	private JsonObject saveDelete(JsonObject m, Map<String, String> p) {
		int mid = m.get("id").getAsInt();
		String type = val(p, "type"), id = val(p, "id");
		if (type.isEmpty() && p.containsKey("content")) {
			JsonObject f = new JsonObject();
			f.addProperty("member", mid);
			f.addProperty("name", val(p, "name"));
			f.addProperty("tel", val(p, "tel"));
			f.addProperty("content", val(p, "content"));
			f.addProperty("time", now("yyyy-MM-dd HH:mm:ss"));
			arr(state, "feedback").add(f);
			return ok();
		}
		if (type.equals("notice") && !id.isEmpty()) {
			JsonObject n = find(arr(state, "notices"), "id", id);
			if (n == null) {
				return fail("No such notice");
			}
			if (!arr(m, "deletedNotices").contains(n.get("id"))) {
				arr(m, "deletedNotices").add(n.get("id"));
			}
			return ok();
		}
		if (type.equals("warning") && !id.isEmpty()) {
			for (JsonObject g : gatewaysOf(mid)) {
				JsonObject a = find(arr(g, "alarms"), "id", id);
				if (a != null) {
					arr(g, "alarms").remove(a);
					return ok();
				}
			}
			return fail("No such alarm record");
		}
		if (type.equals("warning")) {
			JsonObject g = find(arr(state, "gateways"), "id", p.get("gwid"));
			if (g == null || user(g, mid) == null) {
				return fail("You are not a member of this gateway");
			}
			g.add("alarms", new JsonArray());
			return ok();
		}
		return fail("Nothing to delete");
	}

	/** member/sendsvideo: keeps the upload, adds a VideoMsg per gateway and pushes it to the gateway's members. */
	private JsonObject sendVideo(JsonObject m, Map<String, String> p, Map<String, byte[]> files) throws IOException {
		byte[] bytes = files.get("file");
		if (bytes == null) {
			return fail("No video file");
		}
		int mid = m.get("id").getAsInt();
		String name = nextId() + "_" + val(p, "file").replaceAll(".*[/\\\\]", "").replaceAll("[^A-Za-z0-9._-]", "_");
		Files.write(uploadDir.resolve(name), bytes);
		List<JsonObject> gws = new ArrayList<JsonObject>();
		JsonObject one = find(arr(state, "gateways"), "id", p.get("gwid"));
		if (one != null && user(one, mid) != null) {
			gws.add(one);
		} else if (val(p, "gwid").isEmpty()) {
			gws.addAll(gatewaysOf(mid));
		}
		if (gws.isEmpty()) {
			gws.add(null);
		}
		String who = s(m, "truename").isEmpty() ? s(m, "tel") : s(m, "truename");
		JsonObject first = null;
		for (JsonObject g : gws) {
			JsonObject v = new JsonObject();
			v.addProperty("id", nextId());
			v.addProperty("gwid", g == null ? "" : s(g, "id"));
			v.addProperty("type", "videomsg");
			v.addProperty("title", "SOS video");
			v.addProperty("url", "/upload/" + name);
			v.addProperty("latitude", val(p, "latitude"));
			v.addProperty("longitude", val(p, "longitude"));
			v.addProperty("time", now("yyyy-MM-dd HH:mm:ss"));
			v.addProperty("member", mid);
			arr(state, "videos").add(v);
			first = first == null ? v : first;
			JsonObject msg = new JsonObject();
			msg.add("id", v.get("id"));
			msg.add("gwid", v.get("gwid"));
			msg.addProperty("type", "videomsg");
			msg.addProperty("title", "SOS video");
			msg.addProperty("content", who + " sent an SOS video");
			JsonObject extend = new JsonObject();
			extend.addProperty("trigger", g == null ? who : s(g, "name"));
			msg.add("extend", extend);
			List<String> phones = new ArrayList<String>();
			if (g == null) {
				phones.add(s(m, "phonemac"));
			} else {
				for (JsonElement e : arr(g, "users")) {
					phones.add(s(find(arr(state, "members"), "id", s(e.getAsJsonObject(), "member")), "phonemac"));
				}
			}
			for (String ph : phones) {
				if (!ph.isEmpty()) {
					queue(mac(ph)).add(msg.deepCopy());
				}
			}
		}
		state.notifyAll();
		return ok(first);
	}

	private JsonObject gwListItem(JsonObject g, JsonObject u) {
		JsonObject i = new JsonObject();
		i.addProperty("id", g.get("id").getAsInt());
		i.addProperty("devicename", s(g, "name"));
		i.addProperty("days", s(g, "days"));
		i.addProperty("temperature", s(g, "temperature"));
		i.addProperty("humidity", s(g, "humidity"));
		i.addProperty("gwmac", s(g, "gwmac"));
		i.addProperty("address", s(g, "address"));
		i.addProperty("devicestatus", s(obj(g, "status"), "distributedstate"));
		i.addProperty("alarmnum", String.valueOf(arr(g, "alarms").size()));
		i.addProperty("isHost", s(u, "ishost"));
		i.addProperty("effectivedata", s(g, "effectivedata"));
		i.addProperty("lang", s(g, "lang"));
		i.addProperty("isonline", s(g, "isonline"));
		return i;
	}

	private static JsonObject page(List<JsonElement> rows, Map<String, String> p) {
		int count = toInt(p.get("count"), 0), offset = Math.max(0, toInt(p.get("offset"), 0));
		List<JsonElement> sub = count <= 0 ? rows
				: rows.subList(Math.min(offset, rows.size()), Math.min(offset + count, rows.size()));
		JsonArray data = new JsonArray();
		for (JsonElement e : sub) {
			data.add(e.deepCopy());
		}
		JsonObject d = new JsonObject();
		d.addProperty("total", data.size() - 1);
		d.add("data", data);
		return d;
	}

	// ------------------------------------------------------------------ relay and push (TCP)

	private void acceptRelay() {
		while (running) {
			try {
				final Socket s = relay.accept();
				try {
					pool.execute(() -> serveRelay(s));
				} catch (java.util.concurrent.RejectedExecutionException e) {
					s.close(); // accepted while stopping
					return;
				}
			} catch (IOException e) {
				if (!running) {
					return;
				}
			}
		}
	}

	private void serveRelay(Socket s) {
		sockets.add(s);
		try {
			if (!running) {
				return; // stop() may have closed the others before this one was added
			}
			InputStream in = new BufferedInputStream(s.getInputStream());
			String first = readObject(in);
			if (first == null) {
				return;
			}
			JsonObject o = JsonParser.parseString(first).getAsJsonObject();
			if (o.has("commondno")) {
				JsonObject reply = command(o);
				OutputStream out = s.getOutputStream();
				out.write(GSON.toJson(reply).getBytes(StandardCharsets.UTF_8));
				out.flush();
			} else if ("app".equals(s(o, "type"))) {
				subscriber(s, in, mac(s(o, "phonemac")));
			}
		} catch (Exception e) {
			// connection dropped or not JSON
		} finally {
			sockets.remove(s);
			try {
				s.close();
			} catch (IOException e) {
			}
		}
	}

	/** A push subscriber: reads hellos and acks; a sender thread writes the phone's queued messages. */
	private void subscriber(final Socket s, InputStream in, final String phone) throws IOException {
		synchronized (state) {
			subscribers.put(phone, s);
			state.notifyAll();
		}
		pool.execute(() -> sendLoop(s, phone));
		try {
			String text;
			while ((text = readObject(in)) != null) {
				JsonObject o = JsonParser.parseString(text).getAsJsonObject();
				if ("ok".equals(s(o, "result")) && o.has("id")) {
					synchronized (state) {
						JsonArray q = queue(phone);
						if (q.size() > 0 && s(q.get(0).getAsJsonObject(), "id").equals(s(o, "id"))) {
							q.remove(0);
						}
						state.notifyAll();
					}
				}
			}
		} finally {
			synchronized (state) {
				if (subscribers.get(phone) == s) {
					subscribers.remove(phone);
				}
				state.notifyAll();
			}
		}
	}

	private void sendLoop(Socket s, String phone) {
		try {
			while (true) {
				JsonElement msg;
				synchronized (state) {
					while (running && subscribers.get(phone) == s && queue(phone).size() == 0) {
						state.wait(1000);
					}
					if (!running || subscribers.get(phone) != s) {
						return;
					}
					msg = queue(phone).get(0);
				}
				byte[] b64 = Base64.getEncoder().encode(GSON.toJson(msg).getBytes(StandardCharsets.UTF_8));
				OutputStream out = s.getOutputStream();
				out.write(b64);
				out.flush();
				synchronized (state) {
					// wait for the ack of this message; resend it after 30 s without one
					long end = System.currentTimeMillis() + 30000;
					while (running && subscribers.get(phone) == s && queue(phone).size() > 0 && queue(phone).get(0) == msg
							&& System.currentTimeMillis() < end) {
						state.wait(Math.max(1, end - System.currentTimeMillis()));
					}
				}
			}
		} catch (IOException | InterruptedException e) {
			// subscriber gone; the message stays queued
		}
	}

	/** A gateway command: checks the +is2c frame, applies it to the gateway and answers. */
	private JsonObject command(JsonObject o) {
		byte[] f;
		try {
			f = Base64.getMimeDecoder().decode(s(o, "data"));
		} catch (IllegalArgumentException e) {
			f = new byte[0];
		}
		String bad = checkFrame(f);
		if (bad != null) {
			commands.add(s(o, "gwmac").toUpperCase() + " " + s(o, "commondno") + " ");
			return relayReply(false, bad);
		}
		byte[] t = Arrays.copyOfRange(f, 45, 57);
		StringBuilder mac = new StringBuilder();
		for (int i = 0; i < 12; i++) {
			mac.append((char) (f[9 + i] ^ t[i]));
		}
		String code = new String(f, 57, 3, StandardCharsets.US_ASCII);
		String payload = new String(f, 60, f.length - 64, StandardCharsets.UTF_8);
		List<String> segs = new ArrayList<String>(Arrays.asList(payload.split("\u0000", -1)));
		if (segs.get(segs.size() - 1).isEmpty()) {
			segs.remove(segs.size() - 1);
		}
		commands.add(mac + " " + code + " " + String.join(" ", segs));
		synchronized (state) {
			JsonObject g = gwByMac(mac.toString());
			if (g == null || !"1".equals(s(g, "isonline"))) {
				return relayReply(false, "ERROR-GW_OFFLINE");
			}
			return apply(g, code, segs);
		}
	}

	private static String checkFrame(byte[] f) {
		if (f.length < 64 || !new String(f, 0, 5, StandardCharsets.US_ASCII).equals("+is2c")) {
			return "ERROR-FRAME";
		}
		if (toInt(new String(f, 5, 4, StandardCharsets.US_ASCII), -1) != f.length || f[f.length - 4] != 10) {
			return "ERROR-LENGTH";
		}
		int sum = 0;
		for (int i = 0; i < f.length - 3; i++) {
			sum = (sum + f[i]) & 0xFF;
		}
		if (toInt(new String(f, f.length - 3, 3, StandardCharsets.US_ASCII), -1) != sum) {
			return "ERROR-CHECKSUM";
		}
		return null;
	}

	private JsonObject apply(JsonObject g, String code, List<String> segs) {
		JsonObject st = obj(g, "status");
		String d = segs.isEmpty() ? "" : segs.get(0);
		switch (code) {
		case "004":
			return set(st, "distributedstate", d, "[012]");
		case "006":
			return set(st, "signalsound", d, "[01]");
		case "010":
			return set(st, "ejector", "CLPS".equals(d) ? "0" : d, "[01]");
		case "013":
			return set(g, "lang", d, "0[1-6]");
		case "020": {
			if (!"RESET".equals(d)) {
				return relayReply(false, "ERROR-DATA");
			}
			JsonObject def = obj(state, "newGateway");
			g.add("status", obj(def, "status").deepCopy());
			g.addProperty("password", s(def, "password"));
			g.addProperty("lang", s(def, "lang"));
			g.add("settings", new JsonObject());
			return relayReply(true, "OK");
		}
		case "028": {
			if (!d.matches("\\d\\d.*")) {
				return relayReply(false, "ERROR-DATA");
			}
			if (d.length() == 2) {
				obj(g, "phones").remove(d);
			} else {
				obj(g, "phones").addProperty(d.substring(0, 2), d.substring(2));
			}
			return relayReply(true, "OK");
		}
		case "030": {
			if (segs.isEmpty()) {
				return relayReply(true, "1" + s(g, "password"));
			}
			String old = null, neu = null;
			for (String seg : segs) {
				old = seg.startsWith("1") ? seg.substring(1) : old;
				neu = seg.startsWith("2") ? seg.substring(1) : neu;
			}
			if (old == null || !old.equals(s(g, "password"))) {
				return relayReply(false, "ERROR-PASSWORD");
			}
			if (neu == null || neu.isEmpty() || neu.equals("null")) {
				return relayReply(false, "ERROR-DATA");
			}
			g.addProperty("password", neu);
			return relayReply(true, "OK");
		}
		case "014":
		case "015":
		case "016":
		case "017":
		case "018":
		case "019":
		case "052":
			return slot(g, code, d);
		default:
			obj(g, "settings").addProperty(code, String.join(" ", segs));
			return relayReply(true, "OK");
		}
	}

	private static JsonObject set(JsonObject o, String key, String value, String allowed) {
		if (!value.matches(allowed)) {
			return relayReply(false, "ERROR-DATA");
		}
		o.addProperty(key, value);
		return relayReply(true, "OK");
	}

	/**
	 * Accessory slot: payload = slot (3 digits) [+ data (sensor code + type) + bool + name as UTF-16 hex].
	 * Slot only: clears it ("000": the whole group). The name is the longest tail of 4-digit hex groups
	 * that decode to label characters and follow a "0"/"1" bool.
	 */
	private JsonObject slot(JsonObject g, String code, String d) {
		if (!d.matches("\\d{3}.*")) {
			return relayReply(false, "ERROR-DATA");
		}
		String no = d.substring(0, 3), rest = d.substring(3);
		JsonArray devs = arr(g, "devices");
		JsonObject old = null;
		for (int i = devs.size() - 1; i >= 0; i--) {
			JsonObject dev = devs.get(i).getAsJsonObject();
			if (code.equals(s(dev, "typeno")) && (no.equals(s(dev, "deviceid")) || (rest.isEmpty() && no.equals("000")))) {
				old = dev;
				if (rest.isEmpty()) {
					devs.remove(i);
				}
			}
		}
		if (rest.isEmpty()) {
			return relayReply(true, "OK");
		}
		int cut = -1;
		for (int k = 4; rest.length() - k - 1 >= 1 && labelChar(rest.substring(rest.length() - k, rest.length() - k + 4)); k += 4) {
			char b = rest.charAt(rest.length() - k - 1);
			cut = b == '0' || b == '1' ? rest.length() - k - 1 : cut;
		}
		if (cut < 0) {
			return relayReply(false, "ERROR-RF_TYPE");
		}
		String data = rest.substring(0, cut);
		StringBuilder name = new StringBuilder();
		for (int i = cut + 1; i < rest.length(); i += 4) {
			name.append((char) Integer.parseInt(rest.substring(i, i + 4), 16));
		}
		for (JsonElement e : devs) {
			JsonObject dev = e.getAsJsonObject();
			if (dev != old && data.equals(s(dev, "sensorcode") + s(dev, "type"))) {
				return relayReply(false, "ERROR-RF_repetition");
			}
		}
		String deviceno = s(obj(state, "accessoryTypes"), code);
		boolean typed = !deviceno.isEmpty() && data.length() > deviceno.length() && data.endsWith(deviceno);
		JsonObject dev = new JsonObject();
		dev.addProperty("deviceid", no);
		dev.addProperty("type", typed ? deviceno : "");
		dev.addProperty("name", name.toString());
		dev.addProperty("devicestatus", "use");
		dev.addProperty("odevicestatus", "");
		dev.addProperty("devicealarmnum", "0");
		dev.addProperty("title", name.toString());
		dev.addProperty("typeno", code);
		dev.addProperty("sensorcode", typed ? data.substring(0, data.length() - deviceno.length()) : data);
		dev.addProperty("luishou", rest.substring(cut, cut + 1));
		dev.addProperty("deviceno", deviceno);
		if (old != null) {
			devs.set(indexOf(devs, old), dev);
		} else {
			devs.add(dev);
		}
		return relayReply(true, "OK");
	}

	private static boolean labelChar(String hex) {
		if (!hex.matches("[0-9A-Fa-f]{4}")) {
			return false;
		}
		int c = Integer.parseInt(hex, 16);
		return (c >= 0x20 && c <= 0x7E) || (c >= 0xA0 && c <= 0x24F) || (c >= 0x370 && c <= 0x52F)
				|| (c >= 0x3000 && c <= 0x30FF) || (c >= 0x4E00 && c <= 0x9FFF) || (c >= 0xFF00 && c <= 0xFFEF);
	}

	private static JsonObject relayReply(boolean ok, String text) {
		JsonObject r = new JsonObject();
		r.addProperty("result", ok ? "2" : "0");
		r.addProperty("text", text);
		return r;
	}

	/** Reads one JSON object from a stream by brace matching; null at end of stream. */
	private static String readObject(InputStream in) throws IOException {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		int depth = 0, c;
		boolean str = false, esc = false;
		while ((c = in.read()) != -1) {
			if (depth == 0 && c != '{') {
				continue;
			}
			b.write(c);
			if (esc) {
				esc = false;
			} else if (str) {
				esc = c == '\\';
				str = c != '"';
			} else if (c == '"') {
				str = true;
			} else if (c == '{') {
				depth++;
			} else if (c == '}' && --depth == 0) {
				return b.toString(StandardCharsets.UTF_8);
			}
		}
		return null;
	}

	// ------------------------------------------------------------------ state helpers

	private JsonObject member(Map<String, String> p) {
		String sid = p.get("sid");
		return sid == null || sid.isEmpty() ? null : find(arr(state, "members"), "sid", sid);
	}

	private JsonObject newMember(String phonemac, String name, String tel) {
		JsonObject m = new JsonObject();
		m.addProperty("id", nextId());
		m.addProperty("phonemac", phonemac);
		m.addProperty("sid", "s" + Long.toHexString(RANDOM.nextLong()));
		m.addProperty("truename", name);
		m.addProperty("tel", tel);
		m.add("deletedNotices", new JsonArray());
		arr(state, "members").add(m);
		return m;
	}

	private List<JsonObject> gatewaysOf(int mid) {
		List<JsonObject> list = new ArrayList<JsonObject>();
		for (JsonElement e : arr(state, "gateways")) {
			if (user(e.getAsJsonObject(), mid) != null) {
				list.add(e.getAsJsonObject());
			}
		}
		return list;
	}

	private JsonObject gwByMac(String gwmac) {
		String want = gwmac == null ? "" : gwmac.replace(":", "");
		for (JsonElement e : arr(state, "gateways")) {
			if (s(e.getAsJsonObject(), "gwmac").replace(":", "").equalsIgnoreCase(want)) {
				return e.getAsJsonObject();
			}
		}
		return null;
	}

	private static JsonObject user(JsonObject g, int mid) {
		return find(arr(g, "users"), "member", String.valueOf(mid));
	}

	private JsonObject host(JsonObject g) {
		JsonObject h = find(arr(g, "users"), "ishost", "1");
		return h == null ? null : find(arr(state, "members"), "id", s(h, "member"));
	}

	private static String freeNo(JsonObject g) {
		for (int i = 1; i < 100; i++) {
			String no = String.format("%02d", i);
			if (find(arr(g, "users"), "no", no) == null) {
				return no;
			}
		}
		return "99";
	}

	private String newCode() {
		String abc = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789", code;
		do {
			StringBuilder b = new StringBuilder();
			for (int i = 0; i < 6; i++) {
				b.append(abc.charAt(RANDOM.nextInt(abc.length())));
			}
			code = b.toString();
		} while (find(arr(state, "gateways"), "code", code) != null);
		return code;
	}

	private JsonArray queue(String phone) {
		return arr(obj(state, "pushQueue"), phone);
	}

	private int nextId() {
		int id = state.has("nextId") ? state.get("nextId").getAsInt() : 1000;
		state.addProperty("nextId", id + 1);
		return id;
	}

	/** The first object of the array whose field equals value (phone MACs ignore case and colons). */
	private static JsonObject find(JsonArray a, String key, String value) {
		if (value == null) {
			return null;
		}
		for (JsonElement e : a) {
			String v = s(e.getAsJsonObject(), key);
			if (key.equals("phonemac") ? mac(v).equals(mac(value)) : v.equals(value)) {
				return e.getAsJsonObject();
			}
		}
		return null;
	}

	private static int indexOf(JsonArray a, JsonElement e) {
		for (int i = 0; i < a.size(); i++) {
			if (a.get(i) == e) {
				return i;
			}
		}
		return -1;
	}

	private static String mac(String m) {
		return m == null ? "" : m.replace(":", "").replace("-", "").toLowerCase();
	}

	private static JsonArray arr(JsonObject o, String key) {
		if (!o.has(key) || !o.get(key).isJsonArray()) {
			o.add(key, new JsonArray());
		}
		return o.getAsJsonArray(key);
	}

	private static JsonObject obj(JsonObject o, String key) {
		if (!o.has(key) || !o.get(key).isJsonObject()) {
			o.add(key, new JsonObject());
		}
		return o.getAsJsonObject(key);
	}

	private static String s(JsonObject o, String key) {
		JsonElement e = o == null ? null : o.get(key);
		return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
	}

	/** A request value; absent or the text "null" (a null the app put in its map) gives "". */
	private static String val(Map<String, String> p, String key) {
		String v = p.get(key);
		return v == null || v.equals("null") ? "" : v;
	}

	private static int toInt(String v, int def) {
		try {
			return Integer.parseInt(v.trim());
		} catch (RuntimeException e) {
			return def;
		}
	}

	private static String now(String format) {
		return new SimpleDateFormat(format).format(new Date());
	}

	private static JsonObject ok() {
		return ok(null);
	}

	private static JsonObject ok(JsonElement data) {
		JsonObject r = new JsonObject();
		r.addProperty("result", 1);
		r.addProperty("error", "");
		if (data != null) {
			r.add("data", data.deepCopy());
		}
		return r;
	}

	private static JsonObject fail(String error) {
		JsonObject r = new JsonObject();
		r.addProperty("result", 0);
		r.addProperty("error", error);
		return r;
	}

	// ------------------------------------------------------------------ request parsing

	private static void parseForm(String text, Map<String, String> p) {
		if (text == null || text.isEmpty()) {
			return;
		}
		for (String pair : text.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				p.put(decode(pair.substring(0, eq)).trim(), decode(pair.substring(eq + 1)));
			}
		}
	}

	private static String decode(String s) {
		try {
			return URLDecoder.decode(s, StandardCharsets.UTF_8);
		} catch (IllegalArgumentException e) {
			return s;
		}
	}

	/** multipart/form-data: text parts into p; file parts into files, with their file name in p. */
	private static void parseMultipart(byte[] body, String boundary, Map<String, String> p, Map<String, byte[]> files) {
		byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		byte[] blank = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
		int pos = indexOf(body, delim, 0);
		while (pos >= 0) {
			int start = pos + delim.length + 2;
			int next = indexOf(body, delim, start);
			int head = indexOf(body, blank, start);
			if (next < 0 || head < 0 || head > next) {
				return;
			}
			String headers = new String(body, start, head - start, StandardCharsets.UTF_8);
			byte[] content = Arrays.copyOfRange(body, head + 4, Math.max(head + 4, next - 2));
			Matcher n = Pattern.compile("[;\\s]name=\"([^\"]*)\"").matcher(headers);
			Matcher fn = Pattern.compile("filename=\"([^\"]*)\"").matcher(headers);
			if (n.find()) {
				if (fn.find()) {
					files.put(n.group(1), content);
					p.put(n.group(1), fn.group(1));
				} else {
					p.put(n.group(1), new String(content, StandardCharsets.UTF_8));
				}
			}
			pos = next;
		}
	}

	private static int indexOf(byte[] a, byte[] b, int from) {
		outer: for (int i = Math.max(0, from); i <= a.length - b.length; i++) {
			for (int j = 0; j < b.length; j++) {
				if (a[i + j] != b[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}
}
