/*
 * Robolectric tests for the analytics SDK, run against a local AnalyticsServer stub that is
 * started before and stopped after each test. Robolectric gives each test a new application, so
 * the DataStoreSQLite built in setUp starts empty. NOWHERE is used wherever no answer should come
 * back. The tests cover the uploader, the user-ID fetch, the engage post, the store's claim and
 * release rules, and the shapes of the beans.
 */
package com.brasatec.android.sdk.collect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.brasatec.android.sdk.beans.Item;
import com.brasatec.android.sdk.beans.ProductSet;
import com.brasatec.android.sdk.beans.RealCurrency;
import com.brasatec.android.sdk.beans.RecipientsList;
import com.brasatec.android.sdk.beans.VirtualCurrency;
import com.brasatec.android.sdk.db.DataStoreRecord;
import com.brasatec.android.sdk.db.DataStoreSQLite;
import com.brasatec.android.sdk.deltaDNASDK;
import com.brasatec.android.sdk.engage.EngagePoster;
import com.brasatec.android.sdk.enums.MissionState;
import com.brasatec.android.sdk.events.EventFactory;
import com.brasatec.android.sdk.util.EndianConvertor;
import com.brasatec.android.sdk.util.HTTPUtil;

import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCloseGuard;
import org.robolectric.shadows.ShadowLooper;

import stub.AnalyticsServer;

@RunWith(RobolectricTestRunner.class)
public class SdkTest {
	private static final String COLLECT = "http://127.0.0.1:8765/collect/env-key-1";
	private static final String ENGAGE = "http://127.0.0.1:8765/engage/env-key-1";
	private static final String NOWHERE = "http://127.0.0.1:1";
	private AnalyticsServer server;
	private DataStoreSQLite db;

	@Before
	public void setUp() throws Exception {
		server = AnalyticsServer.fromSettings(RuntimeEnvironment.getApplication());
		server.start();
		db = new DataStoreSQLite(RuntimeEnvironment.getApplication());
	}

	@After
	public void tearDown() {
		server.stop();
		db.close();
	}

	/**
	 * Stores one minimal event per name, in the order given, as {"eventName": name}.
	 */
	private void save(String... names) throws Exception {
		for (String name : names)
			db.saveRecord(new JSONObject().put("eventName", name).toString());
	}

	private static JSONObject params(DataStoreRecord r) throws Exception {
		return new JSONObject(r.getEvent()).getJSONObject("eventParams");
	}

	@Test
	public void uploaderSendsHashedOrPlainAndDeletesDeliveredRows() throws Exception {
		db.setUserID("u1");
		save("a");
		// get() waits for the task's background work, so the server holds the event before the
		// next step.
		new EventUploader(db, COLLECT, "collect-secret").execute().get();
		save("b");
		new EventUploader(db, COLLECT).execute().get();
		// Both uploads reached the server, one sent with a secret and one without, and each
		// delivered row was deleted.
		assertEquals(2, server.events().size());
		assertEquals("u1", server.events().get(1).getString("userID"));
		assertEquals(0, db.getRecordCount());
	}

	@Test
	public void uploaderReleasesRowsWithoutUserIDOrAnswer() throws Exception {
		save("a");
		// With no user ID stored the uploader sends nothing; with an ID but no reachable host the
		// send fails. In both cases the row must be released, or getRecords below would return
		// nothing.
		new EventUploader(db, COLLECT).execute().get();
		db.setUserID("u1");
		new EventUploader(db, NOWHERE).execute().get();
		assertEquals(1, db.getRecords(10).size());
	}

	@Test
	public void userIDGetterStoresAnAnswerWithTheKeyOnly() throws Exception {
		db.setUserID("old");
		UserIDGetter getter = new UserIDGetter(COLLECT + "/userID", db);
		// onPostExecute is called directly here: an answer without the user ID key and a null
		// answer must both leave the stored ID unchanged.
		getter.onPostExecute("{\"other\":1}");
		getter.onPostExecute(null);
		assertEquals("old", db.getUserID());
		getter.execute().get();
		// onPostExecute runs on the main looper, which must be idled before the stored ID changes.
		ShadowLooper.idleMainLooper();
		assertNotNull(db.getUserID());
		assertNotEquals("old", db.getUserID());
	}

	@Test
	public void engagePosterGivesTheAnswerOrItsStatus() throws Exception {
		JSONObject request = new JSONObject().put("decisionPoint", "start").put("userID", "u1");
		String answer = new EngagePoster(ENGAGE, request, "collect-secret").execute().get();
		assertEquals("start", new JSONObject(answer).getString("decisionPoint"));
		// With the wrong secret the stub refuses the request, and the poster returns the status as
		// JSON instead of an answer.
		assertEquals("{\"statusCode\":403}", new EngagePoster(ENGAGE, request, "wrong").execute().get());
	}

