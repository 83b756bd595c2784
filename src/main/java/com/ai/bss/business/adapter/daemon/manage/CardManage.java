/*
 * Builds per-customer CSV reports about subscriber cards, pushes them over an SFTP session the
 * caller has already opened, and records each outcome in an import log. Each public upload method
 * reads the layer customer list, loads that customer's subscribers, writes one CSV to
 * localPath/timePath/stem_custId_timePath.csv, uploads it, and saves a success log entry. A
 * failure for one customer is caught, saved as a failure log entry with a trimmed message, and the
 * loop moves on to the next customer. The four upload methods differ only in how each row is
 * filled and in their configured paths. This class never opens or closes the session.
 */
package com.ai.bss.business.adapter.daemon.manage;

import com.ai.abc.exception.BaseException;
import com.ai.bss.business.adapter.daemon.utils.CsvUtil;
import com.ai.bss.business.adapter.daemon.utils.SftpUtil;
import com.ai.bss.business.adapter.onelink.card.service.BatchFindRealtimeGprsInfoService;
import com.ai.bss.business.adapter.onelink.card.service.FindBalanceRrealSingleService;
import com.ai.bss.business.adapter.onelink.subscriber.service.QueryGprsOpenStatusService;
import com.ai.bss.business.adapter.onelink.subscriber.service.QueryOnAndOffRealSingleService;
import com.ai.bss.business.dto.adapter.card.response.QueryBalanceRespDto;
import com.ai.bss.business.dto.adapter.subs.response.QueryGprsOpenStatusRespDto;
import com.ai.bss.business.dto.adapter.subs.response.QueryOnAndOffRealSingleRespDto;
import com.ai.bss.business.dto.customer.QueryLayerCustomerRespDto;
import com.ai.bss.business.importlog.model.ImportLog;
import com.ai.bss.business.importlog.service.ImportLogService;
import com.ai.bss.customer.service.CustomerService;
import com.ai.bss.infrastructure.util.CommonUtils;
import com.ai.bss.subscriber.model.Subscriber;
import com.ai.bss.subscriber.service.SubscriberService;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;

@Service
public class CardManage {
    private static final Logger log = LoggerFactory.getLogger(CardManage.class);

    @Autowired
    private SubscriberService subscriberService;

    @Autowired
    private QueryGprsOpenStatusService queryGprsOpenStatusService;
    @Autowired
    private QueryOnAndOffRealSingleService queryOnAndOffRealSingleService;
    @Autowired
    private FindBalanceRrealSingleService findBalanceRrealSingleService;

    @Autowired
    BatchFindRealtimeGprsInfoService batchFindRealtimeGprsInfoService;

    @Autowired
    private ImportLogService importLogService;

    @Autowired
    private CustomerService customerService;

    /**
     * Each report reads a local folder, a file name and a remote path from configuration, and
     * these values are set once at injection.
     */
    @Value("${upload.card.online.localFilePath}")
    private String onlineLocalFilePath;
    /**
     * Field injection overwrites this literal once the bean is built, so the configured name is
     * the one used. It must contain ".csv" or getNewFileName rejects it for every customer.
     */
    @Value("${upload.card.online.fileName}")
    private String onlineFileName = "online.csv";

    @Value("${upload.card.online.remoteFilePath}")
    private String onlineRemoteFilePath;

    @Value("${upload.card.onoff.localFilePath}")
    private String onoffLocalFilePath;
    @Value("${upload.card.onoff.fileName}")
    private String onoffFileName = "onoff.csv";

    @Value("${upload.card.onoff.remoteFilePath}")
    private String onoffRemoteFilePath;

    @Value("${upload.card.balance.localFilePath}")
    private String balanceLocalFilePath;
    @Value("${upload.card.balance.fileName}")
    private String balanceFileName = "balance.csv";

    @Value("${upload.card.balance.remoteFilePath}")
    private String balanceRemoteFilePath;


    @Value("${upload.card.usedinfo.localFilePath}")
    private String usedinfoLocalFilePath;
    @Value("${upload.card.usedinfo.fileName}")
    private String usedinfoFileName = "usedinfo.csv";

    @Value("${upload.card.usedinfo.remoteFilePath}")
    private String usedinfoRemoteFilePath;

