/*
 * Parses the answer text eagerly in the constructor: result and detail are required and throw
 * JSONException when absent or not convertible, while resultNote falls back to an empty string.
 */
package com.ixmerio.xfinder.protocol;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One answer of the server: {"result": int, "resultNote": text, "detail": {...}}, with the number
 * of the command that asked for it.
 */
public class ServerResponse {
	public int command;
	public int resultCode;
	public String message;
	public JSONObject data;

	public ServerResponse(int command, String answer) throws JSONException {
		JSONObject root = new JSONObject(answer);
		this.command = command;
		this.resultCode = root.getInt("result");
		this.message = root.optString("resultNote");
		this.data = root.getJSONObject("detail");
	}
}
