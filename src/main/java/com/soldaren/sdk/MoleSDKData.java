/*
 * Wraps one JSONObject behind string-keyed setters and typed getters. PayInfoData and
 * PayResultData are named variants of the same holder.
 */
package com.soldaren.sdk;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;

/**
 * String values kept in one JSON object, as they travel between Unity and the SDK.
 */
public class MoleSDKData {
	public static class BaseData {
		private final JSONObject data = new JSONObject();

		public void SetData(String key, String value) {
			try {
				data.put(key, value);
			} catch (JSONException e) {
				MoleLog.e("SetData " + key + ": " + e.getMessage());
			}
		}

		// "" when absent
		public String GetData(String key) {
			return data.optString(key, "");
		}

		// 0 when absent or not a number
		public int GetInt(String key) {
			// optInt also parses numeric strings, so a value stored as "3" reads back as 3.
			return data.optInt(key, 0);
		}

		public float GetFloat(String key) {
			return (float) data.optDouble(key, 0);
		}

		public String DataToString() {
			return data.toString();
		}

		/**
		 * Keys merge into the existing data, each value kept as its text. Invalid JSON is logged
		 * and leaves the data as it was.
		 */
		public void StringToData(String json) {
			try {
				JSONObject in = new JSONObject(json);
				for (Iterator<String> keys = in.keys(); keys.hasNext();) {
					String key = keys.next();
					SetData(key, in.optString(key));
				}
			} catch (JSONException e) {
				MoleLog.e("StringToData: " + e.getMessage());
			}
		}
	}

	public static class PayInfoData extends BaseData {
	}

	public static class PayResultData extends BaseData {
	}
}
