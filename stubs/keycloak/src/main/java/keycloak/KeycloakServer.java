// Stand-in for a Keycloak sign-in server (one realm, one client, accounts in memory), for the server's Keycloak login.
package keycloak;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.security.interfaces.RSAPublicKey;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The OpenID Connect endpoints of one realm that the server's Keycloak login calls (KeycloakOidcClient of pac4j,
 * KeycloakConfigResource, JwtUtil, LogoutFilter): the discovery document, the login page (authorisation endpoint),
 * the token endpoint (authorisation code), the signing key set (certs), user info and logout. Tokens are JSON Web
 * Tokens signed RS256 with an RSA key made at start; an account's roles are the claim {@code roles}. Start by hand:
 * {@code java KeycloakServer.java PORT REALM CLIENT_ID SECRET NAME:PASSWORD:ROLE,ROLE ...}.
 */
public class KeycloakServer {
    private final String realm;
    private final String clientId;
    private final String secret;
    private final Map<String, String> passwords = new HashMap<>();
    private final Map<String, List<String>> roles = new HashMap<>();
    private final Map<String, String[]> codes = new ConcurrentHashMap<>();
    private final Map<String, String> accessTokens = new ConcurrentHashMap<>();
    private final KeyPair key;
    private final String keyId = UUID.randomUUID().toString();
    private HttpServer server;

    public KeycloakServer(String realm, String clientId, String secret) throws Exception {
        this.realm = realm;
        this.clientId = clientId;
        this.secret = secret;
        // A new key pair each start, so tokens of an earlier run no longer verify; Keycloak keeps
        // its realm keys across restarts.
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        this.key = generator.generateKeyPair();
    }

    public void addAccount(String name, String password, String... accountRoles) {
        passwords.put(name, password);
        roles.put(name, Arrays.asList(accountRoles));
    }

