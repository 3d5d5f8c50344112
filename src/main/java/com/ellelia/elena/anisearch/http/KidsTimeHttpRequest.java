/*
 * Collects a request's URL and form parameters, then posts them through the shared Volley queue
 * with caching turned off. A reply body is parsed as a JSON object whose "resultMap" and
 * "returnMessage" fill a model tagged with this request's messageKey, which is passed to success.
 * A Volley error puts the error body, or the error's text, into returnMessage and calls fail.
 * setUrl and addParam must come before requestHttp, because getParams hands Volley this same map.
 */
package com.ellelia.elena.anisearch.http;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.ellelia.elena.anisearch.http.volley.KidsTimeVolley;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * One call to the backend: its parameters are posted as a form to the URL, and the reply comes back
 * on the main thread to the listener with the same messageKey.
 */
public class KidsTimeHttpRequest {

	public interface IKidstimeHttpListener {
		void success(KidsTimeHttpResponseModel model);

		void fail(KidsTimeHttpResponseModel model);
	}

	private final String messageKey;
	/**
	 * Holds every value as a string, and a repeated name keeps the last value.
	 */
	private final Map<String, String> params = new HashMap<String, String>();
	private String url;

	public KidsTimeHttpRequest(String messageKey) {
		this.messageKey = messageKey;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void addParam(String name, int value) {
		params.put(name, String.valueOf(value));
	}

	public void addParam(String name, String value) {
		params.put(name, value);
	}

	public void requestHttp(final IKidstimeHttpListener listener) {
		final KidsTimeHttpResponseModel model = new KidsTimeHttpResponseModel();
		model.messageKey = messageKey;
		StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				// The body must be a JSON object; JsonParser and getAsJsonObject throw otherwise,
				// and then neither listener is called.
				JsonObject body = JsonParser.parseString(response).getAsJsonObject();
				// A missing resultMap becomes an empty object, so Gson conversion yields a model
				// with unset fields.
				model.resultMap = body.has("resultMap") ? body.getAsJsonObject("resultMap") : new JsonObject();
				model.returnMessage = body.has("returnMessage") ? body.get("returnMessage").getAsString() : "";
				listener.success(model);
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// Uses the server's error body when there is one, decoded as UTF-8, or else the
				// error's string form, as for a timeout.
				model.returnMessage = error.networkResponse != null
						? new String(error.networkResponse.data, StandardCharsets.UTF_8) : String.valueOf(error);
				listener.fail(model);
			}
		}) {
			@Override
			protected Map<String, String> getParams() {
				return params;
			}
		};
		// Caching is off, so every call reaches the server.
		request.setShouldCache(false);
		// Requires KidsTimeVolley.init to have run; until then the queue is null.
		KidsTimeVolley.getRequestQueue().add(request);
	}
}