    /**
     * Uses the GPRS open status of each card as that card's row data.
     */
    public void uploadCardOnlineData(SftpUtil sftpUtil) {
        // 生成本地文件
        log.debug("onlineLocalFilePath: {}", onlineLocalFilePath);

        // The time stamp is taken once before the loop, so every customer's file in this run
        // shares the same folder and file-name suffix.
        String timePath = CommonUtils.getNowTimeMinite();

        // If the customer list is null or empty, the loop is skipped, and nothing is written,
        // uploaded or logged.
        List<QueryLayerCustomerRespDto> listCustomer = customerService.queryLayerCustomerRel(null);
        if(null != listCustomer && listCustomer.size() > 0) {
            for (QueryLayerCustomerRespDto customer : listCustomer) {
                Long custId = customer.getCustomerId();
                // The try wraps a single customer, so an exception from the name check, the
                // queries, the file write or the upload only fails that customer.
                try{
                    // For example, name online.csv, timePath T and custId 42 give online_42_T.csv,
                    // stored at onlineLocalFilePath/T/online_42_T.csv.
                    String newFileName = getNewFileName(onlineFileName, timePath, custId);
                    String localFile = this.onlineLocalFilePath + "/" + timePath + "/" + newFileName;

                    List<Subscriber> listSubs = getSubscriberByCustId(custId);
                    log.debug("uploadCardOnOffData listSubs: {}", listSubs);
                    // A customer with no subscribers gets no file and no log entry, not even a
                    // failure entry.
                    if (CommonUtils.isNotEmptyList(listSubs)) {
                        // The file is fully written before the upload starts, because the upload
                        // reads it back from disk.
                        generateOnlineLocalFile(listSubs, localFile);

                        // 上传ftp服务器
                        ftpToRemoteServer(sftpUtil, onlineRemoteFilePath, newFileName, localFile, timePath);

                        // 日志
                        generateImportLog(custId, localFile, "12", "");
                    }
                } catch (Exception ex) {
                    log.error("uploadCardOnlineData exception: ", ex);
                    // A message of 255 characters or more is cut to its first 254. For example, a
                    // 300-character message is saved as 254 characters, while a null message is
                    // saved as null.
                    String errMsg = ex.getMessage();
                    if(errMsg != null && errMsg.length() >= 255) {
                        errMsg = errMsg.substring(0, 254);
                    }
                    // The failure entry has status "11" and an empty download URL. If saving this
                    // entry throws, the exception escapes the catch and ends the loop for all
                    // remaining customers.
                    generateImportLog(custId, "", "11", errMsg);
                }
            }
        }
    }

    /**
     * Follows the same per-customer flow as uploadCardOnlineData, but each row carries the card's
     * on/off status code and name.
     */
    public void uploadCardOnOffData(SftpUtil sftpUtil) {
        // 生成本地文件
        log.debug("onoffLocalFilePath: {}", onoffLocalFilePath);
        String timePath = CommonUtils.getNowTimeMinite();
        List<QueryLayerCustomerRespDto> listCustomer = customerService.queryLayerCustomerRel(null);

        if(null != listCustomer && listCustomer.size() > 0) {
            for (QueryLayerCustomerRespDto customer : listCustomer) {
                // 调用oneLink接口，查询全部客户下所有卡的onoff状态
                Long custId = customer.getCustomerId();
                try{
                    List<Subscriber> listSubs = getSubscriberByCustId(custId);
                    log.debug("uploadCardOnOffData listSubs: {}", listSubs);

                    // The name is built before the subscriber check, but it is only used when
                    // there are subscribers.
                    String newFileName = getNewFileName(onoffFileName, timePath, custId);
                    String localFile = this.onoffLocalFilePath + "/" + timePath + "/" + newFileName;
                    if (CommonUtils.isNotEmptyList(listSubs)) {
                        generateOnOffLocalFile(listSubs, localFile);

                        // 上传ftp服务器
                        ftpToRemoteServer(sftpUtil, onoffRemoteFilePath, newFileName, localFile, timePath);

                        // 日志
                        generateImportLog(custId, localFile, "12", "");
                    }
                } catch (Exception ex) {
                    log.error("uploadCardOnOffData exception: ", ex);
                    String errMsg = ex.getMessage();
                    if(errMsg != null && errMsg.length() >= 255) {
                        errMsg = errMsg.substring(0, 254);
                    }
                    generateImportLog(custId, "", "11", errMsg);
                }
            }
        }
    }

