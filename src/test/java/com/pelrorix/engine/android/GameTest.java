/*
 * Drives MainActivity under Robolectric, with the view and renderer natives shadowed by Engine,
 * and checks what reaches the engine, the screen, the file system and the reporting SDK's log.
 * setUp resets static state and runs the activity through create, start and resume, so every test
 * starts with a live DemoGLSurfaceView taken from the content frame. Engine calls are compared as
 * exact ordered lists, and reporting calls are read back from the "bfglib" log tag. An extra or
 * reordered call therefore fails a test.
 */
package com.pelrorix.engine.android;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.Display;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import com.amazon.ags.api.AmazonGamesClient;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.FutureTask;

import javax.microedition.khronos.opengles.GL10;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = { Engine.View.class, Engine.Renderer.class })
public class GameTest {
	private ActivityController<MainActivity> controller;
	private MainActivity main;
	private DemoGLSurfaceView view;

	@Before
	public void setUp() {
		Engine.reset();
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		main = controller.get();
		// setContentView made the GL view the only child of the content frame.
		view = (DemoGLSurfaceView) ((ViewGroup) main.findViewById(android.R.id.content)).getChildAt(0);
	}

	private static List<String> logs(String tag, String contains) {
		List<String> logs = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag))
			if (item.msg.contains(contains))
				logs.add(item.msg);
		return logs;
	}

	/** Pointers as {id, x, y}. */
	private static MotionEvent touch(int action, float[]... pointers) {
		MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[pointers.length];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[pointers.length];
		for (int i = 0; i < pointers.length; i++) {
			props[i] = new MotionEvent.PointerProperties();
			props[i].id = (int) pointers[i][0];
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = pointers[i][1];
			coords[i].y = pointers[i][2];
		}
		// The down and event times are both 0, and the pointer arrays give each finger's id and
		// position in the order passed.
		return MotionEvent.obtain(0, 0, action, pointers.length, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
	}

	private static int numLocalEvents() {
		// Reads the reporting singleton's private event count by reflection; the tests use it to
		// tell whether a pause uploaded.
		return ReflectionHelpers.getField(PelrorixReporting.sharedInstance(), "_NumLocalEvents");
	}

	@Test
	public void gameReadsTheScreenAndUploadsOnPauseUnlessItOpenedAScreen() {
		Display display = main.getWindowManager().getDefaultDisplay();
		assertEquals(display.getWidth(), view.sw);
		assertEquals(display.getHeight(), view.sh);
		PelrorixReporting.sharedInstance().report("hint", null);
		main.ActivityWillBeShown = true;
		controller.pause();
		// The flag was set, so this pause did not stop reporting and the event is still held.
		assertEquals(1, numLocalEvents());
		controller.resume();
		assertFalse(main.ActivityWillBeShown);
		controller.pause();
		// A plain pause stops reporting, which leaves no local events.
		assertEquals(0, numLocalEvents());
	}

	@Test
	public void touchesReachTheEngineWithTheirPointerIds() {
		// Shifts pointer index 1 into the action's index bits, marking the second pointer as the
		// one going down or up.
		int second = 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
		view.onTouchEvent(touch(MotionEvent.ACTION_DOWN, new float[] { 5, 10, 20 }));
		view.onTouchEvent(touch(MotionEvent.ACTION_MOVE, new float[] { 5, 11, 21 }));
		view.onTouchEvent(touch(MotionEvent.ACTION_POINTER_DOWN | second, new float[] { 5, 11, 21 }, new float[] { 7, 100, 200 }));
		view.onTouchEvent(touch(MotionEvent.ACTION_POINTER_UP | second, new float[] { 5, 11, 21 }, new float[] { 7, 100, 200 }));
		view.onTouchEvent(touch(MotionEvent.ACTION_UP, new float[] { 5, 12, 22 }));
		// Each input is x, y, state, pointer count and pointer id. State is 0 for down, 1 for move
		// and 2 for up. The pointer-down and pointer-up events report the second finger (id 7)
		// with a count of 2.
		assertEquals(asList("input[10.0, 20.0, 0, 1, 5]", "input[11.0, 21.0, 1, 1, 5]", "input[100.0, 200.0, 0, 2, 7]",
				"input[100.0, 200.0, 2, 2, 7]", "input[12.0, 22.0, 2, 1, 5]"), Engine.calls);
	}

	@Test
	public void twoFingerMoveSendsThePinchScaledTo1280x768() {
		// Setting sw and sh directly fixes the scale at 1280/640 = 2 horizontally and 768/384 = 2
		// vertically.
		view.sw = 640;
		view.sh = 384;
		view.onTouchEvent(touch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT),
				new float[] { 0, 100, 100 }, new float[] { 1, 200, 100 }));
		Engine.calls.clear();
		view.onTouchEvent(touch(MotionEvent.ACTION_MOVE, new float[] { 0, 100, 100 }, new float[] { 1, 300, 100 }));
		// Trace: the fingers go from 100 px apart to 200 px apart, matching the factor of 100.
		// Their midpoint (200, 100) times 2 gives (400, 200).
		assertEquals(asList("pinch[100.0, 400.0, 200.0]"), Engine.calls);
	}

	@Test
	public void rendererResizesToLandscapeAndRendersEachFrame() {
		// A portrait size reaches the engine swapped to 800 by 480. The orientation request is
		// posted to the UI thread, which is why the main looper is idled.
		view.mRenderer.onSurfaceChanged(null, 480, 800);
		ShadowLooper.idleMainLooper();
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, main.getRequestedOrientation());
		view.mRenderer.onDrawFrame(null);
		// A frame calls the splash step with 0 and then renders.
		assertEquals(asList("resize[800, 480]", "splash[0]", "render[]"), Engine.calls);
		assertTrue(AndroidRenderer.checkAndroidVersion());
	}

	@Test
	public void rendererInitsAgainWhenTheContextIsRecreatedOnItsThread() throws Exception {
		FutureTask<Void> glThread = new FutureTask<Void>(() -> {
			view.mRenderer.onSurfaceCreated(null, null);
			// Both calls run off the test thread, as on a GL thread, and each must reach
			// nativeInit.
			view.mRenderer.onSurfaceCreated(null, null);
			return null;
		});
		new Thread(glThread).start();
		glThread.get();
		assertEquals(asList("init[]", "init[]"), Engine.calls);
	}

	// NATIVE graphics mode gives real Bitmap encoding and decoding, which the PNG check needs.
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void screenshotSavesTheNextFrameRightSideUp() throws Exception {
		view.mRenderer.onSurfaceChanged(null, 2, 2);
		// GL rows from the bottom: red, then blue.
		final byte[] rgba = { -1, 0, 0, -1, -1, 0, 0, -1, 0, 0, -1, -1, 0, 0, -1, -1 };
		// A proxy GL10 answers only glReadPixels, filling its pixel buffer (argument 6) with the
		// table above; every other call returns null.
		GL10 gl = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[] { GL10.class }, (p, m, args) -> {
			if (m.getName().equals("glReadPixels"))
				((ByteBuffer) args[6]).put(rgba).rewind();
			return null;
		});
		// setScreen raises the screenshot flag. The next drawn frame then reads the pixels, writes
		// a PNG under Pictures and clears the flag.
		AndroidRenderer.setScreen();
		view.mRenderer.onDrawFrame(gl);
		assertFalse(AndroidRenderer.screenshot);
		File[] pngs = new File(Environment.getExternalStorageDirectory(), "Pictures").listFiles();
		assertEquals(1, pngs.length);
		assertTrue(pngs[0].getName().endsWith(".png"));
		byte[] bytes = Files.readAllBytes(pngs[0].toPath());
		Bitmap png = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
		// The image must be flipped from GL order, so the top-left pixel comes from the second GL
		// row and the bottom-right from the first.
		assertEquals(0xFF0000FF, png.getPixel(0, 0));
		assertEquals(0xFFFF0000, png.getPixel(1, 1));
	}

	@Test
	public void softKeyboardOpensAndCloses() {
		InputMethodManager imm = (InputMethodManager) main.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Opening by kind and opening through the console call both show the keyboard, and
		// CloseKeyBoardConsole hides it.
		AndroidRenderer.OpenKeyBoard(0);
		assertTrue(shadowOf(imm).isSoftInputVisible());
		AndroidRenderer.CloseKeyBoardConsole();
		assertFalse(shadowOf(imm).isSoftInputVisible());
		AndroidRenderer.OpenKeyBoardConsole();
		assertTrue(shadowOf(imm).isSoftInputVisible());
	}

	@Test
	public void infoDialogShowsForTypeOneOnly() {
		new DialogTemplate(2, "Title", "Message");
		// Only type 1 builds a dialog; type 2 shows nothing.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		new DialogTemplate(1, "Title", "Message");
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Title", shadowOf(dialog).getTitle().toString());
		assertEquals("Message", shadowOf(dialog).getMessage().toString());
	}

	@Test
	public void saveFilesAreEncryptedAndReadBack() throws Exception {
		String path = main.getFilesDir() + "/save.dat";
		MainActivity.wtf.write("level=3\nscore=10", path);
		// The bytes on disk must not contain the plain text, yet reading them back gives that text
		// unchanged, newline included.
		assertFalse(new String(Files.readAllBytes(new File(path).toPath())).contains("level"));
		assertEquals("level=3\nscore=10", MainActivity.wtf.ReadFromfile(path));
		// A missing file reads as null.
		assertNull(MainActivity.wtf.ReadFromfile(main.getFilesDir() + "/none.dat"));
	}

	@Test
	public void ratingPromptsAndRateDirectWritesTheRateFile() {
		BfgReports.rate();
		BfgReports.rateDirect();
		// rate logs only the significant event. rateDirect logs its own call and writes the rated
		// line into the file at rateFilePath.
		assertEquals(asList("bfgRating.userDidSignificantEvent", "bfgRating.mainMenuRateApp"), logs("bfglib", "bfgRating"));
		assertEquals("game rated\n", MainActivity.wtf.readRate(MainActivity.rateFilePath));
	}

	@Test
	public void privacyTermsAndSupportNeedTheNetwork() {
		BfgReports.showPrivacy();
		BfgReports.showTerms();
		BfgReports.showSupport();
		assertEquals(asList("bfgManager.showPrivacy", "bfgManager.showTerms", "bfgManager.showSupport"), logs("bfglib", "show"));
		// With the active network removed, showSupport puts up a dialog titled Warning.
		shadowOf((ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		BfgReports.showSupport();
		assertEquals("Warning", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
	}

	@Test
	public void tellFriendOffersAnEmailWithTheStoreLink() {
		BfgReports.tellFriend();
		Intent chooser = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		// The send intent carries the subject and a styled body whose link span points at the
		// game's store page.
		assertEquals("Check out Game for your Android device!", send.getStringExtra(Intent.EXTRA_SUBJECT));
		Spanned body = (Spanned) send.getCharSequenceExtra(Intent.EXTRA_TEXT);
		assertEquals("https://play.google.com/store/apps/details?id=com.telvator.hescgoogfull",
				body.getSpans(0, body.length(), URLSpan.class)[0].getURL());
	}

	@Test
	public void adsNewsletterAndMoreGamesReachTheSdk() {
		BfgReports.showAds(1);
		BfgReports.hideAds();
		BfgReports.showSplash();
		BfgReports.showGames();
		// Every line on the tag is compared, so each call must log exactly one line.
		assertEquals(asList("bfgManager.startAds 1", "bfgManager.stopAds", "bfgSplash.displayNewsletter",
				"bfgManager.showMoreGames"), logs("bfglib", ""));
	}

	@Test
	public void otherReportingCallsReachTheSdk() {
		BfgReports.reportsGameHintRequested();
		BfgReports.reportsLogCustomEvent("e");
		BfgReports.reportsLogCustomPlacement("g");
		BfgReports.reportsLogIAPButtonTappedBuy();
		BfgReports.reportsLogIAPButtonTappedRestore();
		BfgReports.reportsLogIAPButtonTappedLater();
		BfgReports.reportsLogIAPButtonTappedClose();
		BfgReports.reportsLogLevelStared("1");
		BfgReports.reportsLogLevelFinished("1");
		BfgReports.reportsLogOptionsShown();
		BfgReports.reportslogPurchaseMainMenuShown();
		BfgReports.reportsLogPurchaseMainMenuClosed();
		BfgReports.reportsMainMenuCanceled();
		BfgReports.reportsPurchasePayWallShown("2");
		BfgReports.reportsPurchasePayWallClosed("2");
		BfgReports.reportslogAchievementEarned("a");
		// Each log starts with "bfgGameReporting.", which is stripped below. IAP buttons map to 0
		// buy, 1 restore, 2 later and 3 close, and the pay-wall close logs no argument.
		assertEquals(asList("logGameHintRequested []", "logCustomEvent [e, null, null, e, e, e, null]",
				"logCustomPlacement [g]", "logIAPButtonTapped [0]", "logIAPButtonTapped [1]", "logIAPButtonTapped [2]",
				"logIAPButtonTapped [3]", "logLevelStart [1]", "logLevelFinished [1]", "logOptionsShown []",
				"logPurchaseMainMenuShown []", "logPurchaseMainMenuClosed []", "logRateMainMenuCanceled []",
				"logPurchasePayWallShown [2]", "logPurchasePayWallClosed []", "logAchievementEarned [a]"),
				logs("bfglib", "").stream().map(s -> s.substring("bfgGameReporting.".length())).collect(java.util.stream.Collectors.toList()));
	}

	@Test
	public void achievementsOnlyForGameVersionTwo() {
		UserProfileStats.resume();
		// The default version helper leaves the games client unset, so the unlock has no visible
		// effect.
		VersionHelper.sharedInstance().UnlockAchievemnts("a1");
		assertNull(AmazonGamesClient.getInstance());
		// An anonymous subclass set to VERSION_AMAZON. The calls after it use sharedInstance and
		// expect the Amazon path, so constructing a VersionHelper makes it the shared one.
		new VersionHelper() {
			{
				GameVersion = VERSION_AMAZON;
			}
		};
		UserProfileStats.resume();
		assertNotNull(AmazonGamesClient.getInstance());
		VersionHelper.sharedInstance().UnlockAchievemnts("a1");
		assertEquals(asList("Amazon GameCircle: Achievements are sent"), logs("HoEngine", "Achievements are"));
		// Pausing releases the client, and the last report then runs with no client and must not
		// throw.
		UserProfileStats.pause();
		assertNull(AmazonGamesClient.getInstance());
		BfgReports.reportslogAchievementEarned("a2");
	}
}
