/*
 * Checks the Quartz-backed EventScheduler bean: a scheduled payload is published on the event bus
 * no sooner than its delay, and a pending job is recorded in the QRTZ_JOB_DETAILS table that
 * JdbcTemplate reads.
 */
package com.yn.supplier.infrastructure.config;

import static java.util.concurrent.TimeUnit.SECONDS;
import static org.assertj.core.api.Assertions.assertThat;
import static org.awaitility.Awaitility.await;

import java.time.Duration;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.axonframework.common.Registration;
import org.axonframework.eventhandling.EventBus;
import org.axonframework.eventhandling.scheduling.EventScheduler;
import org.axonframework.eventhandling.scheduling.quartz.QuartzScheduleToken;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.test.context.junit4.SpringRunner;

@RunWith(SpringRunner.class)
@SpringBootTest
public class EventSchedulerTest {

    @Autowired
    private EventScheduler eventScheduler;

    @Autowired
    private EventBus eventBus;

    @Autowired
    private JdbcTemplate jdbcTemplate;

    @Test
    public void scheduledEventIsPublishedAfterItsDelay() {
        Map<Object, Long> publishedAt = new ConcurrentHashMap<>();
        // Records when each payload arrives; the map is concurrent because Quartz runs jobs on its
        // own worker threads.
        Registration subscription = eventBus.subscribe(events -> events.forEach(
                event -> publishedAt.put(event.getPayload(), System.currentTimeMillis())));
        // Taken before schedule, so the measured gap cannot be shorter than the real delay.
        long scheduledAt = System.currentTimeMillis();
        eventScheduler.schedule(Duration.ofSeconds(2), "reminder");
        // Fifteen seconds leave ample slack above the two-second delay for Quartz to fire the job.
        await().atMost(15, SECONDS).until(() -> publishedAt.containsKey("reminder"));
        // Cancelled so the listener does not go on recording events from other tests.
        subscription.cancel();
        // For example, scheduling at t and publishing at t + 2003 ms gives 2003, which passes.
        assertThat(publishedAt.get("reminder") - scheduledAt).isGreaterThanOrEqualTo(2000);
    }

    @Test
    public void scheduledEventIsKeptInTheDatabase() {
        // A one-hour delay keeps the job pending while the table is checked.
        QuartzScheduleToken token = (QuartzScheduleToken) eventScheduler.schedule(Duration.ofHours(1), "later");
        try {
            // The token's job identifier is the JOB_NAME of the stored row; exactly one row shows
            // the job was persisted.
            assertThat(jdbcTemplate.queryForObject("select count(*) from QRTZ_JOB_DETAILS where JOB_NAME = ?",
                    Integer.class, token.getJobIdentifier())).isEqualTo(1);
        } finally {
            // Cancelling in finally removes the job even when the assertion fails.
            eventScheduler.cancelSchedule(token);
        }
    }
}
