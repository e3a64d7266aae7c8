package com.torrerio.onlineservices;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * Stand-in for the cloud portal's sign-in service and the few portal pages a sign-in reaches, on
 * loopback. It is a plain stand-in, not the real service: one account, kept in memory. The sign-in
 * service ("/sso") hands out a login form with a one-time token in a session, checks the posted
 * name and password and, when they match, redirects to the portal ("/portal") with a ticket that
 * the portal turns into its own session.
 */
class SignInServiceStandIn {
	private final HttpServer server;
	private final String userName;
	private final String password;
	private final Map<String, String> loginTokens = new HashMap<>();
	private final Map<String, String> tickets = new HashMap<>();
	private final Set<String> portalSessions = new HashSet<>();

	SignInServiceStandIn(String userName, String password) throws IOException {
		this.userName = userName;
		this.password = password;
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/sso/login", this::login);
		server.createContext("/portal/shiro-cas", this::ticket);
		server.createContext("/portal/web/users/online.rjson", this::user);
		server.createContext("/portal/", this::home);
		server.start();
	}

	String base() {
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	void stop() {
		server.stop(0);
	}

	synchronized boolean isPortalSession(String session) {
		return portalSessions.contains(session);
	}

	private synchronized void login(HttpExchange exchange) throws IOException {
		if ("GET".equals(exchange.getRequestMethod())) {
			String session = UUID.randomUUID().toString();
			String token = "LT-" + UUID.randomUUID();
			loginTokens.put(session, token);
			exchange.getResponseHeaders().add("Set-Cookie", "JSESSIONID=" + session + "; Path=/");
			send(exchange, 200, "<html><body><form method=\"post\">"
					+ "<input type=\"hidden\" name=\"lt\" value=\"" + token + "\"/>"
					+ "<input type=\"hidden\" name=\"execution\" value=\"e1s1\"/>"
					+ "<input type=\"hidden\" name=\"_eventId\" value=\"submit\"/>"
					+ "</form></body></html>");
			return;
		}
		Map<String, String> form = parse(read(exchange.getRequestBody()));
		String token = loginTokens.remove(session(exchange));
		if (token != null && token.equals(form.get("lt")) && userName.equals(form.get("username"))
				&& password.equals(form.get("password"))) {
			String ticket = "ST-" + UUID.randomUUID();
			tickets.put(ticket, form.get("username"));
			exchange.getResponseHeaders().add("Location", base() + "/portal/shiro-cas?ticket=" + ticket);
			send(exchange, 302, "");
		} else {
			send(exchange, 200, "<html><body>wrong user name or password</body></html>");
		}
	}

	private synchronized void ticket(HttpExchange exchange) throws IOException {
		String ticket = parse(exchange.getRequestURI().getRawQuery()).get("ticket");
		if (ticket == null || tickets.remove(ticket) == null) {
			send(exchange, 401, "");
			return;
		}
		String session = UUID.randomUUID().toString();
		portalSessions.add(session);
		exchange.getResponseHeaders().add("Set-Cookie", "JSESSIONID=" + session + "; Path=/");
		send(exchange, 200, "");
	}

	private synchronized void user(HttpExchange exchange) throws IOException {
		if (!portalSessions.contains(session(exchange))) {
			send(exchange, 401, "{}");
			return;
		}
		send(exchange, 200, "{\"nickname\":\"" + userName + "\",\"email\":\"" + userName
				+ "@example.org\",\"phoneNumber\":\"\"}");
	}

	private synchronized void home(HttpExchange exchange) throws IOException {
		send(exchange, portalSessions.contains(session(exchange)) ? 200 : 401, "");
	}

	private static String session(HttpExchange exchange) {
		String cookies = exchange.getRequestHeaders().getFirst("Cookie");
		if (cookies == null) {
			return null;
		}
		String session = null;
		for (String cookie : cookies.split(";")) {
			String[] pair = cookie.trim().split("=", 2);
			if (pair.length == 2 && pair[0].equals("JSESSIONID")) {
				session = pair[1];
			}
		}
		return session;
	}

	private static Map<String, String> parse(String query) {
		Map<String, String> values = new HashMap<>();
		if (query == null) {
			return values;
		}
		for (String pair : query.split("&")) {
			String[] parts = pair.split("=", 2);
			values.put(URLDecoder.decode(parts[0], StandardCharsets.UTF_8),
					parts.length > 1 ? URLDecoder.decode(parts[1], StandardCharsets.UTF_8) : "");
		}
		return values;
	}

	private static String read(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		in.transferTo(out);
		return out.toString(StandardCharsets.UTF_8);
	}

	private static void send(HttpExchange exchange, int status, String body) throws IOException {
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
		if (bytes.length > 0) {
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(bytes);
			}
		}
		exchange.close();
	}
}
