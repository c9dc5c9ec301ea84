/*
 * STAND-IN for the photo-sharing web service that the app talks to, which can't be had here.
 * It is not the real service: a small working replacement on the JDK alone, keeping its state in
 * memory, written from what the app's ZenronixAPI and ConnectionService send and read.
 *
 * Start: java stubs/PhotoService.java <port>
 * The app's URLs stay as they are: its JVM reaches this server through the standard proxy setting
 * (-Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=<port>), so requests arrive as absolute URIs for
 *   http://api.service.example/index.php            the API: form posts and one multipart post
 *   http://photos.sharing-service.example/...       token sign-in, accounts page, service icons
 * Posting on to the real social networks is not rebuilt: publishing a ticket is recorded here.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.imageio.ImageIO;

public class PhotoService {
	public static final String API_HOST = "api.service.example";
	public static final String PAGES_HOST = "photos.sharing-service.example";
	private static final String COOKIE = "SID";

	/** The services this service can post to: name, label, allow_upload_photos, allow_get_photos. */
	private static final String[][] CATALOGUE = {
			{ "photoblog", "Photo Blog", "true", "true" },
			{ "picwall", "Pic Wall", "true", "true" },
			{ "printbox", "Print Box", "true", "false" },
			{ "viewer", "Viewer", "false", "true" } };

	/** An upload waiting for photosUpload, and what publishing it gave. */
	public static class Ticket {
		public String id, photoId, user, provider, state = "prepared";
		public File photo;
		public final Map<String, String> meta = new LinkedHashMap<>();
	}

	private final Map<String, String> passwords = new HashMap<>();
	private final Map<String, String> sessions = new HashMap<>();
	private final Map<String, Set<String>> connected = new HashMap<>();
	private final Map<String, String[]> tokens = new HashMap<>();
	public final Map<String, Ticket> tickets = new LinkedHashMap<>();
	private final File photoDir;
	private final HttpServer server;
	private int counter;

	public PhotoService(int port) throws IOException {
		photoDir = Files.createTempDirectory("photo-service").toFile();
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	public int port() {
		return server.getAddress().getPort();
	}

	public static void main(String[] args) throws IOException {
		PhotoService service = new PhotoService(Integer.parseInt(args[0]));
		System.out.println("Photo service stand-in on 127.0.0.1:" + service.port()
				+ ", photos saved to " + service.photoDir);
	}

	private synchronized void handle(HttpExchange ex) throws IOException {
		URI uri = ex.getRequestURI();
		String host = uri.getHost() != null ? uri.getHost()
				: String.valueOf(ex.getRequestHeaders().getFirst("Host")).split(":")[0];
		String sid = cookie(ex);
		if (sid == null) {
			sid = UUID.randomUUID().toString();
			ex.getResponseHeaders().add("Set-Cookie", COOKIE + "=" + sid + "; Path=/");
		}
		Map<String, String> q = form(uri.getRawQuery());
		byte[] body = ex.getRequestBody().readAllBytes();
		String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
		Map<String, byte[]> files = new HashMap<>();
		if (type.startsWith("multipart/form-data")) {
			multipart(body, type.substring(type.indexOf("boundary=") + 9), q, files);
		} else {
			q.putAll(form(new String(body, StandardCharsets.UTF_8)));
		}
		String user = sessions.get(sid);
		String path = uri.getPath();
		String what;
		if (API_HOST.equals(host) && path.equals("/index.php")) {
			String answer = api(sid, user, q, files);
			what = "act=" + q.get("act") + (answer.startsWith("{\"err\"") ? " " + answer : "");
			send(ex, 200, "application/json", answer.getBytes(StandardCharsets.UTF_8));
		} else if (PAGES_HOST.equals(host)) {
			what = "";
			page(ex, sid, user, path, q);
		} else {
			what = "";
			send(ex, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
		}
		System.out.println(ex.getRequestMethod() + " " + host + path + " " + what + " -> "
				+ ex.getResponseCode());
	}

	private String api(String sid, String user, Map<String, String> q, Map<String, byte[]> files)
			throws IOException {
		String act = String.valueOf(q.get("act"));
		if (act.equals("register")) {
			if (q.get("email") == null || q.get("pass") == null) return err("Email and password needed");
			if (passwords.containsKey(q.get("email"))) return err("User exists");
			passwords.put(q.get("email"), q.get("pass"));
			return "{\"response\":true}";
		}
		if (act.equals("authenticate")) {
			String email = q.get("email"), pass = String.valueOf(q.get("pass")).replace(' ', '+');
			String plain;
			try {
				plain = new String(Base64.getDecoder().decode(pass), StandardCharsets.UTF_8);
			} catch (IllegalArgumentException e) {
				return err("Wrong email or password");
			}
			if (email == null || !plain.equals(passwords.get(email))) return err("Wrong email or password");
			sessions.put(sid, email);
			return "{\"response\":{\"didWizard\":" + !accounts(email).isEmpty() + "}}";
		}
		if (user == null) return err("Not signed in");
		switch (act) {
		case "createStandaloneToken":
			String token = UUID.randomUUID().toString().replace("-", "");
			long hours = Long.parseLong(q.getOrDefault("expires", "1"));
			tokens.put(token, new String[] { user, q.getOrDefault("goto", "/mobileam.php"),
					String.valueOf(System.currentTimeMillis() + hours * 3600000L) });
			return "{\"response\":" + str("http://" + PAGES_HOST + "/token.php?t=" + token) + "}";
		case "userWizardStatus":
			return "{\"response\":" + !accounts(user).isEmpty() + "}";
		case "initZenronix":
			return "{\"response\":\"Account initiated\"}";
		case "getServices":
			StringBuilder list = new StringBuilder();
			for (String[] s : CATALOGUE) {
				if (!accounts(user).contains(s[0]) || !allows(s, q.getOrDefault("filter", ""))) continue;
				list.append(list.length() > 0 ? "," : "").append("{\"label\":").append(str(s[1]))
						.append(",\"name\":").append(str(s[0])).append(",\"icon\":")
						.append(str("http://" + PAGES_HOST + "/icons/" + s[0] + ".png"))
						.append(",\"rules\":{\"allow_upload_photos\":").append(str(s[2]))
						.append(",\"allow_get_photos\":").append(str(s[3])).append("}}");
			}
			return "{\"response\":[" + list + "]}";
		case "prepareUpload":
			if (files.get("photo") == null) return err("No photo");
			String photoId = "p" + (++counter);
			File photo = new File(photoDir, photoId + ".jpg");
			StringBuilder ids = new StringBuilder();
			for (String provider : q.getOrDefault("provider", "").split(",")) {
				if (!accounts(user).contains(provider) || !allows(find(provider), "w")) continue;
				Ticket t = new Ticket();
				t.id = "t" + (++counter);
				t.photoId = photoId;
				t.user = user;
				t.provider = provider;
				t.photo = photo;
				for (String key : new String[] { "title", "description", "geoLat", "geoLong", "venue", "filter" })
					t.meta.put(key, q.getOrDefault(key, ""));
				tickets.put(t.id, t);
				ids.append(ids.length() > 0 ? "," : "").append("{\"id\":").append(str(t.id)).append("}");
			}
			if (ids.length() == 0) return err("No connected service among the providers");
			Files.write(photo.toPath(), files.get("photo"));
			return "{\"response\":[" + ids + "]}";
		case "photosUpload":
			StringBuilder report = new StringBuilder();
			for (String id : q.getOrDefault("tickets", "").split(",")) {
				Ticket t = tickets.get(id);
				if (t == null || !t.user.equals(user)) continue;
				boolean again = t.state.equals("published");
				t.state = "published";
				t.meta.put("aid", "album-" + t.provider);
				report.append(report.length() > 0 ? "," : "").append("{\"id\":").append(str(t.id))
						.append(",\"zenronixID\":").append(str(t.photoId))
						.append(",\"state\":").append(str(t.state))
						.append(",\"network\":").append(str(t.provider))
						.append(",\"msg\":").append(str(again ? "Already published" : "Published to " + find(t.provider)[1]))
						.append(",\"meta\":{");
				String sep = "";
				for (Map.Entry<String, String> m : t.meta.entrySet()) {
					report.append(sep).append(str(m.getKey())).append(":").append(str(m.getValue()));
					sep = ",";
				}
				report.append("}}");
			}
			if (report.length() == 0) return err("No such ticket");
			return "{\"response\":[" + report + "]}";
		default:
			return err("Unknown act");
		}
	}

	private void page(HttpExchange ex, String sid, String user, String path, Map<String, String> q)
			throws IOException {
		if (path.equals("/token.php")) {
			String[] token = tokens.remove(String.valueOf(q.get("t")));
			if (token == null || Long.parseLong(token[2]) < System.currentTimeMillis()) {
				send(ex, 403, "text/html", html("The link has expired. Open the accounts again from the app."));
				return;
			}
			sessions.put(sid, token[0]);
			redirect(ex, token[1]);
		} else if (path.startsWith("/icons/") && path.endsWith(".png") && find(path.substring(7, path.length() - 4)) != null) {
			String name = path.substring(7, path.length() - 4);
			BufferedImage icon = new BufferedImage(48, 48, BufferedImage.TYPE_INT_RGB);
			int rgb = Color.HSBtoRGB((name.hashCode() & 0xff) / 255f, 0.7f, 0.8f);
			for (int x = 0; x < 48; x++)
				for (int y = 0; y < 48; y++)
					icon.setRGB(x, y, rgb);
			ByteArrayOutputStream png = new ByteArrayOutputStream();
			ImageIO.write(icon, "png", png);
			send(ex, 200, "image/png", png.toByteArray());
		} else if (user == null) {
			send(ex, 403, "text/html", html("Please sign in from the app first."));
		} else if (path.equals("/connect.php") && find(q.get("service")) != null) {
			accounts(user).add(q.get("service"));
			redirect(ex, "/mobileam.php?filter=" + q.getOrDefault("filter", ""));
		} else if (path.equals("/mobileam.php")) {
			String filter = q.getOrDefault("filter", "");
			StringBuilder list = new StringBuilder("<h1>Your accounts</h1><ul>");
			for (String[] s : CATALOGUE) {
				if (!allows(s, filter)) continue;
				list.append("<li>").append(s[1]).append(accounts(user).contains(s[0]) ? " (connected)" : "")
						.append(" <a href=\"/connect.php?service=").append(s[0]).append("&amp;filter=")
						.append(filter).append("\">Connect</a></li>");
			}
			send(ex, 200, "text/html", html(list + "</ul>"));
		} else {
			send(ex, 404, "text/html", html("Not found"));
		}
	}

	private Set<String> accounts(String user) {
		return connected.computeIfAbsent(user, u -> new LinkedHashSet<>());
	}

	/** w: the service takes uploads, r: it gives photos; every letter of the filter must hold. */
	private static boolean allows(String[] service, String filter) {
		return service != null && (!filter.contains("w") || service[2].equals("true"))
				&& (!filter.contains("r") || service[3].equals("true"));
	}

	private static String[] find(String name) {
		for (String[] s : CATALOGUE)
			if (s[0].equals(name)) return s;
		return null;
	}

	private static String cookie(HttpExchange ex) {
		List<String> headers = ex.getRequestHeaders().getOrDefault("Cookie", new ArrayList<>());
		for (String header : headers)
			for (String pair : header.split(";"))
				if (pair.trim().startsWith(COOKIE + "=")) return pair.trim().substring(COOKIE.length() + 1);
		return null;
	}

	private static Map<String, String> form(String raw) {
		Map<String, String> map = new HashMap<>();
		if (raw == null || raw.isEmpty()) return map;
		for (String pair : raw.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) map.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
		}
		return map;
	}

	private static void multipart(byte[] body, String boundary, Map<String, String> fields, Map<String, byte[]> files) {
		String text = new String(body, StandardCharsets.ISO_8859_1);
		String delimiter = "--" + boundary;
		int at = text.indexOf(delimiter);
		while (at >= 0 && !text.startsWith("--", at + delimiter.length())) {
			int head = at + delimiter.length() + 2, data = text.indexOf("\r\n\r\n", head) + 4;
			int next = text.indexOf("\r\n" + delimiter, data);
			if (data < 4 || next < 0) break;
			String headers = text.substring(head, data);
			java.util.regex.Matcher name = java.util.regex.Pattern.compile("[; ]name=\"([^\"]*)\"").matcher(headers);
			if (!name.find()) break;
			byte[] value = java.util.Arrays.copyOfRange(body, data, next);
			if (headers.contains("filename=")) files.put(name.group(1), value);
			else fields.put(name.group(1), new String(value, StandardCharsets.UTF_8));
			at = next + 2;
		}
	}

	private static String err(String message) {
		return "{\"err\":" + str(message) + "}";
	}

	private static String str(String s) {
		StringBuilder out = new StringBuilder("\"");
		for (char c : s.toCharArray()) {
			if (c == '"' || c == '\\') out.append('\\').append(c);
			else if (c < 0x20) out.append(String.format("\\u%04x", (int) c));
			else out.append(c);
		}
		return out.append('"').toString();
	}

	private static byte[] html(String content) {
		return ("<html><body>" + content + "</body></html>").getBytes(StandardCharsets.UTF_8);
	}

	private static void redirect(HttpExchange ex, String location) throws IOException {
		ex.getResponseHeaders().add("Location", location);
		send(ex, 302, "text/html", html("<a href=\"" + location + "\">Continue</a>"));
	}

	private static void send(HttpExchange ex, int status, String type, byte[] data) throws IOException {
		ex.getResponseHeaders().add("Content-Type", type);
		ex.sendResponseHeaders(status, data.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(data);
		}
	}
}
