/*
 * Builds a subscriber query from whichever criteria are given and maps each row to a Subscriber
 * that carries its customer's name.
 */
package com.ai.bss.subscriber.service;

import com.ai.bss.subscriber.model.Subscriber;

import java.util.Arrays;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.namedparam.MapSqlParameterSource;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcTemplate;
import org.springframework.stereotype.Service;

@Service
public class SubscriberService {

    @Autowired
    private NamedParameterJdbcTemplate namedParameterJdbcTemplate;

    /**
     * The subscribers of the given customers; each criterion that is not null narrows the search.
     */
    public List<Subscriber> findSubscriberByCustIdsAndAccessNumAndImsiAndIccid(Long[] custIds, String accessNumber, String imsi, String iccid) {
        // The inner join drops any subscriber that has no matching customer row.
        StringBuilder sql = new StringBuilder("select s.customer_id, s.access_number, s.imsi, s.last_iccid, c.customer_name"
                + " from subscriber s join customer c on c.customer_id = s.customer_id where s.customer_id in (:custIds)");
        // NamedParameterJdbcTemplate expands the list into one placeholder per id, so {7, 2}
        // becomes in (?, ?). custIds must not be null, because Arrays.asList cannot wrap a null
        // array.
        MapSqlParameterSource params = new MapSqlParameterSource("custIds", Arrays.asList(custIds));
        // Each criterion that is not null adds an AND clause and its parameter. With custIds {7}
        // and only imsi set, the query ends "in (:custIds) and s.imsi = :imsi order by
        // s.subscriber_id".
        if (accessNumber != null) {
            sql.append(" and s.access_number = :accessNumber");
            params.addValue("accessNumber", accessNumber);
        }
        if (imsi != null) {
            sql.append(" and s.imsi = :imsi");
            params.addValue("imsi", imsi);
        }
        if (iccid != null) {
            sql.append(" and s.last_iccid = :iccid");
            params.addValue("iccid", iccid);
        }
        // Ordering by subscriber_id gives callers the same row order from one run to the next.
        sql.append(" order by s.subscriber_id");

        return namedParameterJdbcTemplate.query(sql.toString(), params, (rs, rowNum) -> {
            Subscriber subscriber = new Subscriber();
            subscriber.setCustomerId(rs.getLong("customer_id"));
            subscriber.setAccessNumber(rs.getString("access_number"));
            subscriber.setImsi(rs.getString("imsi"));
            subscriber.setLastICCID(rs.getString("last_iccid"));
            subscriber.setCustomerName(rs.getString("customer_name"));
            return subscriber;
        });
    }
}
