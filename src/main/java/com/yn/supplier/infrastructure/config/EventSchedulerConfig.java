/*
 * Configures Quartz-based event scheduling for Axon: a factory bean for the Axon event scheduler
 * and the Quartz scheduler factory beneath it. Both are given the application's
 * PlatformTransactionManager, and Quartz is given the application's DataSource.
 */
package com.yn.supplier.infrastructure.config;

import javax.sql.DataSource;

import org.axonframework.spring.eventhandling.scheduling.quartz.QuartzEventSchedulerFactoryBean;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.scheduling.quartz.SchedulerFactoryBean;
import org.springframework.transaction.PlatformTransactionManager;

@Configuration
public class EventSchedulerConfig {
    @Bean
    public QuartzEventSchedulerFactoryBean quartzEventSchedulerFactoryBean(PlatformTransactionManager transactionManager) {
        QuartzEventSchedulerFactoryBean quartzEventSchedulerFactoryBean = new QuartzEventSchedulerFactoryBean();
        // No Scheduler is set here, so the factory bean takes the Quartz Scheduler from the
        // context, which schedulerFactoryBean supplies.
        quartzEventSchedulerFactoryBean.setTransactionManager(transactionManager);
        return quartzEventSchedulerFactoryBean;
    }
    @Bean
    public SchedulerFactoryBean schedulerFactoryBean(DataSource dataSource,PlatformTransactionManager transactionManager){
        // Jobs and triggers are kept in the DataSource, so scheduled events outlive a restart.
        SchedulerFactoryBean schedulerFactoryBean = new SchedulerFactoryBean();
        schedulerFactoryBean.setDataSource(dataSource);
        schedulerFactoryBean.setTransactionManager(transactionManager);
        return schedulerFactoryBean;
    }
}
