package com.torrerio.onlineservices;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

/**
 * Stand-in for the sign-in service (a CAS server) of the online client OnlineService, on loopback
 * under /sso: a plain stand-in, not the real service, its accounts kept in memory (one given at
 * the start, more through its registration pages). Its login form (a one-time token in a session)
 * checks the account and sends the browser back to the service it came from with a ticket, which
 * the service checks once through the SAML 1.1 ticket check CAS clients call (/samlValidate). It
 * also serves the pages the client drives beside the sign-in: registration by e-mail and by phone
 * (an SMS code), password retrieval (an image code, then a safe code sent to the account) and the
 * account manager of a signed-in session (an e-mail address is bound through a link sent to it). The
 * codes and links it sends are kept by the address they go to (sent), where the user would read them.
 */
class SignInServiceStandIn {
	/** An account: the name the ticket check hands on, its password, nickname, e-mail and phone number. */
	static final class Account {
		String name;
		String password;
		String nickname;
		String email;
		String phone;
	}

	private final HttpServer server;
	private final List<Account> accounts = new ArrayList<>();
	private final Map<String, Map<String, String>> sessions = new HashMap<>();
	private final Map<String, String[]> tickets = new HashMap<>();
	private final Map<String, String[]> bindings = new HashMap<>();
	private final Random random = new Random();
	/** The codes and links sent, by the phone number or e-mail address they went to ("image": the code of the last image). */
	final Map<String, String> sent = new HashMap<>();

	SignInServiceStandIn(String userName, String password, String email, String phone) throws IOException {
		add(userName, password, userName, email, phone);
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/sso/", this::serve);
		server.start();
	}

	/** The address of the sign-in service (the CAS server's prefix). */
	String base() {
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/sso";
	}

	void stop() {
		server.stop(0);
	}

	/** The account of the given name, e-mail address or phone number, or null. */
	synchronized Account account(String name) {
		for (Account account : accounts) {
			if (name != null && (name.equals(account.name) || name.equals(account.email) || name.equals(account.phone))) {
				return account;
			}
		}
		return null;
	}

	private Account add(String name, String password, String nickname, String email, String phone) {
		Account account = new Account();
		account.name = name;
		account.password = password;
		account.nickname = nickname;
		account.email = email;
		account.phone = phone;
		accounts.add(account);
		return account;
	}

	private Account byNickname(String nickname) {
		for (Account account : accounts) {
			if (account.nickname.equals(nickname)) {
				return account;
			}
		}
		return null;
	}

	private String code() {
		return String.valueOf(1000 + random.nextInt(9000));
	}

	private synchronized void serve(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath().substring("/sso".length());
		Map<String, String> query = parse(exchange.getRequestURI().getRawQuery());
		if (path.equals("/samlValidate")) {
			validate(exchange, query.get("TARGET"), read(exchange.getRequestBody()));
			return;
		}
		Map<String, String> form = "POST".equals(exchange.getRequestMethod()) ? parse(read(exchange.getRequestBody()))
				: new HashMap<String, String>();
		String id = session(exchange);
		Map<String, String> session = sessions.get(id);
		if (session == null) {
			id = UUID.randomUUID().toString();
			session = new HashMap<>();
			sessions.put(id, session);
			exchange.getResponseHeaders().add("Set-Cookie", "JSESSIONID=" + id + "; Path=/");
		}
		switch (path) {
		case "/login":
			login(exchange, session, query, form);
			break;
		case "/register":
			register(exchange, form);
			break;
		case "/phoneregister":
			phoneRegister(exchange, form);
			break;
		case "/password":
			retrieve(exchange, session, form);
			break;
		case "/verifycodeimage":
			image(exchange, session);
			break;
		case "/bindemail":
			String[] binding = bindings.remove(query.get("code"));
			if (binding != null) {
				account(binding[0]).email = binding[1];
			}
			page(exchange, binding != null ? "邮箱绑定成功" : "链接无效");
			break;
		case "/account/manager/manager.do":
			manage(exchange, accountOf(session), query.get("manager"), form);
			break;
		default:
			send(exchange, 404, "");
		}
	}

	private Account accountOf(Map<String, String> session) {
		return session.get("account") == null ? null : account(session.get("account"));
	}

	private void login(HttpExchange exchange, Map<String, String> session, Map<String, String> query,
			Map<String, String> form) throws IOException {
		if ("GET".equals(exchange.getRequestMethod())) {
			session.put("lt", "LT-" + UUID.randomUUID());
			page(exchange, "", "lt", session.get("lt"), "execution", "e1s1", "_eventId", "submit");
			return;
		}
		Account account = account(form.get("username"));
		if (session.get("lt") != null && session.remove("lt").equals(form.get("lt")) && account != null
				&& account.password.equals(form.get("password")) && query.get("service") != null) {
			session.put("account", account.name);
			String ticket = "ST-" + UUID.randomUUID();
			tickets.put(ticket, new String[] { account.name, query.get("service") });
			exchange.getResponseHeaders().add("Location", query.get("service") + "?ticket=" + ticket);
			send(exchange, 302, "");
		} else {
			page(exchange, "wrong user name or password");
		}
	}

