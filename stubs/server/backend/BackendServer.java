// Stand-in for the app's news backend and the bit.ly shorten API, which can't be had: an in-process
// HTTP server on 127.0.0.1:80, and HTTPS on 443 with the self-signed key in stubs/server/backend.p12,
// that answers every route the app calls from the data in stubs/server/seed.json.
package backend;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.function.Supplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BackendServer implements HttpHandler {

	private static final String MEDIA = "http://api.mediahost.example/media/";

	private static JSONObject seed;
	private static long seedTime;

	/**
	 * Starts the server once per JVM. What it stores (users, posts, push registrations, short URLs)
	 * is kept in JDK collections in the system properties, so every class loader that loads this
	 * class (one per Robolectric sandbox) sees the same server and the same state.
	 */
	public static synchronized void start() {
		Map<String, Object> state = state();
		synchronized (state) {
			if (state.containsKey("server"))
				return;
			try {
				String file = System.getProperty("backend.seed", "stubs/server/seed.json");
				seed = new JSONObject(new String(Files.readAllBytes(Paths.get(file)), UTF_8));
				seedTime = System.currentTimeMillis();
				HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
				HttpsServer secure = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
				secure.setHttpsConfigurator(new HttpsConfigurator(tls()));
				for (HttpServer s : new HttpServer[] {server, secure}) {
					s.createContext("/", new BackendServer());
					s.setExecutor(Executors.newCachedThreadPool(r -> {
						Thread t = new Thread(r, "backend");
						t.setDaemon(true);
						return t;
					}));
				}
				// Started from a daemon thread, so their dispatcher threads are daemons too and do not
				// keep the JVM alive.
				Thread starter = new Thread(() -> {
					server.start();
					secure.start();
				});
				starter.setDaemon(true);
				starter.start();
				starter.join();
				for (JSONObject u : items(seed.getJSONArray("users")))
					users().add(strings(u));
				state.put("server", server);
			} catch (BindException e) {
				state.put("server", "port 80 or 443 already bound: " + e.getMessage());
			} catch (Exception e) {
				throw new IllegalStateException("backend server did not start", e);
			}
		}
	}

	/**
	 * The server's key, from the key store that the JVM also trusts (surefire's argLine names it
	 * as javax.net.ssl.trustStore, with its password).
	 */
	private static SSLContext tls() throws Exception {
		char[] password = System.getProperty("javax.net.ssl.trustStorePassword").toCharArray();
		KeyStore keys = KeyStore.getInstance("PKCS12");
		try (FileInputStream in = new FileInputStream(System.getProperty("javax.net.ssl.trustStore"))) {
			keys.load(in, password);
		}
		KeyManagerFactory factory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		factory.init(keys, password);
		SSLContext context = SSLContext.getInstance("TLS");
		context.init(factory.getKeyManagers(), null, null);
		return context;
	}

	/** Users (id, name, email, password): the seed's and those signed up. */
	public static List<Map<String, String>> users() {
		return shared("users", CopyOnWriteArrayList::new);
	}

	/**
	 * Uploaded posts: id, userid, open (Boolean, until post/end/), fields (the last form fields
	 * sent) and files (each with name, filename, type and data as byte[]).
	 */
	public static List<Map<String, Object>> posts() {
		return shared("posts", CopyOnWriteArrayList::new);
	}

	/** The form fields of each push registration received. */
	public static List<Map<String, String>> pushRegistrations() {
		return shared("push", CopyOnWriteArrayList::new);
	}

	/** Long URL to short URL, for each URL shortened. */
	public static Map<String, String> shortUrls() {
		return shared("short", ConcurrentHashMap::new);
	}

	/** Each request's scheme and path, such as "https /news/mobile/login/". */
	public static List<String> requests() {
		return shared("requests", CopyOnWriteArrayList::new);
	}

	@SuppressWarnings("unchecked")
	private static Map<String, Object> state() {
		return (Map<String, Object>) System.getProperties().computeIfAbsent("backend.server.state",
				k -> new ConcurrentHashMap<String, Object>());
	}

	@SuppressWarnings("unchecked")
	private static <T> T shared(String key, Supplier<T> make) {
		return (T) state().computeIfAbsent(key, k -> make.get());
	}

	@Override
	public void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		requests().add((ex instanceof HttpsExchange ? "https " : "http ") + path);
		boolean post = "POST".equals(ex.getRequestMethod());
		Matcher m;
		try {
			Map<String, String> q = form(ex.getRequestURI().getRawQuery(), UTF_8);
			if (path.startsWith("/media/"))
				send(ex, 200, "image/png", png(path));
			else if (path.endsWith("/categories/off/"))
				json(ex, seed.getJSONArray("categories"));
			else if (path.endsWith("/off/headlines/popular/"))
				json(ex, popular(q));
			else if (path.endsWith("/off/headlines/"))
				json(ex, headlines(q));
			else if ((m = match(".*/off/city/(\\d+)/headlines/(\\w+)/", path)) != null)
				json(ex, city(m.group(1), m.group(2), q));
			else if ((m = match(".*/off/map/(\\w+)/", path)) != null)
				json(ex, map(m.group(1)));
			else if (path.endsWith("/georeports/video/list/"))
				json(ex, videos(seed.getJSONArray("georeports")));
			else if (path.endsWith("/video/list/"))
				json(ex, videos(seed.getJSONArray("bulletins")));
			else if (path.endsWith("/show/list/"))
				json(ex, shows());
			else if ((m = match(".*/show/videos/(\\d+)/", path)) != null)
				json(ex, videos(find("shows", m.group(1)).getJSONArray("episodes")));
			else if (path.endsWith("/app/list/android/"))
				json(ex, apps());
			else if (path.matches(".*/live/[^/]+/auth/"))
				json(ex, seed.getJSONArray("live"));
			else if (path.equals("/v3/shorten"))
				text(ex, 200, shorten(q.get("longUrl")));
			else if (post && path.endsWith("/mobile/login/"))
				text(ex, 200, login(form(ex)));
			else if (post && path.endsWith("/mobile/signup/"))
				text(ex, 200, signup(form(ex)));
			else if (post && (m = match(".*/mobile/post/(start|more|end)/", path)) != null)
				text(ex, 200, upload(ex, m.group(1)));
			else if (post && path.endsWith("/push/register/android/"))
				text(ex, 200, register(form(ex)));
			else
				throw new Fail(404, "Not found: " + path);
		} catch (Exception e) {
			int code = e instanceof Fail ? ((Fail) e).code : 500;
			String msg = e instanceof Fail ? e.getMessage() : "Server error: " + e;
			// Form posts get a message line, the JSON routes a JSON object with "message".
			if (post)
				text(ex, code, msg + "\n");
			else
				send(ex, code, "application/json; charset=utf-8", quote(msg).getBytes(UTF_8));
		}
	}

	// ---- news

	/** Headlines of category cat, newest first, at most n; to_delete lists its removed ones. */
	private static JSONObject headlines(Map<String, String> q) throws JSONException {
		String cat = String.valueOf(Integer.parseInt(q.get("cat")));
		find("categories", cat);
		int n = q.containsKey("n") ? Integer.parseInt(q.get("n")) : 25;
		JSONArray list = new JSONArray(), gone = new JSONArray();
		for (JSONObject r : sorted(seed.getJSONArray("reports"))) {
			if (!r.getString("cat").equals(cat))
				continue;
			if (r.optBoolean("removed"))
				gone.put(r.getInt("id"));
			else if (list.length() < n)
				list.put(report(r, q));
		}
		return new JSONObject().put("report_list", list).put("to_delete", gone);
	}

	/** The most read reports of the mode's period, with their position and mode. */
	private static JSONObject popular(Map<String, String> q) throws JSONException {
		String mode = q.get("mode");
		int hours = hours(mode, "recent");
		int n = q.containsKey("n") ? Integer.parseInt(q.get("n")) : 10;
		List<JSONObject> found = new ArrayList<JSONObject>();
		for (JSONObject r : sorted(seed.getJSONArray("reports")))
			if (!r.optBoolean("removed") && age(r) <= hours)
				found.add(r);
		found.sort(Comparator.comparingInt(r -> -r.optInt("views")));
		JSONArray list = new JSONArray();
		for (int i = 0; i < found.size() && i < n; i++)
			list.put(report(found.get(i), q).put("position", i + 1).put("mode", mode));
		return new JSONObject().put("report_list", list);
	}

	/** A city's reports of the period, newest first. */
	private static JSONObject city(String id, String period, Map<String, String> q) throws JSONException {
		find("cities", id);
		int hours = hours(period, "day");
		JSONArray list = new JSONArray();
		for (JSONObject r : sorted(seed.getJSONArray("reports")))
			if (!r.optBoolean("removed") && id.equals(r.optString("city")) && age(r) <= hours)
				list.put(report(r, q));
		return new JSONObject().put("report_list", list);
	}

	/** Each city with reports in the period, with n, their count. */
	private static JSONObject map(String period) throws JSONException {
		int hours = hours(period, "day");
		JSONArray list = new JSONArray();
		for (JSONObject c : items(seed.getJSONArray("cities"))) {
			int n = 0;
			for (JSONObject r : items(seed.getJSONArray("reports")))
				if (!r.optBoolean("removed") && c.getString("id").equals(r.optString("city")) && age(r) <= hours)
					n++;
			if (n > 0)
				list.put(new JSONObject().put("id", c.getString("id")).put("name", c.getString("name"))
						.put("lat", c.getString("lat")).put("long", c.getString("long")).put("n", String.valueOf(n)));
		}
		return new JSONObject().put("map", list);
	}

	private static JSONObject report(JSONObject r, Map<String, String> q) throws JSONException {
		String id = r.getString("id");
		String thumb = r.optString("thumb", "news/" + id + ".png");
		JSONObject out = new JSONObject().put("id", id).put("category", r.getString("cat"))
				.put("title", r.getString("title")).put("thumb_small", thumb).put("thumb_top", thumb)
				.put("location", r.has("city") ? find("cities", r.getString("city")).getString("name") : "")
				.put("absolute_url", "http://api.newsapp.example/story/" + id + "/").put("comment_count", "0");
		if ("0".equals(q.get("full")))
			return out;
		// The details' first line is the report's date and time, the rest its body.
		String when = new SimpleDateFormat("dd MMM yyyy, hh:mm a", Locale.US).format(published(r));
		return out.put("details", when + "\n" + r.getString("details"));
	}

	// ---- videos, shows, apps

	/** Videos newest first in "data", removed ones' ids in "to_delete". */
	private static JSONObject videos(JSONArray items) throws JSONException {
		JSONArray list = new JSONArray(), gone = new JSONArray();
		SimpleDateFormat date = new SimpleDateFormat("dd MMM yy", Locale.US);
		for (JSONObject v : sorted(items)) {
			String id = v.getString("id");
			if (v.optBoolean("removed"))
				gone.put(v.getInt("id"));
			else
				list.put(new JSONObject().put("id", id).put("title", v.getString("title"))
						.put("thumb_url", MEDIA + "video/" + id + ".png")
						.put("url_cdn", "http://api.mediahost.example/vod/" + id + ".mp4")
						.put("date", date.format(published(v)))
						.put("duration", v.getString("duration")));
		}
		return new JSONObject().put("data", list).put("to_delete", gone);
	}

	private static JSONArray shows() throws JSONException {
		JSONArray list = new JSONArray();
		List<JSONObject> shows = items(seed.getJSONArray("shows"));
		for (int i = 0; i < shows.size(); i++) {
			String id = shows.get(i).getString("id");
			list.put(new JSONObject().put("id", id).put("sort_number", i + 1).put("name", shows.get(i).getString("name"))
					.put("about", shows.get(i).getString("about")).put("logo", MEDIA + "shows/" + id + "-logo.png")
					.put("wallpaper", MEDIA + "shows/" + id + "-wallpaper.png"));
		}
		return list;
	}

	private static JSONArray apps() throws JSONException {
		JSONArray list = new JSONArray();
		for (JSONObject a : items(seed.getJSONArray("apps")))
			list.put(new JSONObject(a.toString()).put("logo", MEDIA + "apps/" + a.getString("id") + ".png"));
		return list;
	}

	// ---- users, uploads, push, bit.ly

	private static String login(Map<String, String> f) {
		String who = f.getOrDefault("username", "");
		for (Map<String, String> u : users())
			if ((who.equalsIgnoreCase(u.get("email")) || who.equals(u.get("name"))) && u.get("password").equals(f.get("password")))
				return u.get("id") + ":" + u.get("name");
		throw new Fail(500, "Invalid username or password");
	}

	private static String signup(Map<String, String> f) {
		String name = f.getOrDefault("name", "").trim(), email = f.getOrDefault("email", "").trim();
		String password = f.getOrDefault("password", "");
		if (name.isEmpty() || name.contains(":") || !email.contains("@") || password.length() < 6)
			throw new Fail(500, "Please give a name, a valid e-mail address and a password of at least 6 characters");
		synchronized (state()) {
			int id = 0;
			for (Map<String, String> u : users()) {
				if (email.equalsIgnoreCase(u.get("email")))
					throw new Fail(500, "This e-mail address is already registered");
				id = Math.max(id, Integer.parseInt(u.get("id")));
			}
			Map<String, String> user = new LinkedHashMap<String, String>();
			user.put("id", String.valueOf(id + 1));
			user.put("name", name);
			user.put("email", email);
			user.put("password", password);
			users().add(user);
			return user.get("id") + ":" + name;
		}
	}

	/**
	 * post/start/ opens a new post for the user, post/more/ adds to the user's open post, post/end/
	 * adds and closes it (a single file is sent to post/end/ alone). Answers the post's id.
	 */
	@SuppressWarnings("unchecked")
	private static String upload(HttpExchange ex, String step) throws IOException {
		Map<String, String> fields = new LinkedHashMap<String, String>();
		List<Map<String, Object>> files = new ArrayList<Map<String, Object>>();
		multipart(ex, fields, files);
		String user = fields.get("userid");
		if (users().stream().noneMatch(u -> u.get("id").equals(user)))
			throw new Fail(500, "Please log in to upload");
		if (files.isEmpty())
			throw new Fail(500, "No file in the upload");
		synchronized (state()) {
			Map<String, Object> post = null;
			for (Map<String, Object> p : posts())
				if (user.equals(p.get("userid")) && Boolean.TRUE.equals(p.get("open")))
					post = p;
			if (post != null && step.equals("start"))
				post.put("open", false);
			if (post == null || step.equals("start")) {
				post = new ConcurrentHashMap<String, Object>();
				post.put("id", String.valueOf(posts().size() + 1));
				post.put("userid", user);
				post.put("files", new CopyOnWriteArrayList<Map<String, Object>>());
				posts().add(post);
			}
			post.put("fields", fields);
			((List<Map<String, Object>>) post.get("files")).addAll(files);
			post.put("open", !step.equals("end"));
			return (String) post.get("id");
		}
	}

	private static String register(Map<String, String> f) {
		if (f.isEmpty())
			throw new Fail(500, "No registration id");
		pushRegistrations().add(f);
		return "OK";
	}

	private static String shorten(String url) {
		if (url == null || url.isEmpty())
			throw new Fail(500, "MISSING_ARG_URI");
		synchronized (state()) {
			Map<String, String> known = shortUrls();
			if (!known.containsKey(url))
				known.put(url, "http://bit.ly/n" + Integer.toString(known.size() + 1, 36));
			return known.get(url);
		}
	}

	// ---- helpers

	/** The length in hours of the period {first (a day), week, month}; any other is not found. */
	private static int hours(String period, String first) {
		int i = Arrays.asList(first, "week", "month").indexOf(period);
		if (i < 0)
			throw new Fail(404, "No such period: " + period);
		return new int[] { 24, 168, 720 }[i];
	}

	/** Hours since the item was published: its seed age plus the time since the seed was read. */
	private static double age(JSONObject item) throws JSONException {
		return item.getDouble("age_hours") + (System.currentTimeMillis() - seedTime) / 3600000.0;
	}

	/** When the item was published, from its age. */
	private static Date published(JSONObject item) throws JSONException {
		return new Date(System.currentTimeMillis() - (long) (age(item) * 3600000));
	}

	private static JSONObject find(String list, String id) throws JSONException {
		for (JSONObject o : items(seed.getJSONArray(list)))
			if (o.getString("id").equals(id))
				return o;
		throw new Fail(404, "Not found: " + list + " " + id);
	}

	private static List<JSONObject> items(JSONArray a) throws JSONException {
		List<JSONObject> l = new ArrayList<JSONObject>();
		for (int i = 0; i < a.length(); i++)
			l.add(a.getJSONObject(i));
		return l;
	}

	/** Newest first. */
	private static List<JSONObject> sorted(JSONArray a) throws JSONException {
		List<JSONObject> l = items(a);
		l.sort(Comparator.comparingDouble(o -> o.optDouble("age_hours")));
		return l;
	}

	private static Map<String, String> strings(JSONObject o) throws JSONException {
		Map<String, String> m = new LinkedHashMap<String, String>();
		for (java.util.Iterator<String> k = o.keys(); k.hasNext();) {
			String key = k.next();
			m.put(key, o.getString(key));
		}
		return m;
	}

	private static Matcher match(String regex, String path) {
		Matcher m = Pattern.compile(regex).matcher(path);
		return m.matches() ? m : null;
	}

	private static Map<String, String> form(String raw, Charset cs) {
		Map<String, String> m = new LinkedHashMap<String, String>();
		if (raw != null && !raw.isEmpty())
			for (String kv : raw.split("&")) {
				int i = kv.indexOf('=');
				m.put(URLDecoder.decode(i < 0 ? kv : kv.substring(0, i), cs), i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), cs));
			}
		return m;
	}

	/**
	 * A URL-encoded form body, in the charset its Content-Type names; with none, UTF-8, or
	 * ISO-8859-1 (Apache HttpClient's default) when the text is not UTF-8.
	 */
	private static Map<String, String> form(HttpExchange ex) throws IOException {
		Matcher cs = Pattern.compile("(?i)charset=([\\w-]+)").matcher(String.valueOf(ex.getRequestHeaders().getFirst("Content-Type")));
		String raw = new String(ex.getRequestBody().readAllBytes(), ISO_8859_1);
		if (cs.find())
			return form(raw, Charset.forName(cs.group(1)));
		Map<String, String> f = form(raw, UTF_8);
		return f.toString().contains("\uFFFD") ? form(raw, ISO_8859_1) : f;
	}

	/** Splits a multipart/form-data body on its boundary into fields and file parts. */
	private static void multipart(HttpExchange ex, Map<String, String> fields, List<Map<String, Object>> files) throws IOException {
		Matcher t = Pattern.compile("boundary=\"?([^\";]+)").matcher(String.valueOf(ex.getRequestHeaders().getFirst("Content-Type")));
		if (!t.find())
			throw new Fail(500, "Expected a multipart/form-data body");
		byte[] b = ex.getRequestBody().readAllBytes(), d = ("--" + t.group(1)).getBytes(ISO_8859_1);
		byte[] gap = "\r\n\r\n".getBytes(ISO_8859_1);
		int p = indexOf(b, d, 0);
		while (p >= 0 && p + d.length + 1 < b.length && b[p + d.length] != '-') {
			int head = indexOf(b, gap, p), next = head < 0 ? -1 : indexOf(b, d, head + 4);
			if (next < 0)
				throw new Fail(500, "Broken multipart body");
			String h = new String(b, p + d.length + 2, head - p - d.length - 2, UTF_8);
			byte[] data = Arrays.copyOfRange(b, head + 4, next - 2);
			String name = attr(h, "name=\"([^\"]*)\""), file = attr(h, "filename=\"([^\"]*)\"");
			if (file == null) {
				fields.put(name, new String(data, UTF_8));
			} else {
				Map<String, Object> f = new LinkedHashMap<String, Object>();
				f.put("name", name);
				f.put("filename", file);
				f.put("type", String.valueOf(attr(h, "content-type:\\s*([^\\r\\n]+)")).trim());
				f.put("data", data);
				files.add(f);
			}
			p = next;
		}
	}

	private static String attr(String head, String regex) {
		Matcher m = Pattern.compile("(?i)(?:^|[;\\s])" + regex).matcher(head);
		return m.find() ? m.group(1) : null;
	}

	private static int indexOf(byte[] b, byte[] n, int from) {
		outer: for (int i = from; i <= b.length - n.length; i++) {
			for (int j = 0; j < n.length; j++)
				if (b[i + j] != n[j])
					continue outer;
			return i;
		}
		return -1;
	}

	/** A 64x48 PNG of one colour, taken from the path. */
	private static byte[] png(String path) throws IOException {
		BufferedImage img = new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB);
		int[] px = new int[64 * 48];
		Arrays.fill(px, 0x404040 | path.hashCode());
		img.setRGB(0, 0, 64, 48, px, 0, 64);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "png", out);
		return out.toByteArray();
	}

	private static String quote(String msg) {
		try {
			return new JSONObject().put("message", msg).toString();
		} catch (JSONException e) {
			return "{}";
		}
	}

	private static void json(HttpExchange ex, Object body) throws IOException {
		send(ex, 200, "application/json; charset=utf-8", body.toString().getBytes(UTF_8));
	}

	private static void text(HttpExchange ex, int code, String body) throws IOException {
		send(ex, code, "text/plain; charset=utf-8", body.getBytes(UTF_8));
	}

	private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}

	/** An answer with an HTTP error code and a message. */
	private static class Fail extends RuntimeException {
		final int code;

		Fail(int code, String message) {
			super(message);
			this.code = code;
		}
	}
}
