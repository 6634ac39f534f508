/*
 * A process-wide map from string keys to any objects. Every get, put and remove locks the map
 * first, so calls from different threads don't overlap. A missing key returns null.
 */
package ads.util;

import java.util.HashMap;
import java.util.Map;

/**
 * Thread-synchronized cache to store temporary values.
 */

public class ValueCache {

	private static Map<String, Object> cache = new HashMap<>();

	public static Object get(String key) {
		synchronized (cache) {
			return cache.get(key);
		}
	}

	public static void put(String key, Object value) {
		synchronized (cache) {
			cache.put(key, value);
		}
	}

	public static void remove(String key) {
		synchronized (cache) {
			cache.remove(key);
		}
	}
}
