/*
 * Builds a ProjectVersionHelper when the process starts, before any activity is created.
 */
package com.pelrorix.engine.android;

import android.app.Application;

/**
 * Creates this project's VersionHelper before any activity asks for it.
 */
public class GameApplication extends Application {

	@Override
	public void onCreate() {
		super.onCreate();
		new ProjectVersionHelper();
	}
}