	/** The SAML 1.1 ticket check: the ticket is good once, for the service it was issued to. */
	private void validate(HttpExchange exchange, String service, String request) throws IOException {
		Matcher artifact = Pattern.compile("AssertionArtifact>([^<]+)<").matcher(request);
		// Unlike CAS, whose service tickets also expire after a short time, a ticket here stays
		// good until it is first checked, however late.
		String[] ticket = artifact.find() ? tickets.remove(artifact.group(1)) : null;
		String now = Instant.now().toString();
		String assertion = "";
		if (ticket != null && ticket[1].equals(service)) {
			assertion = "<saml1:Assertion xmlns:saml1=\"urn:oasis:names:tc:SAML:1.0:assertion\" AssertionID=\"_"
					+ UUID.randomUUID() + "\" IssueInstant=\"" + now + "\" Issuer=\"sso\" MajorVersion=\"1\" MinorVersion=\"1\">"
					+ "<saml1:Conditions NotBefore=\"" + now + "\" NotOnOrAfter=\"" + Instant.now().plusSeconds(60) + "\"/>"
					+ "<saml1:AuthenticationStatement AuthenticationInstant=\"" + now
					+ "\" AuthenticationMethod=\"urn:oasis:names:tc:SAML:1.0:am:password\"><saml1:Subject><saml1:NameIdentifier>"
					+ ticket[0] + "</saml1:NameIdentifier></saml1:Subject></saml1:AuthenticationStatement></saml1:Assertion>";
		}
		send(exchange, 200, "<SOAP-ENV:Envelope xmlns:SOAP-ENV=\"http://schemas.xmlsoap.org/soap/envelope/\"><SOAP-ENV:Body>"
				+ "<saml1p:Response xmlns:saml1p=\"urn:oasis:names:tc:SAML:1.0:protocol\" IssueInstant=\"" + now
				+ "\" MajorVersion=\"1\" MinorVersion=\"1\" ResponseID=\"_" + UUID.randomUUID() + "\"><saml1p:Status>"
				+ "<saml1p:StatusCode Value=\"saml1p:" + (assertion.isEmpty() ? "Requester" : "Success") + "\"/></saml1p:Status>"
				+ assertion + "</saml1p:Response></SOAP-ENV:Body></SOAP-ENV:Envelope>");
	}

	private void register(HttpExchange exchange, Map<String, String> form) throws IOException {
		if ("GET".equals(exchange.getRequestMethod())) {
			page(exchange, "", "execution", "e1s1", "_eventId", "submit", "submit", "register");
		} else if (account(form.get("email")) != null) {
			page(exchange, "邮箱已注册");
		} else if (byNickname(form.get("nickname")) != null) {
			page(exchange, "昵称已存在");
		} else {
			add(form.get("email"), form.get("password"), form.get("nickname"), form.get("email"), null);
			page(exchange, "验证邮件已发送到邮箱");
		}
	}

	private void phoneRegister(HttpExchange exchange, Map<String, String> form) throws IOException {
		String phone = form.get("phoneNumber");
		if ("GET".equals(exchange.getRequestMethod())) {
			page(exchange, "", "execution", "e1s1", "_eventId_send", "send", "_eventId_register", "register");
		} else if (form.containsKey("_eventId_send")) {
			sent.put(phone, code());
			page(exchange, "短信验证码已发送");
		} else if (account(phone) != null) {
			page(exchange, "手机号已注册");
		} else if (byNickname(form.get("nickname")) != null) {
			page(exchange, "昵称已存在");
		} else if (!sent.containsKey(phone) || !sent.remove(phone).equals(form.get("SMSVerifyCode"))) {
			page(exchange, "短信验证码错误");
		} else {
			add(phone, form.get("password"), form.get("nickname"), null, phone);
			page(exchange, "注册成功");
		}
	}

	/**
	 * Password retrieval, one step a form: the account and the code of the image, a safe code sent
	 * to the account's phone or e-mail, the safe code checked, the new password.
	 */
	private void retrieve(HttpExchange exchange, Map<String, String> session, Map<String, String> form) throws IOException {
		Account account = session.get("retrieve") == null ? null : account(session.get("retrieve"));
		if ("GET".equals(exchange.getRequestMethod())) {
			session.remove("retrieve");
			page(exchange, "", "execution", "e1s1", "_eventId_submit", "submit");
		} else if (form.containsKey("_eventId_submit")) {
			account = account(form.get("email"));
			if (account == null || !form.get("verifycode").equals(session.remove("code"))) {
				page(exchange, "验证码错误", "execution", "e1s1", "_eventId_submit", "submit");
				return;
			}
			session.put("retrieve", account.name);
			page(exchange, "", "execution", "e1s2", "_eventId_send", "send", "safecode", "");
		} else if (account != null && form.containsKey("_eventId_send")) {
			session.put("safecode", code());
			sent.put(account.phone != null ? account.phone : account.email, session.get("safecode"));
			page(exchange, "安全码已发送", "execution", "e1s3", "_eventId_proceed", "proceed");
		} else if (account != null && form.containsKey("_eventId_proceed")) {
			if (!form.get("safecode").equals(session.get("safecode"))) {
				page(exchange, "安全码输入错误", "execution", "e1s3", "_eventId_proceed", "proceed");
				return;
			}
			session.put("safecode", "");
			page(exchange, "", "execution", "e1s4", "_eventId", "submit");
		} else if (account != null && "".equals(session.get("safecode")) && form.get("newpassword") != null) {
			account.password = form.get("newpassword");
			session.remove("retrieve");
			page(exchange, "密码修改成功");
		} else {
			send(exchange, 400, "");
		}
	}

