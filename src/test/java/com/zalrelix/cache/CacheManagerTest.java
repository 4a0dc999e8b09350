/*
 * Writes two assets to a cache in a temporary folder, one with expiry -1 and one with expiry 1,
 * then closes the cache and opens a new one on the same folder. Only the first asset is expected
 * to survive.
 */
package com.zalrelix.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class CacheManagerTest
{
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void assetsLiveUntilTheirExpiryAcrossSessions() throws Exception
	{
		CacheManager cache = new CacheManager(folder.getRoot());
		cache.putAsset("peer.42", "kept".getBytes(), -1L);
		// After an expiry of 1 and a 20 ms sleep, this asset is expected to be gone when the
		// folder is reopened.
		cache.putAsset("search/zone", "short".getBytes(), 1L);
		Thread.sleep(20);
		// Closed before the second manager opens the same folder.
		cache.close();

		CacheManager next = new CacheManager(folder.getRoot());
		assertEquals("kept", new String(next.getAsset("peer.42")));
		assertNull(next.getAsset("search/zone"));
		assertEquals(false, next.assetExists("search/zone"));
	}
}
