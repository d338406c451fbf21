package com.yn.supplier.infrastructure.util;

import javax.cache.Cache;
import javax.cache.CacheManager;
import javax.cache.Caching;
import javax.cache.configuration.MutableConfiguration;

public class CacheUtils {

    /**
     * Returns the cache of that name from the JCache provider on the class path, creating it when
     * the provider does not hold it yet.
     */
    public static Cache createCacheInstance(String name) {
        CacheManager cacheManager = Caching.getCachingProvider().getCacheManager();
        Cache cache = cacheManager.getCache(name);
        return cache != null ? cache : cacheManager.createCache(name, new MutableConfiguration<>());
    }
}
