/*
 * Inserts an ImportLog as a new import_log row and writes the database-generated log_id back into
 * the same object, which it then returns.
 */
package com.ai.bss.business.importlog.service;

import com.ai.bss.business.importlog.model.ImportLog;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.namedparam.BeanPropertySqlParameterSource;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcTemplate;
import org.springframework.jdbc.support.GeneratedKeyHolder;
import org.springframework.jdbc.support.KeyHolder;
import org.springframework.stereotype.Service;

@Service
public class ImportLogService {

    @Autowired
    private NamedParameterJdbcTemplate namedParameterJdbcTemplate;

    public ImportLog saveImportLog(ImportLog importLog) {
        KeyHolder keyHolder = new GeneratedKeyHolder();
        // Parameters are read through the bean's getters by name, so :logType comes from
        // getLogType(). log_id is left out of the insert and read back by column name through the
        // key holder.
        namedParameterJdbcTemplate.update("insert into import_log (log_type, cust_id, download_url, status, remarks)"
                + " values (:logType, :custId, :downloadUrl, :status, :remarks)",
                new BeanPropertySqlParameterSource(importLog), keyHolder, new String[] {"log_id"});
        importLog.setLogId(keyHolder.getKey().longValue());
        return importLog;
    }
}
