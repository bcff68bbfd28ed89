/*
 * A GLSurfaceView renderer that connects the GL thread to native engine code. onSurfaceCreated
 * calls nativeInit, and onSurfaceChanged stores the size and passes it to nativeResize with the
 * longer side first. Each onDrawFrame passes the newsletter flag to nativeSpash, then calls
 * nativeRender. setScreen raises a static flag, and the next frame reads back the framebuffer,
 * converts it to an RGB_565 bitmap, keeps it in lastScreenshot and writes it as a PNG to the
 * Pictures folder on external storage. Static helpers also show or hide the soft keyboard through
 * MainActivity._Instance.
 */
package com.pelrorix.engine.android;

import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.GLSurfaceView;
import android.os.Environment;
import android.os.Looper;
import android.util.Log;
import android.view.inputmethod.InputMethodManager;

import com.telvator.bfglib.bfgSettings;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.ShortBuffer;
import java.util.Random;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

class AndroidRenderer implements android.opengl.GLSurfaceView.Renderer
{
	public GLSurfaceView mGLView;
	private static native void nativeInit();
	private static native void nativeResize(int w, int h);
	private static native void nativeRender();
	private static native void nativeDone();
	/**
	 * Set by setScreen and cleared by onDrawFrame after exactly one capture.
	 */
	public static Boolean screenshot = false;
	public Bitmap lastScreenshot;
	/**
	 * Real surface size from onSurfaceChanged, not swapped, used for the screenshot readback.
	 */
	public int width = 0;
	public int height = 0;

	public native void nativeSpash(int newsletter);

	public static boolean checkAndroidVersion() {
		boolean ret = false;

		// True for any SDK_INT above KITKAT (19), so API level 20 counts as well.
		if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.KITKAT) {
			ret = true;
			Log.d("HoEngine", "Android 5.0");
		}
		else {
			Log.d("HoEngine", "NOT Android 5.0");
		}

		return ret;
	}


	public static void CloseKeyBoard()
	{
	}

	public static void OpenKeyBoard(int kind)
	{
		MainActivity._Instance.KeyboardTextField(kind);
	}

	public static void OpenKeyBoardConsole()
	{
		// Showing is posted to the UI thread, while CloseKeyBoardConsole hides directly on
		// whichever thread calls it.
		MainActivity._Instance.runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				InputMethodManager imm = (InputMethodManager) MainActivity._Instance.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.showSoftInput(MainActivity._Instance.getWindow().getDecorView(), 0);
			}
		});
	}

	public static void CloseKeyBoardConsole()
	{
		InputMethodManager imm = (InputMethodManager) MainActivity._Instance.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(MainActivity._Instance.getWindow().getDecorView().getWindowToken(), 0);
	}

	static public int getNewsletterSent()
	{
		// Copies the splash's newsletter state into bfgSettings on every call and returns 1 or 0
		// to native code.
		if (com.telvator.bfglib.bfgSplash.getNewsletterSent()) {
			bfgSettings.set("newsletter_subscribed", true);
			return 1;
		}
		else if (!com.telvator.bfglib.bfgSplash.getNewsletterSent()) {
			bfgSettings.set("newsletter_subscribed", false);
			return 0;
		} else {
			return 5;
		}
	}
	static public void setScreen()
	{
		screenshot = true;
	}

	@Override
	public void onDrawFrame(GL10 gl) {
		try {
			// Runs every frame, so the newsletter setting is read and written again each frame
			// before native rendering.
			nativeSpash(getNewsletterSent());
			AndroidRenderer.nativeRender();
			if (screenshot){

				// Uses 4 bytes per RGBA pixel; a 1280×720 surface gives 921,600 pixels and a
				// 3,686,400-byte direct buffer.
				int screenshotSize = width * height;
				ByteBuffer bb = ByteBuffer.allocateDirect(screenshotSize * 4);
				bb.order(ByteOrder.nativeOrder());
				// GL returns rows starting from the bottom of the frame.
				gl.glReadPixels(0, 0, width, height, GL10.GL_RGBA, GL10.GL_UNSIGNED_BYTE, bb);
				int pixelsBuffer[] = new int[screenshotSize];
				bb.asIntBuffer().get(pixelsBuffer);


				Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
				// Starting at the offset of the last row with a stride of -width writes the rows
				// in reverse, which turns the bottom-up GL image upright.
				bitmap.setPixels(pixelsBuffer, screenshotSize - width, -width, 0, 0, width, height);
				short sBuffer[] = new short[screenshotSize];
				ShortBuffer sb = ShortBuffer.wrap(sBuffer);
				bitmap.copyPixelsToBuffer(sb);

				//Making created bitmap (from OpenGL points) compatible with Android bitmap
				for (int i = 0; i < screenshotSize; ++i) {
					short v = sBuffer[i];
					// Swaps the 5-bit fields at the bottom and top of each 565 pixel and keeps the
					// middle 6 bits (0x07e0); 0xF800 becomes 0x001F.
					sBuffer[i] = (short) (((v&0x1f) << 11) | (v&0x07e0) | ((v&0xf800) >> 11));
				}
				// copyPixelsToBuffer moved the position to the end; rewind returns it to 0 so
				// copyPixelsFromBuffer reads the converted pixels.
				sb.rewind();
				bitmap.copyPixelsFromBuffer(sb);
				lastScreenshot = bitmap;
				screenshot = false;

				// Random suffix from 0 to 99999 for the PNG file name.
				int t = new Random().nextInt(100000);
				Log.d("HoEngine", "Generated : " + t);
				final String filename = Environment.getExternalStorageDirectory().toString()
						+ "/Pictures/" + "HE8" + t + ".png";

				File mainDir = new File(Environment.getExternalStorageDirectory().toString() +  "/" +  "Pictures" + "/");

				// mkdir creates only the last directory level, and its false result is not
				// checked; a failure shows up later as FileNotFoundException.
				if(!mainDir.exists()) {

					try {

						mainDir.mkdir();

					}

					catch(Exception e) {
						e.printStackTrace();
					}

				}
				Log.d("HoEngine", "takeScreenShoot Path: " + filename);


				// try-with-resources closes the stream even when compress or flush throws.
				try (FileOutputStream out = new FileOutputStream(new File(filename))) {

					// PNG is lossless, so the quality argument of 100 has no effect.
					lastScreenshot.compress(Bitmap.CompressFormat.PNG, 100, out);

					out.flush();

				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}

			}
		}
		catch (Exception e){
			// Any failure while rendering or capturing is printed here, so onDrawFrame never
			// throws back into GLSurfaceView.
			e.printStackTrace();
		}
	}


	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height)
	{
		try {
			this.height = height;
			this.width = width;
			// Native code always gets the longer side first, so a portrait surface of 720×1280 is
			// passed on as 1280×720.
			if (height > width) {
				nativeResize(height, width);
				MainActivity._Instance.setAutoOrientationEnabled();
			}
			else {
				nativeResize(width, height);
				MainActivity._Instance.setAutoOrientationEnabled();
			}
		}
		catch (Exception e) {
			System.out.println("nativeResize error");
		}
	}

	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config)
	{
		// The GL thread keeps its looper when the context is recreated, so it is prepared once.
		if (Looper.myLooper() == null)
			Looper.prepare();

		try {
			// Exceptions from native init are ignored without logging.
			nativeInit();
		}
		catch (Exception e){
		}
	}

}
