/*
 * Stand-in for the Facebook client's request runner, whose posts go to Facebook's servers and
 * cannot be had here. On its own thread, as the real runner, it stores each photo post (the
 * "picture" bytes and the "caption") in a folder named by the system property
 * "facebook.posts.dir", by default "facebook-posts" under java.io.tmpdir. A token that was not
 * granted to the client's app id is refused with an error answer, as the server refuses it.
 */
package com.facebook.android;

import android.os.Bundle;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class AsyncFacebookRunner
{
	public interface RequestListener
	{
		void onComplete(String response, Object state);
		void onIOException(IOException e, Object state);
		void onFacebookError(FacebookError e, Object state);
	}

	private final Facebook facebook;

	public AsyncFacebookRunner(Facebook facebook)
	{
		this.facebook = facebook;
	}

	/**
	 * graphPath and httpMethod are ignored, and every request is stored as a photo post. The real
	 * runner sends it to that Graph path with that method.
	 */
	public void request(final String graphPath, final Bundle parameters, final String httpMethod,
			final RequestListener listener, final Object state)
	{
		new Thread()
		{
			@Override
			public void run()
			{
				String token = parameters.getString("access_token", facebook.getAccessToken());
				if (token == null)
				{
					listener.onFacebookError(new FacebookError("no access token"), state);
					return;
				}
				if (!token.startsWith(facebook.getAppId() + "|"))
				{
					// As the server does, a token that was not granted to this app is answered with
					// an error in the body.
					listener.onComplete("{\"error\":{\"type\":\"OAuthException\",\"message\":\"Invalid OAuth access token.\"}}", state);
					return;
				}
				File dir = new File(System.getProperty("facebook.posts.dir",
						new File(System.getProperty("java.io.tmpdir"), "facebook-posts").getPath()));
				String id = "post" + System.currentTimeMillis() + "_" + getId();
				try
				{
					Files.createDirectories(dir.toPath());
					byte[] picture = parameters.getByteArray("picture");
					Files.write(new File(dir, id + ".jpg").toPath(), picture == null ? new byte[0] : picture);
					String caption = parameters.getString("caption", "");
					Files.write(new File(dir, id + ".txt").toPath(), caption.getBytes(StandardCharsets.UTF_8));
					listener.onComplete("{\"id\":\"" + id + "\"}", state);
				}
				catch (IOException e)
				{
					listener.onIOException(e, state);
				}
			}
		}.start();
	}
}