    /**
     * Follows the same per-customer flow, but each row carries one balance value per card.
     */
    public void uploadCardBalanceData(SftpUtil sftpUtil) {
        // 生成本地文件
        log.debug("balanceLocalFilePath: {}", balanceLocalFilePath);
        String timePath = CommonUtils.getNowTimeMinite();

        List<QueryLayerCustomerRespDto> listCustomer = customerService.queryLayerCustomerRel(null);
        if(null != listCustomer && listCustomer.size() > 0) {
            for (QueryLayerCustomerRespDto customer : listCustomer) {
                // 调用oneLink接口，查询全部客户下所有卡的余额
                Long custId = customer.getCustomerId();
                try{
                    List<Subscriber> listSubs = getSubscriberByCustId(custId);
                    log.debug("uploadCardBalanceData listSubs: {}", listSubs);

                    String newFileName = getNewFileName(balanceFileName, timePath, custId);
                    String localFile = this.balanceLocalFilePath + "/" + timePath + "/" + newFileName;

                    if (CommonUtils.isNotEmptyList(listSubs)) {
                        generateBalanceLocalFile(listSubs, localFile);

                        // 上传ftp服务器
                        ftpToRemoteServer(sftpUtil, balanceRemoteFilePath, newFileName, localFile, timePath);

                        // 日志
                        generateImportLog(custId, localFile, "12", "");
                    }
                } catch (Exception ex) {
                    log.error("uploadCardBalanceData exception: ", ex);
                    String errMsg = ex.getMessage();
                    if(errMsg != null && errMsg.length() >= 255) {
                        errMsg = errMsg.substring(0, 254);
                    }
                    generateImportLog(custId, "", "11", errMsg);
                }
            }
        }
    }

    /**
     * Follows the same per-customer flow and writes the total, used and left columns, but it makes
     * no remote query per card.
     */
    public void uploadCardUsedGprsAndSmsData(SftpUtil sftpUtil) {
        // 生成本地文件
        log.debug("uploadCardUsedGprsAndSmsData: {}", usedinfoLocalFilePath);

        String timePath = CommonUtils.getNowTimeMinite();

        List<QueryLayerCustomerRespDto> listCustomer = customerService.queryLayerCustomerRel(null);
        if(null != listCustomer && listCustomer.size() > 0) {
            for (QueryLayerCustomerRespDto customer : listCustomer) {
                Long custId = customer.getCustomerId();
                try{
                    List<Subscriber> listSubs = getSubscriberByCustId(custId);
                    log.debug("uploadCardBalanceData listSubs: {}", listSubs);

                    String newFileName = getNewFileName(usedinfoFileName, timePath, custId);
                    String localFile = this.usedinfoLocalFilePath + "/" + timePath + "/" + newFileName;

                    if (CommonUtils.isNotEmptyList(listSubs)) {
                        generateUsedinfoLocalFile(listSubs, localFile);

                        // 上传ftp服务器
                        ftpToRemoteServer(sftpUtil, usedinfoRemoteFilePath, newFileName, localFile, timePath);

                        // 日志
                        generateImportLog(custId, localFile, "12", "");
                    }
                } catch (Exception ex) {
                    log.error("uploadCardUsedGprsAndSmsData exception: ", ex);
                    String errMsg = ex.getMessage();
                    if(errMsg != null && errMsg.length() >= 255) {
                        errMsg = errMsg.substring(0, 254);
                    }
                    generateImportLog(custId, "", "11", errMsg);
                }
            }
        }
    }

    /**
     * Every upload calls this once per customer, so the subscriber query runs once per customer on
     * each job run.
     */
    private List<Subscriber> getSubscriberByCustId(Long customerId) {
        return subscriberService.findSubscriberByCustIdsAndAccessNumAndImsiAndIccid(new Long[]{customerId}, null, null, null);
    }

