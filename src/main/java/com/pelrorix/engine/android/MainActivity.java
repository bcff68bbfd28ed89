/*
 * Hosts the native game in a full-screen DemoGLSurfaceView and ties the view, UserProfileStats and
 * the PelrorixReporting singleton to the activity lifecycle. Reporting is initialised in onCreate,
 * started on resume, stopped on pause and shut down on destroy. The activity also publishes itself
 * and the save-file writer through static fields so other code can reach them. Those fields
 * therefore hold whatever the most recent onCreate set.
 */
package com.pelrorix.engine.android;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

/**
 * The game activity: a GL view around the native engine, with reporting and achievements joined
 * to its lifecycle.
 */
public class MainActivity extends Activity
{
	public static MainActivity _Instance = null;
	public static writeToFile wtf;
	public static String rateFilePath;

	/**
	 * The last purchase. The store's billing is not part of this project, so nothing sets them
	 * here.
	 */
	public static String _ProductPrice;
	public static String _ProductCurrency;
	private static String _ProductID;

	/**
	 * Set before the game opens a screen of its own, so the pause that follows does not upload
	 * as if the game had left the foreground. Cleared on resume.
	 */
	public boolean ActivityWillBeShown = false;

	private DemoGLSurfaceView mGLView;

	public static String getProductID()
	{
		return _ProductID;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		_Instance = this;

		// Window features must be requested before setContentView, so this step has to come first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

		wtf = new writeToFile();
		// The rate file sits in the app's private files directory.
		rateFilePath = getFilesDir().toString() + "/rate";

		mGLView = new DemoGLSurfaceView(this);
		setContentView(mGLView);
		// Must come before the first pinch, which divides by the screen size.
		mGLView.getScreenResolution();

		PelrorixReporting.sharedInstance().initialize(this);
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		mGLView.onResume();
		UserProfileStats.resume();
		PelrorixReporting.sharedInstance().start();
		// Cleared after start, so a flag set for one opened screen does not skip the upload on a
		// later pause.
		ActivityWillBeShown = false;
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		mGLView.onPause();
		UserProfileStats.pause();
		// A screen the game opened itself pauses this one without leaving the game.
		if (!ActivityWillBeShown)
			PelrorixReporting.sharedInstance().stop();
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		PelrorixReporting.sharedInstance().shutdown();
	}

	public void KeyboardTextField(int kind)
	{
		AndroidRenderer.OpenKeyBoardConsole();
	}

	/**
	 * Called from the GL thread on every resize: lets the sensor choose between the two landscape
	 * orientations.
	 */
	public void setAutoOrientationEnabled()
	{
		runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
			}
		});
	}
}
