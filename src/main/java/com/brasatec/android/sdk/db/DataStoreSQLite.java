package com.brasatec.android.sdk.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * SQLite store with four tables: events queued for upload, single-row user and registration
 * tables, and cached engagements keyed by decision point.
 */
public class DataStoreSQLite implements DataStore {

	private static final String DATABASE_NAME = "DDDatabase";
	private static final int DATABASE_VERSION = 1;
	private static final String EVENTS_TABLE = "events";
	private static final String REGISTRATION_TABLE = "registration";
	private static final String USER_TABLE = "user";
	private static final String ENGAGEMENT_TABLE = "engage";
	private static final String ID_COLUMN = "id";
	private static final String DATE_CREATED_COLUMN = "date_created";
	private static final String EVENT_COLUMN = "event";
	private static final String PROCESS_ID_COLUMN = "process_id";
	private static final String REGISTRATION_ID_COLUMN = "registrationID";
	private static final String USER_ID_COLUMN = "userID";
	private static final String DECISION_POINT_COLUMN = "decisionPoint";
	private static final String ENGAGEMENT_COLUMN = "engagement";



	private SQLiteDatabase db;

	public DataStoreSQLite(Context context) {

		DDDBOpenHelper dbHelper = new DDDBOpenHelper(context);

		// Opening for writing runs onCreate on first use, so the seeded single-row tables exist
		// before any get or set.
		db = dbHelper.getWritableDatabase();

	}

	@Override
	public void close() {

		db.close();

	}

	@Override
	public void deleteRecord(long processId) {
		Log.d("datastore", "deleting id " + processId);
		if (db.delete(EVENTS_TABLE, ID_COLUMN + " = ?", new String[] {Long.toString(processId)}) != 1)
			Log.e("deleteRecord", "There was a problem deleting the event with id = " + processId);
	}

	@Override
	public long getRecordCount() {
		long recordCount = 0;

		Cursor cursor = db.rawQuery("SELECT COUNT(id) FROM events", null);
		if (cursor.getCount() != 1) {
			Log.e("getRecordCount", "cursor is empty");
		} else {
			cursor.moveToFirst();
			recordCount = cursor.getLong(0);
			Log.d("getRecordCount", "recordCount = " + recordCount);
		}
		cursor.close();

		return recordCount;
	}

	/**
	 * Claims up to numRecords unclaimed events (process_id 0) by stamping them with a fresh
	 * process id inside one transaction. Being synchronized, two callers on this instance cannot
	 * claim the same rows.
	 */
	@Override
	public synchronized List<DataStoreRecord> getRecords(int numRecords) {

		// Makes changes to the db grouped together into one operation. Also,
		// makes the operations faster since the db doesn't need to be locked
		// after every single operation.
		db.beginTransaction();

		// retrieve up to numRecords events not yet claimed by a process
		Cursor cursor = db.query(
				EVENTS_TABLE,
				new String[] { ID_COLUMN, DATE_CREATED_COLUMN, EVENT_COLUMN },
				PROCESS_ID_COLUMN + " = 0", null, null, null, null, Integer.toString(numRecords));

		Log.d("getRecords", "SELECT MAX(process_id) FROM events");
		Cursor maxCursor = db.rawQuery("SELECT MAX(process_id) FROM events", null);
		maxCursor.moveToFirst();

		// The new id is one above the largest in use, so max 3 gives 4. On an empty table MAX is
		// NULL and reads as 0, giving 1, so a claim is never 0.
		int processID = maxCursor.getInt(0) + 1;
		maxCursor.close();
		Log.d("getRecords", "processID = " + processID);

		List<DataStoreRecord> dsrList = new ArrayList<DataStoreRecord>();

		Log.d("getRecords", "cursor has " + cursor.getCount());

		// loop through the cursor and create new DataStoreRecord objects for
		// each of the rows in the cursor
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {

			DataStoreRecord r = new DataStoreRecord();

			int id = cursor.getInt(0);

			r.setTableId(id);
			r.setDateCreated(cursor.getLong(1));
			r.setEvent(cursor.getString(2));

			dsrList.add(r);

			// update the row so it can't be retrieved in another query
			ContentValues cv = new ContentValues();
			cv.put(PROCESS_ID_COLUMN, processID);

			// A row left unstamped stays claimable and could be sent again by a later batch.
			if (db.update(EVENTS_TABLE, cv, ID_COLUMN + " = ?", new String[] {Integer.toString(id)}) != 1)
				Log.e("getRecords", "Problem updating the event for process " + processID + " with id " + id);

			cursor.moveToNext();
		}
		cursor.close();

		// Without setTransactionSuccessful, endTransaction would roll back every claim made above.
		db.setTransactionSuccessful();
		db.endTransaction();

		return dsrList;

	}