    /** Listens on the port of loopback (0: a free one). */
    public void start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/realms/" + realm + "/", exchange -> {
            try {
                handle(exchange);
            } catch (Exception e) {
                send(exchange, 500, "text/plain", String.valueOf(e));
            }
        });
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    /** The address KeycloakConfig's baseUri names (the realms stand below it). */
    public String baseUri() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    private String issuer() {
        return baseUri() + "/realms/" + realm;
    }

    private void handle(HttpExchange exchange) throws Exception {
        String path = exchange.getRequestURI().getPath().substring(("/realms/" + realm).length());
        Map<String, String> form = parse(exchange.getRequestURI().getRawQuery());
        if ("POST".equals(exchange.getRequestMethod())) {
            form.putAll(parse(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
        }
        String endpoints = issuer() + "/protocol/openid-connect/";
        if (path.equals("/.well-known/openid-configuration")) {
            send(exchange, 200, "application/json", json("issuer", issuer(), "authorization_endpoint", endpoints + "auth",
                    "token_endpoint", endpoints + "token", "userinfo_endpoint", endpoints + "userinfo", "jwks_uri",
                    endpoints + "certs", "end_session_endpoint", endpoints + "logout", "response_types_supported",
                    list("code"), "subject_types_supported", list("public"), "id_token_signing_alg_values_supported",
                    list("RS256"), "token_endpoint_auth_methods_supported", list("client_secret_basic", "client_secret_post"),
                    "scopes_supported", list("openid", "profile", "email")));
        } else if (path.equals("/protocol/openid-connect/auth")) {
            login(exchange, form);
        } else if (path.equals("/protocol/openid-connect/token")) {
            token(exchange, form);
        } else if (path.equals("/protocol/openid-connect/certs")) {
            RSAPublicKey publicKey = (RSAPublicKey) key.getPublic();
            send(exchange, 200, "application/json", "{\"keys\":[" + json("kid", keyId, "kty", "RSA", "alg", "RS256", "use",
                    "sig", "n", unsigned(publicKey.getModulus()), "e", unsigned(publicKey.getPublicExponent())) + "]}");
        } else if (path.equals("/protocol/openid-connect/userinfo")) {
            String authorization = String.valueOf(exchange.getRequestHeaders().getFirst("Authorization"));
            // Any token this run issued is accepted, even past its exp; Keycloak refuses expired
            // tokens at user info.
            String name = accessTokens.get(authorization.replaceFirst("^Bearer ", ""));
            if (name == null) {
                send(exchange, 401, "application/json", json("error", "invalid_token"));
            } else {
                send(exchange, 200, "application/json", claims(name, null, null));
            }
        } else if (path.equals("/protocol/openid-connect/logout")) {
            // Ends no session, so issued tokens still pass at user info, and follows any address
            // given; Keycloak ends the session and redirects only to the client's registered
            // addresses.
            String back = form.getOrDefault("redirect_uri", form.get("post_logout_redirect_uri"));
            exchange.getResponseHeaders().add("Location", back == null ? issuer() : back);
            send(exchange, 302, "text/plain", "");
        } else {
            send(exchange, 404, "text/plain", "not found");
        }
    }

    /** The login page; its form posts the account back with the client's request, answered by a redirect with a code. */
    private void login(HttpExchange exchange, Map<String, String> form) throws IOException {
        // Any redirect_uri passes here; Keycloak rejects one the client has not registered.
        if (!clientId.equals(form.get("client_id")) || form.get("redirect_uri") == null) {
            send(exchange, 400, "text/plain", "Invalid parameter: client_id or redirect_uri");
            return;
        }
        String name = form.get("username");
        if (name != null && form.get("password") != null && form.get("password").equals(passwords.get(name))) {
            String code = UUID.randomUUID().toString();
            codes.put(code, new String[] {name, form.get("nonce"), form.get("redirect_uri")});
            String redirect = form.get("redirect_uri");
            exchange.getResponseHeaders().add("Location", redirect + (redirect.contains("?") ? "&" : "?") + "state="
                    + encode(form.getOrDefault("state", "")) + "&session_state=" + UUID.randomUUID() + "&code=" + code);
            send(exchange, 302, "text/plain", "");
            return;
        }
        StringBuilder page = new StringBuilder("<html><body><h1>Sign in to " + realm + "</h1>");
        page.append(name == null ? "" : "<p id=\"error\">Invalid username or password.</p>");
        page.append("<form id=\"login\" method=\"post\">");
        for (String field : new String[] {"client_id", "redirect_uri", "state", "nonce", "response_type", "scope"}) {
            page.append("<input type=\"hidden\" name=\"").append(field).append("\" value=\"")
                    .append(form.getOrDefault(field, "").replace("&", "&amp;").replace("\"", "&quot;")).append("\"/>");
        }
        page.append("<input name=\"username\"/><input name=\"password\" type=\"password\"/><input type=\"submit\"/></form></body></html>");
        send(exchange, 200, "text/html", page.toString());
    }

    /** The token endpoint: a code of the login page, with the client's id and secret (basic or in the form). */
    private void token(HttpExchange exchange, Map<String, String> form) throws Exception {
        String client = form.get("client_id");
        String clientSecret = form.get("client_secret");
        String authorization = exchange.getRequestHeaders().getFirst("Authorization");
        if (authorization != null && authorization.startsWith("Basic ")) {
            String[] pair = new String(Base64.getDecoder().decode(authorization.substring(6)), StandardCharsets.UTF_8).split(":", 2);
            client = URLDecoder.decode(pair[0], "UTF-8");
            clientSecret = URLDecoder.decode(pair[1], "UTF-8");
        }
        if (!clientId.equals(client) || !secret.equals(clientSecret)) {
            send(exchange, 401, "application/json", json("error", "unauthorized_client"));
            return;
        }
        // Codes are single use but never expire here, unlike Keycloak's.
        String[] grant = form.get("code") == null ? null : codes.remove(form.get("code"));
        if (!"authorization_code".equals(form.get("grant_type")) || grant == null || !grant[2].equals(form.get("redirect_uri"))) {
            send(exchange, 400, "application/json", json("error", "invalid_grant"));
            return;
        }
        // No refresh token is issued, unlike in Keycloak's token response.
        String accessToken = sign(claims(grant[0], "Bearer", null));
        accessTokens.put(accessToken, grant[0]);
        send(exchange, 200, "application/json", json("access_token", accessToken, "token_type", "Bearer", "expires_in", 300,
                "id_token", sign(claims(grant[0], "ID", grant[1])), "scope", "openid profile email"));
    }

    /** The claims of an account: a token's (typ and, for an ID token, the nonce) or, without typ, the user info. */
    private String claims(String name, String type, String nonce) {
        long now = System.currentTimeMillis() / 1000;
        // Roles stand in a top-level roles claim, where Keycloak puts realm roles under
        // realm_access by default; the email is made from name and realm, not a stored address.
        String user = json("sub", UUID.nameUUIDFromBytes(name.getBytes(StandardCharsets.UTF_8)).toString(),
                "preferred_username", name, "email", name + "@" + realm + ".example", "roles", roles.get(name));
        if (type == null) {
            return user;
        }
        String token = json("iss", issuer(), "aud", clientId, "azp", clientId, "typ", type, "iat", now, "auth_time", now,
                "exp", now + 300, "nonce", nonce);
        return token.substring(0, token.length() - 1) + "," + user.substring(1);
    }

    private String sign(String payload) throws Exception {
        Base64.Encoder encoder = Base64.getUrlEncoder().withoutPadding();
        String content = encoder.encodeToString(json("alg", "RS256", "typ", "JWT", "kid", keyId).getBytes(StandardCharsets.UTF_8))
                + "." + encoder.encodeToString(payload.getBytes(StandardCharsets.UTF_8));
        Signature signature = Signature.getInstance("SHA256withRSA");
        signature.initSign(key.getPrivate());
        signature.update(content.getBytes(StandardCharsets.US_ASCII));
        return content + "." + encoder.encodeToString(signature.sign());
    }

    private static String unsigned(BigInteger value) {
        byte[] bytes = value.toByteArray();
        if (bytes[0] == 0) {
            bytes = Arrays.copyOfRange(bytes, 1, bytes.length);
        }
        return Base64.getUrlEncoder().withoutPadding().encodeToString(bytes);
    }

    /** A JSON object of names and values (texts, numbers, lists of texts); null values are left out. */
    private static String json(Object... pairs) {
        StringBuilder text = new StringBuilder("{");
        for (int i = 0; i < pairs.length; i += 2) {
            Object value = pairs[i + 1];
            if (value == null) {
                continue;
            }
            text.append(text.length() > 1 ? "," : "").append(quote(pairs[i])).append(':');
            if (value instanceof List) {
                StringBuilder items = new StringBuilder();
                for (Object item : (List<?>) value) {
                    items.append(items.length() > 0 ? "," : "").append(quote(item));
                }
                text.append('[').append(items).append(']');
            } else {
                text.append(value instanceof Number ? value.toString() : quote(value));
            }
        }
        return text.append('}').toString();
    }

    private static List<String> list(String... values) {
        return Arrays.asList(values);
    }

    private static String quote(Object value) {
        return "\"" + String.valueOf(value).replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    private static String encode(String value) throws IOException {
        return URLEncoder.encode(value, "UTF-8");
    }

    private static Map<String, String> parse(String query) throws IOException {
        Map<String, String> values = new HashMap<>();
        if (query != null && !query.isEmpty()) {
            for (String pair : query.split("&")) {
                String[] nameValue = pair.split("=", 2);
                values.put(URLDecoder.decode(nameValue[0], "UTF-8"), nameValue.length > 1 ? URLDecoder.decode(nameValue[1], "UTF-8") : "");
            }
        }
        return values;
    }

    private static void send(HttpExchange exchange, int status, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Content-Type", type + ";charset=UTF-8");
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    public static void main(String[] args) throws Exception {
        KeycloakServer keycloak = new KeycloakServer(args[1], args[2], args[3]);
        for (int i = 4; i < args.length; i++) {
            String[] account = args[i].split(":", 3);
            keycloak.addAccount(account[0], account[1], account.length > 2 ? account[2].split(",") : new String[0]);
        }
        keycloak.start(Integer.parseInt(args[0]));
        System.out.println("Keycloak stand-in: realm " + args[1] + " at " + keycloak.baseUri());
    }
}
