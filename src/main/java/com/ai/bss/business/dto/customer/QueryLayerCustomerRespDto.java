/*
 * Carries one customer id, filled by CustomerService's row mapper from the customer_id column.
 */
package com.ai.bss.business.dto.customer;

public class QueryLayerCustomerRespDto {
    private Long customerId;

    public Long getCustomerId() {
        return customerId;
    }

    public void setCustomerId(Long customerId) {
        this.customerId = customerId;
    }
}
