/*
 * Helpers that turn lists of JsonConvertible objects into a JSON array string and back, and read
 * typed fields while turning lookup failures into null.
 */
package com.netease.mobimail.model;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public final class JsonUtils {
	/**
	 * Elements that are not JsonConvertible are put into the array unchanged.
	 */
	public static String toJsonString(List list) throws JSONException {
		JSONArray jsonArray = new JSONArray();

		for (Object item : list) {
			if (item instanceof JsonConvertible) {
				JSONObject json = ((JsonConvertible) item).toJson();
				jsonArray.put(json);
			} else {
				jsonArray.put(item);
			}
		}

		return jsonArray.toString();
	}

	/**
	 * Creates one cls instance per array element via its no-argument constructor and loads it with
	 * fromJson; if cls is not JsonConvertible, the instance is dropped and the raw element is
	 * stored. Input that is not a JSON array yields an empty list.
	 */
	public static List parseList(Class cls, String jsonString)
			throws IllegalAccessException, InstantiationException,
			JSONException {
		JSONTokener jsonParser = new JSONTokener(jsonString);

		Object obj = jsonParser.nextValue();

		List list = new ArrayList();

		if (obj instanceof JSONArray) {
			JSONArray jsonArray = (JSONArray) obj;

			for (int i = 0; i < jsonArray.length(); i++) {
				Object item = cls.newInstance();

				if (item instanceof JsonConvertible) {
					JsonConvertible jc = (JsonConvertible) item;
					jc.fromJson(jsonArray.get(i).toString());
				} else {
					item = jsonArray.get(i);
				}

				list.add(item);
			}

		}

		return list;
	}

	/**
	 * Returns the boxed value, or null after logging a warning when the key is missing or
	 * unreadable as valueType.
	 */
	public static Object getValue(JSONObject json, String name,
			ValueType valueType) {
		Object val = null;

		try {
			switch (valueType) {
			case STRING:
				val = json.getString(name);
				break;
			case LONG:
				val = json.getLong(name);
				break;
			case INT:
				val = json.getInt(name);
				break;
			case BOOLEAN:
				val = json.getBoolean(name);
				break;
			default:
				val = json.getString(name);
				break;
			}
		} catch (JSONException je) {
			Log.w("JSONTransfor", je.getMessage());
		}

		return val;
	}
}
