/*
 * Carries one row of the events table from the data store to the uploader.
 */
package com.brasatec.android.sdk.db;

/**
 * Data class that holds all necessary information to describe a single record.
 *
 */
public class DataStoreRecord {

	/**
	 * Row id; EventUploader passes it to deleteRecord and unmarkRecord.
	 */
	private long tableId;
	/**
	 * Milliseconds from Date.getTime, set when DataStoreSQLite saves the event.
	 */
	private long dateCreated;
	private String event;
	private long processId;
	
	public long getDateCreated() {
		return dateCreated;
	}
	
	public String getEvent() {
		return event;
	}
	
	public long getProcessId() {
		return processId;
	}
	
	public long getTableId() {
		return tableId;
	}
	
	public void setDateCreated(long dateCreated) {
		this.dateCreated = dateCreated;
	}
	
	public void setEvent(String event) {
		this.event = event;
	}
	
	/**
	 * Takes an int, widened into the long field.
	 */
	public void setProcessId(int processId) {
		this.processId = processId;
	}
	
	public void setTableId(long tableId) {
		this.tableId = tableId;
	}
	
	@Override
	public String toString()
	{
		return "tableId: "+tableId+"; dateCreated: "+dateCreated+"; event: "+event+"; processId = "+processId;
	}
}
