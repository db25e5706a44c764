/*
 * Stand-in for the Facebook client's sign-in dialog error (the Facebook client cannot be had here).
 */
package com.facebook.android;

public class DialogError extends Exception
{
	public DialogError(String message)
	{
		super(message);
	}
}
