/*
 * Asks OneLink for the balance of each subscriber's card in turn, sending the last ICCID, access
 * number and IMSI as iccid, msisdn and imsi.
 */
package com.ai.bss.business.adapter.onelink.card.service;

import com.ai.bss.business.adapter.onelink.OneLinkClient;
import com.ai.bss.business.dto.adapter.card.response.QueryBalanceRespDto;
import com.ai.bss.subscriber.model.Subscriber;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.web.client.HttpClientErrorException;

@Service
public class FindBalanceRrealSingleService {
    private static final Logger log = LoggerFactory.getLogger(FindBalanceRrealSingleService.class);

    @Autowired
    private OneLinkClient oneLinkClient;

    /**
     * One balance per card; a card the platform has no balance for (404) is left out.
     */
    public List<QueryBalanceRespDto> callOneLink(Iterator<Subscriber> subscribers) {
        List<QueryBalanceRespDto> listBalance = new ArrayList<>();
        while (subscribers.hasNext()) {
            Subscriber subscriber = subscribers.next();
            try {
                listBalance.add(oneLinkClient.get("/balancerealsingle", subscriber.getLastICCID(),
                        subscriber.getAccessNumber(), subscriber.getImsi(), QueryBalanceRespDto.class));
            } catch (HttpClientErrorException.NotFound ex) {
                log.info("no balance for iccid {}: {}", subscriber.getLastICCID(), ex.getMessage());
            }
        }
        return listBalance;
    }
}
