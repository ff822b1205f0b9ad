package com.ixmerio.xfinder.protocol;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One answer of the server: {"result": int, "resultNote": text, "detail": {...}}, with the number
 * of the command that asked for it. Each value is kept under both names the screens read.
 */
public class ServerResponse {
	public int command;
	public int requestType;
	public int resultCode;
	public String resultMessage;
	public String message;
	public JSONObject data;
	public JSONObject json;

	public ServerResponse(int command, String answer) throws JSONException {
		JSONObject root = new JSONObject(answer);
		this.command = command;
		this.requestType = command;
		this.resultCode = root.getInt("result");
		this.resultMessage = root.optString("resultNote");
		this.message = this.resultMessage;
		this.data = root.getJSONObject("detail");
		this.json = this.data;
	}
}
