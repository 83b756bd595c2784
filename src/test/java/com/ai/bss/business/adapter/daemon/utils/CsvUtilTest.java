/*
 * Checks that createCsvFile makes missing parent folders and writes a byte-order mark, with each
 * field in quotes, inner quotes doubled, null as an empty field, and a comma after every field.
 */
package com.ai.bss.business.adapter.daemon.utils;

import static org.assertj.core.api.Assertions.assertThat;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class CsvUtilTest {

    @Test
    void writesTheBomAndEveryFieldQuotedWithNullAsEmptyAndQuotesDoubled(@TempDir Path dir) throws Exception {
        Path file = dir.resolve("new/folder/a.csv");
        // Arrays.asList is used because List.of rejects null elements.
        CsvUtil.createCsvFile(file.toString(), List.of(List.of("客户 \"甲\"", "1"), Arrays.asList("a", null)));
        assertThat(Files.readString(file)).isEqualTo("\uFEFF\"客户 \"\"甲\"\"\",\"1\",\n\"a\",\"\",\n");
    }
}
