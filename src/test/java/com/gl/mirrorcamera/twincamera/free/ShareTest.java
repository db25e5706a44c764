/*
 * Tests the path from the result screen to the Facebook share screen and on to the post, under
 * Robolectric. Before each test, the system property facebook.posts.dir is pointed at a new
 * temporary folder. There, on its own thread, AsyncFacebookRunner writes each accepted post as a
 * .jpg of the picture bytes and a .txt of the caption. Tests pump the main looper with await until
 * the answer's toast appears. A session token must start with the app id and a bar, which
 * Facebook.authorize grants and the runner checks.
 */
package com.gl.mirrorcamera.twincamera.free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ShareTest
{
	/**
	 * TemporaryFolder gives each test its own folder and deletes it afterwards, so the posts
	 * folder starts empty.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	private File posts;

	@Before
	public void setUp() throws Exception
	{
		posts = folder.newFolder("posts");
		// The runner reads this property on each request, so setting it before any share is
		// enough; unset, posts would go to facebook-posts under java.io.tmpdir.
		System.setProperty("facebook.posts.dir", posts.getPath());
	}

	/** The share screen for a 40x30 green JPEG, with the given app id and a Caption extra. */
	private FBShareActivity share(String appId) throws Exception
	{
		// newFile throws if pair.jpg already exists, so share can run only once per test.
		File image = folder.newFile("pair.jpg");
		try (FileOutputStream out = new FileOutputStream(image))
		{
			out.write(CamActivityTest.jpeg(Color.GREEN, 40, 30));
		}
		// ImagePath is a file URI string, the form FinalActivity sends.
		Intent intent = new Intent().putExtra("ImagePath", Uri.fromFile(image).toString())
				.putExtra("FBAppId", appId).putExtra("Caption", "from twin");
		return Robolectric.buildActivity(FBShareActivity.class, intent).setup().get();
	}

	/** Runs the main looper until the runner's answer has made done true, for up to five seconds. */
	private static void await(BooleanSupplier done) throws InterruptedException
	{
		// 250 rounds of 20 ms give about five seconds; each round idles the main looper so work
		// posted there runs. On timeout it returns quietly, so callers assert afterwards.
		for (int i = 0; i < 250 && !done.getAsBoolean(); i++)
		{
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	private static void awaitToast(String text) throws InterruptedException
	{
		// Asserting after the wait makes a timeout fail with the last toast text shown.
		await(() -> text.equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(text, ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void resultScreenShowsSavedImageAndOpensShare()
	{
		// This test reuses the camera screen's two shots, so it also needs the shutter and the
		// save to work.
		CamActivity camera = CamActivityTest.twoShots();
		camera.findViewById(R.id.shareview).performClick();
		String path = camera.getSharedPreferences("twin", Activity.MODE_PRIVATE).getString("uri", null);
		FinalActivity result = Robolectric.buildActivity(FinalActivity.class, shadowOf(camera).getNextStartedActivity()).setup().get();
		assertEquals(CamActivity.screenWidth, ((ImageView) result.findViewById(R.id.final_image)).getDrawable().getIntrinsicWidth());

		result.findViewById(R.id.fb_button).performClick();
		Intent intent = shadowOf(result).getNextStartedActivity();
		assertEquals(FBShareActivity.class.getName(), intent.getComponent().getClassName());
		// The extras must match what FinalActivity builds: the saved path as a file URI, and
		// fb_app_id from resources.
		assertEquals(Uri.fromFile(new File(path)).toString(), intent.getStringExtra("ImagePath"));
		assertEquals(result.getString(R.string.fb_app_id), intent.getStringExtra("FBAppId"));
		FBShareActivity share = Robolectric.buildActivity(FBShareActivity.class, intent).setup().get();
		assertNotNull(((ImageView) share.findViewById(R.id.share_image_view)).getDrawable());
	}

	@Test
	public void shareSignsInSavesSessionAndPostsImageWithCaption() throws Exception
	{
		// Fresh preferences hold no session, so the click must sign in; the granted token then
		// starts with "4242".
		FBShareActivity activity = share("4242");
		((EditText) activity.findViewById(R.id.share_textBox)).setText("hello");
		activity.findViewById(R.id.share_btn).performClick();
		SharedPreferences prefs = activity.getPreferences(Activity.MODE_PRIVATE);
		// The session is kept in the activity's own preferences, with an expiry later than now.
		assertTrue(prefs.getString("fb_access_token", "").startsWith("4242"));
		assertTrue(prefs.getLong("fb_access_expires", 0) > System.currentTimeMillis());
		assertTrue(ShadowToast.showedToast("Uploading image."));
		// The screen closes as soon as the upload starts; the answer comes later from the runner's
		// thread.
		assertTrue(activity.isFinishing());
		awaitToast("Successfully Posted on Facebook.");

		File[] pictures = posts.listFiles((dir, name) -> name.endsWith(".jpg"));
		assertEquals(1, pictures.length);
		byte[] picture = Files.readAllBytes(pictures[0].toPath());
		// FF D8 is the JPEG start marker; the post must hold the 40 by 30 green picture,
		// re-encoded or not.
		assertEquals((byte) 0xFF, picture[0]);
		assertEquals((byte) 0xD8, picture[1]);
		Bitmap posted = BitmapFactory.decodeByteArray(picture, 0, picture.length);
		assertEquals(40, posted.getWidth());
		assertTrue(Color.green(posted.getPixel(20, 15)) > 200);
		// The caption joins the typed text and the Caption extra with a newline.
		File caption = new File(posts, pictures[0].getName().replace(".jpg", ".txt"));
		assertEquals("hello\nfrom twin", new String(Files.readAllBytes(caption.toPath()), "UTF-8"));
	}

	@Test
	public void savedValidSessionPostsWithoutSigningIn() throws Exception
	{
		FBShareActivity activity = share("4242");
		SharedPreferences prefs = activity.getPreferences(Activity.MODE_PRIVATE);
		// A token of another app is refused by the server, and no success is shown.
		prefs.edit().putString("fb_access_token", "77|saved").putLong("fb_access_expires", System.currentTimeMillis() + 60000).commit();
		// The saved session is still valid, so no sign-in replaces the foreign token, and the
		// runner answers with an error.
		activity.findViewById(R.id.share_btn).performClick();
		// The wait stops at the first log under the FBShareActivity tag or at a success toast; if
		// neither comes, it ends after five seconds.
		await(() -> !ShadowLog.getLogsForTag("FBShareActivity").isEmpty() || ShadowToast.showedToast("Successfully Posted on Facebook."));
		assertFalse(ShadowToast.showedToast("Successfully Posted on Facebook."));
		// The runner refuses before writing, so the folder stays empty.
		assertEquals(0, posts.list().length);

		// With a token that starts with the app id, the same saved session posts and is kept, not
		// replaced by a new sign-in.
		prefs.edit().putString("fb_access_token", "4242|saved").commit();
		activity.findViewById(R.id.share_btn).performClick();
		awaitToast("Successfully Posted on Facebook.");
		assertEquals("4242|saved", prefs.getString("fb_access_token", null));
		assertEquals(1, posts.listFiles((dir, name) -> name.endsWith(".jpg")).length);
	}

	@Test
	public void withoutAppIdToastsAndShareDoesNothing() throws Exception
	{
		// Without an app id a toast shows on create; share then neither uploads nor closes the
		// screen.
		FBShareActivity activity = share(null);
		assertEquals("Please set FB App id for Sharing on Facebook!", ShadowToast.getTextOfLatestToast());
		activity.findViewById(R.id.share_btn).performClick();
		assertFalse(ShadowToast.showedToast("Uploading image."));
		assertFalse(activity.isFinishing());
	}

	@Test
	public void backClosesShareScreen() throws Exception
	{
		FBShareActivity activity = share("4242");
		// Back must finish the share screen.
		activity.onBackPressed();
		assertTrue(activity.isFinishing());
	}
}
