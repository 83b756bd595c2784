/*
 * Starts the Spring application, scanning every package under com.ai for beans and enabling the
 * scheduler that fires the cron-driven jobs.
 */
package com.ai.bss.business.adapter.daemon;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.scheduling.annotation.EnableScheduling;

@SpringBootApplication(scanBasePackages = {"com.ai"})
@EnableScheduling
public class DaemonApp {
    public static void main(String[] args) throws Exception {
        SpringApplication.run(DaemonApp.class, args);
    }
}
