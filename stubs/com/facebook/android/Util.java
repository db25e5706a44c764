/*
 * Stand-in for the Facebook client's helpers (the Facebook client cannot be had here): parseJson
 * reads a server answer and raises the error that the server put in it.
 */
package com.facebook.android;

import org.json.JSONException;
import org.json.JSONObject;

public final class Util
{
	private Util()
	{
	}

	/** The answer as JSON; an "error" object in it, or an answer that is no JSON, is a FacebookError. */
	public static JSONObject parseJson(String response)
	{
		try
		{
			JSONObject json = new JSONObject(response);
			if (json.has("error"))
				throw new FacebookError(json.getJSONObject("error").optString("message"));
			return json;
		}
		catch (JSONException e)
		{
			throw new FacebookError(e.getMessage());
		}
	}
}
