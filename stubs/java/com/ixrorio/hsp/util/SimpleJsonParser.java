// Stand-in for the platform SDK's SimpleJsonParser.
package com.ixrorio.hsp.util;

import org.json.simple.JSONObject;
import org.json.simple.JSONValue;

import java.util.Map;

public final class SimpleJsonParser {
	private SimpleJsonParser() {
	}

	/** The JSON object text as a map; null when it is no object. */
	@SuppressWarnings("unchecked")
	public static Map<String, Object> json2Map(String json) {
		Object value = JSONValue.parse(json);
		return value instanceof JSONObject ? (Map<String, Object>) value : null;
	}
}
