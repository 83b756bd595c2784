/*
 * Writes a list of rows to a CSV file encoded as UTF-8 with a byte-order mark: createCsvFile opens
 * the file, creating any missing parent directories, and passes each row to writeRow, which quotes
 * every field.
 */
package com.ai.bss.business.adapter.daemon.utils;

import java.io.BufferedOutputStream;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.List;

public class CsvUtil {
	
	/**
	 * An empty dataList yields a file holding only the three BOM bytes, and an existing file is
	 * overwritten because FileOutputStream truncates it.
	 */
	public static void createCsvFile(String filePathName,List<List<String>>  dataList) throws Exception {
		File csvFile = null;
        BufferedWriter csvWriter = null;
        BufferedOutputStream bo = null;
        try {
            csvFile = new File(filePathName);
            File fileParent = csvFile.getParentFile();
            if(fileParent != null && !fileParent.exists()){
            	fileParent.mkdirs();
            }
            csvFile.createNewFile();
           
            bo = new BufferedOutputStream(new FileOutputStream(csvFile));
            // UTF-8 BOM so spreadsheet programs detect the encoding
            bo.write(new byte[] { (byte) 0xef, (byte) 0xbb, (byte) 0xbf });
            csvWriter = new BufferedWriter(new OutputStreamWriter(bo, "UTF-8"),
                    1024);
            for (List<String> row : dataList) {
                writeRow(row, csvWriter);
            }
            bo.flush();
            csvWriter.flush();
          
            
        } finally {
        	// Close errors are printed rather than thrown, so they do not replace an exception
        	// from the write path.
        	try {
        		if(null != bo){
        			bo.close();
        		}
				if (null != csvWriter) {
				    csvWriter.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
        }
	}
	
	/**
     * 写一行数据.
     */
    private static void writeRow(List<String> row, BufferedWriter csvWriter)
            throws IOException {
        for (String data : row) {
        	if(null == data){
        		data ="";
        	}
            // The row ["a", null] is written as "a","", on one line; a quote in a field is doubled.
            csvWriter.write("\"" + data.replace("\"", "\"\"") + "\",");
        }
        // newLine writes the platform line separator, so row endings differ between systems.
        csvWriter.newLine();
    }


}
