// Stand-in for the publisher SDK's settings store, which is not available here: keeps what it is
// set in memory.
package com.telvator.bfglib;

import java.util.HashMap;
import java.util.Map;

public class bfgSettings {
	private static final Map<String, Object> values = new HashMap<String, Object>();

	public static void set(String key, Object value) {
		values.put(key, value);
	}
}
