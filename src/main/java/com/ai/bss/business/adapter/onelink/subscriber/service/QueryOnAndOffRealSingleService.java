/*
 * Fetches the on/off status of one card with a single GET on /onandoffrealsingle, passing only the
 * card numbers that are not null; no error is caught here, including a 404.
 */
package com.ai.bss.business.adapter.onelink.subscriber.service;

import com.ai.bss.business.adapter.onelink.OneLinkClient;
import com.ai.bss.business.dto.adapter.subs.response.QueryOnAndOffRealSingleRespDto;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class QueryOnAndOffRealSingleService {

    @Autowired
    private OneLinkClient oneLinkClient;

    public QueryOnAndOffRealSingleRespDto findOnAndOffRealSingleByCardNo(String iccid, String msisdn, String imsi) {
        return oneLinkClient.get("/onandoffrealsingle", iccid, msisdn, imsi, QueryOnAndOffRealSingleRespDto.class);
    }
}
