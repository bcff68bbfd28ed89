/*
 * Drives MainActivity under Robolectric against a local AnalyticsServer. It checks which analytics
 * events reach the server, in what order and with which fields, what arrives under the
 * GameAnalytics and bfglib log tags, and that shutting the activity down closes the reporting
 * store. setUp resets Engine and starts a new server before each test, and tearDown stops it, so
 * server.events() holds only what the current test caused. Most tests begin with startGame, which
 * goes through Engine.until on a non-null user ID, and then read results from server.events(),
 * ShadowLog or the store's own records.
 */
package com.pelrorix.engine.android;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.sqlite.SQLiteDatabase;

import com.brasatec.android.sdk.db.DataStoreRecord;
import com.brasatec.android.sdk.db.DataStoreSQLite;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import stub.AnalyticsServer;

@RunWith(RobolectricTestRunner.class)
public class ReportingTest {
	private AnalyticsServer server;

	@Before
	public void setUp() throws Exception {
		Engine.reset();
		server = AnalyticsServer.fromSettings(RuntimeEnvironment.getApplication());
		server.start();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/** MainActivity started, with the user ID from the collect server stored. */
	private ActivityController<MainActivity> startGame() throws Exception {
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
		DataStoreSQLite store = new DataStoreSQLite(main.get());
		// The condition reads through a DataStoreSQLite built over the same activity, so it sees
		// the ID the game stored; it is true only once getUserID stops returning null.
		Engine.until(() -> store.getUserID() != null);
		return main;
	}

	/**
	 * Keeps the events' order, so a whole sequence can be compared in one assertEquals; an event
	 * without eventName makes getString throw JSONException, which fails the test.
	 */
	private static List<String> names(List<JSONObject> events) throws Exception {
		List<String> names = new ArrayList<String>();
		for (JSONObject e : events)
			names.add(e.getString("eventName"));
		return names;
	}

	/**
	 * Messages come back in the order ShadowLog recorded them for the given tag; other tags are
	 * left out, so GameAnalytics and bfglib output can be checked apart.
	 */
	private static List<String> logs(String tag) {
		List<String> logs = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag))
			logs.add(item.msg);
		return logs;
	}

	@Test
	public void gameStartedEachLaunchNewPlayerOnceAllUploadedOnPause() throws Exception {
		ActivityController<MainActivity> main = startGame();
		// The upload is awaited only after pause, which is what the test name ties the sending to.
		main.pause();
		Engine.until(() -> server.events().size() >= 3);
		// The wait asks for at least three, but this equality also fixes the count at exactly
		// three and the order: nothing is sent twice.
		assertEquals(asList("gameStarted", "newPlayer", "clientDevice"), names(server.events()));
		JSONObject params = server.events().get(0).getJSONObject("eventParams");
		// Only the first event, gameStarted, is checked for these device keys.
		for (String key : asList("userLocale", "apiLevel", "platform", "sdkVersion"))
			assertTrue(key, params.has(key));
		String userID = new DataStoreSQLite(main.get()).getUserID();
		// Every event carries the user ID the store holds, the same one for all three.
		for (JSONObject e : server.events())
			assertEquals(userID, e.getString("userID"));
		main.stop().destroy();

		// The next launch of the game.
		ReflectionHelpers.setStaticField(PelrorixReporting.class, "_sharedInstance", null);
		Robolectric.buildActivity(MainActivity.class).setup().pause();
		Engine.until(() -> server.events().size() >= 4);
		assertEquals(asList("gameStarted", "newPlayer", "clientDevice", "gameStarted"), names(server.events()));
	}

	@Test
	public void reportSendsDesignAndSdkEventsAndUploadsAfterMoreThanTen() throws Exception {
		startGame();
		// The GameAnalytics log shows the design event as name:argument with value 0.0, written at
		// the moment report is called.
		PelrorixReporting.sharedInstance().report("taskCompleted", "door");
		assertTrue(logs("GameAnalytics").contains("newDesignEvent taskCompleted:door 0.0"));
		// Ten more reports plus the one above make eleven, more than ten; with the three launch
		// events that gives the 14 awaited below, with no pause needed.
		for (int i = 0; i < 10; i++)
			PelrorixReporting.sharedInstance().report("hint", null);
		Engine.until(() -> server.events().size() >= 14);
		assertEquals(14, server.events().size());
		// Index 3 is the first reported event, after gameStarted, newPlayer and clientDevice; its
		// second argument arrives as taskName.
		assertEquals("door", server.events().get(3).getJSONObject("eventParams").getString("taskName"));
	}

	@Test
	public void purchaseIsSentAtOnceAndShutdownClosesTheStore() throws Exception {
		ActivityController<MainActivity> main = startGame();
		MainActivity._ProductPrice = "4.99";
		MainActivity._ProductCurrency = "USD";
		ReflectionHelpers.setStaticField(MainActivity.class, "_ProductID", "gems");
		// The product, price and currency set just above on MainActivity are what the transaction
		// carries.
		PelrorixReporting.sharedInstance().reportPurchase();
		// A fourth event is awaited with no pause, so the purchase goes out on its own rather than
		// with the pause upload.
		Engine.until(() -> server.events().size() >= 4);
		JSONObject purchase = server.events().get(3);
		assertEquals("transaction", purchase.getString("eventName"));
		JSONObject params = purchase.getJSONObject("eventParams");
		assertEquals("gems", params.getString("transactionName"));
		JSONObject real = params.getJSONObject("productsSpent").getJSONObject("realCurrency");
		// The price string 4.99 arrives as 499, in hundredths of the currency unit.
		assertEquals(499, real.getInt("realCurrencyAmount"));
		assertEquals("USD", real.getString("realCurrencyType"));

		main.get().ActivityWillBeShown = true;
		main.pause().stop().destroy();
		// Reaches the SQLiteDatabase through PelrorixReporting's dd field, that object's db field
		// and then its db field; after destroy it must be closed.
		Object store = ReflectionHelpers.getField(ReflectionHelpers.getField(PelrorixReporting.sharedInstance(), "dd"), "db");
		assertFalse(((SQLiteDatabase) ReflectionHelpers.getField(store, "db")).isOpen());
	}

	@Test
	public void bfgReportsThatAlsoReportReachBothSdks() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		BfgReports.reportsGameCompleted();
		BfgReports.reportsMainMenu();
		BfgReports.reportslogMiniGameStart("m");
		BfgReports.reportslogMiniGameFinished("m");
		BfgReports.reportslogMiniGameSkipped("m");
		BfgReports.reportTaskCompleted("t");
		// Only five calls show under bfglib: reportTaskCompleted logs nothing there, yet all six
		// reports reach the store.
		assertEquals(asList("bfgGameReporting.logGameCompleted []", "bfgGameReporting.logMainMenuShown []",
				"bfgGameReporting.logMiniGameStart [m]", "bfgGameReporting.logMiniGameFinished [m]",
				"bfgGameReporting.logMiniGameSkipped [m]"), logs("bfglib"));
		List<String> names = new ArrayList<String>();
		for (DataStoreRecord r : new DataStoreSQLite(main).getRecords(100))
			names.add(new JSONObject(r.getEvent()).getString("eventName"));
		// The launch events come first, then one record per call in call order, under names that
		// differ from the method names (reportslogMiniGameStart is stored as minigameStart).
		assertEquals(asList("gameStarted", "newPlayer", "clientDevice", "gameCompleted", "mainMenuShown",
				"minigameStart", "minigameFinished", "minigameSkipped", "taskCompleted"), names);
	}
}
