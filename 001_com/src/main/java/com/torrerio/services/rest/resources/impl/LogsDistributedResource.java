/*
 * Returns a page of distributed log records for a GET, paged by the start and count values in the
 * URL query. Query values are read through a MapParamsFactory. By default it returns the request's
 * URL parameters, and setMapParamsFactory can replace it with another source.
 */
package com.torrerio.services.rest.resources.impl;

import com.torrerio.services.rest.HttpException;
import com.torrerio.services.util.log.LogConfigParam;

import java.util.Map;

import org.restlet.Context;
import org.restlet.Request;
import org.restlet.Response;
import org.restlet.data.Status;

/**
 * 分布式日志访问 <br>
 * 
 */
public class LogsDistributedResource extends LogsResourceBase {

    public LogsDistributedResource(Context context, Request request, Response response) {
        super(context, request, response);
    }

    @Override
    public final Object getResourceContent() {
        
        
        Map<String, String> urlMapParams = urlParamsFactory.getUrlMapParams();
        String startStr = urlMapParams.get(TAGSTART);
        // Defaults used when a value is absent or empty: records from offset 0, twenty at a time;
        // for example "?start=40&count=10" gives start 40 and count 10.
        int start = 0;
        int count = 20;
        
        try {
            if (startStr != null && !startStr.equals("")) {
                start = Integer.parseInt(startStr);
            }

            String endStr = urlMapParams.get(TAGCOUNT);

            if (endStr != null && !endStr.equals("")) {
                count = Integer.parseInt(endStr);
            }
            LogConfigParam params;
            params = new LogConfigParam();
            params.logType = "DISTRIBUTED";
            // Same FFilter keys that LogConfigResource uses for DISTRIBUTED, resolved by the
            // distributed manager.
            params.logThreadshold = "log4j.appender.FFilter.Threshold";
            params.logFilePath = "log4j.appender.FFilter.File";
            params.logMaxFileSize = "log4j.appender.FFilter.MaxFileSize";
            return distributeLogManager.getRecords(params, start, count);
        } catch (NumberFormatException e) {
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, e.getMessage(), e);
        }

    }
    interface MapParamsFactory{
        Map<String, String> getUrlMapParams();
    }
    /**
     * Default source of query parameters; being an instance field, it is set after the superclass
     * constructor has run.
     */
    private MapParamsFactory urlParamsFactory = new MapParamsFactory() {
        @Override
        public Map<String, String> getUrlMapParams() {
            return getURLParameter();
        }
    };
    public void setMapParamsFactory(MapParamsFactory factory){
        this.urlParamsFactory=factory;
    }
}
