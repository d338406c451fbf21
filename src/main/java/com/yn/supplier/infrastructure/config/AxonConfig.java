/*
 * Registers Axon infrastructure beans: a JCache-backed cache adapter over a cache named "cache"
 * obtained from CacheUtils, and a factory bean that Spring turns into the aggregate snapshotter.
 */
package com.yn.supplier.infrastructure.config;

import com.yn.supplier.infrastructure.util.CacheUtils;

import org.axonframework.common.caching.JCacheAdapter;
import org.axonframework.spring.eventsourcing.SpringAggregateSnapshotterFactoryBean;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class AxonConfig {

    @Bean
    public JCacheAdapter cacheAdapter() {
        return new JCacheAdapter(CacheUtils.createCacheInstance("cache"));
    }

    /**
     * aggregate快照
     */
    @Bean
    public SpringAggregateSnapshotterFactoryBean springAggregateSnapshotterFactoryBean(){
        return new SpringAggregateSnapshotterFactoryBean();
    }

}
