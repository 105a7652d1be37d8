/*
 * Each assemble method pairs fixed key names with the caller's values; the JSON builders go
 * through json, which walks its arguments two at a time as key then value.
 */
package com.mellerel.foruc;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds what the UC plugin sends to the MelleRel server. A null value leaves its key out.
 */
public class PluginBase {

	public static JSONObject assembleLoginPlatformParam(String sid, String gameId, String serverId) {
		return json("sid", sid, "gameid", gameId, "serverid", serverId);
	}

	public static JSONObject assemblePayPlatformParam(String callbackInfo, String amount, String cpOrderId, String accountId) {
		return json("callbackInfo", callbackInfo, "amount", amount, "cpOrderId", cpOrderId, "accountId", accountId);
	}

	/**
	 * Unlike the JSON builders, this HashMap keeps a null value under its key.
	 */
	public static Map<String, String> assemblePayPlatformData(String osdkConfId, String data) {
		Map<String, String> bundle = new HashMap<String, String>();
		bundle.put("osdk_conf_id", osdkConfId);
		bundle.put("data", data);
		return bundle;
	}

	private static JSONObject json(String... keysAndValues) {
		JSONObject json = new JSONObject();
		try {
			// Steps by two: keysAndValues[i] is a key and [i+1] its value; e.g.
			// ("sid","a","gameid","b") gives {"sid":"a","gameid":"b"}.
			for (int i = 0; i < keysAndValues.length; i += 2) {
				json.put(keysAndValues[i], keysAndValues[i + 1]);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}
}
