/*
 * Stand-in for the Facebook client's error answer (the Facebook client cannot be had here). It is
 * unchecked, as callers catch it where nothing declares it.
 */
package com.facebook.android;

public class FacebookError extends RuntimeException
{
	public FacebookError(String message)
	{
		super(message);
	}
}
