/*
 * Stand-in for the Facebook client, whose sign-in goes to Facebook's servers and cannot be had
 * here. It keeps a session (access token and expiry); authorize stands in for the sign-in dialog
 * and grants a session for this app id at once.
 */
package com.facebook.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.util.UUID;

public class Facebook
{
	/** How long a session granted by authorize lasts, in milliseconds. */
	public static final long SESSION_LENGTH = 60L * 60L * 1000L;

	public interface DialogListener
	{
		void onComplete(Bundle values);
		void onFacebookError(FacebookError e);
		void onError(DialogError e);
		void onCancel();
	}

	private final String appId;
	private String accessToken;
	private long accessExpires;

	public Facebook(String appId)
	{
		this.appId = appId;
	}

	public String getAppId()
	{
		return appId;
	}

	public void setAccessToken(String token)
	{
		accessToken = token;
	}

	public String getAccessToken()
	{
		return accessToken;
	}

	public void setAccessExpires(long time)
	{
		accessExpires = time;
	}

	public long getAccessExpires()
	{
		return accessExpires;
	}

	/** A session is valid while it has a token whose expiry, if any, lies ahead. */
	public boolean isSessionValid()
	{
		return accessToken != null && (accessExpires == 0 || System.currentTimeMillis() < accessExpires);
	}

	/**
	 * Unlike the Facebook client, which signs in through a dialog, this ignores the activity and
	 * the permissions and answers before returning.
	 */
	public void authorize(Activity activity, String[] permissions, DialogListener listener)
	{
		accessToken = appId + "|" + UUID.randomUUID();
		accessExpires = System.currentTimeMillis() + SESSION_LENGTH;
		Bundle values = new Bundle();
		values.putString("access_token", accessToken);
		values.putString("expires_in", String.valueOf(SESSION_LENGTH / 1000));
		listener.onComplete(values);
	}

	/** The stand-in's sign-in finishes inside authorize, so no result is ever pending here. */
	public void authorizeCallback(int requestCode, int resultCode, Intent data)
	{
	}
}
