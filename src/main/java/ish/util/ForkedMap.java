package ish.util;

import java.util.HashMap;
import java.util.Map;

/**
 * Map from a key to a pair of values, A and B, each read on its own.
 */
public class ForkedMap<K, A, B> {

	private final Map<K, A> mapA = new HashMap<K, A>();

	private final Map<K, B> mapB = new HashMap<K, B>();

	public void put(K key, A a, B b) {
		mapA.put(key, a);
		mapB.put(key, b);
	}

	/**
	 * Sets only the B value of the key.
	 */
	public void put(K key, B b) {
		mapB.put(key, b);
	}

	public A getA(K key) {
		return mapA.get(key);
	}

	public B getB(K key) {
		return mapB.get(key);
	}

	public boolean containsKey(K key) {
		return mapA.containsKey(key) || mapB.containsKey(key);
	}

	public void remove(K key) {
		mapA.remove(key);
		mapB.remove(key);
	}
}
