/*
 * Holds a name, type and amount and turns them into one JSON object nested under a key the
 * subclass picks in elementName, which also prefixes each nested key.
 */
package com.brasatec.android.sdk.beans;

import org.json.JSONObject;

public abstract class Product {
	protected String name;
	protected String type;
	protected int amount;
	protected String elementName;
	
	public Product(){
		this.setName("");
		this.setType("");
		this.setAmount(0);
	}
	
	public Product(String name, String type, int amount){
		this.setName(name);
		this.setType(type);
		this.setAmount(amount);
	}
	
	public int getAmount() {
		return amount;
	}

	/**
	 * Example: elementName "item", name "gold", type "coin", amount 3 yields
	 * {"item":{"itemName":"gold","itemType":"coin","itemAmount":3}}; a failing put is printed, not
	 * thrown, and the object built so far is returned.
	 */
	public JSONObject getJSON(){
		JSONObject productObject = new JSONObject();
		JSONObject nestedProductObject = new JSONObject();
		
		try {
			
			nestedProductObject.put( elementName+"Name", this.getName());
			nestedProductObject.put( elementName+"Type", this.getType());
			nestedProductObject.put( elementName+"Amount", this.getAmount());
			productObject.put(elementName, nestedProductObject);
		}catch(Exception e){
			System.out.println(e.getMessage());
		}
		System.out.println(productObject.toString());
		return productObject;
		
	}

	public String getName() {
		return name;
	}

	public String getType() {
		return type;
	}

	public void setAmount(int amount) {
		this.amount = amount;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setType(String type) {
		this.type = type;
	}
	
	
	
}
