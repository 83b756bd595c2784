/*
 * Runs each CardJob method against an H2 database seeded before each test, a local SFTP server
 * over a temporary folder, and a OneLink stub that answers from a CSV file. The two servers start
 * in the property hook before the Spring context so that their free ports can be injected, and
 * they stay up for the whole class. Tests compare the uploaded CSV with the local copy named by
 * the import_log row, or check the log rows of customers that failed.
 */
package com.ai.bss.business.adapter.daemon.job;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

import com.ai.bss.business.adapter.daemon.manage.CardManage;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import org.apache.sshd.server.SshServer;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.dao.DataAccessException;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.test.context.DynamicPropertyRegistry;
import org.springframework.test.context.DynamicPropertySource;
import org.springframework.test.util.ReflectionTestUtils;

import stubs.OneLinkStub;
import stubs.SftpServerStub;

/**
 * Each job on H2, uploading to the SFTP stand-in and asking the OneLink stand-in about the cards
 * of stubs/onelink-cards.csv.
 */
@SpringBootTest(properties = "spring.datasource.url=jdbc:h2:mem:jobs")
class CardJobTest {
    /**
     * Expected first line: a byte-order mark, then every field quoted and followed by a comma, as
     * CsvUtil writes it; each job's own columns come after these.
     */
    private static final String HEADER = "\uFEFF\"customerId\",\"customerName\",\"ICCID\",\"IMSI\",\"MSISDN\",";
    /**
     * Rows for cards 1 and 2 of customer 7 as addCard builds them, in ICCID, IMSI, MSISDN order.
     */
    private static final String CARD1 = "\"7\",\"客户甲\",\"89860400000000000001\",\"460040000000001\",\"1440000000001\",";
    private static final String CARD2 = "\"7\",\"客户甲\",\"89860400000000000002\",\"460040000000002\",\"1440000000002\",";

    /**
     * Static so that the property hook can use it before any test runs; all tests share this
     * folder, so files from earlier tests remain.
     */
    @TempDir
    static Path dir;
    static SshServer sftp;
    static HttpServer oneLink;

    @Autowired
    private CardJob cardJob;
    @Autowired
    private CardManage cardManage;
    @Autowired
    private JdbcTemplate jdbcTemplate;

    /**
     * Runs before the context starts. Port 0 lets each server pick a free port, and the suppliers
     * pass the real ports to the application.
     */
    @DynamicPropertySource
    static void stubs(DynamicPropertyRegistry registry) throws IOException {
        sftp = SftpServerStub.start(0, "bss", "bss", dir.resolve("sftp"));
        oneLink = OneLinkStub.start(0, Path.of("stubs/onelink-cards.csv"));
        registry.add("upload.card.remote.service.port", sftp::getPort);
        registry.add("onelink.api.url", () -> "http://localhost:" + oneLink.getAddress().getPort());
        for (String job : List.of("online", "onoff", "balance", "usedinfo")) {
            registry.add("upload.card." + job + ".localFilePath", () -> dir.resolve("local/" + job).toString());
        }
    }

    @AfterAll
    static void stopStubs() throws IOException {
        sftp.stop();
        oneLink.stop(0);
    }

    @BeforeEach
    void customerWithTwoCards() {
        // Clears logs and subscribers before customers. Every test then starts with customers 7, 2
        // and 3, and only customer 7 has cards.
        jdbcTemplate.update("delete from import_log");
        jdbcTemplate.update("delete from subscriber");
        jdbcTemplate.update("delete from customer");
        jdbcTemplate.update("insert into customer (customer_id, customer_name) values (7, '客户甲'), (2, '客户乙'), (3, '客户丙')");
        addCard(7, "1");
        addCard(7, "2");
    }

    /**
     * Card numbers differ only in the last digit: no "1" gives MSISDN 1440000000001, IMSI
     * 460040000000001 and ICCID 89860400000000000001, which match CARD1.
     */
    private void addCard(long custId, String no) {
        jdbcTemplate.update("insert into subscriber (customer_id, access_number, imsi, last_iccid) values (?, ?, ?, ?)",
                custId, "144000000000" + no, "46004000000000" + no, "8986040000000000000" + no);
    }

    /**
     * The "12" log of customer 7 names the local file; returns what was uploaded of it to
     * remotePath/time/job_7_time.csv.
     */
    private String uploadedFile(String job) throws IOException {
        // queryForMap fails unless customer 7 has exactly one log row.
        Map<String, Object> log = jdbcTemplate.queryForMap("select * from import_log where cust_id = 7");
        assertThat(log.get("status")).isEqualTo("12");
        Path local = Path.of((String) log.get("download_url"));
        // The back-reference makes the folder and the file name carry the same twelve-digit minute
        // stamp.
        assertThat(local.toString()).matches(dir + "/local/" + job + "/(\\d{12})/" + job + "_7_\\1\\.csv");
        String uploaded = Files.readString(dir.resolve("sftp/card/" + job).resolve(local.getParent().getFileName()).resolve(local.getFileName()));
        assertThat(uploaded).isEqualTo(Files.readString(local));
        return uploaded;
    }

