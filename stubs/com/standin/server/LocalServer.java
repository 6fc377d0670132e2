/*
 * Stand-in for the SDK's game server (not rebuilt): a small HTTP server on 127.0.0.1 that keeps
 * its state in memory and prints each request it receives. Point OrderVerifier.apiBaseUrl at
 * getBaseUrl() to use it.
 */
package com.standin.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import rentebex.util.SignUtils;

public class LocalServer implements HttpHandler {
	private final HttpServer server;
	private final String secret;
	private long fixedTime;
	private final JSONArray notices = new JSONArray();
	private final Map<String, JSONArray> comments = new HashMap<String, JSONArray>();
	private final Set<String> paidOrders = new HashSet<String>();
	private final Set<String> deliveredOrders = new HashSet<String>();
	public final List<Map<String, String>> events = new ArrayList<Map<String, String>>();
	private int nextCommentId = 1;

	/**
	 * @param secret the app's secret (its KENG_APPID), used to check order signs
	 */
	public LocalServer(String secret) throws IOException {
		this.secret = secret;
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", this);
		server.start();
	}

	public String getBaseUrl() {
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
	}

	public void stop() {
		server.stop(0);
	}

	/** Makes the server clock answer this time (ms); 0 goes back to the real clock. */
	public void setTime(long millis) {
		fixedTime = millis;
	}

	public synchronized void addNotice(JSONObject article) {
		notices.put(article);
	}

	public synchronized void addComment(String group, String levelKey, String nickname, String content) throws JSONException {
		JSONObject comment = new JSONObject();
		comment.put("cid", String.valueOf(nextCommentId++));
		comment.put("nickname", nickname);
		comment.put("content", content);
		comment.put("man", "1");
		comment.put("praiseCount", "0");
		commentsOf(group, levelKey).put(comment);
	}

	private JSONArray commentsOf(String group, String levelKey) {
		String key = group + "/" + levelKey;
		if (!comments.containsKey(key)) {
			comments.put(key, new JSONArray());
		}
		return comments.get(key);
	}

	@Override
	public synchronized void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		Map<String, String> params = parseForm(exchange.getRequestURI().getRawQuery());
		params.putAll(parseForm(readBody(exchange.getRequestBody())));
		System.out.println("[LocalServer] " + exchange.getRequestMethod() + " " + path + " " + params);
		String answer;
		try {
			answer = route(path, params).toString();
		} catch (JSONException e) {
			answer = "{\"code\":500}";
		}
		byte[] body = answer.getBytes("UTF-8");
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		exchange.sendResponseHeaders(200, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	private JSONObject route(String path, Map<String, String> params) throws JSONException {
		JSONObject answer = new JSONObject().put("code", 0);
		if (path.equals("/api/server/time")) {
			return answer.put("data", fixedTime != 0 ? fixedTime : System.currentTimeMillis());
		}
		if (path.equals("/api/notice/list")) {
			return answer.put("data", notices);
		}
		if (path.equals("/level/api/commentList")) {
			return answer.put("data", commentsOf(params.get("group"), params.get("levelKey")));
		}
		if (path.equals("/level/api/commentSubmit") || path.equals("/level/api/commentPraise")) {
			if (params.get("token") == null || params.get("token").isEmpty()) {
				return answer.put("code", 401).put("msg", "token required");
			}
			if (path.endsWith("commentSubmit")) {
				// taken for review, not listed
				return answer;
			}
			for (JSONArray list : comments.values()) {
				for (int i = 0; i < list.length(); i++) {
					JSONObject comment = list.getJSONObject(i);
					if (comment.getString("cid").equals(params.get("id"))) {
						comment.put("praiseCount", String.valueOf(Integer.parseInt(comment.getString("praiseCount")) + 1));
						return answer;
					}
				}
			}
			return answer.put("code", 404);
		}
		if (path.equals("/api/order/notify")) {
			paidOrders.add(params.get("orderId"));
			return answer;
		}
		if (path.startsWith("/api/order/verify/")) {
			String[] parts = path.split("/");
			String orderId = parts[4];
			Map<String, String> signed = new HashMap<String, String>();
			signed.put("orderId", orderId);
			if (parts.length < 6 || !SignUtils.sign(signed, secret).equals(parts[5])) {
				return answer.put("code", 401);
			}
			if (deliveredOrders.contains(orderId)) {
				return answer.put("code", 402);
			}
			if (!paidOrders.contains(orderId)) {
				return answer.put("code", 400);
			}
			deliveredOrders.add(orderId);
			return answer.put("code", 200);
		}
		if (path.equals("/api/event/report")) {
			events.add(params);
			return answer;
		}
		return answer.put("code", 404);
	}

	private static String readBody(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int n;
		while ((n = in.read(buffer)) != -1) {
			out.write(buffer, 0, n);
		}
		return out.toString("UTF-8");
	}

	private static Map<String, String> parseForm(String form) throws IOException {
		Map<String, String> params = new HashMap<String, String>();
		if (form == null || form.isEmpty()) {
			return params;
		}
		for (String pair : form.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
		return params;
	}
}