    /**
     * Writes the header row first and then one row per subscriber, querying the GPRS status of
     * each card by its last ICCID. A null status response makes the getter calls throw, which
     * fails this customer's file.
     */
    private void generateOnlineLocalFile(List<Subscriber> listSubs, String localFile) throws Exception {
        if (CommonUtils.isNotEmptyList(listSubs)) {
            List<List<String>> lists = new ArrayList<>();

            // 添加标题
            lists.add(getOnlineTitle());

            for (Subscriber subscriber : listSubs) {
                QueryGprsOpenStatusRespDto queryGprsOpenStatusRespDto = queryGprsOpenStatusService.findGprsOpenStatusByCardNo(subscriber.getLastICCID(), null, null);

                List<String> record = new ArrayList<>();
                record.add(String.valueOf(subscriber.getCustomerId()));
                record.add(subscriber.getCustomerName());
                record.add(subscriber.getLastICCID());
                record.add(subscriber.getImsi());
                record.add(subscriber.getAccessNumber());
                // The column order must match getOnlineTitle, with the status code before the
                // status name.
                record.add(queryGprsOpenStatusRespDto.getGprsStatus());
                record.add(queryGprsOpenStatusRespDto.getGprsStatusName());
                lists.add(record);
            }

            // Rows are written only after every card has been queried, so one failed query leaves
            // no file for this customer.
            CsvUtil.createCsvFile(localFile, lists);
        }
    }

    /**
     * Queries the on/off status of each card by its last ICCID. As with the online file, one
     * failed or null response fails the whole customer.
     */
    private void generateOnOffLocalFile(List<Subscriber> listSubs, String localFile) throws Exception {
        if (CommonUtils.isNotEmptyList(listSubs)) {
            List<List<String>> lists = new ArrayList<>();

            // 添加标题
            lists.add(getOnOffTitle());

            for (Subscriber subscriber : listSubs) {
                QueryOnAndOffRealSingleRespDto queryOnAndOffRealSingleRespDto = queryOnAndOffRealSingleService.findOnAndOffRealSingleByCardNo(subscriber.getLastICCID(), null, null);

                List<String> record = new ArrayList<>();
                record.add(String.valueOf(subscriber.getCustomerId()));
                record.add(subscriber.getCustomerName());
                record.add(subscriber.getLastICCID());
                record.add(subscriber.getImsi());
                record.add(subscriber.getAccessNumber());
                record.add(queryOnAndOffRealSingleRespDto.getStatusCode());
                record.add(queryOnAndOffRealSingleRespDto.getStatusName());
                lists.add(record);
            }

            CsvUtil.createCsvFile(localFile, lists);
        }
    }

    /**
     * Sends each subscriber alone through a one-element iterator and keeps only the first result.
     */
    private void generateBalanceLocalFile(List<Subscriber> listSubs, String localFile) throws Exception {
        if (CommonUtils.isNotEmptyList(listSubs)) {
            List<List<String>> lists = new ArrayList<>();

            // 添加标题
            lists.add(getBalanceTitle());

            for (Subscriber subscriber : listSubs) {
                List<Subscriber> listSubscriber = new ArrayList<>();
                listSubscriber.add(subscriber);
                List<QueryBalanceRespDto> listBalance = findBalanceRrealSingleService.callOneLink(listSubscriber.iterator());

                // A card that returns no balance is left out of the file instead of being written
                // with an empty value. This means the file can have fewer data rows than
                // subscribers.
                if(null != listBalance && listBalance.size() > 0) {
                    QueryBalanceRespDto queryBalanceRespDto = listBalance.get(0);
                    List<String> record = new ArrayList<>();
                    record.add(String.valueOf(subscriber.getCustomerId()));
                    record.add(subscriber.getCustomerName());
                    record.add(subscriber.getLastICCID());
                    record.add(subscriber.getImsi());
                    record.add(subscriber.getAccessNumber());
                    record.add(queryBalanceRespDto.getBalance());
                    lists.add(record);
                }
            }

            // If no card returned a balance, the file is still written and uploaded with only the
            // header row.
            CsvUtil.createCsvFile(localFile, lists);
        }
    }

    /**
     * Makes no remote call. Every card gets the same fixed literal values in the total, used and
     * left columns, so one query failure cannot stop this file.
     */
    private void generateUsedinfoLocalFile(List<Subscriber> listSubs, String localFile) throws Exception {
        if (CommonUtils.isNotEmptyList(listSubs)) {
            List<List<String>> lists = new ArrayList<>();

            // 添加标题
            lists.add(getUsedinfoTitle());

            for (Subscriber subscriber : listSubs) {
                List<String> record = new ArrayList<>();
                record.add(String.valueOf(subscriber.getCustomerId()));
                record.add(subscriber.getCustomerName());
                record.add(subscriber.getLastICCID());
                record.add(subscriber.getImsi());
                record.add(subscriber.getAccessNumber());
                record.add("10.00");
                record.add("9");
                record.add("1");
                lists.add(record);
            }

            CsvUtil.createCsvFile(localFile, lists);
        }
    }

