/*
 * Collects the items, virtual currencies and one real-currency amount of a transaction and
 * serialises them into a single JSON object. The add methods append to the lists, and getJSON asks
 * each element for its own JSON, leaving out any part that is empty.
 */
package com.brasatec.android.sdk.beans;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Class to represent all transactions data including real-money transaction (i.e., an 
 * IAP -- see also RealCurrency) and in-game transactions (objects and resources exchanged).
 *
 */
public class ProductSet {

	private List<Item> items;
	
	private List<VirtualCurrency> virtualCurrencies;
	
	/**
	 * Starts as a RealCurrency with type "", which getJSON treats as absent.
	 */
	private RealCurrency realCurrency;
	
	public ProductSet(){
		items = new ArrayList<Item>();
		virtualCurrencies = new ArrayList<VirtualCurrency>();
		realCurrency = new RealCurrency();
	}
	
	public ProductSet(List<Item> items, List<VirtualCurrency> virtualCurrencies,
			RealCurrency realCurrency) {
		this.items = items;
		this.virtualCurrencies = virtualCurrencies;
		this.realCurrency = realCurrency;
	}


	public void addItem(Item item){
		this.items.add(item);
	}
	
	public void addVirtualCurrency(VirtualCurrency virtualCurrency){
		this.virtualCurrencies.add(virtualCurrency);
	}



	public List<Item> getItems() {
		return items;
	}


	/**
	 * Example: one Item and no virtual or real currency give {"items":[{"item":{...}}]}; with
	 * every part empty the result is {}.
	 */
	public JSONObject getJSON(){
		JSONObject productSetObject = new JSONObject();
		
		try {
			
			JSONArray itemArray = new JSONArray();
			for(Item i : this.items){
				itemArray.put(i.getJSON());
			}
			// Empty lists are left out entirely rather than written as empty arrays.
			if(itemArray.length()>0){
				productSetObject.put("items", itemArray);			
			}

			JSONArray virtualArray = new JSONArray();
			for(VirtualCurrency i : this.virtualCurrencies){
				virtualArray.put(i.getJSON());
			}
			if(virtualArray.length()>0){
				productSetObject.put("virtualCurrencies", virtualArray);
			}
			
			// A null or empty type means no real money was set, so the key is omitted whatever the
			// amount is.
			if(this.realCurrency.getType()!=null && !this.realCurrency.getType().equals("")){
				productSetObject.put("realCurrency", this.realCurrency.getJSON());
			}
			
					
		}catch(Exception e){
			System.out.println(e.getMessage());
		}
		System.out.println(productSetObject.toString());
		return productSetObject;
		
	}

	
	public RealCurrency getRealCurrency() {
		return realCurrency;
	}


	public List<VirtualCurrency> getVirtualCurrenies() {
		return virtualCurrencies;
	}


	public void setItems(List<Item> items) {
		this.items = items;
	}


	public void setRealCurrency(RealCurrency realCurrency) {
		this.realCurrency = realCurrency;
	}

	public void setVirtualCurrenies(List<VirtualCurrency> virtualCurrencies) {
		this.virtualCurrencies = virtualCurrencies;
	}
}
