/*
 * Posts an image to Facebook with a caption. The intent supplies the image path, an extra caption
 * and the app id. The share button reuses a token and expiry saved in this activity's preferences,
 * or runs the authorize flow with publish permission and saves the new token. shareImage then
 * re-encodes the image and queues an asynchronous photos.upload request and closes the screen, and
 * ShareRequestListener reports the result. onActivityResult must pass results to authorizeCallback
 * for the login flow to finish.
 */
package com.gl.mirrorcamera.twincamera.free;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.text.method.BaseKeyListener;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.facebook.android.AsyncFacebookRunner;
import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;
import com.facebook.android.Util;
import com.startapp.android.publish.StartAppAd;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;

public class FBShareActivity extends Activity
{ private final String logTag = "FBShareActivity";
    private static String appId;
    private ImageView shareImageView;
    private Button shareButton;
    private String imagePath;
    private Uri imageUri;
    /**
     * The permission requested at login, and the preference keys under which the token and its
     * expiry persist between sessions.
     */
    private final String publishPermission = "publish_stream";
    private final String tokenKey = "fb_access_token";
    private final String expiresKey = "fb_access_expires";
    private Facebook facebook;
    private EditText captionBox;
    private String caption;
    
	private StartAppAd startAppAd;
     
    @Override
    public void onCreate(Bundle savedInstanceState) 
    {

	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.activity_fb_share);
	    
	    startAppAd = new StartAppAd(this);
		startAppAd.showAd();
		startAppAd.loadAd();
	    
	    shareButton = (Button) findViewById(R.id.share_btn);
	    shareImageView = (ImageView) findViewById(R.id.share_image_view);
	    captionBox = (EditText)findViewById(R.id.share_textBox);
	    
	    // image path passed from parent activity
	    imagePath = getIntent().getStringExtra("ImagePath");
	    caption = getIntent().getStringExtra("Caption");
	    imageUri = Uri.parse(imagePath);
	    appId = getIntent().getStringExtra("FBAppId");
	    
