/*
 * Each public method names one command and passes its arguments as alternating name and value
 * pairs to build, which puts them into a JSONObject after cmd and returns the compact JSON text.
 */
package com.ixmerio.xfinder.protocol;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds the request bodies: a JSON object {"cmd": NAME, ...fields}.
 */
public class RequestBuilder {

	public static String buildInit(String deviceModel, String sdkVer, String mac, String token, String version) {
		return build("init", "deviceModel", deviceModel, "sdkVer", sdkVer, "mac", mac, "token", token,
				"version", version);
	}

	public static String buildLogin(String name, String pwd, String deviceModel, String userId, String token,
			String version, String sdkVer) {
		return build("login", "name", name, "password", pwd, "deviceModel", deviceModel, "userId", userId,
				"token", token, "version", version, "sdkVer", sdkVer);
	}

	public static String buildCheckUpdate(String serverUserId, String userId) {
		// serverUserId goes out as userId and the local id as deviceUserId.
		return build("checkUpdate", "userId", serverUserId, "deviceUserId", userId);
	}

	public static String buildSetPushId(String serverUserId, String pushId) {
		return build("setPushId", "userId", serverUserId, "pushId", pushId);
	}

	public static String buildFindPassword(String loginId, int sendMode, String phone, String mail) {
		// sendMode is sent as a JSON number, not text.
		return build("findPassword", "loginId", loginId, "sendMode", sendMode, "phone", phone, "mail", mail);
	}

	public static String buildRegister(String name, String email, String nickname, String phone, String password) {
		return build("register", "name", name, "email", email, "nickname", nickname, "phone", phone,
				"password", password);
	}

	public static String buildGetMessages(String userId) {
		return build("getMessages", "userId", userId);
	}

	public static String buildGetArea(double latitude, double longitude) {
		// Doubles become JSON numbers; a NaN or infinite value makes put throw, which comes out as
		// IllegalArgumentException.
		return build("getArea", "latitude", latitude, "longitude", longitude);
	}

	public static String buildBind(String userId, boolean bind) {
		// bind is sent as JSON true or false.
		return build("bind", "userId", userId, "bind", bind);
	}

	/**
	 * fields: name, value, name, value, ... (a null value leaves that field out).
	 */
	private static String build(String cmd, Object... fields) {
		JSONObject json = new JSONObject();
		try {
			json.put("cmd", cmd);
			// Steps by two, so fields must have an even length; an odd one reads past the end.
			for (int i = 0; i < fields.length; i += 2) {
				// A later pair with the same name overwrites an earlier one, and a pair named cmd
				// would replace the command.
				json.put((String) fields[i], fields[i + 1]);
			}
		} catch (JSONException e) {
			// Turns the checked exception into an unchecked one, so the builders need no throws
			// clause.
			throw new IllegalArgumentException(e);
		}
		return json.toString();
	}
}
