package ish.util;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class Maps {

	private Maps() {
	}

	/**
	 * @return a new modifiable map of the keys to the values at the same index, in array order
	 */
	public static <K, V> LinkedHashMap<K, V> asLinkedMap(K[] keys, V[] values) {
		LinkedHashMap<K, V> map = new LinkedHashMap<K, V>();
		for (int i = 0; i < keys.length; i++) {
			map.put(keys[i], values[i]);
		}
		return map;
	}

	/**
	 * @return a new modifiable map holding the one entry
	 */
	public static <K, V> LinkedHashMap<K, V> asLinkedMap(K key, V value) {
		LinkedHashMap<K, V> map = new LinkedHashMap<K, V>();
		map.put(key, value);
		return map;
	}

	/**
	 * @return a new modifiable map holding the one entry
	 */
	public static <K, V> Map<K, V> asMap(K key, V value) {
		Map<K, V> map = new HashMap<K, V>();
		map.put(key, value);
		return map;
	}
}
