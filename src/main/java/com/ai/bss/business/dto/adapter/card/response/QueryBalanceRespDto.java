/*
 * Holds the balance that OneLink returns for one card, kept as text.
 */
package com.ai.bss.business.dto.adapter.card.response;

public class QueryBalanceRespDto {
    private String balance;

    public String getBalance() {
        return balance;
    }
}
