/*
 * Holds a state and message pair and builds one from JSON array text whose first two elements are
 * objects carrying a "Value" string.
 */
package com.hs.novasoft.itemclass;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * API请求状态实体类
 */
public class Condition {

	private String state;
	private String message;
	public String getState() {
		return state;
	}
	public void setState(String state) {
		this.state = state;
	}
	public String getMessage() {
		return message;
	}
	public void setMessage(String message) {
		this.message = message;
	}
	@Override
	public String toString() {
		return "Status [state=" + state + ", message=" + message + "]";
	}

	/**
	 * 专门解析Status
	 * @param jsonStr
	 * @return
	 */
	public Condition praseJson(String jsonStr) {
		// A new instance is filled and returned, so the receiver is left unchanged; for example
		// '[{"Value":"1"},{"Value":"ok"}]' gives state "1" and message "ok". On a JSONException
		// the stack trace is printed and the partly filled or empty Condition is still returned.
		Condition status = new Condition();
		try {
			JSONArray jsonArray = new JSONArray(jsonStr);
			JSONObject state = (JSONObject) jsonArray.get(0);
			// An empty object at index 0 leaves state null instead of throwing.
			if (state != null && state.length() > 0) {
				status.setState(state.getString("Value"));
			}

			JSONObject message = (JSONObject) jsonArray.get(1);
			if (message != null && message.length() > 0) {
				status.setMessage(message.getString("Value"));
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return status;
	}
	
}