	private void image(HttpExchange exchange, Map<String, String> session) throws IOException {
		session.put("code", code());
		sent.put("image", session.get("code"));
		BufferedImage image = new BufferedImage(80, 30, BufferedImage.TYPE_INT_RGB);
		Graphics2D graphics = image.createGraphics();
		graphics.drawString(session.get("code"), 10, 20);
		graphics.dispose();
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(image, "png", png);
		exchange.getResponseHeaders().add("Content-Type", "image/png");
		exchange.sendResponseHeaders(200, png.size());
		try (OutputStream out = exchange.getResponseBody()) {
			png.writeTo(out);
		}
	}

	/** The account manager of the signed-in account: its pages and the JSON checks they call. */
	private void manage(HttpExchange exchange, Account account, String manager, Map<String, String> form) throws IOException {
		if (account == null) {
			send(exchange, 401, "");
			return;
		}
		String param = form.get("bindingParam");
		switch (manager) {
		case "accountInfo":
			send(exchange, 200, "<html><body><input class=\"input-common-attribute\" value=\"" + (account.phone != null ? account.phone : "")
					+ "\"/><input class=\"input-common-attribute\" value=\"" + (account.email != null ? account.email : "")
					+ "\"/></body></html>");
			break;
		case "validateUserPassword":
			status(exchange, account.password.equals(form.get("oldPassword")), "原密码错误");
			break;
		case "passwordModify":
			if (account.password.equals(form.get("oldPassword"))) {
				account.password = form.get("newPassword");
			}
			page(exchange, "");
			break;
		case "validateUserNickname":
			status(exchange, byNickname(form.get("newNickname")) == null, "昵称已存在");
			break;
		case "nicknameModify":
			if (byNickname(form.get("newNickname")) == null) {
				account.nickname = form.get("newNickname");
			}
			page(exchange, "");
			break;
		case "validateBindingInfo":
			status(exchange, account(param) == null, "账号已被绑定");
			break;
		case "sendVerficationCode":
			sent.put(param, code());
			status(exchange, true, "");
			break;
		case "bindingUserInfo":
			if (sent.containsKey(param) && sent.remove(param).equals(form.get("verificationCode")) && account(param) == null) {
				account.phone = param;
				page(exchange, "绑定手机成功");
			} else {
				page(exchange, "验证码错误");
			}
			break;
		case "sendBindingUrlToMailBox":
			String link = "BE-" + UUID.randomUUID();
			bindings.put(link, new String[] { account.name, param });
			sent.put(param, base() + "/bindemail?code=" + link);
			page(exchange, "验证邮件已发送到邮箱");
			break;
		default:
			send(exchange, 404, "");
		}
	}

	private static void status(HttpExchange exchange, boolean success, String message) throws IOException {
		send(exchange, 200, "{\"status\":\"" + (success ? "success" : "error") + "\",\"message\":\"" + (success ? "" : message) + "\"}");
	}

	/** A page with the message and a form of the given hidden inputs (name, value, ...). */
	private static void page(HttpExchange exchange, String message, String... inputs) throws IOException {
		StringBuilder page = new StringBuilder("<html><body><p>").append(message).append("</p><form method=\"post\">");
		for (int i = 0; i < inputs.length; i += 2) {
			page.append("<input type=\"hidden\" name=\"").append(inputs[i]).append("\" value=\"").append(inputs[i + 1]).append("\"/>");
		}
		exchange.getResponseHeaders().add("Content-Type", "text/html; charset=UTF-8");
		send(exchange, 200, page.append("</form></body></html>").toString());
	}

	private static String session(HttpExchange exchange) {
		String session = null;
		for (String cookies : exchange.getRequestHeaders().getOrDefault("Cookie", new ArrayList<String>())) {
			for (String cookie : cookies.split(";")) {
				String[] pair = cookie.trim().split("=", 2);
				if (pair.length == 2 && pair[0].equals("JSESSIONID")) {
					session = pair[1];
				}
			}
		}
		return session;
	}

	private static Map<String, String> parse(String query) {
		Map<String, String> values = new HashMap<>();
		if (query == null || query.isEmpty()) {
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
