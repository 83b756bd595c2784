/*
 * Plain bean for one subscriber row joined with its customer's name. SubscriberService fills it,
 * and the OneLink calls send lastICCID, accessNumber and imsi as the iccid, msisdn and imsi query
 * parameters.
 */
package com.ai.bss.subscriber.model;

public class Subscriber {
    private Long customerId;
    private String accessNumber;
    private String imsi;
    private String lastICCID;
    /**
     * Comes from the customer table, not from the subscriber row.
     */
    private String customerName;

    public Long getCustomerId() {
        return customerId;
    }

    public void setCustomerId(Long customerId) {
        this.customerId = customerId;
    }

    public String getAccessNumber() {
        return accessNumber;
    }

    public void setAccessNumber(String accessNumber) {
        this.accessNumber = accessNumber;
    }

    public String getImsi() {
        return imsi;
    }

    public void setImsi(String imsi) {
        this.imsi = imsi;
    }

    public String getLastICCID() {
        return lastICCID;
    }

    public void setLastICCID(String lastICCID) {
        this.lastICCID = lastICCID;
    }

    public String getCustomerName() {
        return customerName;
    }

    public void setCustomerName(String customerName) {
        this.customerName = customerName;
    }
}
