// Stand-in for the analytics collect and engage servers, which can't be had here. It listens on
// this machine at the port that res/raw/analytics names, answers what the SDK calls, checks the
// hashes the SDK sends, and keeps the events it accepts. Started by the start example and tests.
package stub;

import android.content.Context;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

public class AnalyticsServer {
	private final HttpServer server;
	private final String collectPath;
	private final String engagePath;
	private final String secret;
	private final List<JSONObject> events = new ArrayList<JSONObject>();

	/** Listens where the app's analytics settings send it, with their environment and secret keys. */
	public static AnalyticsServer fromSettings(Context c) throws IOException {
		Properties p = new Properties();
		try (InputStream in = c.getResources().openRawResource(
				c.getResources().getIdentifier("analytics", "raw", c.getPackageName()))) {
			p.load(in);
		}
		String env = "/" + p.getProperty("brasaTec_environmentKey");
		URI collect = URI.create(p.getProperty("brasaTec_collectHostname"));
		URI engage = URI.create(p.getProperty("brasaTec_engageHostname"));
		return new AnalyticsServer(collect.getPort(), collect.getPath() + env, engage.getPath() + env,
				p.getProperty("brasaTec_secretKey"));
	}

	public AnalyticsServer(int port, String collectPath, String engagePath, String secret) throws IOException {
		this.collectPath = collectPath;
		this.engagePath = engagePath;
		this.secret = secret;
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this::handle);
	}

	public void start() {
		server.start();
	}

	public void stop() {
		server.stop(0);
	}

	/** The events accepted so far, in order. */
	public synchronized List<JSONObject> events() {
		return new ArrayList<JSONObject>(events);
	}

	private void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		try {
			if (path.equals(collectPath + "/userID")) {
				answer(ex, 200, new JSONObject().put("userID", UUID.randomUUID().toString()).toString());
			} else if (path.startsWith(collectPath + "/bulk")) {
				if (!hashMatches(path, collectPath + "/bulk", body)) {
					answer(ex, 403, "");
					return;
				}
				JSONArray list = new JSONObject(body).getJSONArray("eventList");
				synchronized (this) {
					for (int i = 0; i < list.length(); i++)
						events.add(list.getJSONObject(i));
				}
				answer(ex, 200, "");
			} else if (path.startsWith(engagePath)) {
				if (!hashMatches(path, engagePath, body)) {
					answer(ex, 403, "");
					return;
				}
				JSONObject request = new JSONObject(body);
				answer(ex, 200, new JSONObject().put("decisionPoint", request.optString("decisionPoint"))
						.put("parameters", new JSONObject()).toString());
			} else {
				answer(ex, 404, "");
			}
		} catch (Exception e) {
			answer(ex, 400, "");
		}
	}

	/** The path is base alone, or base + "/hash/" + MD5(body + secret). */
	private boolean hashMatches(String path, String base, String body) throws Exception {
		String rest = path.substring(base.length());
		if (rest.isEmpty())
			return true;
		if (!rest.startsWith("/hash/"))
			return false;
		byte[] digest = MessageDigest.getInstance("MD5").digest((body + secret).getBytes(StandardCharsets.UTF_8));
		return String.format("%032x", new BigInteger(1, digest)).equals(rest.substring(6));
	}

	private static void answer(HttpExchange ex, int status, String body) throws IOException {
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(bytes);
		}
	}
}
