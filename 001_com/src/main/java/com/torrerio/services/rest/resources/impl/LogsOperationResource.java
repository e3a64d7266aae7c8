/*
 * Serves the operation log for GET in one of two forms, chosen by the URL extension. With "zip",
 * it reads the operation log config and zips every file beside the configured log file whose name
 * starts with that file's name. The zip is written to a new file under the temp directory and
 * returned, and getPreferredVariant gives the response the application/data media type. Without
 * "zip", it returns one page of records using the start and count query values, which default to 0
 * and 20. Export failures become 500; bad paging numbers become 400.
 */
package com.torrerio.services.rest.resources.impl;

import com.torrerio.services.rest.HttpException;
import com.torrerio.services.util.log.LogConfig;
import com.torrerio.services.util.log.LogConfigParam;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.apache.commons.io.IOUtils;
import org.restlet.Context;
import org.restlet.Request;
import org.restlet.Response;
import org.restlet.data.MediaType;
import org.restlet.data.Status;
import org.restlet.representation.Variant;

/**
 * 获取日志服务 <br>
 * 
 */
public class LogsOperationResource extends LogsResourceBase {

    public LogsOperationResource(Context context, Request request, Response response) {
        super(context, request, response);
    }

    @Override
    public final Object getResourceContent() {
        LogConfigParam params;
        params = new LogConfigParam();
        params.logType = "OPERATION";
        params.consoleThreadshold = "log4j.appender.CONSOLE.Threshold";
        params.logThreadshold = "log4j.appender.OPFilter.Threshold";
        params.logFilePath = "log4j.appender.OPFilter.File";
        params.logMaxFileSize = "log4j.appender.OPFilter.MaxFileSize";

        // zip 扩展名时导出日志文件
        if ("zip".equals(getRequest().getResourceRef().getExtensions())) {
            // The logFile in this config decides which directory, and which name prefix within it,
            // are exported.
            LogConfig logConfig = manager.getLogConfig(params);
            try {
                return exportLogs(logConfig);
            } catch (Exception exception) {
                throw new HttpException(Status.SERVER_ERROR_INTERNAL, exception.getMessage(), exception);
            }
        }
        
        
        // 分页获取日志记录
        Map<String, String> urlMapParams = getURLParameter();
        String startStr = urlMapParams.get(TAGSTART);
        int start = 0;
        // Paging defaults used when start or count is absent or empty: offset 0, twenty records.
        int count = 20;
        
        try {
            if (startStr != null && !startStr.equals("")) {
                start = Integer.parseInt(startStr);
            }

            String endStr = urlMapParams.get(TAGCOUNT);

            if (endStr != null && !endStr.equals("")) {
                count = Integer.parseInt(endStr);
            }
            return manager.getRecords(params, start, count);
        } catch (NumberFormatException e) {
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, e.getMessage(), e);
        }
    }
    
    @Override
    public Variant getPreferredVariant() {
        // Uses the same test as getResourceContent, so the zip file is sent with a binary media
        // type instead of the base class's choice.
        if ("zip".equals(getRequest().getResourceRef().getExtensions())) {
            Variant variant = new Variant();
            variant.setMediaType(new MediaType("application/data"));
            return variant;
        } else {
            return super.getPreferredVariant();
        }
    }
    
    private File exportLogs(LogConfig logConfig) throws IOException {
        // The archive goes to <java.io.tmpdir>/exportlog under a name built from the current time
        // in milliseconds.
        String fileName = "operationLogs-" + System.currentTimeMillis() + ".zip";
        String tmpdir = System.getProperty("java.io.tmpdir");
        File exportLog = new File(tmpdir, "exportlog/"+fileName);
        try {
        	//确保文件夹存在
            if (!exportLog.getParentFile().exists()) {
            	exportLog.getParentFile().mkdirs();
            }
            if (!exportLog.exists()) {
            	exportLog.createNewFile();
            }
        } catch (Exception exception) {
            throw new HttpException(Status.SERVER_ERROR_INTERNAL, exception.getMessage(), exception);
        }

        FileInputStream fis = null;
        // Resources close in reverse order, so the zip stream writes its closing data before the
        // file stream closes.
        try (FileOutputStream fos = new FileOutputStream(exportLog); ZipOutputStream zipOutputStream = new ZipOutputStream(fos);) {
            File logPath = new File(logConfig.logFile);

            File parentFile = logPath.getParentFile();
            parentFile = parentFile.getCanonicalFile();
            String logFileName = logPath.getName();
            
            // Picks up rotated copies too: with logFile ".../op.log", both op.log and op.log.1
            // match, while subdirectories and other names are skipped.
            for (String item : parentFile.list()) {
                // The canonical path resolves relative parts such as "../" before each file is
                // tested and opened.
                File itemFile = new File(parentFile.getCanonicalPath(), item);
                if (itemFile.isFile() && item.startsWith(logFileName)) {
                	writeZipEntry(item, itemFile, fis, zipOutputStream);
                }
            }
        }
        return exportLog;
    }

    /**
     * 将文件写入到zip
     *
     * @param fileName        文件名
     * @param itemFile        文件
     * @param fis             fileInputStream
     * @param zipOutputStream zipOutputStream
     * @throws IOException 读写文件错误时
     */
	private void writeZipEntry(String fileName, File itemFile, FileInputStream fis, ZipOutputStream zipOutputStream) throws IOException {
    	
		// Each file gets its own input stream, closed quietly even if the copy fails. The entry
		// uses the bare file name, so the archive is flat. putNextEntry closes the previous entry,
		// so entries follow one another without an explicit closeEntry.
		FileInputStream fis2 = new FileInputStream(itemFile);
		try {
			
            ZipEntry zipEntry = new ZipEntry(fileName);
            zipOutputStream.putNextEntry(zipEntry);
            IOUtils.copy(fis2, zipOutputStream);
        }finally {
        	IOUtils.closeQuietly(fis2);
        }
	}
    

}
