/*
 * Checks that a full two-entry cache drops the value read least recently, not the one put first.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class LruCacheTest {
	@Test
	public void dropsTheLeastRecentlyUsedValue() {
		LruCache cache = new LruCache(-947, 2);
		cache.put("a", 1, (byte) 2);
		cache.put("b", 2, (byte) 2);
		// Reading key 1 makes it the newest, so the third put evicts key 2.
		assertEquals("a", cache.get(1));
		cache.put("c", 3, (byte) 2);
		assertNull(cache.get(2));
		assertEquals("a", cache.get(1));
		assertEquals("c", cache.get(3));
	}
}
