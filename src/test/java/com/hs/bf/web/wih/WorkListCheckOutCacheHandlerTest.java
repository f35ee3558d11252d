/*
 * Tests the process-wide check-out cache. An item cached for one user is refused to other users
 * but re-granted to the same user. Once the live time passes, another user may take it, and
 * marking the item completed refuses it to everyone. The live time is cut to 300 ms and restored
 * in finally because the singleton outlives this test.
 */
package com.hs.bf.web.wih;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class WorkListCheckOutCacheHandlerTest {

	private static WorkListWorkItem item(String userId) {
		// Each call builds a new object with the same identifying values, and the cache treats
		// them as one entry.
		WorkListWorkItem item = new WorkListWorkItem("0000001001", 777, 3, 5, "N", 0);
		item.setCachedUserId(userId);
		return item;
	}

	@Test
	public void anItemTakenByAnotherUserIsHeldUntilItExpires() throws Exception {
		WorkListCheckOutCacheHandler cache = WorkListCheckOutCacheHandler.getInstance();
		long liveTime = cache.getCacheLiveTime();
		cache.setCacheLiveTime(300);
		try {
			assertTrue("first user takes it", cache.cacheWorkListWorkItem(item("user1")));
			assertFalse("another user finds it taken", cache.cacheWorkListWorkItem(item("user2")));
			assertTrue("the same user may take it again", cache.cacheWorkListWorkItem(item("user1")));
			// 400 ms is past the 300 ms live time, so the first user's claim has expired.
			Thread.sleep(400);
			assertTrue("expired: another user may take it", cache.cacheWorkListWorkItem(item("user2")));

			cache.setCompletedWorkItem("0000001001", 777, 3, 5, "N");
			assertFalse("a completed item is not handed out", cache.cacheWorkListWorkItem(item("user3")));
		} finally {
			cache.setCacheLiveTime(liveTime);
		}
	}
}