	    // Without an app id the button gets no listener, so tapping it does nothing.
	    if(appId != null)
	    {
	    	facebook = new Facebook(appId);
	    	shareImageView.setImageURI(imageUri); 
		    shareButton.setOnClickListener(new View.OnClickListener() 
		    {
					@Override
					public void onClick(View v) 
					{
					    // getPreferences uses a file private to this activity; an expiry of 0
					    // means none was stored, and the SDK's default is left alone.
					    final SharedPreferences prefs = getPreferences(MODE_PRIVATE);
					    String accessToken = prefs.getString(tokenKey, null);
					    long expires = prefs.getLong(expiresKey, 0);
					    	
					    if (accessToken != null) 
					    {
					            facebook.setAccessToken(accessToken);
					    }
					    if (expires != 0) 
					    {
					            facebook.setAccessExpires(expires);
					    }
					    if (!facebook.isSessionValid()) 
					    {
					            // On success the new token and expiry are saved before sharing;
					            // errors are only printed and cancelling does nothing.
					            facebook.authorize(FBShareActivity.this, new String[] { publishPermission }, new Facebook.DialogListener() 
					            {
					               public void onComplete(Bundle values) 
					               {
				                       SharedPreferences.Editor editor = prefs.edit();
				                       editor.putString(tokenKey, facebook.getAccessToken());
				                       editor.putLong(expiresKey, facebook.getAccessExpires());
				                       editor.commit();
				                       shareImage(imageUri);
					               }
					               public void onFacebookError(FacebookError error) 
					               {
					            	   	error.printStackTrace();
					               }
					               public void onError(DialogError e) 
					               {
					            	   e.printStackTrace();
					               }
					               public void onCancel() 
					               {
					               }
					            });
					    } 
					    else 
					    {
					        shareImage(imageUri);
					    }
					}
		    });
	    }
	    else
	    {
	    	Toast.makeText(this, "Please set FB App id for Sharing on Facebook!", Toast.LENGTH_LONG).show();
	    }

     }

    public void onActivityResult(int requestCode, int resultCode, Intent data) 
    {

	     super.onActivityResult(requestCode, resultCode, data);
	     // Passes the login result to the SDK so the authorize flow started above can call its
	     // listener.
	     facebook.authorizeCallback(requestCode, resultCode, data);
	     
    }
     
     public final void shareImage(Uri ruri) 
     {
    	 // The typed text comes first and the intent caption follows on a new line: "Hi" and
    	 // "Twin" give "Hi\nTwin".
    	 String myMessage = captionBox.getText().toString();
    	 if(caption != null)
    	 {
    		 myMessage += "\n"+caption;
    	 }
			 ContentResolver resolver = getContentResolver();
			 byte[] data = null;
			
			 try {
				InputStream in = resolver.openInputStream(ruri);
				 BitmapFactory.Options options = new BitmapFactory.Options();
				 // A sample size of 1 decodes at full resolution.
				 options.inSampleSize = 1;
				 Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
				 in.close();
			
				 ByteArrayOutputStream baos = new ByteArrayOutputStream();
				 // Re-encoded as JPEG at quality 100 whatever the source format; if the image
				 // cannot be opened or decoded, nothing is uploaded and the screen stays open.
				 bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
				 data = baos.toByteArray();
				} catch (FileNotFoundException e1) {
					e1.printStackTrace();
					Toast.makeText(this,"Unable to upload image",Toast.LENGTH_LONG).show();
					return;
				} catch (Exception e2) {
					Toast.makeText(this,"Unable to upload image",Toast.LENGTH_LONG).show();
					return;
				}
			 // Uses the REST-style photos.upload method with a null graph path, sending the token,
			 // caption and JPEG bytes as POST parameters.
			 Bundle params = new Bundle();
			 params.putString("access_token", facebook.getAccessToken());
			 params.putString("method", "photos.upload");
			 params.putString("caption", myMessage );
			 params.putByteArray("picture", data);
			 AsyncFacebookRunner mAsyncRunner = new AsyncFacebookRunner(facebook);
			 Toast.makeText(this,"Uploading image.",Toast.LENGTH_SHORT).show();
			 mAsyncRunner.request(null, params, "POST", new ShareRequestListener(), null);
			
        // Closes without waiting for the upload; the listener's toast uses the application
        // context, which outlives this screen.
        finish();
        
     }
     /**
      * Callbacks for the upload request. The success toast is posted through runOnUiThread, and
      * every failure path only logs.
      */
     public final class ShareRequestListener extends BaseKeyListener implements AsyncFacebookRunner.RequestListener 
     {
		 public void onComplete(String response, Object state) 
		 {
	         try 
	         {
	        	 // An error that the server put in the answer is raised here, so no success is shown.
	        	 Util.parseJson(response);
	        	 FBShareActivity.this.runOnUiThread(new Runnable() 
	        	 {

					public void run() 
					{
						 Toast.makeText(getApplicationContext(),"Successfully Posted on Facebook.",Toast.LENGTH_LONG).show();
					}
	        	 });
	            
	         } 
	         catch (FacebookError e) 
	         {
	              Log.w(logTag, "Facebook Error: " + e.getMessage());
	         } 
	         
		 }
		 @Override
		 public int getInputType()
		 {
		         // KeyListener requires this method; 0 is InputType.TYPE_NULL.
		         return 0;
		 }
		 public void onIOException(IOException e, Object state)
		 {
		         Log.d(logTag, "Response: " + "IOException" + e.getMessage());
		 }
		  public void onFileNotFoundException(FileNotFoundException e,Object state) 
		  {
		         Log.d(logTag, "Response: " + "FileNotFoundException" + e.getMessage());
		  }
		  public void onMalformedURLException(MalformedURLException e,Object state) 
		  {
			  Log.d(logTag, "Response: " + "MalformedURLException" + e.getMessage());
		  }
		  public void onFacebookError(FacebookError e, Object state) 
		  {
		         Log.d(logTag, "Response: " + "FacebookError" + e.getMessage());
		  }
     } 
     @Override
 	 public void onBackPressed()
 	 {
 		// Shows and reloads an ad before the default back handling closes the screen.
 		startAppAd.showAd();
 		startAppAd.loadAd();
 		super.onBackPressed();
 	 }

}
