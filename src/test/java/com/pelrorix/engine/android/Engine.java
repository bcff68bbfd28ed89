/*
 * Stands in for the native engine in Robolectric tests. Each shadow replaces a native method of
 * the splash, file, view or renderer class and appends "name[args]" to the shared calls list,
 * which tests compare against expected sequences. reset must run in each test's setUp, because
 * calls and the cleared singletons are static and outlive a test. placeMainObb and until support
 * tests that need an expansion file or background work.
 */
package com.pelrorix.engine.android;

import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowGLSurfaceView;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

/** Test side of the native engine: shadows record each native call as "name[args]". */
public class Engine {
	public static final List<String> calls = new ArrayList<String>();

	static void call(String name, Object... args) {
		// Arrays.toString formats the args; for example, call("resize", 800, 480) records
		// "resize[800, 480]".
		calls.add(name + Arrays.toString(args));
	}

	/** Clears what earlier tests left in the app's static state; mounts external storage. */
	public static void reset() {
		calls.clear();
		// Clearing these static fields means no reporting instance or expansion file survives from
		// an earlier test.
		ReflectionHelpers.setStaticField(PelrorixReporting.class, "_sharedInstance", null);
		ReflectionHelpers.setStaticField(EUtils.class, "_ExpansionFile", null);
		AndroidRenderer.screenshot = false;
		// External storage is reported as mounted, so tests can write the obb file and
		// screenshots.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	/** Runs the main looper until the condition holds, for at most ten seconds. */
	public static void until(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
			ShadowLooper.idleMainLooper();
			Thread.sleep(50);
		}
		// One more idle runs work posted after the last check, including when the loop stopped at
		// its limit.
		ShadowLooper.idleMainLooper();
	}

	/** The main obb path SplashActivity looks for, as a zip with one stored entry. */
	public static File placeMainObb(String entry, byte[] data) throws Exception {
		String pkg = "com.telvator.hescgoogfull";
		// The file name follows the main.<version>.<package>.obb form, with version 1.
		File obb = new File(Environment.getExternalStorageDirectory(), "Android/obb/" + pkg + "/main.1." + pkg + ".obb");
		obb.getParentFile().mkdirs();
		try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(obb))) {
			ZipEntry e = new ZipEntry(entry);
			CRC32 crc = new CRC32();
			crc.update(data);
			// A STORED entry needs its size and CRC set before putNextEntry, or ZipOutputStream
			// rejects it. Stored data also keeps the bytes uncompressed inside the file.
			e.setMethod(ZipEntry.STORED);
			e.setSize(data.length);
			e.setCrc(crc.getValue());
			zip.putNextEntry(e);
			zip.write(data);
		}
		return obb;
	}

	@Implements(SplashActivity.class)
	public static class Splash extends ShadowActivity {
		@Implementation protected void nativeSetObbPath(String path) { call("setObbPath", path); }
		@Implementation protected void nativeSetArchivePath(String path) { call("setArchivePath", path); }
		@Implementation protected void nativeObbAvailable(int available) { call("obbAvailable", available); }
		@Implementation protected void nativeFolder(String folder) { call("folder", folder); }
		/**
		 * The AssetManager is not recorded, so this call shows as "asset[]".
		 */
		@Implementation protected void nativeAsset(android.content.res.AssetManager assets) { call("asset"); }
		@Implementation protected void nativeGetDeviceLang(String language) { call("lang", language); }
	}

	@Implements(EUtils.class)
	public static class Utils {
		/**
		 * The bytes are recorded as a string, or as null when none were given.
		 */
		@Implementation protected static void nativeSetLoadFileInfo(byte[] data, int size) { call("loadFileInfo", data == null ? null : new String(data), size); }
		@Implementation protected static void nativeGetFdInfo(long offset, long size) { call("fdInfo", offset, size); }
	}

	@Implements(DemoGLSurfaceView.class)
	public static class View extends ShadowGLSurfaceView {
		@Implementation protected static void AndroidInput(float x, float y, int state, int size, int id) { call("input", x, y, state, size, id); }
		/**
		 * Only the factor and the first point are recorded; the two finger positions are dropped.
		 */
		@Implementation protected static void sendPinchInput(float f, float x, float y, float x1, float y1, float x2, float y2) { call("pinch", f, x, y); }
	}

	@Implements(AndroidRenderer.class)
	public static class Renderer {
		@Implementation protected static void nativeInit() { call("init"); }
		@Implementation protected static void nativeResize(int w, int h) { call("resize", w, h); }
		@Implementation protected static void nativeRender() { call("render"); }
		@Implementation protected void nativeSpash(int newsletter) { call("splash", newsletter); }
	}
}
