package com.ellelia.elena.anisearch.http;

import com.google.gson.JsonObject;

public class KidsTimeHttpResponseModel {
	// The key the request was made with; listeners branch on it.
	public String messageKey;
	// The reply's "resultMap" object, turned into a model by KidsTimeGson.convertJson2Model.
	public JsonObject resultMap;
	/**
	 * Holds the reply's "returnMessage", or "" when that field is absent. On failure it holds the
	 * error body or the error text.
	 */
	public String returnMessage;
}
