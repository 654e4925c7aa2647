/*
 * Stand-in for the outside servers the app calls: the city portal (news, events, sound files,
 * photos) and the web parser (THSR, TRA, bus stops). It serves them on 127.0.0.1:80 for the tests
 * and the start program, answering from the small files in stubs/server/data/.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.time.LocalTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.Executors;

public class CityPortalServer {
	private static final String DATA = "stubs/server/data/";
	private static final String EMPTY = "{\"result\":[]}";
	private static boolean started;

	/**
	 * Starts the server once per JVM. A port already in use counts as already running (e.g. this
	 * class loaded again by another class loader).
	 */
	public static synchronized void start() {
		if (started)
			return;
		try {
			HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
			server.createContext("/", CityPortalServer::handle);
			server.setExecutor(Executors.newFixedThreadPool(4, CityPortalServer::daemon));
			// The dispatcher thread takes the daemon flag of the thread that starts it.
			daemon(server::start).start();
		} catch (BindException e) {
			if (!String.valueOf(e.getMessage()).contains("in use"))
				throw new UncheckedIOException(e);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		started = true;
	}

	private static Thread daemon(Runnable r) {
		Thread t = new Thread(r);
		t.setDaemon(true);
		return t;
	}

	private static void handle(HttpExchange ex) throws IOException {
		try (ex) {
			String path = ex.getRequestURI().getPath(), s = null, type = "application/json; charset=utf-8";
			Map<String, String> q = query(ex.getRequestURI().getRawQuery());
			String app = path.equals("/APP/engAPP.ashx") ? String.valueOf(q.get("APP")) : "";
			byte[] out = null;
			if (app.equals("News") || app.equals("Event")) {
				type = "text/xml; charset=utf-8";
				s = app.equals("News") ? feed("news.tsv", "item", null) : feed("events.tsv", "event", q.get("currentdate"));
			} else if (path.equals("/webParser/getTHSR.php")) {
				String fd = String.valueOf(q.get("FromOrDest")), tt = q.get("TimeTable");
				boolean dep = fd.equals("From");
				s = fd.matches("From|Dest") ? trains("thsr.tsv", q.get("from"), q.get("to"),
						dep ? tt : "00:00", dep ? "23:59" : tt, dep) : EMPTY;
			} else if (path.equals("/webParser/getTRA.php")) {
				String from = null, to = null, dep = String.valueOf(q.get("Dep"));
				for (Map.Entry<String, String> p : q.entrySet()) {
					if (p.getKey().matches("from[1-4]"))
						from = p.getValue();
					if (p.getKey().matches("to[1-4]"))
						to = p.getValue();
				}
				s = dep.matches("true|false") ? trains("tra.tsv", from, to, q.get("sTime"), q.get("eTime"),
						dep.equals("true")) : EMPTY;
			} else if (path.equals("/webParser/getTCBusRouteStop.php")) {
				s = bus(q.get("Routename"), q.get("Goback"));
			} else {
				boolean mp3 = path.startsWith("/public/Data/");
				String name = mp3 ? path.substring(13) : path.startsWith("/images/") ? path.substring(8) : "/";
				Path file = Path.of(DATA, mp3 ? "mp3" : "images", name);
				if (!name.contains("/") && Files.isRegularFile(file)) {
					out = Files.readAllBytes(file);
					type = mp3 ? "audio/mpeg" : "image/png";
				}
			}
			int code = 200;
			if (s != null)
				out = s.getBytes(StandardCharsets.UTF_8);
			if (out == null) {
				code = 404;
				type = "text/plain; charset=utf-8";
				out = "Not found\n".getBytes(StandardCharsets.UTF_8);
			}
			ex.getResponseHeaders().set("Content-Type", type);
			ex.sendResponseHeaders(code, out.length);
			ex.getResponseBody().write(out);
		}
	}

	private static Map<String, String> query(String raw) {
		Map<String, String> q = new HashMap<>();
		if (raw != null)
			for (String kv : raw.split("&")) {
				int i = kv.indexOf('=');
				if (i > 0)
					q.put(URLDecoder.decode(kv.substring(0, i), StandardCharsets.UTF_8),
							URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
			}
		return q;
	}

	/** Tab-separated rows of a data file; the first row is its header. */
	private static List<String[]> rows(String file) throws IOException {
		List<String[]> rows = new ArrayList<>();
		for (String line : Files.readAllLines(Path.of(DATA, file)))
			if (!line.isBlank())
				rows.add(line.split("\t", -1));
		return rows;
	}

	/**
	 * XML feed: one element per row, the first column as its attribute and the others as child
	 * elements named by the header. Event from/to are day offsets from today; day (yyyy/MM/dd)
	 * keeps only the events running on that day.
	 */
	private static String feed(String file, String tag, String day) throws IOException {
		List<String[]> rows = rows(file);
		String[] head = rows.get(0);
		LocalDate today = LocalDate.now(), on = day == null ? null : LocalDate.parse(day.replace('/', '-'));
		StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<" + tag + "s>\n");
		for (String[] r : rows.subList(1, rows.size())) {
			if (tag.equals("event")) {
				LocalDate from = today.plusDays(Integer.parseInt(r[1])), to = today.plusDays(Integer.parseInt(r[2]));
				if (on != null && (on.isBefore(from) || on.isAfter(to)))
					continue;
				r[1] = from.toString();
				r[2] = to.toString();
			}
			sb.append('<').append(tag).append(' ').append(head[0]).append("=\"").append(xml(r[0])).append("\">");
			for (int i = 1; i < head.length; i++)
				sb.append('<').append(head[i]).append('>').append(xml(r[i])).append("</").append(head[i]).append('>');
			sb.append("</").append(tag).append(">\n");
		}
		return sb.append("</").append(tag).append("s>\n").toString();
	}

	/**
	 * Trains stopping at both stations (header columns), from before to, whose departure (dep) or
	 * arrival lies within s..e, sorted by departure. "-" marks a station the train skips.
	 */
	private static String trains(String file, String from, String to, String s, String e, boolean dep) throws IOException {
		List<String[]> rows = rows(file);
		List<String> head = Arrays.asList(rows.get(0));
		int f = head.indexOf(from), t = head.indexOf(to), c = head.indexOf("class");
		TreeMap<String, String> found = new TreeMap<>();
		try {
			int lo = min(s), hi = min(e);
			for (String[] r : rows.subList(1, rows.size())) {
				if (f < 1 || t < 1 || f == c || t == c || r[f].equals("-") || r[t].equals("-"))
					continue;
				int a = min(r[f]), b = min(r[t]), m = dep ? a : b;
				if (a < b && m >= lo && m <= hi)
					found.put(r[f] + r[0], "{\"trainId\":" + json(r[0]) + ",\"departureTime\":" + json(r[f])
							+ ",\"arrivalTime\":" + json(r[t]) + ",\"duration\":"
							+ json(String.format("%d:%02d", (b - a) / 60, (b - a) % 60))
							+ (c > 0 ? ",\"trainClass\":" + json(r[c]) : "") + "}");
			}
		} catch (RuntimeException ex) {
			return EMPTY;
		}
		return "{\"result\":[" + String.join(",", found.values()) + "]}";
	}

	/**
	 * Stops of a route (Goback 2: reversed) with the minutes until the next bus reaches each one.
	 * A row is: route, first bus, last bus, headway, then pairs of stop and minutes from the
	 * previous stop. Buses leave either terminal at first, first + headway, ... up to last.
	 */
	private static String bus(String route, String goback) throws IOException {
		List<String> out = new ArrayList<>();
		int now = min(LocalTime.now().toString());
		List<String[]> rows = rows("bus.tsv");
		for (String[] r : rows.subList(1, rows.size())) {
			if (!r[0].equals(route))
				continue;
			int first = min(r[1]), last = min(r[2]), h = Integer.parseInt(r[3]), n = (r.length - 4) / 2;
			int[] at = new int[n];
			for (int i = 1; i < n; i++)
				at[i] = at[i - 1] + Integer.parseInt(r[5 + 2 * i]);
			boolean back = "2".equals(goback);
			for (int k = 0; k < n; k++) {
				int i = back ? n - 1 - k : k, o = back ? at[n - 1] - at[i] : at[i];
				int d = first + Math.max(0, (now - o - first + h - 1) / h) * h;
				String eTime = "null", come;
				if (d > last)
					come = "Service ended";
				else if (now < first)
					come = "First bus " + clock(d + o);
				else {
					eTime = String.valueOf(d + o - now);
					come = clock(d + o);
				}
				out.add("{\"name\":" + json(r[4 + 2 * i]) + ",\"eTime\":" + eTime + ",\"come\":" + json(come) + "}");
			}
		}
		return "[" + String.join(",", out) + "]";
	}

	/** Minutes since midnight of "HH:MM" (seconds after it are ignored). */
	private static int min(String hm) {
		String[] p = hm.split(":");
		return Integer.parseInt(p[0]) * 60 + Integer.parseInt(p[1]);
	}

	private static String clock(int m) {
		return String.format("%02d:%02d", m / 60 % 24, m % 60);
	}

	private static String xml(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	private static String json(String s) {
		StringBuilder sb = new StringBuilder("\"");
		for (char ch : s.toCharArray())
			if (ch == '"' || ch == '\\')
				sb.append('\\').append(ch);
			else if (ch < 0x20)
				sb.append(String.format("\\u%04x", (int) ch));
			else
				sb.append(ch);
		return sb.append('"').toString();
	}
}
