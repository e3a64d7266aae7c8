/*
 * Returns one page of system log records, optionally narrowed to one log level. When logLevel is
 * in the query, a LogLevelFilter for that level is installed on the manager before records are
 * read; start and count default to 0 and 20.
 */
package com.torrerio.services.rest.resources.impl;

import com.torrerio.services.rest.HttpException;
import com.torrerio.services.util.log.Level;
import com.torrerio.services.util.log.LogConfigParam;
import com.torrerio.services.util.log.LogFilterCollection;
import com.torrerio.services.util.log.LogLevelFilter;

import java.util.Map;

import org.restlet.Context;
import org.restlet.Request;
import org.restlet.Response;
import org.restlet.data.Status;

/**
 * 获取日志服务 <br>
 * 
 */
public class LogsResource extends LogsResourceBase {

    public LogsResource(Context context, Request request, Response response) {
        super(context, request, response);
    }

    @Override
    public final Object getResourceContent() {
        Map<String, String> queryDataMap = getURLParameter();

        String startStr = queryDataMap.get(TAGSTART);
        int start = 0;
        int count = 20;
        
        String logLevelStr = queryDataMap.get(TAGLOGLEVEL);
        try {      	
        	// Only a present logLevel installs a filter; when it is absent, the manager's filters
        	// are left as they are.
        	if(logLevelStr!=null){
        		Level level=Level.get(logLevelStr);
        		LogLevelFilter filter=new LogLevelFilter(level);
                LogFilterCollection filters = new LogFilterCollection();
                filters.addFilter(filter);
                manager.setLogFilters(filters);
        	}
        	
            if (startStr != null && !startStr.equals("")) {
                start = Integer.parseInt(startStr);
            }

            String endStr = queryDataMap.get(TAGCOUNT);
            
            if (endStr != null && !endStr.equals("")) {
                count = Integer.parseInt(endStr);
            }
            LogConfigParam params;
            params = new LogConfigParam();
            // The SYSTEM keys match the SYSTEM param that LogConfigResource builds, so records
            // come from the same FFilter file whose settings that resource edits.
            params.logType = "SYSTEM";
            params.consoleThreadshold = "log4j.appender.CONSOLE.Threshold";
            params.logThreadshold = "log4j.appender.FFilter.Threshold";
            params.logFilePath = "log4j.appender.FFilter.File";
            params.logMaxFileSize = "log4j.appender.FFilter.MaxFileSize";
            return manager.getRecords(params, start, count);
        } catch (IllegalArgumentException e) {
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, e.getMessage(), e);
        }
    }
}
