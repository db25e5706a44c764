/*
 * Drives the camera screen under Robolectric, from the launcher intent through preview, camera
 * flip, flash, timer, two shots, gallery pick and save. Helpers register cameras in ShadowCamera
 * and fire the preview's surface callbacks by hand. They read the activity's mCamera field by
 * reflection and build one-colour JPEGs, so the colour at a half's centre shows which picture
 * landed there. Cameras must be added before launch, and the surface must be created before
 * anything needs an open camera.
 */
package com.gl.mirrorcamera.twincamera.free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * Robolectric gives each test a fresh application and resets its shadows, so cameras, toasts and
 * preferences from one test do not carry into the next, and each test's first launch opens the
 * help screen.
 */
@RunWith(RobolectricTestRunner.class)
public class CamActivityTest
{
	/** Starts the activity that the manifest's launcher intent resolves to, as a phone would. */
	static Activity launch()
	{
		// Resolving the launcher intent, rather than naming CamActivity, checks the manifest's
		// launcher entry too; without such an entry the intent is null and the next step fails
		// with a NullPointerException.
		Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("com.gl.mirrorcamera.twincamera.free");
		try
		{
			Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
			// setup runs create, start, postCreate, resume and visible, so the views are attached
			// and isShown answers as on a phone.
			return Robolectric.buildActivity(type, intent).setup().get();
		}
		catch (ClassNotFoundException e)
		{
			// Wrapping the checked exception lets callers use launch without a throws clause, and
			// a launcher class missing from the classpath fails the test as an assertion.
			throw new AssertionError(e);
		}
	}

	/**
	 * Puts a camera with the given facing under id in ShadowCamera's table, which
	 * Camera.getNumberOfCameras and Camera.getCameraInfo then report; entries stay for the rest of
	 * the test.
	 */
	static void addCamera(int id, int facing)
	{
		Camera.CameraInfo info = new Camera.CameraInfo();
		info.facing = facing;
		ShadowCamera.addCameraInfo(id, info);
	}

	/** Emits surfaceCreated or surfaceDestroyed to the callbacks registered on the preview. */
	static void surface(Activity activity, boolean created)
	{
		// No real surface is drawn, so the callbacks the activity registered on the fake holder
		// are called here; every registered callback gets the same event.
		ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf((SurfaceView) activity.findViewById(R.id.surfaceview)).getFakeSurfaceHolder();
		for (SurfaceHolder.Callback callback : holder.getCallbacks())
		{
			if (created)
				callback.surfaceCreated(holder);
			else
				callback.surfaceDestroyed(holder);
		}
	}

	/**
	 * Reads the private field mCamera; tests use it to see which camera is open, and a null after
	 * surfaceDestroyed shows the activity dropped it.
	 */
	static Camera camera(Activity activity)
	{
		return ReflectionHelpers.getField(activity, "mCamera");
	}

	/**
	 * Encodes a width by height bitmap of one colour as a JPEG at quality 100, used as camera
	 * bytes or as a picked file.
	 */
	static byte[] jpeg(int color, int width, int height)
	{
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(color);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
		return out.toByteArray();
	}

	/** The camera screen previewing its one back camera. */
	static CamActivity previewing()
	{
		// A single back camera at id 0 is enough for the shutter, flash and timer tests.
		addCamera(0, Camera.CameraInfo.CAMERA_FACING_BACK);
		CamActivity activity = (CamActivity) launch();
		surface(activity, true);
		return activity;
	}

