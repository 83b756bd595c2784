/*
 * Mutable record of one import_log row; ImportLogService inserts it by matching each getter name
 * to a named SQL parameter, so renaming a property breaks that insert.
 */
package com.ai.bss.business.importlog.model;

public class ImportLog {
    /**
     * Stays null until saveImportLog stores the key that the database generated for the row.
     */
    private Long logId;
    private String logType;
    private Long custId;
    private String downloadUrl;
    private String status;
    private String remarks;

    public Long getLogId() {
        return logId;
    }

    public void setLogId(Long logId) {
        this.logId = logId;
    }

    public String getLogType() {
        return logType;
    }

    public void setLogType(String logType) {
        this.logType = logType;
    }

    public Long getCustId() {
        return custId;
    }

    public void setCustId(Long custId) {
        this.custId = custId;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getRemarks() {
        return remarks;
    }

    public void setRemarks(String remarks) {
        this.remarks = remarks;
    }
}
