// Stand-in for the site's registration endpoint (example-app.example cannot be reached here):
// a JDK HTTP server on loopback that registers each new email for real and answers as the app expects.
package site;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

public class SiteServer implements HttpHandler {
	private final Set<String> emails = Collections.synchronizedSet(new HashSet<String>());
	private HttpServer server;

	public void start(int port, String registerPath) throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext(registerPath, this);
		server.start();
	}

	public void stop() {
		server.stop(0);
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		JSONObject answer = new JSONObject();
		try {
			JSONObject request = new JSONObject(read(exchange.getRequestBody()));
			String email = request.optString("email").trim().toLowerCase();
			if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+") || request.optString("password").isEmpty()) {
				answer.put("status", "INVALID");
			} else if (!emails.add(email)) {
				answer.put("status", "EMAIL_EXIST");
			} else {
				answer.put("status", "OK");
				answer.put("app_token", UUID.randomUUID().toString());
			}
		} catch (JSONException e) {
			answer = new JSONObject(Collections.singletonMap("status", "BAD_REQUEST"));
		}
		byte[] body = answer.toString().getBytes("UTF-8");
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		exchange.sendResponseHeaders(200, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	private static String read(InputStream in) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		for (int n; (n = in.read(buffer)) != -1; ) {
			bytes.write(buffer, 0, n);
		}
		return bytes.toString("UTF-8");
	}
}
