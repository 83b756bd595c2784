/*
 * Runs four cron-scheduled card exports, each of which opens its own SFTP session with the
 * configured host, port, user and password, passes it to the matching CardManage method, and then
 * logs out. The cron expressions come from properties, so the timing of each job is set in
 * configuration. The only state the runs share is the injected connection settings and the
 * CardManage bean. CardManage expects a session that is already logged in, which is why login
 * comes first.
 */
package com.ai.bss.business.adapter.daemon.job;

import com.ai.bss.business.adapter.daemon.manage.CardManage;
import com.ai.bss.business.adapter.daemon.utils.SftpUtil;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.scheduling.annotation.Scheduled;
import org.springframework.stereotype.Component;

@Component
public class CardJob {
    private static final Logger log = LoggerFactory.getLogger(CardJob.class);

    @Autowired
    private CardManage cardManage;

    /**
     * These four connection settings are read once at startup, and every run reuses them to build
     * a fresh SftpUtil.
     */
    @Value("${upload.card.remote.service.ip}")
    private String remoteServiceIp;

    @Value("${upload.card.remote.service.port}")
    private int remoteServicePort;

    @Value("${upload.card.remote.service.user}")
    private String remoteServiceUser;

    @Value("${upload.card.remote.service.password}")
    private String remoteServicePassword;

    /**
     * The property named in this expression sets when the online export runs. A missing property
     * fails at bean setup, not at run time.
     */
    @Scheduled(cron = "${spring.scheduled.cronExpression.uploadCardOnlineData}")
    public void uploadCardOnlineData() {
        log.info("uploadCardOnlineData start......");
        // Each run builds its own SftpUtil and logs in, so the four jobs never share a session.
        // Logout runs in finally, so a manage call that throws still closes the session.
        SftpUtil sftpUtil = new SftpUtil(remoteServiceIp, remoteServicePort, remoteServiceUser, remoteServicePassword);
        // Login sits before the try, so if login throws, the logout and the manage call are both
        // skipped and the exception leaves the job. If the manage call throws, logout still runs,
        // but the exception then propagates and the end line is never logged.
        sftpUtil.login();
        try {
            cardManage.uploadCardOnlineData(sftpUtil);
        } finally {
            sftpUtil.logout();
        }
        log.info("uploadCardOnlineData end......");
    }

    /**
     * This job follows the same session pattern as the online job, but produces the on/off status
     * files.
     */
    @Scheduled(cron = "${spring.scheduled.cronExpression.uploadCardOnOffData}")
    public void uploadCardOnOffData() {
        log.info("uploadCardOnOffData start......");
        SftpUtil sftpUtil = new SftpUtil(remoteServiceIp, remoteServicePort, remoteServiceUser, remoteServicePassword);
        sftpUtil.login();
        try {
            cardManage.uploadCardOnOffData(sftpUtil);
        } finally {
            sftpUtil.logout();
        }
        log.info("uploadCardOnOffData end......");
    }

    /**
     * This job follows the same session pattern and produces the per-card balance files.
     */
    @Scheduled(cron = "${spring.scheduled.cronExpression.uploadCardBalanceData}")
    public void uploadCardBalanceData() {
        log.info("uploadCardBalanceData start......");
        SftpUtil sftpUtil = new SftpUtil(remoteServiceIp, remoteServicePort, remoteServiceUser, remoteServicePassword);
        sftpUtil.login();
        try {
            cardManage.uploadCardBalanceData(sftpUtil);
        } finally {
            sftpUtil.logout();
        }
        log.info("uploadCardBalanceData end......");
    }

    /**
     * This job follows the same session pattern and produces the usage files.
     */
    @Scheduled(cron = "${spring.scheduled.cronExpression.uploadCardUsedGprsAndSmsData}")
    public void uploadCardUsedGprsAndSmsData() {
        log.info("uploadCardUsedGprsAndSmsData start......");
        SftpUtil sftpUtil = new SftpUtil(remoteServiceIp, remoteServicePort, remoteServiceUser, remoteServicePassword);
        sftpUtil.login();
        try {
            cardManage.uploadCardUsedGprsAndSmsData(sftpUtil);
        } finally {
            sftpUtil.logout();
        }
        log.info("uploadCardUsedGprsAndSmsData end......");
    }

}
