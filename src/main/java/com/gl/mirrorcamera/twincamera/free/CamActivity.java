/*
 * Builds a two-part picture: each shot, from the camera after a countdown or picked from the
 * gallery, goes into a half-screen, 70%-opaque ImageView in pic_layout. The first goes on the left
 * and the second on the right, with pcount counting how many are placed. The camera is opened in
 * surfaceCreated and released in surfaceDestroyed, and openCamera releases any held camera before
 * opening another. After two images the preview is hidden and sharing is offered. Sharing saves
 * pic_layout as a PNG under external storage, records its path in preferences and moves on to
 * FinalActivity.
 */
package com.gl.mirrorcamera.twincamera.free;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.startapp.android.publish.StartAppAd;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Date;
import java.util.List;

@SuppressLint("NewApi")
@TargetApi(Build.VERSION_CODES.GINGERBREAD)
public class CamActivity extends Activity implements Camera.PictureCallback,
		SurfaceHolder.Callback,View.OnClickListener
{
	/**
	 * Lower bounds for the preview size scan in openCamera, which only ever raises them; because
	 * they are static, a later open starts from the last size chosen.
	 */
	public static int previewWidth=100;
	public static int previewHeight=200;
	/**
	 * Number of images placed in pic_layout, written by onPictureTaken and onActivityResult: 1
	 * means the left half is filled, 2 means both are filled and capture is locked.
	 */
	private int pcount;
	/**
	 * Read from the display metrics in onCreate and used both to scale the shots and to size the
	 * half-width views.
	 */
	public static int screenWidth,screenHeight;
	private StartAppAd startAppAd;
	private TextView txt;
	private SurfaceView mPreview;
	private SurfaceHolder mSurfaceHolder;
	private ImageView c_butt,share,flash,flip,timer,galleryView,sharepanel;
	public boolean  isSdPresent;
	private RelativeLayout pic_layout;
	/**
	 * Name and absolute path of the last composite saved by the share button.
	 */
	public static String fname,uri;
	private LinearLayout timerlayout;
	SharedPreferences pref;
	SharedPreferences.Editor editor;
	/**
	 * Index from findCameraId, chosen by the two facing flags below; flip toggles both flags
	 * together, so exactly one of them is true.
	 */
	private int cameraId = 0;
	private boolean useFrontCamera = false;
	private boolean useBackCamera = true;
	private Bitmap bitmap;
	/**
	 * Countdown length in milliseconds; onCreate sets it to 1000 and the timer menu handlers
	 * change it.
	 */
	private int delay;
	private Camera mCamera;
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_camera);
		startAppAd = new StartAppAd(this);
		startAppAd.showAd();
		startAppAd.loadAd();
		pcount=0;

		mPreview = (SurfaceView) findViewById(R.id.surfaceview);

		flash=(ImageView)findViewById(R.id.flash);
		flash.setOnClickListener(this);

		share=(ImageView)findViewById(R.id.shareview);
		share.setOnClickListener(this);

		galleryView=(ImageView)findViewById(R.id.galleryView);
		galleryView.setOnClickListener(this);

		sharepanel=(ImageView)findViewById(R.id.sharepanel);

		pic_layout=(RelativeLayout)findViewById(R.id.picrelative);

		// Private preferences file: "icon_created" is read here, and the share button writes
		// "server" and "uri" to it.
		pref=getSharedPreferences("twin",MODE_PRIVATE);

		// first launch: show the help screen
		if(!pref.getBoolean("icon_created", false)) 
		{
			Intent introIntent= new Intent(CamActivity.this,HelpActivity.class);
			startActivity(introIntent);

		}
		timerlayout=(LinearLayout)findViewById(R.id.timerlayout);


		flip=(ImageView)findViewById(R.id.flipbutton);
		flip.setOnClickListener(this);

		// Checked once at creation; the gallery button only opens the picker when this was true.
		isSdPresent = android.os.Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED);

		txt=(TextView)findViewById(R.id.textview);
		txt.setVisibility(View.INVISIBLE);
		txt.setTextSize(120);


		timer=(ImageView)findViewById(R.id.timer);
		timer.setOnClickListener(this);

		c_butt=(ImageView)findViewById(R.id.camera);
		c_butt.setOnClickListener(this);

		mSurfaceHolder = mPreview.getHolder();
		// Push buffers are needed for camera preview surfaces on old API levels; later platforms
		// ignore the setting.
		mSurfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		// The camera is opened only once the surface exists, in surfaceCreated, because the
		// preview needs a surface to draw on.
		mSurfaceHolder.addCallback(this);
		// Both flags start with back-facing selected, so this picks the first back camera, or 0 if
		// none is found.
		cameraId=findCameraId();
		delay=1000;

		DisplayMetrics displaymetrics=new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
		screenHeight=displaymetrics.heightPixels;
		screenWidth=displaymetrics.widthPixels;
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		if(mCamera!=null)
		{
			mCamera.stopPreview();
			mCamera.release();
		}
	}

	/************************BUTTONS**************************/
	@Override
	public void onClick(View v)
	{
		switch(v.getId())
		{
		case R.id.flipbutton:
			// With two or more cameras the facing flags swap and the camera is reopened on the
			// same holder; openCamera releases the old camera first.
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.GINGERBREAD) 
			{
				if(Camera.getNumberOfCameras() == 1)
				{
					String text = "front camera not found";
					Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
				}
				else
				{
					useFrontCamera = !useFrontCamera;
					useBackCamera = !useBackCamera;
					cameraId=findCameraId();
					openCamera(cameraId,mSurfaceHolder);
				} 
			}
			else 
			{
				String text = "front camera not found";
				Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
			}
			break;

		case R.id.timer:
			timerlayout.setVisibility(View.VISIBLE);
			break;

		// Capture controls stay disabled until onPictureTaken's first-shot branch, its catch block
		// or onResume turns them back on, so a second countdown can't start meanwhile.
		case R.id.camera:
			c_butt.setImageResource(R.drawable.shutter_hover);
			timer.setEnabled(false);
			flash.setEnabled(false);
			flip.setEnabled(false);
			c_butt.setEnabled(false);
			txt.setVisibility(View.VISIBLE);
			// The countdown and the delayed shot share the same delay; onTick shows "0" plus the
			// whole seconds left, so 2999 ms remaining shows "02".
			new  MyCount(delay).start();
			final Handler handler=new Handler();
			handler.postDelayed(new Runnable(){
				@Override
				public void run() 
				{
					// Runs after delay milliseconds; mCamera is the one open at that moment, which
					// may differ from the one open at the tap if the surface changed in between, and
					// is null if the surface went away, which skips the shot.
					if(mCamera!=null)
						mCamera.takePicture(new Camera.ShutterCallback() {
							public void onShutter() {

							}
						}, null, CamActivity.this);
					txt.setVisibility(View.INVISIBLE);
				}
			}, delay);
			break;
		// Cycles auto → on → off → auto, and any other mode goes to auto; the change is applied to
		// the open camera, and any exception, including no camera being open, is printed and
		// ignored.
		case R.id.flash:
			try
			{
				Log.i("flashmode", "inside flash mode");
				if(camparam.getFlashMode()!=null)
				{
					Log.i("flashmode", "inside flash mode not null");
					Log.i("flashmode",""+camparam.getFlashMode());
					if(Camera.Parameters.FLASH_MODE_AUTO.equals(camparam.getFlashMode()))
					{
						camparam.setFlashMode(Camera.Parameters.FLASH_MODE_ON);
						Log.i("flashmode",""+camparam.getFlashMode());
					}
					else if(Camera.Parameters.FLASH_MODE_ON.equals(camparam.getFlashMode()))
					{
						camparam.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
						Log.i("flashmode",""+camparam.getFlashMode());
					}
					else
					{
						camparam.setFlashMode(Camera.Parameters.FLASH_MODE_AUTO);
						Log.i("flashmode",""+camparam.getFlashMode());
					}
				}
				else
				{
					Toast.makeText(this, "flash not supported", Toast.LENGTH_SHORT).show();
				}
				mCamera.setParameters(camparam);
			}
			catch(Exception e)
			{
				System.out.println(e);
			}
			break;

		case R.id.galleryView:
			// Request code 33 is the one onActivityResult handles.
			if(isSdPresent)
			{
				Intent intent = new Intent(Intent.ACTION_PICK,android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
				startActivityForResult(intent,33);
			}
			else
			{
				Toast.makeText(this,"sdcard not found, try camera",Toast.LENGTH_SHORT).show();
			}
			break;

		case R.id.shareview:
		{
			// The drawing cache captures both halves as shown, 70% alpha included.
			pic_layout.setDrawingCacheEnabled(true);
			final Bitmap bitmap = pic_layout.getDrawingCache(true);
			try 
			{
				// The name carries the current time in milliseconds, so no earlier save is overwritten.
				fname="twin"+new Date().getTime()+".png";
				
				final File sdCardDirectory = Environment.getExternalStorageDirectory();

				File imageDir = new File(sdCardDirectory.getAbsolutePath()+"/Mirror Camera");

				Log.d("camdebug", "dir"+imageDir);
				// mkdirs returns false when the folder already exists, so isDirectory covers that
				// case; if neither is true, opening the file fails into the catch.
				if(imageDir.mkdirs()||imageDir.isDirectory())
				{
					Log.d("camdebug", "dir created");
				}
				File image = new File(imageDir,fname);


				ByteArrayOutputStream bytes = new ByteArrayOutputStream();
				// PNG is lossless, so the quality value of 100 is ignored.
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, bytes);
				// A failed write goes to the catch below, which reports it once.
				FileOutputStream fos = new FileOutputStream(image);
				fos.write(bytes.toByteArray());
				fos.flush();
				fos.close();
				uri=sdCardDirectory.getAbsolutePath()+"/Mirror Camera/"+fname;
				editor=pref.edit();
				editor.putBoolean("server", true);
				editor.putString("uri",uri);
				editor.commit();

				Toast.makeText(this, "Image saved to/Mirror Camera/"+fname, Toast.LENGTH_SHORT).show();
			} 
			catch (Exception ec) 
			{
				ec.printStackTrace();
				Log.d("camdebug", "Compressed image data is received, inside try catch...");
				Toast.makeText(this, "Unable to save image", Toast.LENGTH_SHORT).show();
				// Leaves the switch, so the user stays on this screen after a failed save.
				break;
			}
			// Moves on to the result screen only once the save succeeded.
			Intent in=new Intent(CamActivity.this,FinalActivity.class);
			startActivity(in);
			finish();
			break;
		}
		}
	}
	/**
	 * Each timer menu handler is public with a single View parameter, the form a layout onClick
	 * attribute needs; each one hides the menu and sets delay.
	 */
	public void onTwo(View v)
	{
		timerlayout.setVisibility(View.GONE);
		delay=2000;

	}
	public void onTen(View v)
	{
		timerlayout.setVisibility(View.GONE);
		delay=10000;

	}
	public void onFive(View v)
	{
		timerlayout.setVisibility(View.GONE);
		delay=5000;

	}
	public void onTwenty(View v)
	{
		timerlayout.setVisibility(View.GONE);
		delay=20000;

	}
	public void onThree(View v)
	{
		timerlayout.setVisibility(View.GONE);
		delay=3000;

	}
	public void onFifteen(View v)
	{
		timerlayout.setVisibility(View.GONE);
		delay=15000;

	}


	/**
	 * Does nothing: preview size and orientation are set only in openCamera.
	 */
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height)
	{
		Log.d("camdebug", "inside surface changed....");

	}
	@Override
	public void surfaceCreated(SurfaceHolder holder)
	{
		Log.d("camdebug", "inside surface created....");
		String LOG_TAG = "cameraDemo";
		Log.i(LOG_TAG, "Surface created, initializing camera...");

		try {
			openCamera(cameraId,holder);
			Log.i(LOG_TAG, "preview Started...");
		} catch (Exception e) {
			Log.i(LOG_TAG, e.toString());

		}
	}

	/**
	 * Releasing here also sets mCamera to null, which makes a pending delayed shot skip its
	 * takePicture call.
	 */
	@Override
	public void surfaceDestroyed(SurfaceHolder holder) 
	{
		Log.d("camdebug", "inside surface destroyed....");
		String LOG_TAG = "cameraDemo";
		releaseCamera();
		Log.i(LOG_TAG,"camera released");
	}

	/**************************ON PICTURE TAKEN*****************************/

	@TargetApi(Build.VERSION_CODES.GINGERBREAD)
	@SuppressLint("NewApi")
	@Override
	public void onPictureTaken(byte[] data, Camera camera) 
	{
		// The JPEG is scaled to the full screen size, not half, and then shown CENTER_CROP in a
		// half-width view: on a 720x1280 screen the view is 360x1280, the scale is max(360/720,
		// 1280/1280) = 1, so the middle 360 columns appear.
		Log.d("camdebug", "inside picture taken....");
		Log.d("camdebug", "Compressed image data is received, saving file...");
		try
		{
			InputStream is = new ByteArrayInputStream(data);
			bitmap = BitmapFactory.decodeStream(is);
			// Filtering is off and the aspect ratio is not kept; if decoding returned null this
			// throws, before pcount changes.
			bitmap=Bitmap.createScaledBitmap(bitmap, screenWidth, screenHeight, false);
			pcount++;
			if(pcount==1)
			{	
				RelativeLayout.LayoutParams ip=new RelativeLayout.LayoutParams(screenWidth/2, screenHeight);
				ip.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
				ImageView image=new ImageView(this);
				image.setLayoutParams(ip);
				image.setAlpha(0.7f);
				image.setScaleType(ImageView.ScaleType.CENTER_CROP);
				pic_layout.addView(image);
				image.setImageBitmap(bitmap);
				timer.setEnabled(true);
				flash.setEnabled(true);
				flip.setEnabled(true);
				c_butt.setEnabled(true);
				c_butt.setImageResource(R.drawable.shutter_normal);
			}
			else if(pcount==2)
			{
				RelativeLayout.LayoutParams ip=new RelativeLayout.LayoutParams(screenWidth/2, screenHeight);
				ip.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

				ImageView image=new ImageView(this);
				image.setLayoutParams(ip);
				image.setAlpha(0.7f);
				image.setScaleType(ImageView.ScaleType.CENTER_CROP);
				image.setImageBitmap(bitmap);
				pic_layout.addView(image);
				mPreview.setVisibility(View.GONE);

				timer.setEnabled(false);
				flash.setEnabled(false);
				flip.setEnabled(false);
				c_butt.setEnabled(false);
				galleryView.setEnabled(false);
			}
			// Preview stops after takePicture, so it has to be restarted for the second shot.
			if(pcount<2)
				mCamera.startPreview();
			else
			{
				share.setVisibility(View.VISIBLE);
				sharepanel.setVisibility(View.VISIBLE);
			}
		}
		catch(Exception e)
		{
			System.out.println(e);
			// Decoding or scaling failures land here before pcount is incremented, so the same
			// slot is retried.
			timer.setEnabled(true);
			flash.setEnabled(true);
			flip.setEnabled(true);
			c_butt.setEnabled(true);
			c_butt.setImageResource(R.drawable.shutter_normal);
		}
	}

	/*********************CAMERA METHODS**********************/

	private int findCameraId() {
		// Returns the first camera index whose facing matches the enabled flag; it returns 0 when
		// none matches, on API levels before Gingerbread, or when the lookup throws.
		try
		{
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.GINGERBREAD) 
			{
				int cameraCount = Camera.getNumberOfCameras();
				for (int camIdx = 0; camIdx < cameraCount; camIdx++) 
				{
					Camera.CameraInfo info = new Camera.CameraInfo();
					Camera.getCameraInfo(camIdx, info);
					if ((info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT && useFrontCamera)
							||  (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK && useBackCamera))
					{
						return camIdx;
					}
				}
				return 0;
			}
		}
		catch(Exception e)
		{
		}
		return 0;
	}
	private boolean openCamera(int id,SurfaceHolder holder)
	{
		// Returns true only when the camera opened and the preview started; on failure it logs and
		// returns false.
		boolean result = false;
		try 
		{
			Log.i("check","CameraOpenCalled");
			// Only one client can hold a camera, so any open camera is released before the next
			// one is opened.
			releaseCamera();
			if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.GINGERBREAD)
			{
				mCamera = Camera.open(id);
			}
			else
			{
				mCamera = Camera.open(); 
			}

			//camera starts from here
			camparam=mCamera.getParameters();

			// In any configuration that is not landscape, the preview is turned 90 degrees and
			// captured JPEGs are tagged with a 90-degree rotation.
			if (this.getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE) 
			{
				camparam.set("orientation", "portrait");
				mCamera.setDisplayOrientation(90);
				camparam.setRotation(90);
				Log.d("check","orientation is portrait...");
			}
			else
			{
				camparam.set("orientation", "landscape");
				mCamera.setDisplayOrientation(0);
				camparam.setRotation(0);
				Log.d("check","orientation is landscape...");
			}
			List<Camera.Size> camSizes = camparam.getSupportedPreviewSizes();
			// Keeps a size only when its width is in (previewWidth, 480] and its height is in
			// (previewHeight, 800], so the result depends on list order: from 100x200, the sizes
			// 320x240 then 480x320 give 480x320, and 640x480 is rejected.
			if(camSizes.size() > 1)
			{
				for (Camera.Size size : camSizes) 
				{
					Log.v("SNAPSHOT", "Checking " + size.width + " x " + size.height);

					if((size.width > previewWidth) && (size.width<=480)) 
					{
						if(size.height > previewHeight && size.height<=800)
						{
							previewWidth = size.width;
							previewHeight = size.height;
							Log.d("check","bestwidth is "+previewWidth+"bestheight is :"+previewHeight);
						}
					}
				}
			}
			// The orientation and rotation set above are applied with the parameters.
			mCamera.setParameters(camparam);
			mCamera.setPreviewDisplay(holder);
			mCamera.startPreview();
			Log.i("check","previewstarted");
			result = mCamera != null;
		}
		catch(Exception e) 
		{
			Log.e(getString(R.string.app_name), "failed to open Camera");
			e.printStackTrace();
		}
		return result;
	}
	/**
	 * Parameters of the most recently opened camera; the flash button edits them and applies them
	 * again.
	 */
	Camera.Parameters camparam;
	/**
	 * Sets mCamera to null after release, so repeat calls are harmless and later null checks see
	 * that no camera is held.
	 */
	private void releaseCamera()
	{
		// stop and release camera
		if (mCamera != null)
		{
			mCamera.stopPreview();
			mCamera.release();
			mCamera = null;
		}
	}

	/***********************TIMER COUNT ****************************/

	public final class MyCount extends CountDownTimer
	{
		public MyCount(long millisInFuture) {
			// Ticks once per second.
			super(millisInFuture, 1000L);
		}
		@Override
		public void onFinish() {

			String msg="please Wait....";
			Toast.makeText(CamActivity.this,msg,Toast.LENGTH_SHORT).show();
		}
		@Override
		public void onTick(long millisUntilFinished) {
			String v = String.valueOf(millisUntilFinished / 1000);
			txt.setText("0"+v);
		}
	}
	@Override
	protected void onResume()
	{
		super.onResume();
		// Re-enables capture controls and resets the shutter image each time the activity returns
		// to the foreground.
		timer.setEnabled(true);
		flash.setEnabled(true);
		flip.setEnabled(true);
		c_butt.setEnabled(true);
		c_butt.setImageResource(R.drawable.shutter_normal);
	}

	@Override
	public void onBackPressed()
	{
		startAppAd.onBackPressed();
		finish();
	}
	@SuppressLint("NewApi")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch(requestCode)
		{
		// The picked image's file path is read from the MediaStore DATA column of the returned
		// content URI.
		case 33:
			if(resultCode == RESULT_OK && data!=null)
			{
				Uri selectedImage = data.getData();

				String[] filePathColumn = { MediaStore.Images.Media.DATA };

				Cursor cursor = getContentResolver().query(selectedImage,filePathColumn, null, null, null);
				cursor.moveToFirst();
				// The counter advances before the image is decoded and steps back if it cannot be.
				pcount++;
				int columnIndex = cursor.getColumnIndex(filePathColumn[0]);

				String filePath = cursor.getString(columnIndex);
				cursor.close();
				
				Bitmap bitmap = BitmapFactory.decodeFile(filePath);
				if(bitmap==null)
				{
					pcount--;
					Toast.makeText(this,"Unable to load image",Toast.LENGTH_SHORT).show();
					break;
				}
				
				// A gallery image is scaled to half width here, unlike a camera shot; a 90-degree
				// rotation then turns 360x1280 into 1280x360, which CENTER_CROP fits into the
				// half-width view.
				bitmap=Bitmap.createScaledBitmap(bitmap, screenWidth/2, screenHeight, false);
				int rotation = (int)readExifRotation(this, selectedImage);
				bitmap = rotateBitmap(bitmap, rotation);
				if(pcount==1)
				{
					RelativeLayout.LayoutParams ip=new RelativeLayout.LayoutParams(screenWidth/2, screenHeight);
					ip.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
					ImageView image=new ImageView(this);
					image.setLayoutParams(ip);
					image.setAlpha(0.7f);
					image.setScaleType(ImageView.ScaleType.CENTER_CROP);

					image.setImageBitmap(bitmap);
					pic_layout.addView(image);
					timer.setEnabled(true);
					flash.setEnabled(true);
					flip.setEnabled(true);
					c_butt.setEnabled(true);
					c_butt.setImageResource(R.drawable.shutter_normal);
				}
				else if(pcount==2)
				{
					RelativeLayout.LayoutParams ip=new RelativeLayout.LayoutParams(screenWidth/2, screenHeight);
					ip.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

					ImageView image=new ImageView(this);
					image.setLayoutParams(ip);
					image.setAlpha(0.7f);
					image.setScaleType(ImageView.ScaleType.CENTER_CROP);
					pic_layout.addView(image);
					image.setImageBitmap(bitmap);
					mPreview.setVisibility(View.GONE);
					timer.setEnabled(false);
					flash.setEnabled(false);
					flip.setEnabled(false);
					c_butt.setEnabled(false);
					galleryView.setEnabled(false);
					share.setVisibility(View.VISIBLE);
					share.setFocusable(true);
				}


			}
			break;
		}
	}
	/**
	 * Content URIs read the MediaStore ORIENTATION column; file URIs map the EXIF tag to 90, 180
	 * or 270. Every other scheme, and every other EXIF value (mirrored ones included), gives 0.
	 */
	private static float readExifRotation(Context context, Uri uri) {

		float rotationInDegrees = 0f;
		if (uri.getScheme().equals(ContentResolver.SCHEME_CONTENT)) {
			String[] projection = { MediaStore.Images.ImageColumns.ORIENTATION };
			Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null);
			if (cursor.moveToFirst()) {
				rotationInDegrees = cursor.getInt(0);
			}
			cursor.close();
		}
		else if (uri.getScheme().equals(ContentResolver.SCHEME_FILE)) {
			try {
				ExifInterface exif = new ExifInterface(uri.getPath());
				int rotation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
				if (rotation == ExifInterface.ORIENTATION_ROTATE_90) { rotationInDegrees = 90; }
				else if (rotation == ExifInterface.ORIENTATION_ROTATE_180) { rotationInDegrees = 180; }
				else if (rotation == ExifInterface.ORIENTATION_ROTATE_270) { rotationInDegrees = 270; }
			}
			catch (IOException e) {
				Log.e("Image", "Error checking exif", e);
			}
		}
		return rotationInDegrees;
	}

	/**
	 * Rotates about the centre with filtering on; when a new bitmap is made the input is recycled,
	 * so callers must use only the returned bitmap. Zero rotation or a null bitmap returns the
	 * input unchanged.
	 */
	private static Bitmap rotateBitmap(Bitmap bitmap, int rotation) {

		if (rotation != 0 && bitmap != null) {
			int width = bitmap.getWidth();
			int height = bitmap.getHeight();

			Matrix matrix = new Matrix();
			matrix.setRotate(rotation, width / 2f, height / 2f);
			Bitmap rotatedBitmap = Bitmap.createBitmap(
					bitmap,
					0,
					0,
					bitmap.getWidth(),
					bitmap.getHeight(),
					matrix,
					true);
			if (bitmap != rotatedBitmap) {
				bitmap.recycle();
				bitmap = rotatedBitmap;
			}
		}
		return bitmap;
	}
}