	/** Takes two camera shots, red then blue, and returns the camera screen showing them. */
	static CamActivity twoShots()
	{
		CamActivity activity = previewing();
		shadowOf(activity).getNextStartedActivity(); // the help screen of the first launch
		// The first shot fills the left half and the second the right, as
		// shutterCountsDownThenShotsFillBothHalves asserts.
		activity.onPictureTaken(jpeg(Color.RED, 64, 48), camera(activity));
		activity.onPictureTaken(jpeg(Color.BLUE, 64, 48), camera(activity));
		// Runs the work posted to the main looper, so the screen has settled after the second shot
		// before callers look at it.
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	/**
	 * Needs the ImageView's drawable to be a BitmapDrawable; the pixel at width/2, height/2 is
	 * read, e.g. (32, 24) for a 64 by 48 bitmap.
	 */
	static int center(ImageView image)
	{
		Bitmap bitmap = ((BitmapDrawable) image.getDrawable()).getBitmap();
		return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
	}

	/**
	 * Checks one half: exactly screenWidth / 2 wide, pinned by rule, showing roughly the colour.
	 * JPEG shifts colours, so red needs its red channel above 200 and blue below 60. Any colour
	 * other than Color.RED is checked as blue, with the channels swapped.
	 */
	static void assertHalf(View view, int rule, int color)
	{
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) view.getLayoutParams();
		assertEquals(CamActivity.screenWidth / 2, params.width);
		assertEquals(RelativeLayout.TRUE, params.getRules()[rule]);
		int pixel = center((ImageView) view);
		assertTrue(Integer.toHexString(pixel), color == Color.RED ? Color.red(pixel) > 200 && Color.blue(pixel) < 60
				: Color.blue(pixel) > 200 && Color.red(pixel) < 60);
	}

