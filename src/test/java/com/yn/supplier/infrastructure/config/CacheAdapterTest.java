/*
 * Checks that the JCacheAdapter bean stores, returns and removes an entry, and that get yields
 * null once the entry is removed.
 */
package com.yn.supplier.infrastructure.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.axonframework.common.caching.JCacheAdapter;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.test.context.junit4.SpringRunner;

@RunWith(SpringRunner.class)
@SpringBootTest
public class CacheAdapterTest {

    @Autowired
    private JCacheAdapter cacheAdapter;

    @Test
    public void entryIsStoredReturnedAndRemoved() {
        // The key is fixed, and the removal at the end leaves the cache as the test found it.
        cacheAdapter.put("supplier-1", "Acme");
        assertEquals("Acme", cacheAdapter.get("supplier-1"));
        cacheAdapter.remove("supplier-1");
        assertNull(cacheAdapter.get("supplier-1"));
    }
}