	@Test
	public void storeClaimsABatchOnceThenReleasesOrDeletesIt() throws Exception {
		save("a", "b");
		List<DataStoreRecord> batch = db.getRecords(10);
		assertEquals(2, batch.size());
		// Claimed rows are hidden from further claims until they are released or deleted.
		assertEquals(0, db.getRecords(10).size());
		db.unmarkRecord(batch.get(0).getTableId());
		db.deleteRecord(batch.get(1).getTableId());
		// Trace: of two rows, one released and one deleted, the count is 1 and only "a" can be
		// claimed again.
		assertEquals(1, db.getRecordCount());
		assertEquals("a", new JSONObject(db.getRecords(10).get(0).getEvent()).getString("eventName"));
	}

	@Test
	public void storeClosesTheCursorsOfABatchAndAnEngagement() throws Exception {
		save("a");
		// Reset clears anything recorded during setup, so only cursors left open by the two calls
		// below would show up as errors.
		ShadowCloseGuard.reset();
		db.getRecords(10);
		db.saveEngagement("dp", "{1}");
		assertEquals("[]", ShadowCloseGuard.getErrors().toString());
	}

	@Test
	public void storeKeepsOneUserRegistrationAndEngagementPerPoint() {
		assertNull(db.getUserID());
		db.setUserID("u1");
		db.setUserID("u2");
		// Setting null is ignored, so the last non-null value stays; the registration ID below
		// follows the same rule.
		db.setUserID(null);
		assertEquals("u2", db.getUserID());
		assertNull(db.getRegistrationID());
		db.setRegistrationID("r1");
		db.setRegistrationID(null);
		assertEquals("r1", db.getRegistrationID());
		db.saveEngagement("dp", "{1}");
		db.saveEngagement("dp", "{2}");
		// A null engagement stores nothing for dp2, and a null decision point must not disturb dp.
		db.saveEngagement("dp2", null);
		db.saveEngagement(null, "{3}");
		assertEquals("{2}", db.loadEngagement("dp"));
		assertNull(db.loadEngagement("dp2"));
	}

	@Test
	public void factorySavesNamedEventsWithTheStoredRegistrationOnGameStartedOnly() throws Exception {
		db.setRegistrationID("r1");
		EventFactory factory = new deltaDNASDK(RuntimeEnvironment.getApplication(), "env", COLLECT, ENGAGE, null, "u1").getEventFactory();
		// An event with a null name is dropped without being saved.
		factory.createEvent(null);
		assertEquals(0, db.getRecordCount());
		factory.createEvent("gameStarted");
		factory.createEvent("other", new JSONObject());
		List<DataStoreRecord> records = db.getRecords(10);
		// Records come back in the order they were saved, so index 0 is gameStarted, the only
		// event given the stored registration ID.
		assertEquals("r1", params(records.get(0)).getString("androidRegistrationID"));
		assertEquals("ANDROID", params(records.get(1)).getString("platform"));
		assertFalse(params(records.get(1)).has("androidRegistrationID"));
	}

	@Test
	public void httpUtilReportsMissingAnswers() {
		// A path the stub does not serve gives null, and sends that fail report false.
		assertNull(HTTPUtil.get(COLLECT + "/nothing", "application/json"));
		assertFalse(HTTPUtil.post(NOWHERE, new byte[0], "application/json"));
		assertFalse(HTTPUtil.put(NOWHERE, "{}"));
	}

	@Test
	public void beansGiveTheirJsonShapes() {
		assertEquals("{\"item\":{\"itemName\":\"gem\",\"itemType\":\"jewel\",\"itemAmount\":2}}",
				new Item("gem", "jewel", 2).getJSON().toString());
		assertEquals("{\"virtualCurrency\":{\"virtualCurrencyName\":\"coin\",\"virtualCurrencyType\":\"GRIND\",\"virtualCurrencyAmount\":5}}",
				new VirtualCurrency("coin", "GRIND", 5).getJSON().toString());
		ProductSet set = new ProductSet();
		assertEquals("{}", set.getJSON().toString());
		set.addItem(new Item("gem", "jewel", 2));
		set.setRealCurrency(new RealCurrency("USD", 499));
		assertEquals("{\"items\":[{\"item\":{\"itemName\":\"gem\",\"itemType\":\"jewel\",\"itemAmount\":2}}],"
				+ "\"realCurrency\":{\"realCurrencyType\":\"USD\",\"realCurrencyAmount\":499}}", set.getJSON().toString());
		RecipientsList recipients = new RecipientsList();
		recipients.addRecipient("a");
		recipients.addRecipient("b");
		assertEquals("[{\"recipientID\":\"a\"},{\"recipientID\":\"b\"}]", recipients.getJSON().toString());
		assertEquals("COMPLETED_SUCCESS", MissionState.COMPLETED_SUCCESS.toString());
		// The byte order is reversed: 01 02 03 04 becomes 04 03 02 01.
		assertEquals(0x04030201, EndianConvertor.swapEndian(0x01020304));
	}
}
