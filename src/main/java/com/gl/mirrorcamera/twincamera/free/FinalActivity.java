package com.gl.mirrorcamera.twincamera.free;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import java.io.File;

/**
 * Result screen: shows the pair saved by CamActivity, whose path is under "uri" in the "twin"
 * preferences, and hands it on to FBShareActivity.
 */
public class FinalActivity extends Activity implements View.OnClickListener
{
	private Uri imageUri;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_final);
		// This screen is only reached after CamActivity has stored "uri". With no value, path is
		// null and new File(path) below throws NullPointerException.
		String path=getSharedPreferences("twin",MODE_PRIVATE).getString("uri", null);
		// FBShareActivity opens the image through the content resolver, so it gets a file URI.
		imageUri=Uri.fromFile(new File(path));
		((ImageView)findViewById(R.id.final_image)).setImageURI(imageUri);
		findViewById(R.id.fb_button).setOnClickListener(this);
	}

	/**
	 * FBShareActivity needs both extras. Without an app id it only shows a toast and shares
	 * nothing.
	 */
	@Override
	public void onClick(View v)
	{
		Intent in=new Intent(FinalActivity.this,FBShareActivity.class);
		in.putExtra("ImagePath", imageUri.toString());
		in.putExtra("FBAppId", getString(R.string.fb_app_id));
		startActivity(in);
	}
}
