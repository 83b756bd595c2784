/*
 * Fetches the GPRS status of one card with a single GET on /gprsrealsingle; null card numbers are
 * left out of the query, and a 404 for an unknown card reaches the caller uncaught.
 */
package com.ai.bss.business.adapter.onelink.subscriber.service;

import com.ai.bss.business.adapter.onelink.OneLinkClient;
import com.ai.bss.business.dto.adapter.subs.response.QueryGprsOpenStatusRespDto;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class QueryGprsOpenStatusService {

    @Autowired
    private OneLinkClient oneLinkClient;

    public QueryGprsOpenStatusRespDto findGprsOpenStatusByCardNo(String iccid, String msisdn, String imsi) {
        return oneLinkClient.get("/gprsrealsingle", iccid, msisdn, imsi, QueryGprsOpenStatusRespDto.class);
    }
}