	@Override
	public String getRegistrationID() {

		// Reads the first row only. The table is seeded with one null row, so null means nothing
		// has been set yet.
		Cursor cursor = db.query(
				REGISTRATION_TABLE,
				new String[] { REGISTRATION_ID_COLUMN },
				null, null, null, null, null);

		String regID = null;
		if (cursor.getCount() < 1) {
			// not sure if this should be a debug level log or not
			Log.d("registrationID", "there is no registrationID set in the db");
		} else {
			cursor.moveToFirst();
			regID = cursor.getString(0);
			Log.d("registrationID", "retrieved registrationID = " + regID);
		}
		cursor.close();

		return regID;
	}

	@Override
	public String getUserID() {

		Cursor cursor = db.query(
				USER_TABLE,
				new String[] { USER_ID_COLUMN },
				null, null, null, null, null);

		String userID = null;
		if (cursor.getCount() < 1) {
			// not sure if this should be a debug level log or not
			Log.d("userID", "there is no userID set in the db");
		} else {
			cursor.moveToFirst();
			userID = cursor.getString(0);
			Log.d("userID", "retrieved userID = " + userID);
		}
		cursor.close();

		return userID;
	}

	/**
	 * Returns the first match or null. saveEngagement relies on null to choose insert over update.
	 */
	@Override
	public String loadEngagement(String decisionPoint) {

		Cursor cursor = db.query(
				ENGAGEMENT_TABLE,
				new String[] { ENGAGEMENT_COLUMN },
				DECISION_POINT_COLUMN + " = ?", new String[] {String.valueOf(decisionPoint)}, null, null, null);
		Log.d("DB Load Engagement","Rows found "+cursor.getCount());
		String engagement = null;
		if (cursor.getCount() < 1) {
			// not sure if this should be a debug level log or not
			Log.d("Engagement", "there is no Engagement set in the db");
		} else {
			cursor.moveToFirst();
			engagement = cursor.getString(0);
			Log.d("engagement", "retrieved Engagement = " + engagement);
		}
		cursor.close();

		return engagement;
	}

	@Override
	public void saveEngagement(String decisionPoint, String engagement) {
		Log.d("DB Saving Engagement","decisionPoint "+decisionPoint+" Engagement "+engagement);

		// only save an engagement if both decision point and engagement are set
		if ((decisionPoint!= null) && (engagement!=null )) {
			
			ContentValues cv = new ContentValues();
			cv.put(DECISION_POINT_COLUMN, decisionPoint);
			cv.put(ENGAGEMENT_COLUMN, engagement);
			int rows = 0;
			
			try{
				// Insert when absent and update when present, so each decision point keeps one
				// row. Saving twice for the same point updates it.
				if (loadEngagement(decisionPoint)==null){
					Log.d("DB Save Engagement","Inserting");
					// insert returns -1 on failure, so any non-negative row id counts as one
					// affected row.
					rows = (db.insert(ENGAGEMENT_TABLE, null, cv)>= 0? 1:0);
					Log.d("DB Save Engagement","Affected Rows "+rows);
					
				}else{
					Log.d("DB Save Engagement","Updating");
					rows = db.update(ENGAGEMENT_TABLE, cv, DECISION_POINT_COLUMN + " = ?", new String[] {decisionPoint});
					Log.d("DB Save Engagement","Affected Rows "+rows);
				}
			}catch(Exception e){
				Log.e("Exception Saving Engagement", e.getMessage());
			}

			if (rows != 1)
				Log.e("saveEngagement", "there was a problem saving Engagement for decisionPoint " + decisionPoint);
			else
				Log.d("setRegistrationID", "Saved Engagement in DB to " + decisionPoint);
		} else
			// not sure if this should be a debug level log or not
			Log.e("saveEngagement", "something attmpted to save decisionPoint " + decisionPoint+" Engagement "+engagement);
	}
	
	
	@Override
	public void saveRecord(String event) {

		ContentValues cv = new ContentValues();
		cv.put(DATE_CREATED_COLUMN, new Date().getTime());
		cv.put(EVENT_COLUMN, event);
		// New events start at 0, the unclaimed mark getRecords selects on.
		cv.put(PROCESS_ID_COLUMN, 0);

		long rowID = db.insert(EVENTS_TABLE, null, cv);
		Log.d("saveRecord", "saved rowID = " + rowID);

	}

	@Override
	public void setRegistrationID(String rID) {

		Log.d("DB Setting RegistrationID", "DB Registration ID " + rID);

		// only save a registration ID if its not null. Should we check for
		// length too?
		if (rID != null) {

			ContentValues cv = new ContentValues();
			cv.put(REGISTRATION_ID_COLUMN, rID);
			
			// There is no where clause, so this updates every row. The table holds only the seeded
			// row, so success is exactly 1.
			int rows = db.update(REGISTRATION_TABLE, cv, null, null);
			

			if (rows != 1)
				Log.e("setRegistrationID", "there was a problem setting registrationID to " + rID);
			else
				Log.d("setRegistrationID", "updated registrationID in DB to " + rID);
		} else
			// not sure if this should be a debug level log or not
			Log.e("setRegistrationID", "something attmpted to set registrationID to " + rID);
	}

