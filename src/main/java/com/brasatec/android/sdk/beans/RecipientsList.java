/*
 * Keeps recipient IDs in insertion order and converts them on demand into a JSON array, one object
 * per ID.
 */
package com.brasatec.android.sdk.beans;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * List of recipient IDs, serialised as an array of {"recipientID": ...} objects.
 *
 */
public class RecipientsList {

    private List<String> recipientsList;

    public RecipientsList() {
        this.recipientsList = new ArrayList<String>();
    }

	public void addRecipient(String recipient) {
		this.recipientsList.add(recipient);
	}

    /**
     * Example: IDs "a" and "b" give [{"recipientID":"a"},{"recipientID":"b"}]; an empty list gives
     * []. An ID whose put fails is printed and skipped.
     */
    public JSONArray getJSON() {
        JSONObject sourceObject;
        JSONArray recipientsListArray = new JSONArray();
        for (String i : this.recipientsList) {
            try {
                sourceObject = new JSONObject();
                sourceObject.put("recipientID", i);
                recipientsListArray.put(sourceObject);
            }
            catch (Exception e) {
                System.out.println(e.getMessage());
            }
        }

        return recipientsListArray;

    }

    public List<String> getRecipientsList() {
        return this.recipientsList;
    }

    /**
     * Removes only the first equal entry; duplicates added earlier stay.
     */
    public void removeRecipient(String recipient) {
        this.recipientsList.remove(recipient);
    }
}
