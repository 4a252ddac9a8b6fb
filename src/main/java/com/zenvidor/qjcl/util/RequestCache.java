/*
 * A string-keyed map of objects: get returns null for an absent key and put replaces any earlier
 * value; the HashMap has no locking.
 */
package com.zenvidor.qjcl.util;

import java.util.HashMap;
import java.util.Map;

/**
 * 按 key 缓存请求结果
 */
public class RequestCache {
	private Map<String, Object> cache = new HashMap<String, Object>();

	public void put(String key, Object value) {
		cache.put(key, value);
	}

	public Object get(String key) {
		return cache.get(key);
	}
}
