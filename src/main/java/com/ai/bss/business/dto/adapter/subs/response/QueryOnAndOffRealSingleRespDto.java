/*
 * Receives the on/off status code and its name as text from OneLink's answer for one card.
 */
package com.ai.bss.business.dto.adapter.subs.response;

public class QueryOnAndOffRealSingleRespDto {
    private String statusCode;
    private String statusName;

    public String getStatusCode() {
        return statusCode;
    }

    public String getStatusName() {
        return statusName;
    }
}