    /**
     * Opens the local file and passes the stream to upload, using fileName as the remote name,
     * remoteFilePath as the target path, and direction, which holds the run's time stamp, as the
     * last argument. A missing local file throws FileNotFoundException into the caller's
     * per-customer catch.
     */
    private void ftpToRemoteServer(SftpUtil sftpUtil, String remoteFilePath, String fileName, String localFile, String direction) throws Exception {
        log.debug("remoteFilePath: {}", remoteFilePath);
        log.debug("onlineFileName: {}", fileName);
        log.debug("direction: {}", direction);
        BufferedInputStream bufferedInputStream = new BufferedInputStream(new FileInputStream(localFile));
        sftpUtil.upload(fileName, bufferedInputStream, remoteFilePath, direction);
    }

    /**
     * Saves a log entry of type "2" and returns the id that the save assigns. Callers pass status
     * "12" with the local path on success, and "11" with the error text on failure.
     */
    private Long generateImportLog(Long custId, String downloadUrl, String status, String remarks) {
        ImportLog importLog = new ImportLog();

        // 2 下载日志
        importLog.setLogType("2");
        importLog.setCustId(custId);
        importLog.setDownloadUrl(downloadUrl);
        importLog.setStatus(status);
        importLog.setRemarks(remarks);

        importLog = importLogService.saveImportLog(importLog);
        return importLog.getLogId();
    }

    /**
     * This header has seven columns, which line up with the row fields in generateOnlineLocalFile.
     */
    private List<String> getOnlineTitle() {
        List<String> titles = new ArrayList<>();
        titles.add("customerId");
        titles.add("customerName");
        titles.add("ICCID");
        titles.add("IMSI");
        titles.add("MSISDN");
        titles.add("statusCode");
        titles.add("statusName");

        return titles;
    }

    /**
     * These are the same seven columns as the online header, since both reports carry a status
     * code and a status name.
     */
    private List<String> getOnOffTitle() {
        List<String> titles = new ArrayList<>();
        titles.add("customerId");
        titles.add("customerName");
        titles.add("ICCID");
        titles.add("IMSI");
        titles.add("MSISDN");
        titles.add("statusCode");
        titles.add("statusName");

        return titles;
    }

    /**
     * This header has six columns, matching the rows that generateBalanceLocalFile writes when a
     * balance exists.
     */
    private List<String> getBalanceTitle() {
        List<String> titles = new ArrayList<>();
        titles.add("customerId");
        titles.add("customerName");
        titles.add("ICCID");
        titles.add("IMSI");
        titles.add("MSISDN");
        titles.add("balance");

        return titles;
    }

    /**
     * This header has eight columns, and the last three match the fixed values in
     * generateUsedinfoLocalFile.
     */
    private List<String> getUsedinfoTitle() {
        List<String> titles = new ArrayList<>();
        titles.add("customerId");
        titles.add("customerName");
        titles.add("ICCID");
        titles.add("IMSI");
        titles.add("MSISDN");
        titles.add("total");
        titles.add("used");
        titles.add("left");

        return titles;
    }

    /**
     * Throws BaseException when ".csv" appears nowhere in the configured name. All callers invoke
     * this inside their per-customer try, so each customer then gets a failure log entry.
     */
    private String getNewFileName(String fileName, String dateString, Long customerId) {

        if(!fileName.contains(".csv")) {
            throw new BaseException("文件名配置不对：" + fileName);
        }

        // The stem is the text before the first dot, so "card.online.csv" gives "card", and
        // "x.csv.bak" passes the check and yields x_42_T.csv for custId 42 and stamp T.
        String subFileName = fileName.substring(0, fileName.indexOf("."));

        return new StringBuffer().append(subFileName)
                .append("_")
                .append(customerId)
                .append("_")
                .append(dateString)
                .append(".csv")
                .toString();
    }
}
