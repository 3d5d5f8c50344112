/*
 * Turns a reply's JSON into a model object of the given class through one shared Gson instance,
 * and callers cast the result.
 */
package com.ellelia.elena.anisearch.http;

import com.google.gson.Gson;
import com.google.gson.JsonElement;

public class KidsTimeGson {
	private static final Gson gson = new Gson();

	public static Object convertJson2Model(Class<?> modelClass, JsonElement json) {
		return gson.fromJson(json, modelClass);
	}
}
