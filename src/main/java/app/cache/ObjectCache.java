/*
 * Process-wide singleton that keeps compositions by string key in one shared LruMap built with a
 * size of 20; a null key makes get return null and put do nothing.
 */
package app.cache;

import app.collection.LruMap;
import app.composition.Composition;

public class ObjectCache {
	private static final ObjectCache instance = new ObjectCache();
	private final LruMap cache;

	ObjectCache() {
		cache = new LruMap(20);
	}

	public static ObjectCache getInstance() {
		return instance;
	}

	public Composition get(String key) {
		if (key == null) return null;

		return (Composition) cache.get(key);
	}

	public void put(String key, Composition object) {
		if (key == null) return;

		cache.put(key, object);
	}

}
