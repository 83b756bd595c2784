/*
 * Reads customer ids from the customer table, either for one customer or for all of them.
 */
package com.ai.bss.customer.service;

import com.ai.bss.business.dto.customer.QueryLayerCustomerRespDto;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.BeanPropertyRowMapper;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Service;

@Service
public class CustomerService {

    @Autowired
    private JdbcTemplate jdbcTemplate;

    /**
     * A null customerId gives every customer.
     */
    public List<QueryLayerCustomerRespDto> queryLayerCustomerRel(Long customerId) {
        // The same id is bound to both placeholders, and the cast gives a null parameter a type.
        // With null the first test is true for every row; with 7 only customer 7 matches. Results
        // are sorted by id.
        return jdbcTemplate.query("select customer_id from customer where cast(? as bigint) is null or customer_id = ? order by customer_id",
                new BeanPropertyRowMapper<>(QueryLayerCustomerRespDto.class), customerId, customerId);
    }
}
