/*
 * Converts a JSON object into plain nested maps and lists by recursion, so callers need no
 * org.json types; the parse methods are aliases and urlOf reads one entry as text.
 */
package com.store.app.utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class DocUrlParser {

	/**
	 * Invalid JSON or a non-object top level throws JSONException to the caller.
	 */
	public static Map<String, Object> parseToMap(String json) throws JSONException {
		return toMap(new JSONObject(json));
	}

	public static Map<String, Object> parseDocUrl(String json) throws JSONException {
		return parseToMap(json);
	}

	public static Map<String, Object> parseDocUrls(String json) throws JSONException {
		return parseToMap(json);
	}

	public static Map<String, Object> parseDocUrlMap(String json) throws JSONException {
		return parseToMap(json);
	}

	public static String urlOf(Map map, String id) {
		Object url = map.get(id);
		// A missing id gives null; any other value gives its toString, so 5 becomes "5" and
		// JSONObject.NULL becomes "null".
		return url == null ? null : url.toString();
	}

	private static Map<String, Object> toMap(JSONObject object) throws JSONException {
		Map<String, Object> map = new HashMap<String, Object>();
		Iterator<String> keys = object.keys();
		while (keys.hasNext()) {
			String key = keys.next();
			map.put(key, toValue(object.get(key)));
		}
		return map;
	}

	/**
	 * Objects become maps and arrays become lists at any depth; strings, numbers, booleans and
	 * JSONObject.NULL pass through unchanged.
	 */
	private static Object toValue(Object value) throws JSONException {
		if (value instanceof JSONObject) {
			return toMap((JSONObject) value);
		}
		if (value instanceof JSONArray) {
			JSONArray array = (JSONArray) value;
			List<Object> list = new ArrayList<Object>();
			for (int i = 0; i < array.length(); i++) {
				list.add(toValue(array.get(i)));
			}
			return list;
		}
		return value;
	}
}
