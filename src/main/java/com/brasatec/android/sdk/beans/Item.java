package com.brasatec.android.sdk.beans;

/**
 * Lightweight wrapper for an event item -- these are units of entity in a virtual economy.
 *  These are identified with a name and a type, and the corresponding quantity.
 */

public class Item extends Product{
	/**
	 * elementName must be set before getJSON because it prefixes every key, for example itemName.
	 */
	public Item() {
		elementName = "item";
	}
	
	public Item(String name, String type, int amount){
		
		elementName = "item";
		this.setName(name);
		this.setType(type);
		this.setAmount(amount);

	}
	
}
