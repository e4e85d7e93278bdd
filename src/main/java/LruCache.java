import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Holds up to capacity values by key, dropping the least recently used one past that.
 */
final class LruCache {
	private final Map<Long, Object> entries;

	public LruCache(int unused, int capacity) {
		entries = new LinkedHashMap<>(16, 0.75f, true) {
			@Override
			protected boolean removeEldestEntry(Map.Entry<Long, Object> eldest) {
				return size() > capacity;
			}
		};
	}

	// Counts as a use.
	public final Object get(long key) {
		return entries.get(key);
	}

	public final void put(Object value, long key, byte unused) {
		entries.put(key, value);
	}
}
