/*
 * Receives the GPRS status code and its name as text from OneLink's JSON answer.
 */
package com.ai.bss.business.dto.adapter.subs.response;

public class QueryGprsOpenStatusRespDto {
    private String gprsStatus;
    private String gprsStatusName;

    public String getGprsStatus() {
        return gprsStatus;
    }

    public String getGprsStatusName() {
        return gprsStatusName;
    }
}
