/*
 * Static helpers: a twelve-digit, minute-precision timestamp in the default time zone, and a check
 * that a list is neither null nor empty.
 */
package com.ai.bss.infrastructure.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class CommonUtils {

    /**
     * 当前时间，精确到分钟：yyyyMMddHHmm
     */
    public static String getNowTimeMinite() {
        return new SimpleDateFormat("yyyyMMddHHmm").format(new Date());
    }

    public static boolean isNotEmptyList(List<?> list) {
        return list != null && !list.isEmpty();
    }
}