    @Test
    void onlineJobUploadsTheGprsStatusOfEachCard() throws IOException {
        cardJob.uploadCardOnlineData();
        assertThat(uploadedFile("online")).isEqualTo(HEADER + "\"statusCode\",\"statusName\",\n"
                + CARD1 + "\"01\",\"在线\",\n" + CARD2 + "\"00\",\"离线\",\n");
    }

    @Test
    void onOffJobUploadsTheStatusOfEachCard() throws IOException {
        cardJob.uploadCardOnOffData();
        assertThat(uploadedFile("onoff")).isEqualTo(HEADER + "\"statusCode\",\"statusName\",\n"
                + CARD1 + "\"2\",\"已激活\",\n" + CARD2 + "\"4\",\"停机\",\n");
    }

    @Test
    void balanceJobUploadsEachBalanceAndLeavesOutACardWithout() throws IOException {
        // Card 3 has no balance at the OneLink stub, so the expected file holds only cards 1 and
        // 2.
        addCard(7, "3");
        cardJob.uploadCardBalanceData();
        assertThat(uploadedFile("balance")).isEqualTo(HEADER + "\"balance\",\n"
                + CARD1 + "\"10.50\",\n" + CARD2 + "\"0.00\",\n");
    }

    @Test
    void usedGprsAndSmsJobUploadsEachCard() throws IOException {
        cardJob.uploadCardUsedGprsAndSmsData();
        assertThat(uploadedFile("usedinfo")).isEqualTo(HEADER + "\"total\",\"used\",\"left\",\n"
                + CARD1 + "\"10.00\",\"9\",\"1\",\n" + CARD2 + "\"10.00\",\"9\",\"1\",\n");
    }

    @Test
    void anUnknownCardFailsOnlyItsCustomerAndACustomerWithoutCardsIsSkipped() throws IOException {
        // Card 9 gets a 404 from the OneLink stub, which fails customer 2 alone; customer 3 has no
        // cards and gets no log row at all.
        addCard(2, "9");
        cardJob.uploadCardOnOffData();

        uploadedFile("onoff");
        Map<String, Object> failed = jdbcTemplate.queryForMap("select * from import_log where cust_id = 2");
        assertThat(failed.get("status")).isEqualTo("11");
        assertThat(failed.get("download_url")).isEqualTo("");
        assertThat((String) failed.get("remarks")).startsWith("404").contains("89860400000000000009");
        assertThat(jdbcTemplate.queryForObject("select count(*) from import_log", Long.class)).isEqualTo(2);
        // No file for customer 2 or 3 exists anywhere under the shared folder, whether local or
        // remote.
        try (Stream<Path> files = Files.walk(dir)) {
            assertThat(files.map(Path::toString)).noneMatch(name -> name.contains("onoff_2_") || name.contains("onoff_3_"));
        }
    }

    @Test
    void aJobWhoseManageCallThrowsStillLogsOut() throws InterruptedException {
        // Renaming the customer table makes the job's query fail; the finally block restores it
        // for later tests.
        jdbcTemplate.update("alter table customer rename to customer_gone");
        try {
            assertThatThrownBy(cardJob::uploadCardBalanceData).isInstanceOf(DataAccessException.class);
        } finally {
            jdbcTemplate.update("alter table customer_gone rename to customer");
        }
        // The server drops the session asynchronously, so this polls up to 50 times at 100 ms
        // each, five seconds in all, before asserting that none remain.
        for (int i = 0; i < 50 && !sftp.getActiveSessions().isEmpty(); i++) {
            Thread.sleep(100);
        }
        assertThat(sftp.getActiveSessions()).isEmpty();
    }

    @Test
    void aFileNameWithoutCsvFailsEveryCustomerWithTheMessageCutTo254() {
        // A 300-character name without .csv is set on the shared CardManage bean and put back in
        // finally, so later tests see the normal name.
        ReflectionTestUtils.setField(cardManage, "onlineFileName", "x".repeat(300));
        try {
            cardJob.uploadCardOnlineData();
        } finally {
            ReflectionTestUtils.setField(cardManage, "onlineFileName", "online.csv");
        }
        // Each of customers 7, 2 and 3 gets status 11 and a remark cut to its first 254
        // characters, including the customers without cards.
        String failed = "11" + ("文件名配置不对：" + "x".repeat(300)).substring(0, 254);
        assertThat(jdbcTemplate.queryForList("select status || remarks from import_log", String.class))
                .containsExactly(failed, failed, failed);
    }
}
