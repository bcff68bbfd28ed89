/*
 * An event queue where records are claimed and then released, plus single-value slots for the user
 * and registration IDs and an engagement cache keyed by decision point. deltaDNASDK and the
 * uploaders all work on one instance of it.
 */
package com.brasatec.android.sdk.db;

import java.util.List;

/**
 * Storage behind the SDK: events queued for upload, the user and registration IDs, and cached
 * engagements keyed by decision point.
 */
public interface DataStore {

	void close();

	void deleteRecord(long processId);

	long getRecordCount();

	/**
	 * Claims up to numRecords unclaimed events. Each returned record must end in deleteRecord or
	 * unmarkRecord.
	 */
	List<DataStoreRecord> getRecords(int numRecords);

	String getRegistrationID();

	String getUserID();

	String loadEngagement(String decisionPoint);

	void saveEngagement(String decisionPoint, String engagement);

	void saveRecord(String event);

	void setRegistrationID(String rID);

	void setUserID(String uID);

	/**
	 * Returns a claimed record to the pool, so a later getRecords can hand it out again.
	 */
	void unmarkRecord(long processId);
}
