/*
 * Thin static wrappers over a new Gson per call that turn models into JSON text and back.
 */
package com.dravetix.common;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import org.json.JSONException;

/**
 * JSON to and from the models, through Gson.
 */
public class JSONHelper {

	/**
	 * Text that is not JSON of that shape throws JSONException. Null or empty text gives null.
	 */
	public static <T> T parseObject(String json, Class<T> clazz) throws JSONException {
		// Gson's JsonParseException is unchecked; rethrowing it as JSONException with the same
		// message makes callers handle bad text.
		try {
			return new Gson().fromJson(json, clazz);
		} catch (JsonParseException e) {
			throw new JSONException(e.getMessage());
		}
	}

	public static String toJSON(Object object) {
		return new Gson().toJson(object);
	}
}
