/*
 * Tests SplashActivity's way from launch to MainActivity: starting the obb download service, the
 * error dialogs for no network, no account, failed downloads and failed obb mounts, and download
 * progress. It also tests the EUtils helpers for obb file descriptors, assets, export and screen
 * size. @Config installs Engine.Splash, Engine.Utils and Engine.View as shadows, and the tests
 * read Engine.calls, a list of strings such as "fdInfo[0, 0]", to see what the engine was handed.
 * setUp resets Engine before each test, and the helpers below wrap launching, dialog reading, the
 * obb folder, accounts and started services.
 */
package com.pelrorix.engine.android;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.util.DisplayMetrics;

import com.google.android.vending.expansion.downloader.DownloadProgressInfo;
import com.google.android.vending.expansion.downloader.IDownloaderClient;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = { Engine.Splash.class, Engine.Utils.class, Engine.View.class })
public class SplashTest {
	private static final String PKG = "com.telvator.hescgoogfull";
	private Application app;

	@Before
	public void setUp() {
		Engine.reset();
		app = RuntimeEnvironment.getApplication();
	}

	// Going through the launcher intent gives the activity the same intent as a start from the
	// home screen.
	private SplashActivity launch() {
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(PKG);
		return Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
	}

	// Idling the main looper first runs any task the activity posted, so a dialog shown that way
	// exists before it is read. This gives the newest dialog only, and throws a
	// NullPointerException if none was shown.
	private static String alertMessage() {
		ShadowLooper.idleMainLooper();
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	private File obbFolder() {
		return new File(Environment.getExternalStorageDirectory(), "Android/obb/" + PKG);
	}

	// A com.google account is what the account check looks for; without it the download error
	// about a Google account shows.
	private void addAccount() {
		shadowOf(AccountManager.get(app)).addAccount(new Account("player@example.com", "com.google"));
	}

	// Throws a NullPointerException if no service was started; each call takes the next started
	// service from the queue.
	private String nextStartedService() {
		return shadowOf(app).getNextStartedService().getComponent().getClassName();
	}

	@Test
	public void missingObbStartsTheDownloadWhichTheLicenceCheckRefuses() {
		// The folder exists but holds no main.<versionCode>.<package>.obb, so
		// startDownloadServiceIfRequired finds no file and starts ObbService.
		obbFolder().mkdirs();
		addAccount();
		SplashActivity splash = launch();
		assertEquals(ObbService.class.getName(), nextStartedService());
		assertTrue(splash.mProgressDialog.isShowing());
		// The proxy in DownloaderServiceMarshaller answers every client with
		// STATE_FAILED_UNLICENSED, and the splash shows that state as this message.
		assertEquals("Download failed. Game is unlicenced.", alertMessage());
	}

	@Test
	public void withoutNetworkOrAccountTheErrorDialogShows() {
		obbFolder().mkdirs();
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// The active network is saved so that it can be put back for the second launch.
		NetworkInfo network = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(null);
		// No network and no account: the network message shows, so the network is checked before
		// the account.
		launch();
		assertEquals("Error Downloading Resources. Please check your internet connection.", alertMessage());
		shadowOf(cm).setActiveNetworkInfo(network);
		// With the network back but still no account, the launch gets past the network check to
		// the account check.
		launch();
		assertEquals("Download error. You need to have google account to proceed.", alertMessage());
	}

	@Test
	public void withoutTheObbFolderAndGameDataInAssetsTheDownloadStarts() {
		addAccount();
		launch();
		// With no obb folder the engine is asked obbAvailable with 0, and the download service is
		// still started.
		assertTrue(Engine.calls.contains("obbAvailable[0]"));
		assertEquals(ObbService.class.getName(), nextStartedService());
	}

	@Test
	public void downloadStatesAndProgress() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
		SplashActivity splash = launch();
		splash.onDownloadStateChanged(IDownloaderClient.STATE_COMPLETED);
		// The second COMPLETED starts nothing more: after one MainActivity start the queue is
		// empty.
		splash.onDownloadStateChanged(IDownloaderClient.STATE_COMPLETED);
		ShadowLooper.idleMainLooper();
		assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
		assertNull(shadowOf(splash).getNextStartedActivity());

		int[] states = { IDownloaderClient.STATE_FAILED_CANCELED, IDownloaderClient.STATE_FAILED,
				IDownloaderClient.STATE_FAILED_FETCHING_URL, IDownloaderClient.STATE_FAILED_UNLICENSED,
				IDownloaderClient.STATE_FAILED_SDCARD_FULL };
		// The first two states show their constant names as the message; the other three show a
		// sentence.
		String[] messages = { "STATE_FAILED_CANCELED", "STATE_FAILED", "Error contacting licensing server.",
				"Download failed. Game is unlicenced.", "Sd card storage is full." };
		for (int i = 0; i < states.length; i++) {
			splash.onDownloadStateChanged(states[i]);
			assertEquals(messages[i], alertMessage());
		}

		splash.mProgressDialog = new ProgressDialog(splash);
		// 250 of 1000 bytes: 250 * 100 / 1000 = 25, the dialog's progress in percent.
		splash.onDownloadProgress(new DownloadProgressInfo(1000, 250));
		assertEquals(25, splash.mProgressDialog.getProgress());
	}