	@Override
	public void setUserID(String uID) {

		if (uID != null) {

			ContentValues cv = new ContentValues();
			cv.put(USER_ID_COLUMN, uID);
			
			// Same single-row update as setRegistrationID. Without the seeded row from
			// initParamTable it would touch 0 rows.
			int rows = db.update(USER_TABLE, cv, null, null);
			

			if (rows != 1)
				Log.e("setUserID", "there was a problem setting userID to " + uID);
			else
				Log.d("setUserID", "updated userID in DB to " + uID);
		} else
			// not sure if this should be a debug level log or not
			Log.e("setUserID", "something attmpted to set userID to " + uID);
	}

	@Override
	public void unmarkRecord(long processId) {

		// set process_id back to 0
		ContentValues cv = new ContentValues();
		// Returns the row to the unclaimed pool for the next getRecords.
		cv.put(PROCESS_ID_COLUMN, 0);

		if (db.update(EVENTS_TABLE, cv, ID_COLUMN + " = ?", new String[] {Long.toString(processId)}) != 1)
			Log.e("unmarkRecord", "There was an error umarking record with id = " + processId);
	}


	/**
	 * Creates the schema and seeds the single-row tables on first open.
	 */
	private class DDDBOpenHelper extends SQLiteOpenHelper {

		private final Context mHelperContext;

		private SQLiteDatabase mDatabase;

		/*
		 * Note that the database does not actually need to exist until the
		 * first time it is actually opened for writing - at that point the
		 * helper class will detect that the database does not exist and will
		 * call onCreate(SQLiteDatabase) for you.
		 */
		DDDBOpenHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
			mHelperContext = context;
		}

		/**
		 * AUTOINCREMENT keeps ids from being reused after deletes. process_id defaults to 0,
		 * meaning unclaimed.
		 */
		private static final String CREATE_LOG_TABLE =
				"CREATE TABLE " + EVENTS_TABLE + "(" + ID_COLUMN + " INTEGER PRIMARY KEY AUTOINCREMENT," +
						DATE_CREATED_COLUMN + " INTEGER," + EVENT_COLUMN + " TEXT, " + PROCESS_ID_COLUMN
						+ " INTEGER DEFAULT 0" + ")";

		private static final String CREATE_PARAM_TABLE =
				"CREATE TABLE " + USER_TABLE + "(" + USER_ID_COLUMN + " TEXT)";
		

		private static final String CREATE_REGISTRATION_TABLE =
				"CREATE TABLE " + REGISTRATION_TABLE + "(" + REGISTRATION_ID_COLUMN + " TEXT)";
		
		private static final String CREATE_ENGAGEMENT_TABLE =
				"CREATE TABLE "	+ ENGAGEMENT_TABLE + "(" + DECISION_POINT_COLUMN + " TEXT,"
						+ ENGAGEMENT_COLUMN+" TEXT"+")";

		
		/**
		 * Initializes the table from where the userID will be fetched
		 */
		private void initParamTable() {

			Log.d("initParamTable", "Initialising USER table");
			// Seeds the one row that setUserID updates and getUserID reads. It starts as null,
			// meaning no user ID yet.
			ContentValues cv = new ContentValues();
			cv.put(USER_ID_COLUMN, (String) null);
			long rowid = this.mDatabase.insert(USER_TABLE, null, cv);

			// On a fresh table the first insert gets row id 1, so any other value is logged as a
			// problem.
			if (rowid != 1) {
				Log.e("initParamTable", "Problem inserting the userID");
			} else {
				Log.d("initParamTable", "Done Initialising ParamTable");
			}

		}

		
		/**
		 * Initializes the table from where the registrationID will be fetched
		 */
		private void initRegistrationTable() {

			Log.d("initRegistrationTable", "Initialising REGISTRATION table");
			ContentValues cv = new ContentValues();
			// Seeds the one row that setRegistrationID updates, starting as null.
			cv.put(REGISTRATION_ID_COLUMN, (String) null);
			long rowid = this.mDatabase.insert(REGISTRATION_TABLE, null, cv);

			if (rowid != 1) {
				Log.e("initParamTable", "Problem inserting the registrationID");
			} else {
				Log.d("initParamTable", "Done Initialising RegistrationTable");
			}

		}


		@Override
		public void onCreate(SQLiteDatabase db) {

			// Kept for the init helpers, which run inside onCreate before getWritableDatabase
			// returns.
			mDatabase = db;
			mDatabase.execSQL(CREATE_LOG_TABLE);
			mDatabase.execSQL(CREATE_PARAM_TABLE);
			mDatabase.execSQL(CREATE_REGISTRATION_TABLE);
			mDatabase.execSQL(CREATE_ENGAGEMENT_TABLE);
			// Seeding must follow table creation, or the inserts have no table to write to.
			initParamTable();
			initRegistrationTable();
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

		}
	}

}
