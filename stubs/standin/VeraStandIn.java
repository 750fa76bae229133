/*
 * Stand-in for a Vera home-automation unit, its forward servers and its locator servers,
 * which can't be had here. It plays ONE unit described by a data file (see unit.txt):
 * - the unit's local address: plain HTTP on port 3480 (data_request, MJPEG camera stream);
 * - the locator and forward servers: one HTTPS server on port 443 that tells the hosts apart
 *   by the Host header (the JVM must resolve those names to this machine, e.g. with
 *   -Djdk.net.hosts.file=stubs/hosts).
 * State lives in memory; every answer is built from it. One line is printed per request.
 * Start (from the project folder after `mvn -B process-test-classes`, which makes the key):
 *   java -Djavax.net.ssl.keyStore=target/standin.p12 -Djavax.net.ssl.keyStorePassword=changeit -cp target/classes standin.VeraStandIn
 * An optional argument names the data file (default stubs/standin/unit.txt).
 */
package standin;

import com.sun.net.httpserver.*;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.*;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.*;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import javax.imageio.ImageIO;
import javax.net.ssl.SSLContext;

public class VeraStandIn {
	public static final int PORT = 3480;
	/** Every lu_action query received (decoded), in order. */
	public static final List<String> actions = Collections.synchronizedList(new ArrayList<String>());
	/** Forward server host the unit is connected to; null means all of them. */
	public static volatile String connectedServer;

	static class Dev {
		int id, room;
		String type, name, ip = "", user = "", pass = "";
		final List<String[]> states = new ArrayList<String[]>(); // {service, variable, value}
	}

	static final Object L = new Object();
	static String serial, user, pass, ip;
	static final List<String[]> forwards = new ArrayList<String[]>(); // {host, primary}
	static final List<String> locators = new ArrayList<String>();
	static final List<String[]> rooms = new ArrayList<String[]>(); // {id, name}
	static final List<String[]> scenes = new ArrayList<String[]>(); // {id, room, name}
	static final Map<Integer, Dev> devs = new LinkedHashMap<Integer, Dev>();
	static long loadTime;
	static int dataVersion = 1000, userDataVersion = 1, jobId = 100;
	static final AtomicInteger frames = new AtomicInteger();
	static HttpServer local;
	static HttpsServer secure;

	// action -> {variable set, parameter holding the value}
	static final String[][] TABLE = {
		{"SetTarget", "Status", "newTargetValue"}, {"SetLoadLevelTarget", "LoadLevelStatus", "newLoadlevelTarget"},
		{"SetModeTarget", "ModeStatus", "NewModeTarget"}, {"SetMode", "Mode", "NewMode"},
		{"SetCurrentSetpoint", "CurrentSetpoint", "NewCurrentSetpoint"}, {"SetArmed", "Armed", "newArmedValue"},
		{"RequestArmMode", "DetailedArmMode", "State"}, {"RequestQuickArmMode", "DetailedArmMode", "State"},
		{"RequestPanicMode", "Alarm", "State"}, {"SetVolumeTarget", "Volume", "newTargetValue"},
		{"Mute", "Mute", "newTargetValue"}, {"Wake", "LastWoken", "index"}};
	static final String SWITCH = "urn:upnp-org:serviceId:SwitchPower1", DIM = "urn:upnp-org:serviceId:Dimming1";

	public static void main(String[] args) throws Exception {
		start(args.length > 0 ? args[0] : "stubs/standin/unit.txt");
	}

	/** Starts the servers once per JVM; later calls reset the state to the data file's contents. */
	public static synchronized void start(String dataFile) throws Exception {
		load(dataFile);
		actions.clear();
		connectedServer = null;
		if (local != null) return;
		System.setProperty("java.awt.headless", "true");
		loadTime = System.currentTimeMillis() / 1000;
		SSLContext ssl = SSLContext.getDefault();
		ExecutorService pool = Executors.newCachedThreadPool();
		HttpsServer s = HttpsServer.create(new InetSocketAddress(443), 50);
		s.setHttpsConfigurator(new HttpsConfigurator(ssl));
		s.createContext("/", new Handler(true));
		s.setExecutor(pool);
		s.start(); // started before binding 3480: only a started server frees its port on stop
		try {
			local = HttpServer.create(new InetSocketAddress(PORT), 50);
		} catch (IOException e) {
			s.stop(0);
			pool.shutdown();
			throw e;
		}
		local.createContext("/", new Handler(false));
		local.setExecutor(pool);
		local.start();
		secure = s;
		System.out.println("Vera stand-in: unit " + serial + " on http://127.0.0.1:" + PORT + " and https on port 443");
	}

