/*
 * Stand-in for the company's server (not part of the app): a small HTTP server on
 * 127.0.0.1:19080 that speaks the app's JSON protocol. POST /saasapi/saasapi and /saasapi/umpapi
 * take {"cmd": NAME, ...} and answer {"result", "resultNote", "detail"}; GET /saasapi/files/NAME
 * sends a file of stubs/server/files/. Its data (accounts, init lists, latest version, messages,
 * vehicles, places) is read from stubs/server/data.json at each start and kept in memory, where
 * the commands change it (registrations, fetched messages, bindings, pushed ids, reset passwords).
 * A reset password is "sent" as one line on standard output, the outbox.
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public final class FleetServer {
	private static final File DIR = new File("stubs/server");
	private static final File FILES = new File(DIR, "files");

	private static final SecureRandom RANDOM = new SecureRandom();

	private static HttpServer server;
	private static JSONObject data;
	/** The app version each device (its installation id) last signed in with. */
	private static final Map<String, String> deviceVersions = new HashMap<String, String>();

	private FleetServer() {
	}

	/** Starts on 127.0.0.1:19080 with fresh state from data.json. */
	public static synchronized void start() throws IOException, JSONException {
		stop();
		data = new JSONObject(new String(Files.readAllBytes(new File(DIR, "data.json").toPath()),
				StandardCharsets.UTF_8));
		deviceVersions.clear();
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 19080), 0);
		server.createContext("/saasapi/saasapi", FleetServer::handleCommand);
		server.createContext("/saasapi/umpapi", FleetServer::handleCommand);
		server.createContext("/saasapi/files/", FleetServer::handleFile);
		server.start();
	}

	public static synchronized void stop() {
		if (server != null) {
			server.stop(0);
			server = null;
		}
	}

	/** The live data: changing it changes what the server answers next. */
	public static JSONObject data() {
		return data;
	}

	private static void handleCommand(HttpExchange exchange) throws IOException {
		JSONObject answer;
		if (!"POST".equals(exchange.getRequestMethod())) {
			answer = answer(405, "只接受 POST 请求", new JSONObject());
		} else {
			try {
				synchronized (FleetServer.class) {
					answer = run(new JSONObject(readAll(exchange.getRequestBody())));
				}
			} catch (JSONException e) {
				answer = answer(400, "请求格式错误：" + e.getMessage(), new JSONObject());
			}
		}
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
		send(exchange, 200, answer.toString().getBytes(StandardCharsets.UTF_8));
	}

	private static void handleFile(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		File file = new File(FILES, new File(path.substring("/saasapi/files/".length())).getName());
		if (!"GET".equals(exchange.getRequestMethod()) || !file.isFile()) {
			send(exchange, 404, "没有这个文件".getBytes(StandardCharsets.UTF_8));
			return;
		}
		exchange.getResponseHeaders().set("Content-Type", "application/vnd.android.package-archive");
		send(exchange, 200, Files.readAllBytes(file.toPath()));
	}

	private static JSONObject run(JSONObject request) throws JSONException {
		String cmd = request.optString("cmd");
		switch (cmd) {
		case "init":
			return init(request);
		case "login":
			return login(request);
		case "checkUpdate":
			return checkUpdate(request);
		case "setPushId":
			return setPushId(request);
		case "findPassword":
			return findPassword(request);
		case "register":
			return register(request);
		case "getMessages":
			return getMessages(request);
		case "getArea":
			return getArea(request);
		case "bind":
			return bind(request);
		default:
			return answer(404, "未知命令：" + cmd, new JSONObject());
		}
	}

	private static JSONObject init(JSONObject request) throws JSONException {
		JSONObject detail = new JSONObject();
		detail.put("classList", data.getJSONArray("classList"));
		detail.put("sysConfig", data.getJSONObject("sysConfig"));
		detail.put("privatePoiCat", data.getJSONArray("privatePoiCat"));
		return withUpdate(request.optString("version"), detail);
	}

	private static JSONObject login(JSONObject request) throws JSONException {
		JSONObject account = account("name", request.optString("name"));
		if (account == null || !account.getString("password").equals(request.optString("password"))) {
			return answer(1, "用户名或密码错误", new JSONObject());
		}
		deviceVersions.put(request.optString("userId"), request.optString("version"));
		account.put("aaaToken", UUID.randomUUID().toString());
		JSONObject detail = new JSONObject();
		for (String key : new String[] { "userId", "mobile", "aaaToken", "corpId", "deptId", "corpName",
				"deptName", "roleId", "bindObjId", "bindLpno", "bindIdName", "bindTime", "latitude", "longitude",
				"userPermissions" }) {
			detail.put(key, account.get(key));
		}
		return answer(0, "登录成功", detail);
	}

	private static JSONObject checkUpdate(JSONObject request) throws JSONException {
		if (account("userId", request.optString("userId")) == null) {
			return answer(2, "用户不存在", new JSONObject());
		}
		String version = deviceVersions.get(request.optString("deviceUserId"));
		return withUpdate(version == null ? latest().getString("version") : version, new JSONObject());
	}

	private static JSONObject setPushId(JSONObject request) throws JSONException {
		JSONObject account = account("userId", request.optString("userId"));
		if (account == null) {
			return answer(2, "用户不存在", new JSONObject());
		}
		account.put("pushId", request.optString("pushId"));
		return answer(0, "", new JSONObject());
	}

	private static JSONObject findPassword(JSONObject request) throws JSONException {
		JSONObject account = account("name", request.optString("loginId"));
		if (account == null) {
			return answer(2, "用户名不存在", new JSONObject());
		}
		JSONObject detail = new JSONObject();
		String to;
		if (request.optInt("sendMode") == 0) {
			if (!account.getString("mobile").equals(request.optString("phone"))) {
				return answer(3, "手机号码与账号绑定的不一致", detail);
			}
			to = account.getString("mobile");
			detail.put("msg", "密码已发送至手机 " + to + "，请查收");
		} else {
			if (!account.getString("mail").equals(request.optString("mail"))) {
				return answer(3, "邮箱地址与账号绑定的不一致", detail);
			}
			to = account.getString("mail");
			detail.put("msg", "密码已发送至邮箱 " + to + "，请查收");
		}
		// A fresh password each time; the outbox is this server's output.
		String password = String.format("%06d", RANDOM.nextInt(1000000));
		account.put("password", password);
		System.out.println("outbox: " + to + " 新密码 " + password);
		return answer(0, "", detail);
	}

	private static JSONObject register(JSONObject request) throws JSONException {
		String name = request.optString("name");
		if (account("name", name) != null) {
			return answer(2, "用户名已被注册", new JSONObject());
		}
		JSONArray accounts = data.getJSONArray("accounts");
		int lastId = 0;
		for (int i = 0; i < accounts.length(); i++) {
			lastId = Math.max(lastId, accounts.getJSONObject(i).getInt("userId"));
		}
		JSONObject account = new JSONObject(data.getJSONObject("newAccount").toString());
		account.put("name", name);
		account.put("password", request.optString("password"));
		account.put("nickname", request.optString("nickname"));
		account.put("mail", request.optString("email"));
		account.put("mobile", request.optString("phone"));
		account.put("userId", String.valueOf(lastId + 1));
		account.put("bindObjId", "").put("bindLpno", "").put("bindIdName", "").put("bindTime", "");
		account.put("messages", new JSONArray());
		accounts.put(account);
		return answer(0, "注册成功", new JSONObject().put("userId", account.getString("userId")));
	}

	private static JSONObject getMessages(JSONObject request) throws JSONException {
		JSONObject account = account("userId", request.optString("userId"));
		if (account == null) {
			return answer(2, "用户不存在", new JSONObject());
		}
		JSONArray all = account.getJSONArray("messages");
		JSONArray fresh = new JSONArray();
		for (int i = 0; i < all.length(); i++) {
			JSONObject message = all.getJSONObject(i);
			if (!message.optBoolean("fetched")) {
				message.put("fetched", true);
				JSONObject copy = new JSONObject();
				for (String key : new String[] { "id", "type", "title", "content", "time" }) {
					copy.put(key, message.get(key));
				}
				fresh.put(copy);
			}
		}
		return answer(0, "", new JSONObject().put("messages", fresh));
	}

	/** The nearest place (great-circle distance) names the area. */
	private static JSONObject getArea(JSONObject request) throws JSONException {
		double lat = Math.toRadians(request.getDouble("latitude"));
		double lon = Math.toRadians(request.getDouble("longitude"));
		JSONArray places = data.getJSONArray("places");
		String nearest = null;
		double best = Double.MAX_VALUE;
		for (int i = 0; i < places.length(); i++) {
			JSONObject place = places.getJSONObject(i);
			double pLat = Math.toRadians(place.getDouble("latitude"));
			double pLon = Math.toRadians(place.getDouble("longitude"));
			double h = Math.pow(Math.sin((pLat - lat) / 2), 2)
					+ Math.cos(lat) * Math.cos(pLat) * Math.pow(Math.sin((pLon - lon) / 2), 2);
			if (h < best) {
				best = h;
				nearest = place.getString("name");
			}
		}
		if (nearest == null) {
			return answer(2, "没有地点数据", new JSONObject());
		}
		return answer(0, "", new JSONObject().put("address", nearest));
	}

	/** Binds the driver to the first free vehicle (bind true) or frees the driver's vehicle. */
	private static JSONObject bind(JSONObject request) throws JSONException {
		String userId = request.optString("userId");
		JSONObject account = account("userId", userId);
		if (account == null) {
			return answer(2, "用户不存在", new JSONObject());
		}
		boolean bind = request.optBoolean("bind");
		JSONArray vehicles = data.getJSONArray("vehicles");
		JSONObject chosen = null;
		for (int i = 0; i < vehicles.length() && chosen == null; i++) {
			JSONObject vehicle = vehicles.getJSONObject(i);
			if (vehicle.getString("boundTo").equals(userId)) {
				chosen = vehicle;
			}
		}
		for (int i = 0; i < vehicles.length() && chosen == null && bind; i++) {
			JSONObject vehicle = vehicles.getJSONObject(i);
			if (vehicle.getString("boundTo").isEmpty()) {
				chosen = vehicle;
			}
		}
		if (bind && chosen == null) {
			return answer(3, "没有可绑定的车辆", new JSONObject());
		}
		if (bind) {
			chosen.put("boundTo", userId);
			account.put("bindObjId", chosen.getString("objId"));
			account.put("bindLpno", chosen.getString("lpno"));
			account.put("bindIdName", chosen.getString("idName"));
			account.put("bindTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
		} else {
			if (chosen != null) {
				chosen.put("boundTo", "");
			}
			account.put("bindObjId", "").put("bindLpno", "").put("bindIdName", "").put("bindTime", "");
		}
		JSONObject detail = new JSONObject();
		detail.put("bindObjId", account.getString("bindObjId"));
		detail.put("bindLpno", account.getString("bindLpno"));
		return answer(0, bind ? "上车成功" : "下车成功", detail);
	}

	/** detail as it is for a current version; 511 with the update added for an older one. */
	private static JSONObject withUpdate(String version, JSONObject detail) throws JSONException {
		JSONObject latest = latest();
		if (compareVersions(version, latest.getString("version")) >= 0) {
			return answer(0, "", detail);
		}
		JSONObject update = new JSONObject();
		update.put("isForce", latest.getInt("isForce"));
		update.put("filePath", latest.getString("file"));
		update.put("fileSize", new File(FILES, latest.getString("file")).length());
		detail.put("update", update);
		return answer(511, "发现新版本 " + latest.getString("version"), detail);
	}

	private static JSONObject latest() throws JSONException {
		return data.getJSONObject("latest");
	}

	/** Compares dotted versions part by part as numbers ("1.10" is newer than "1.9"). */
	private static int compareVersions(String a, String b) {
		String[] pa = a.split("\\.");
		String[] pb = b.split("\\.");
		for (int i = 0; i < Math.max(pa.length, pb.length); i++) {
			int x = i < pa.length ? parse(pa[i]) : 0;
			int y = i < pb.length ? parse(pb[i]) : 0;
			if (x != y) {
				return x < y ? -1 : 1;
			}
		}
		return 0;
	}

	private static int parse(String part) {
		try {
			return Integer.parseInt(part.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	private static JSONObject account(String key, String value) throws JSONException {
		JSONArray accounts = data.getJSONArray("accounts");
		for (int i = 0; i < accounts.length(); i++) {
			JSONObject account = accounts.getJSONObject(i);
			if (account.getString(key).equals(value)) {
				return account;
			}
		}
		return null;
	}

	private static JSONObject answer(int result, String note, JSONObject detail) {
		JSONObject answer = new JSONObject();
		try {
			answer.put("result", result).put("resultNote", note).put("detail", detail);
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		return answer;
	}

	private static String readAll(InputStream in) throws IOException {
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int n;
		while ((n = in.read(buffer)) != -1) {
			body.write(buffer, 0, n);
		}
		return body.toString("UTF-8");
	}

	private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
		exchange.sendResponseHeaders(status, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}
}