	/**
	 * The launcher must land on CamActivity with the preview and all five controls shown and the
	 * share button gone, and the first launch must request HelpActivity.
	 */
	@Test
	public void launchShowsCameraScreenAndHelpOnFirstLaunch()
	{
		Activity activity = launch();
		assertTrue(activity instanceof CamActivity);
		for (int id : new int[] { R.id.surfaceview, R.id.camera, R.id.flash, R.id.timer, R.id.galleryView, R.id.flipbutton })
			assertTrue(activity.findViewById(id).isShown());
		assertEquals(View.GONE, activity.findViewById(R.id.shareview).getVisibility());
		assertEquals(HelpActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void helpScreenClosesAndIsNotShownAgain()
	{
		// Building HelpActivity from that intent sets icon_created in the "twin" preferences, so
		// the second launch in this test starts nothing.
		Intent help = shadowOf(launch()).getNextStartedActivity();
		HelpActivity helpActivity = Robolectric.buildActivity(HelpActivity.class, help).setup().get();
		assertTrue(helpActivity.findViewById(R.id.help_close).performClick());
		assertTrue(helpActivity.isFinishing());
		assertNull(shadowOf(launch()).getNextStartedActivity());
	}

	@Test
	public void previewOpensFoundCameraAndReleasesIt()
	{
		// Front at id 0 and back at id 1 show the activity picks the camera by facing, opening id
		// 1, not simply id 0.
		addCamera(0, Camera.CameraInfo.CAMERA_FACING_FRONT);
		addCamera(1, Camera.CameraInfo.CAMERA_FACING_BACK);
		Activity activity = launch();
		surface(activity, true);
		Camera camera = camera(activity);
		assertEquals(1, ShadowCamera.getLastOpenedCameraId());
		assertTrue(shadowOf(camera).isPreviewing());
		// Destroying the surface must release the open camera and set mCamera back to null.
		surface(activity, false);
		assertTrue(shadowOf(camera).isReleased());
		assertNull(camera(activity));
	}

	@Test
	public void flipSwitchesCameraOrToastsWithOne()
	{
		// With only a back camera there is nothing to flip to, so the click only toasts.
		addCamera(0, Camera.CameraInfo.CAMERA_FACING_BACK);
		Activity single = launch();
		surface(single, true);
		single.findViewById(R.id.flipbutton).performClick();
		assertEquals("front camera not found", ShadowToast.getTextOfLatestToast());

		// The back camera from above is still registered, so this launch sees two cameras. Flip
		// releases the back one, opens id 1 and previews; a second flip goes back to id 0.
		addCamera(1, Camera.CameraInfo.CAMERA_FACING_FRONT);
		Activity activity = launch();
		surface(activity, true);
		Camera back = camera(activity);
		activity.findViewById(R.id.flipbutton).performClick();
		assertEquals(1, ShadowCamera.getLastOpenedCameraId());
		assertTrue(shadowOf(back).isReleased());
		assertTrue(shadowOf(camera(activity)).isPreviewing());
		activity.findViewById(R.id.flipbutton).performClick();
		assertEquals(0, ShadowCamera.getLastOpenedCameraId());
	}

	@Test
	public void flashCyclesModesOrToastsWithoutFlash()
	{
		Activity activity = previewing();
		View flash = activity.findViewById(R.id.flash);
		// Clicks walk the flash mode through on, off, auto in that order, each checked on the open
		// camera's parameters.
		for (String mode : new String[] { "on", "off", "auto" })
		{
			flash.performClick();
			assertEquals(mode, camera(activity).getParameters().getFlashMode());
		}
		// Emptying the supported flash modes makes the next click toast instead of setting a mode.
		shadowOf(camera(activity).getParameters()).setSupportedFlashModes();
		flash.performClick();
		assertEquals("flash not supported", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void timerChoiceSetsCountdown()
	{
		Activity activity = previewing();
		ViewGroup choices = activity.findViewById(R.id.timerlayout);
		activity.findViewById(R.id.timer).performClick();
		assertTrue(choices.isShown());
		// Six timer choices are expected; picking the one at index 2 hides the list and gives the
		// countdown that starts at "05".
		assertEquals(6, choices.getChildCount());
		choices.getChildAt(2).performClick();
		assertEquals(View.GONE, choices.getVisibility());

		activity.findViewById(R.id.camera).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		TextView count = activity.findViewById(R.id.textview);
		assertEquals("05", count.getText().toString());
		// The label is still shown at 4900 ms and gone at 5000 ms, so a countdown starting at 05
		// ends five seconds after the tap.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4900));
		assertTrue(count.isShown());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		assertFalse(count.isShown());
	}

	@Test
	public void shutterCountsDownThenShotsFillBothHalves()
	{
		// Leaving during the countdown releases the camera; the shot is then skipped.
		CamActivity left = previewing();
		left.findViewById(R.id.camera).performClick();
		surface(left, false);
		// One second is the default countdown, as the second screen below shows, so by then the
		// skipped shot has hidden the label.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertFalse(left.findViewById(R.id.textview).isShown());

		CamActivity activity = previewing();
		View shutter = activity.findViewById(R.id.camera);
		shutter.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(activity.findViewById(R.id.textview).isShown());
		// During the countdown every control that could start another shot or change the camera is
		// disabled.
		for (int id : new int[] { R.id.camera, R.id.flash, R.id.timer, R.id.flipbutton })
			assertFalse(activity.findViewById(id).isEnabled());
		// After the delay the picture is taken; Robolectric's camera hands it no bytes, so the
		// controls come back as after a failed shot.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertFalse(activity.findViewById(R.id.textview).isShown());
		assertTrue(shutter.isEnabled());

		// After the first shot the preview runs again and the shutter is enabled for the second.
		activity.onPictureTaken(jpeg(Color.RED, 64, 48), camera(activity));
		assertTrue(shadowOf(camera(activity)).isPreviewing());
		assertTrue(shutter.isEnabled());
		activity.onPictureTaken(jpeg(Color.BLUE, 64, 48), camera(activity));
		// After the second shot both halves sit in picrelative, the preview is gone and the share
		// controls show; the capture controls and the gallery button stay disabled.
		ViewGroup pictures = activity.findViewById(R.id.picrelative);
		assertHalf(pictures.getChildAt(0), RelativeLayout.ALIGN_PARENT_LEFT, Color.RED);
		assertHalf(pictures.getChildAt(1), RelativeLayout.ALIGN_PARENT_RIGHT, Color.BLUE);
		assertEquals(View.GONE, activity.findViewById(R.id.surfaceview).getVisibility());
		assertTrue(activity.findViewById(R.id.shareview).isShown());
		assertTrue(activity.findViewById(R.id.sharepanel).isShown());
		for (int id : new int[] { R.id.camera, R.id.flash, R.id.timer, R.id.flipbutton, R.id.galleryView })
			assertFalse(activity.findViewById(id).isEnabled());
	}

	/** Stands in for the media store: one picked image, with its file path and orientation. */
	public static class MediaProvider extends ContentProvider
	{
		/**
		 * Read on every query; set to null to model a picked row that has no file path.
		 */
		static String path;

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order)
		{
			// Answers any query with one row: the path for the DATA column and 90 for every other
			// column, so an orientation column reads 90.
			MatrixCursor cursor = new MatrixCursor(projection);
			Object[] row = new Object[projection.length];
			for (int i = 0; i < projection.length; i++)
				row[i] = MediaStore.Images.Media.DATA.equals(projection[i]) ? path : (Object) 90;
			cursor.addRow(row);
			return cursor;
		}

		/**
		 * Only query is used; the other operations answer nothing.
		 */
		@Override public boolean onCreate() { return true; }
		@Override public String getType(Uri uri) { return null; }
		@Override public Uri insert(Uri uri, ContentValues values) { return null; }
		@Override public int delete(Uri uri, String selection, String[] args) { return 0; }
		@Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
	}

	@Test
	public void galleryPickFillsNextHalfTurnedOrToastsWithoutStorage() throws Exception
	{
		// Until the storage state is set to mounted, the gallery button only toasts.
		launch().findViewById(R.id.galleryView).performClick();
		assertEquals("sdcard not found, try camera", ShadowToast.getTextOfLatestToast());

		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		File picked = File.createTempFile("picked", ".jpg");
		try (FileOutputStream out = new FileOutputStream(picked))
		{
			out.write(jpeg(Color.RED, 40, 20));
		}
		MediaProvider.path = picked.getPath();
		// "media" is the authority of MediaStore's content URIs, so the activity's query on the
		// picked URI reaches MediaProvider.
		Robolectric.setupContentProvider(MediaProvider.class, "media");
		Activity activity = launch();
		shadowOf(activity).getNextStartedActivity(); // the help screen of the first launch
		activity.findViewById(R.id.galleryView).performClick();
		ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
		// The pick must be started for a result with request code 33.
		assertEquals(33, pick.requestCode);
		Intent result = new Intent().setData(Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "1"));
		// A pick without a file path shows nothing and leaves the left half free.
		MediaProvider.path = null;
		shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, result);
		assertEquals(0, ((ViewGroup) activity.findViewById(R.id.picrelative)).getChildCount());
		MediaProvider.path = picked.getPath();
		shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, result);
		ImageView half = (ImageView) ((ViewGroup) activity.findViewById(R.id.picrelative)).getChildAt(0);
		assertHalf(half, RelativeLayout.ALIGN_PARENT_LEFT, Color.RED);
		// The 40 by 20 red picture, reported at 90 degrees, ends as a bitmap screenHeight wide and
		// screenWidth / 2 high, a half's size with its sides swapped.
		Bitmap turned = ((BitmapDrawable) half.getDrawable()).getBitmap();
		assertEquals(CamActivity.screenHeight, turned.getWidth());
		assertEquals(CamActivity.screenWidth / 2, turned.getHeight());
	}

