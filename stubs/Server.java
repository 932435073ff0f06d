// Stand-ins, not the real services: the app server (www.app.example:3003), the Qiniu upload host and
// the image host (port 80), with fresh state from a data file.
package stubs;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.net.*;
import java.nio.file.*;
import java.util.*;
import java.util.concurrent.*;
import java.util.regex.*;
import java.util.stream.Collectors;

public class Server {
	public final List<String> calls = new CopyOnWriteArrayList<>(); // path and form of each call
	private final Map<String, String> users = new HashMap<>(); // phone -> password \t role
	private final Map<String, List<Map<String, String>>> babies = new HashMap<>(); // phone -> babies
	private final Map<String, String> sessions = new HashMap<>(); // cookie -> phone
	private final Set<String> tokens = ConcurrentHashMap.newKeySet();
	private final Map<String, byte[]> files = new ConcurrentHashMap<>(); // hash -> uploaded bytes
	private final HttpServer app, upload;

	public Server(String dataFile) throws IOException {
		for (String line : Files.readAllLines(Paths.get(dataFile))) {
			String[] f = line.split("\t");
			if (f[0].equals("user")) {
				users.put(f[1], f[2] + "\t" + f[3]);
			} else {
				babies(f[1]).add(pairs(f, 2));
			}
		}
		app = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 3003), 0);
		app.createContext("/", this::app);
		app.start();
		upload = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 80), 0);
		upload.createContext("/", this::upload);
		upload.start();
	}

	public void stop() {
		app.stop(0);
		upload.stop(0);
	}

	public List<Map<String, String>> babies(String phone) {
		return babies.computeIfAbsent(phone, p -> new ArrayList<>());
	}

	public List<Map<String, String>> approved(String phone) {
		return babies(phone).stream().filter(b -> "1".equals(b.get("audit"))).collect(Collectors.toList());
	}

	private static Map<String, String> pairs(String[] pairs, int from) {
		Map<String, String> map = new LinkedHashMap<>();
		for (int i = from; i < pairs.length; i++) {
			String[] pair = pairs[i].split("=", 2);
			if (pair.length == 2) {
				map.put(pair[0], URLDecoder.decode(pair[1], UTF_8));
			}
		}
		return map;
	}

	private void app(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		Map<String, String> form = pairs(new String(ex.getRequestBody().readAllBytes(), UTF_8).split("&"), 0);
		calls.add(form.isEmpty() ? path : path + form);
		String user = sessions.get(ex.getRequestHeaders().getFirst("Cookie"));
		String answer = "{\"status\":1}";
		if (path.equals("/login")) {
			if (!(form.get("password") + "\t" + form.get("role")).equals(users.get(form.get("phone")))) {
				answer = "{\"status\":0,\"errno\":1003}";
			} else {
				String sid = "sid=" + UUID.randomUUID();
				sessions.put(sid, form.get("phone"));
				ex.getResponseHeaders().add("Set-Cookie", sid + "; Path=/");
			}
		} else if (user == null) {
			answer = "{\"status\":0,\"errno\":1011}";
		} else if (path.equals("/queryBabyProfile") || path.equals("/queryAllBabyInfo")) {
			answer = "{\"status\":1,\"data\":" + (path.contains("All") ? babies(user) : approved(user)).stream()
					.map(b -> b.entrySet().stream().map(e -> "\"" + e.getKey() + "\":\"" + e.getValue() + "\"")
							.collect(Collectors.joining(",", "{", "}")))
					.collect(Collectors.joining(",", "[", "]")) + "}";
		} else if (path.equals("/getToken")) {
			String token = UUID.randomUUID().toString();
			tokens.add(token);
			answer = "{\"status\":1,\"data\":\"" + token + "\"}";
		} else if (path.equals("/setBabyPhoto")) {
			approved(user).get(0).put("avatar", form.get("avatar"));
		} else if (path.equals("/addBaby")) {
			form.put("audit", "0"); // waits for the school's review
			babies(user).add(form);
		}
		send(ex, 200, answer.getBytes(UTF_8));
	}

	// POST /: multipart token and file, answers its hash; GET /<hash>: the file
	private void upload(HttpExchange ex) throws IOException {
		if (ex.getRequestMethod().equals("GET")) {
			byte[] file = files.get(ex.getRequestURI().getPath().substring(1));
			send(ex, file == null ? 404 : 200, file == null ? new byte[0] : file);
			return;
		}
		String type = ex.getRequestHeaders().getFirst("Content-Type");
		String body = new String(ex.getRequestBody().readAllBytes(), ISO_8859_1);
		Map<String, String> parts = new HashMap<>();
		for (String part : body.split(Pattern.quote("--" + type.substring(type.indexOf("boundary=") + 9)))) {
			Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(part);
			int start = part.indexOf("\r\n\r\n");
			if (start > 0 && name.find()) {
				parts.put(name.group(1), part.substring(start + 4, part.length() - 2));
			}
		}
		if (!tokens.contains(parts.get("token"))) {
			send(ex, 401, new byte[0]);
			return;
		}
		byte[] file = parts.get("file").getBytes(ISO_8859_1);
		// This hash is a name-based UUID of the uploaded bytes, so it only identifies files held
		// by this stub; it is not the content hash the real upload host computes.
		String hash = UUID.nameUUIDFromBytes(file).toString();
		files.put(hash, file);
		send(ex, 200, ("{\"hash\":\"" + hash + "\"}").getBytes(UTF_8));
	}

	private static void send(HttpExchange ex, int code, byte[] body) throws IOException {
		ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		ex.getResponseBody().write(body);
		ex.close();
	}
}
