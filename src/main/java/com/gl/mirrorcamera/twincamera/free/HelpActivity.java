package com.gl.mirrorcamera.twincamera.free;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;

/**
 * Tells how the app is used; shown by CamActivity on the first launch only, since showing it sets
 * "icon_created" in the "twin" preferences.
 */
public class HelpActivity extends Activity implements View.OnClickListener
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_help);
		// commit writes before it returns, so a CamActivity launched right after already finds the
		// flag and skips this screen. Its result is not checked.
		SharedPreferences.Editor editor=getSharedPreferences("twin",MODE_PRIVATE).edit();
		editor.putBoolean("icon_created", true);
		editor.commit();
		findViewById(R.id.help_close).setOnClickListener(this);
	}

	@Override
	public void onClick(View v)
	{
		finish();
	}
}
