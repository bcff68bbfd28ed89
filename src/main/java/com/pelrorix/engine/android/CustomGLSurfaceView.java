/*
 * Adds no behaviour to GLSurfaceView; the constructor only passes the context on.
 */
package com.pelrorix.engine.android;

import android.content.Context;
import android.opengl.GLSurfaceView;

/**
 * Base of the game's GL view.
 */
public class CustomGLSurfaceView extends GLSurfaceView {

	public CustomGLSurfaceView(Context context) {
		super(context);
	}
}