	@Test
	public void obbMountListenerHandsOnThePathAndStartsTheGameOrWarns() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
		SplashActivity splash = launch();
		// Cleared so that only what the listener itself causes is counted.
		Engine.calls.clear();
		splash.mEventListener.onObbStateChange("/obb/main.obb", 1);
		// State 1 gives exactly one engine call, setObbPath with the path, and then MainActivity
		// is started.
		assertEquals(1, Engine.calls.size());
		assertTrue(Engine.calls.get(0).startsWith("setObbPath"));
		assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());

		// On a fresh launch, state 21 shows the mount failure dialog instead.
		launch().mEventListener.onObbStateChange("/obb/main.obb", 21);
		assertEquals("Obb mounting failed. Try to restart your device.", alertMessage());
	}

	@Test
	public void getFdInfoGivesTheEngineAnEntrysPlaceInTheObb() throws Exception {
		File obb = Engine.placeMainObb("data/a.txt", "hello".getBytes());
		Robolectric.buildActivity(MainActivity.class).setup();
		EUtils.getFdInfo("data/missing.txt");
		// A missing entry gives the engine one call with 0 and 0.
		assertEquals(asList("fdInfo[0, 0]"), Engine.calls);
		EUtils.getFdInfo("data/a.txt");
		// Strips "fdInfo[" and "]" and splits at ", " into offset and length; for example
		// "fdInfo[123, 5]" gives "123" and "5".
		String[] fd = Engine.calls.get(1).replaceAll("fdInfo\\[|\\]", "").split(", ");
		assertEquals("5", fd[1]);
		byte[] data = new byte[5];
		// Reading 5 bytes at that offset in the raw obb file gives the entry's text back. This
		// works because ZipResourceFile only indexes entries stored uncompressed, whose data lies
		// in the file as is.
		try (RandomAccessFile in = new RandomAccessFile(obb, "r")) {
			in.seek(Long.parseLong(fd[0]));
			in.readFully(data);
		}
		assertEquals("hello", new String(data));
	}

	@Test
	public void missingAssetGivesTheEngineNothing() {
		Robolectric.buildActivity(MainActivity.class).setup();
		EUtils.loadFileFromAssets("data/none.bin");
		// A missing asset reaches the engine as loadFileInfo with null and 0.
		assertEquals("loadFileInfo[null, 0]", Engine.calls.get(0));
	}

	@Test
	public void exportCopiesAFolderUnderPelrorixLogs() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		File saves = new File(main.getFilesDir(), "saves");
		saves.mkdirs();
		Files.write(new File(saves, "s.txt").toPath(), "save".getBytes());
		EUtils.exportFile(saves.getPath());
		File[] copies = new File(Environment.getExternalStorageDirectory(), "Pelrorix_logs/" + PKG).listFiles();
		// Exactly one copy: the folder is copied as a whole, not file by file.
		assertEquals(1, copies.length);
		// The copy's name is the folder name, then four digits and five dash-led two-digit groups,
		// as in the pattern saves-dddd-dd-dd-dd-dd-dd.
		assertTrue(copies[0].getName().matches("saves-\\d{4}(-\\d\\d){5}"));
		assertEquals("save", new String(Files.readAllBytes(new File(copies[0], "s.txt").toPath())));
	}

	@Test
	public void screenSizeIsTheDiagonalInInches() {
		DisplayMetrics dm = app.getResources().getDisplayMetrics();
		dm.widthPixels = 1080;
		dm.heightPixels = 1920;
		dm.xdpi = 480;
		dm.ydpi = 480;
		// 1080 x 1920 px at 480 dpi is 2.25 x 4 inches; sqrt(2.25² + 4²) = sqrt(21.0625) ≈ 4.589,
		// within 0.01 of 4.59.
		assertEquals(4.59, EUtils.getScreenSize(app), 0.01);
	}
}
