/*
 * Declares an empty Spring service bean with no fields or methods.
 */
package com.ai.bss.business.adapter.onelink.card.service;

import org.springframework.stereotype.Service;

@Service
public class BatchFindRealtimeGprsInfoService {
}
