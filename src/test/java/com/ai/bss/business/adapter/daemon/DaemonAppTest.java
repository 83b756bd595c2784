/*
 * Starts the whole application on an in-memory H2 database and checks that the scheduler holds
 * exactly the four CardJob methods, in any order, each with its cron expression.
 */
package com.ai.bss.business.adapter.daemon;

import static org.assertj.core.api.Assertions.assertThat;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.scheduling.config.CronTask;
import org.springframework.scheduling.config.ScheduledTaskHolder;

@SpringBootTest(properties = "spring.datasource.url=jdbc:h2:mem:start")
class DaemonAppTest {

    @Autowired
    private ScheduledTaskHolder scheduledTaskHolder;

    @Test
    void startsWithTheFourJobsScheduledByTheirCronSettings() {
        // Each task's text names the scheduled method, and the cast requires every task to be a
        // CronTask. Spring's six-field expressions run at second 0 of minutes 0, 15, 30 and 45 of
        // hour 1 each day.
        assertThat(scheduledTaskHolder.getScheduledTasks())
                .extracting(task -> task.getTask().toString() + " " + ((CronTask) task.getTask()).getExpression())
                .containsExactlyInAnyOrder(
                        "com.ai.bss.business.adapter.daemon.job.CardJob.uploadCardOnlineData 0 0 1 * * *",
                        "com.ai.bss.business.adapter.daemon.job.CardJob.uploadCardOnOffData 0 15 1 * * *",
                        "com.ai.bss.business.adapter.daemon.job.CardJob.uploadCardBalanceData 0 30 1 * * *",
                        "com.ai.bss.business.adapter.daemon.job.CardJob.uploadCardUsedGprsAndSmsData 0 45 1 * * *");
    }
}
