/*
 * A Product serialised under "virtualCurrency", so its keys read virtualCurrencyName,
 * virtualCurrencyType and virtualCurrencyAmount.
 */
package com.brasatec.android.sdk.beans;

public class VirtualCurrency extends Product{

	public VirtualCurrency(){
		 
		elementName = "virtualCurrency";
	}
	
	public VirtualCurrency(String name, String type, int amount){
		
		elementName = "virtualCurrency";
		this.setName(name);
		this.setType(type);
		this.setAmount(amount);

	}
	
}