	@Test
	public void shareSavesPairAndOpensResultScreen() throws Exception
	{
		// Saves go to the Mirror Camera folder under external storage.
		File folder = new File(Environment.getExternalStorageDirectory(), "Mirror Camera");
		folder.mkdirs();
		for (int second = 0; second < 60; second++) // saves of earlier minutes, kept
			new File(folder, "twin" + second + ".png").createNewFile();
		CamActivity activity = twoShots();
		// Share saves the pair, stores its path under "uri" in the "twin" preferences, toasts the
		// folder and name, opens FinalActivity and finishes this screen.
		activity.findViewById(R.id.shareview).performClick();
		String path = activity.getSharedPreferences("twin", Activity.MODE_PRIVATE).getString("uri", null);
		File saved = new File(path);
		assertEquals(folder, saved.getParentFile());
		assertTrue(saved.getName().endsWith(".png"));
		Bitmap pair = BitmapFactory.decodeFile(path);
		// The saved pair is screenWidth wide, red at the left quarter point and blue at the right;
		// the colour margins here use 150 rather than 200.
		assertEquals(CamActivity.screenWidth, pair.getWidth());
		int left = pair.getPixel(pair.getWidth() / 4, pair.getHeight() / 2);
		int right = pair.getPixel(pair.getWidth() * 3 / 4, pair.getHeight() / 2);
		assertTrue(Color.red(left) > 150 && Color.blue(left) < 60);
		assertTrue(Color.blue(right) > 150 && Color.red(right) < 60);
		assertEquals("Image saved to/Mirror Camera/" + saved.getName(), ShadowToast.getTextOfLatestToast());
		assertEquals(FinalActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		assertTrue(activity.isFinishing());
		// Sixty earlier files plus the new one: the save overwrote none of them.
		assertEquals(61, folder.list().length);
	}

	@Test
	public void backClosesCameraScreen()
	{
		// Back must finish the camera screen.
		Activity activity = launch();
		activity.onBackPressed();
		assertTrue(activity.isFinishing());
	}
}