	/** Makes the app see a changed setup (user_data2 version goes up). */
	public static void changeUserData() {
		synchronized (L) { userDataVersion++; }
	}

	/** Current value of a state variable, or null. */
	public static String value(int deviceNum, String serviceId, String variable) {
		synchronized (L) {
			Dev d = devs.get(deviceNum);
			return d == null ? null : get(d, serviceId, variable);
		}
	}

	// ---- data file ----

	static void load(String file) throws IOException {
		BufferedReader r = new BufferedReader(new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8));
		synchronized (L) {
			forwards.clear(); locators.clear(); rooms.clear(); scenes.clear(); devs.clear();
			try {
				int n = 0;
				for (String line; (line = r.readLine()) != null; ) {
					n++;
					line = line.trim();
					if (line.isEmpty() || line.startsWith("#")) continue;
					String[] p = line.split("\\s+", 2);
					int lim = 2; // fields on the line; the last one takes the rest
					switch (p[0]) {
						case "unit": case "device": case "state": lim = 4; break;
						case "login": case "scene": lim = 3; break;
					}
					String[] a = p.length > 1 ? p[1].split("\\s+", lim) : new String[0];
					try {
						if (p[0].equals("unit")) { serial = a[0]; user = a[1]; pass = a[2]; ip = a[3]; }
						else if (p[0].equals("forward")) forwards.add(new String[] {a[0], a.length > 1 ? a[1] : "false"});
						else if (p[0].equals("locator")) locators.add(a[0].toLowerCase());
						else if (p[0].equals("room")) rooms.add(new String[] {a[0], a[1]});
						else if (p[0].equals("scene")) scenes.add(new String[] {a[0], a[1], a[2]});
						else if (p[0].equals("device")) {
							Dev d = new Dev();
							d.id = Integer.parseInt(a[0]); d.room = Integer.parseInt(a[1]); d.type = a[2]; d.name = a[3];
							devs.put(d.id, d);
						} else if (p[0].equals("ip")) dev(a[0]).ip = a[1];
						else if (p[0].equals("login")) { dev(a[0]).user = a[1]; dev(a[0]).pass = a[2]; }
						else if (p[0].equals("state")) set(dev(a[0]), a[1], a[2], a.length > 3 ? a[3] : "");
						else throw new IllegalArgumentException("unknown item " + p[0]);
					} catch (RuntimeException e) {
						throw new IOException(file + ":" + n + ": bad line: " + line + " (" + e + ")");
					}
				}
			} finally {
				r.close();
			}
			if (serial == null) throw new IOException(file + ": no unit line");
			dataVersion++;
			userDataVersion++;
		}
	}

	static Dev dev(String id) {
		Dev d = devs.get(Integer.parseInt(id));
		if (d == null) throw new IllegalArgumentException("no device " + id);
		return d;
	}

	static String get(Dev d, String svc, String var) {
		for (String[] s : d.states) if (s[0].equals(svc) && s[1].equals(var)) return s[2];
		return null;
	}

	static void set(Dev d, String svc, String var, String val) {
		for (String[] s : d.states) if (s[0].equals(svc) && s[1].equals(var)) { s[2] = val; return; }
		d.states.add(new String[] {svc, var, val});
	}

	// ---- HTTP ----

	static class Handler implements HttpHandler {
		final boolean https;
		Handler(boolean https) { this.https = https; }
		public void handle(HttpExchange ex) {
			try {
				route(ex, https);
			} catch (Throwable t) {
				t.printStackTrace();
				try { send(ex, 500, "text/plain", "Internal error"); } catch (Exception e) { /* already answered */ }
			} finally {
				ex.close();
			}
		}
	}

	static void route(HttpExchange ex, boolean https) throws IOException {
		String rawHost = ex.getRequestHeaders().getFirst("Host");
		if (rawHost == null) rawHost = "";
		String host = rawHost.replaceFirst(":\\d+$", "").toLowerCase();
		String path = ex.getRequestURI().getRawPath(), raw = ex.getRequestURI().getRawQuery();
		String shown = path + (raw == null ? "" : "?" + raw);
		if (!pass.isEmpty()) shown = shown.replace("/" + pass + "/", "/***/");
		System.out.println(ex.getRequestMethod() + " " + (https || rawHost.isEmpty() ? host : rawHost) + " " + shown);
		Map<String, String> q = query(raw);
		if (!https) {
			if (path.equals("/data_request")) { data(ex, q, raw, null); return; }
			Dev cam = camera(path);
			if (cam != null) { mjpeg(ex, cam, true); return; }
		} else if (known(host, true)) {
			if (path.equals("/locator_json.php")) { locate(ex, q.get("username")); return; }
		} else if (known(host, false)) {
			String[] p = path.split("/", 5); // "", user, password, serial, rest
			if (p.length == 5) {
				boolean ok = dec(p[1]).equalsIgnoreCase(user) && dec(p[2]).equals(pass) && dec(p[3]).equals(serial);
				String rest = "/" + p[4];
				if (rest.equals("/data_request")) {
					if (!ok) send(ex, 200, "text/plain", "ERROR: Invalid user or password");
					else if (connectedServer != null && !connectedServer.equalsIgnoreCase(host)) send(ex, 200, "text/plain", "");
					else data(ex, q, raw, rawHost);
					return;
				}
				Dev cam = camera(rest);
				// the unit's login in the path lets the stream through without the camera's own
				if (cam != null && ok) { mjpeg(ex, cam, false); return; }
			}
		}
		send(ex, 404, "text/plain", "Not found");
	}

	/** Is host one of the locator (or forward) servers? */
	static boolean known(String host, boolean locator) {
		synchronized (L) {
			if (locator) return locators.contains(host);
			for (String[] f : forwards) if (f[0].equalsIgnoreCase(host)) return true;
			return false;
		}
	}

	static String dec(String s) {
		try { return URLDecoder.decode(s.replace("+", "%2B"), "UTF-8"); } catch (Exception e) { return s; }
	}

	static Map<String, String> query(String raw) throws UnsupportedEncodingException {
		Map<String, String> q = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);
		if (raw != null) for (String kv : raw.split("&")) {
			if (kv.isEmpty()) continue;
			int i = kv.indexOf('=');
			q.put(URLDecoder.decode(i < 0 ? kv : kv.substring(0, i), "UTF-8"), i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
		}
		return q;
	}

	static void send(HttpExchange ex, int code, String type, String body) throws IOException {
		send(ex, code, type, body.getBytes(StandardCharsets.UTF_8));
	}

	static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		if (body.length > 0) { OutputStream o = ex.getResponseBody(); o.write(body); o.close(); }
	}

	static void json(HttpExchange ex, CharSequence body) throws IOException {
		send(ex, 200, "application/json", body.toString());
	}

	/** Answers a data_request; fwdHost is the Host header when it came through a forward server. */
	static void data(HttpExchange ex, Map<String, String> q, String raw, String fwdHost) throws IOException {
		String id = String.valueOf(q.get("id"));
		if (id.equals("user_data2")) json(ex, userData());
		else if (id.equals("lu_status2")) json(ex, status());
		else if (id.equals("lu_action")) json(ex, action(q, raw));
		else if (id.equals("lu_camera_port")) json(ex, cameraUrl(q.get("DeviceNum"), fwdHost));
		else if (id.equals("cam_image")) {
			String n = q.containsKey("Device_Num") ? q.get("Device_Num") : q.get("DeviceNum");
			Dev d;
			synchronized (L) { d = devs.get(num(n)); if (d != null && streamPath(d) == null) d = null; }
			if (d == null) send(ex, 404, "text/plain", "No such camera");
			else send(ex, 200, "image/jpeg", frame(d.id));
		} else send(ex, 404, "text/plain", "Unknown request");
	}

	static int num(String s) {
		try { return Integer.parseInt(s.trim()); } catch (Exception e) { return -1; }
	}

	static void str(StringBuilder b, String s) {
		b.append('"');
		for (char c : s.toCharArray()) {
			if (c == '"' || c == '\\') b.append('\\').append(c);
			else if (c == '\n') b.append("\\n");
			else if (c == '\r') b.append("\\r");
			else if (c == '\t') b.append("\\t");
			else if (c < 0x20) b.append(String.format("\\u%04x", (int) c));
			else b.append(c);
		}
		b.append('"');
	}

	static void states(StringBuilder b, Dev d) {
		b.append(",\"states\":[");
		for (int i = 0; i < d.states.size(); i++) {
			String[] s = d.states.get(i);
			b.append(i > 0 ? ",{\"service\":" : "{\"service\":");
			str(b, s[0]); b.append(",\"variable\":"); str(b, s[1]); b.append(",\"value\":"); str(b, s[2]); b.append('}');
		}
		b.append(']');
	}

	static String userData() {
		synchronized (L) {
			StringBuilder b = new StringBuilder("{\"LoadTime\":").append(loadTime).append(",\"DataVersion\":").append(userDataVersion).append(",\"rooms\":[");
			for (int i = 0; i < rooms.size(); i++) {
				b.append(i > 0 ? ",{\"id\":" : "{\"id\":").append(rooms.get(i)[0]).append(",\"name\":"); str(b, rooms.get(i)[1]); b.append('}');
			}
			b.append("],\"devices\":[");
			String sep = "";
			for (Dev d : devs.values()) {
				b.append(sep).append("{\"id\":").append(d.id).append(",\"name\":"); str(b, d.name);
				b.append(",\"room\":").append(d.room).append(",\"device_type\":"); str(b, d.type);
				if (!d.ip.isEmpty()) { b.append(",\"ip\":"); str(b, d.ip); }
				if (!d.user.isEmpty()) { b.append(",\"username\":"); str(b, d.user); }
				if (!d.pass.isEmpty()) { b.append(",\"password\":"); str(b, d.pass); }
				states(b, d);
				b.append('}');
				sep = ",";
			}
			b.append("],\"scenes\":[");
			for (int i = 0; i < scenes.size(); i++) {
				String[] s = scenes.get(i);
				b.append(i > 0 ? ",{\"id\":" : "{\"id\":").append(s[0]).append(",\"name\":"); str(b, s[2]); b.append(",\"room\":").append(s[1]).append('}');
			}
			return b.append("]}").toString();
		}
	}

	/**
	 * Answers every lu_status2 at once with the full state of every device and ignores any
	 * DataVersion, Timeout or MinimumDelay parameter. A real Vera unit can hold this request until
	 * something changes and then list only what changed since the given version.
	 */
	static String status() {
		synchronized (L) {
			StringBuilder b = new StringBuilder("{\"LoadTime\":").append(loadTime).append(",\"DataVersion\":").append(dataVersion)
				.append(",\"UserData_DataVersion\":").append(userDataVersion).append(",\"devices\":[");
			String sep = "";
			for (Dev d : devs.values()) {
				b.append(sep).append("{\"id\":").append(d.id);
				states(b, d);
				b.append('}');
				sep = ",";
			}
			return b.append("]}").toString();
		}
	}

	static String action(Map<String, String> q, String raw) throws UnsupportedEncodingException {
		actions.add(URLDecoder.decode(raw, "UTF-8"));
		String svc = String.valueOf(q.get("serviceId")), act = String.valueOf(q.get("action"));
		synchronized (L) {
			if (act.equals("RunScene") && svc.endsWith("HomeAutomationGateway1")) {
				for (String[] s : scenes) if (s[0].equals(String.valueOf(num(q.get("SceneNum"))))) return "{\"u:RunSceneResponse\":{\"OK\":\"OK\"}}";
				return "{\"error\":\"No such scene\"}";
			}
			Dev d = devs.get(num(q.get("DeviceNum")));
			if (d == null) return "{\"error\":\"No such device\"}";
			if (apply(d, svc, act, q)) dataVersion++;
			StringBuilder b = new StringBuilder("{");
			str(b, "u:" + act + "Response");
			return b.append(":{\"JobID\":\"").append(++jobId).append("\"}}").toString();
		}
	}

	/** Changes the device's state as the action asks; true if something changed. */
	static boolean apply(Dev d, String svc, String act, Map<String, String> q) {
		// State changes here as soon as the action arrives. On a real Vera unit, lu_action only
		// queues a job, and the state variables change once the device itself reports back.
		for (String[] t : TABLE) {
			if (!t[0].equals(act)) continue;
			String v = q.get(t[2]);
			if (v == null && act.equals("Mute")) v = "1".equals(get(d, svc, "Mute")) ? "0" : "1"; // toggle
			if (v == null) return false;
			set(d, svc, t[1], v);
			if (act.equals("SetTarget")) set(d, svc, "Target", v);
			if (act.equals("SetLoadLevelTarget")) { set(d, svc, "LoadLevelTarget", v); set(d, SWITCH, "Status", num(v) > 0 ? "1" : "0"); }
			if (act.startsWith("Request") && act.endsWith("ArmMode")) set(d, svc, "ArmMode", v.equals("Disarmed") ? "Disarmed" : "Armed");
			return true;
		}
		boolean up = act.equals("Up");
		if ((up || act.equals("Down")) && svc.endsWith("Volume1")) {
			String vs = "urn:denon-com:serviceId:Receiver1";
			for (String[] s : d.states) if (s[1].equals("Volume")) vs = s[0];
			String v = get(d, vs, "Volume");
			set(d, vs, "Volume", String.valueOf(Math.max(0, (v == null ? 0 : num(v)) + (up ? 1 : -1))));
			return true;
		}
		if ((up || act.equals("Down")) && svc.endsWith("WindowCovering1")) {
			set(d, DIM, "LoadLevelStatus", up ? "100" : "0");
			return true;
		}
		if (act.startsWith("Move") && svc.endsWith("PanTiltZoom1")) {
			String[] p = String.valueOf(get(d, svc, "Position")).split(",");
			int x = p.length == 2 ? num(p[0]) : 0, y = p.length == 2 ? num(p[1]) : 0;
			if (act.equals("MoveLeft")) x--;
			else if (act.equals("MoveRight")) x++;
			else if (act.equals("MoveUp")) y++;
			else if (act.equals("MoveDown")) y--;
			else return false;
			set(d, svc, "Position", x + "," + y);
			return true;
		}
		if (act.equals("ExtendExpiryDate")) {
			int days = q.containsKey("Days") ? num(q.get("Days")) : 1;
			String e = get(d, svc, "ExpiryDate");
			LocalDate base = LocalDate.now();
			try { if (e != null && !e.isEmpty()) base = LocalDate.parse(e); } catch (Exception x) { /* keep today */ }
			set(d, svc, "ExpiryDate", base.plusDays(days).toString());
			return true;
		}
		return false; // unknown action (or Stop): only recorded
	}

	// ---- camera ----

	static String streamPath(Dev d) {
		for (String[] s : d.states) if (s[1].equals("DirectStreamingURL") && !s[2].isEmpty()) return s[2].startsWith("/") ? s[2] : "/" + s[2];
		return null;
	}

	static Dev camera(String path) {
		synchronized (L) {
			for (Dev d : devs.values()) if (path.equals(streamPath(d))) return d;
			return null;
		}
	}

	static String cameraUrl(String n, String fwdHost) {
		synchronized (L) {
			Dev d = devs.get(num(n));
			String p = d == null ? null : streamPath(d);
			if (p == null) return "{}";
			StringBuilder b = new StringBuilder("{\"url\":");
			str(b, fwdHost == null ? "http://" + (d.ip.isEmpty() ? ip : d.ip) + p : "https://" + fwdHost + "/" + user + "/" + pass + "/" + serial + p);
			return b.append('}').toString();
		}
	}

	static void mjpeg(HttpExchange ex, Dev cam, boolean cameraLogin) throws IOException {
		if (cameraLogin && !cam.user.isEmpty()) {
			String a = ex.getRequestHeaders().getFirst("Authorization"), want = cam.user + ":" + cam.pass;
			String got = null;
			try { if (a != null && a.startsWith("Basic ")) got = new String(Base64.getDecoder().decode(a.substring(6).trim()), StandardCharsets.UTF_8); } catch (IllegalArgumentException e) { /* bad header */ }
			if (!want.equals(got)) {
				ex.getResponseHeaders().set("WWW-Authenticate", "Basic realm=\"camera\"");
				send(ex, 401, "text/plain", "Unauthorized");
				return;
			}
		}
		String bnd = "standinframe";
		ex.getResponseHeaders().set("Content-Type", "multipart/x-mixed-replace; boundary=" + bnd);
		ex.sendResponseHeaders(200, 0);
		OutputStream o = ex.getResponseBody();
		try {
			while (true) {
				byte[] img = frame(cam.id);
				o.write(("--" + bnd + "\r\nContent-Type: image/jpeg\r\nContent-Length: " + img.length + "\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
				o.write(img);
				o.write("\r\n".getBytes(StandardCharsets.US_ASCII));
				o.flush();
				Thread.sleep(200);
			}
		} catch (IOException e) {
			// client went away
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	// segments a..g of the digits 0-9 (drawn by hand: no fonts needed)
	static final int[] SEG = {0x3F, 0x06, 0x5B, 0x4F, 0x66, 0x6D, 0x7D, 0x07, 0x7F, 0x6F};

	/**
	 * Every snapshot and stream frame is drawn here, showing the device number and a running frame
	 * counter on a tinted 320 by 240 image, rather than taken from a real camera.
	 */
	static byte[] frame(int dev) throws IOException {
		int n = frames.incrementAndGet();
		BufferedImage img = new BufferedImage(320, 240, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		g.setColor(Color.getHSBColor((n % 50) / 50f, 0.6f, 0.7f));
		g.fillRect(0, 0, 320, 240);
		g.setColor(Color.WHITE);
		g.fillOval((n * 9) % 280, 180, 40, 40);
		digits(g, String.valueOf(dev), 20, 20);
		digits(g, String.valueOf(n % 100000), 20, 100);
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "jpg", out);
		return out.toByteArray();
	}

	static void digits(Graphics2D g, String s, int x, int y) {
		int[][] r = {{0, 0, 24, 5}, {19, 0, 5, 24}, {19, 24, 5, 24}, {0, 43, 24, 5}, {0, 24, 5, 24}, {0, 0, 5, 24}, {0, 21, 24, 5}};
		for (char c : s.toCharArray()) {
			for (int i = 0; i < 7; i++) if ((SEG[c - '0'] >> i & 1) != 0) g.fillRect(x + r[i][0], y + r[i][1], r[i][2], r[i][3]);
			x += 34;
		}
	}

	// ---- locator ----

	static void locate(HttpExchange ex, String name) throws IOException {
		StringBuilder b = new StringBuilder("{\"units\":[");
		synchronized (L) {
			if (name == null || name.isEmpty() || name.equalsIgnoreCase(user)) {
				b.append("{\"serialNumber\":"); str(b, serial); b.append(",\"ipAddress\":"); str(b, ip); b.append(",\"forwardServers\":[");
				for (int i = 0; i < forwards.size(); i++) {
					b.append(i > 0 ? ",{\"hostName\":" : "{\"hostName\":"); str(b, forwards.get(i)[0]);
					b.append(",\"primary\":").append(Boolean.parseBoolean(forwards.get(i)[1])).append('}');
				}
				b.append("]}");
			}
		}
		json(ex, b.append("]}"));
	}
}
