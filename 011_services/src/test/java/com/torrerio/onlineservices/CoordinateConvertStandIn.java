package com.torrerio.onlineservices;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.locationtech.proj4j.BasicCoordinateTransform;
import org.locationtech.proj4j.CRSFactory;
import org.locationtech.proj4j.CoordinateTransform;
import org.locationtech.proj4j.ProjCoordinate;

/**
 * Stand-in for the cloud portal's coordinate conversion service, on loopback: it converts the
 * posted points between the two EPSG codes it is given through proj4j, and answers a request
 * without its key with the portal's error form.
 */
class CoordinateConvertStandIn {
	private final HttpServer server;
	private final String key;

	CoordinateConvertStandIn(String key) throws IOException {
		this.key = key;
		// Port 0 lets the system pick a free loopback port; base() reads it back for request URLs.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/iserver/services/coordconvert/rest/coordinate/convert.json", this::convert);
		server.start();
	}

	String base() {
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	void stop() {
		server.stop(0);
	}

	private void convert(HttpExchange exchange) throws IOException {
		Map<String, String> query = new HashMap<>();
		for (String pair : exchange.getRequestURI().getRawQuery().split("&")) {
			// Splits at the first '=' only, so values may contain '='; a name without a value maps
			// to an empty string.
			String[] parts = pair.split("=", 2);
			query.put(parts[0], parts.length > 1 ? URLDecoder.decode(parts[1], StandardCharsets.UTF_8) : "");
		}
		// A wrong or missing key gets 401 in the portal's error form, which NetworkErrorInfo turns
		// into "Error Code 401: invalid key".
		if (!key.equals(query.get("key"))) {
			send(exchange, 401, "{\"succeed\":false,\"error\":{\"code\":401,\"errorMsg\":\"invalid key\"}}");
			return;
		}
		try {
			// points is a JSON array of {x,y}; malformed JSON is answered with 400 instead.
			send(exchange, 200, convert(query.get("points"), query.get("from"), query.get("to")));
		} catch (JSONException e) {
			send(exchange, 400, "{\"succeed\":false,\"error\":{\"code\":400,\"errorMsg\":\"bad points\"}}");
		}
	}

	private static String convert(String json, String from, String to) throws JSONException {
		CRSFactory factory = new CRSFactory();
		CoordinateTransform transform = new BasicCoordinateTransform(
				factory.createFromName("EPSG:" + from), factory.createFromName("EPSG:" + to));
		JSONArray points = new JSONArray(json);
		JSONArray result = new JSONArray();
		for (int i = 0; i < points.length(); i++) {
			JSONObject point = points.getJSONObject(i);
			ProjCoordinate target = transform.transform(
					new ProjCoordinate(point.getDouble("x"), point.getDouble("y")), new ProjCoordinate());
			result.put(new JSONObject().put("x", target.x).put("y", target.y));
		}
		return result.toString();
	}

	private static void send(HttpExchange exchange, int status, String body) throws IOException {
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		// The length is counted in bytes, not characters, so non-ASCII messages are sent whole;
		// closing the stream ends the exchange.
		exchange.sendResponseHeaders(status, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}
}
