/*
 * Holds a real-money type and amount and writes them as a flat JSON object.
 */
package com.brasatec.android.sdk.beans;

import org.json.JSONObject;

/**
 * Lightweight wrapper for a real-money currency 
 */
public class RealCurrency {
	
	private String type;
	private int amount;
	
	/**
	 * These defaults give type "", which ProductSet.getJSON reads as no real currency.
	 */
	public RealCurrency(){
		this.setType("");
		this.setAmount(0);
	}
	
	
	
	
	
	public RealCurrency(String type, int amount) {
		
		this.setType(type);
		this.setAmount(amount);
		
	}

	
	public int getAmount() {
		return amount;
	}


	public String getType() {
		return type;
	}


	public void setAmount(int amount) {
		this.amount = amount;
	}


	public void setType(String type) {
		this.type = type;
	}


	/**
	 * Keys are not nested: type "USD" and amount 199 yield
	 * {"realCurrencyType":"USD","realCurrencyAmount":199}; ProductSet embeds this under
	 * "realCurrency".
	 */
	public JSONObject getJSON(){
		JSONObject realCurrencyObject = new JSONObject();
		
		try {
			
			realCurrencyObject.put("realCurrencyType", this.getType());
			realCurrencyObject.put("realCurrencyAmount", this.getAmount());
		}catch(Exception e){
			System.out.println("Shazam!---"+e.getMessage());
		}
		System.out.println(realCurrencyObject.toString());
		return realCurrencyObject;
		
	}
	
	
	
	
}
