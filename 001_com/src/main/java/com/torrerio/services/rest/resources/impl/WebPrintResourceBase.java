/*
 * Shared helpers for the web print resources: building lists of child resource links, setting
 * Cache-Control headers, turning a job's status into the JSON summary used by job listings, and
 * reading a print app's layouts. getJobInfo is called by the job list, and getCapabilities is
 * called during job submission to find an app's first layout. Both read state only through the
 * JobManager or MapPrinterFactory passed in, and the class declares no fields.
 */
package com.torrerio.services.rest.resources.impl;

import com.torrerio.services.rest.commontypes.ChildResourceInfo;
import com.torrerio.services.rest.commontypes.WebPrintingInfo;
import com.torrerio.services.rest.resources.JaxrsResourceBase;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONWriter;
import org.mapfish.print.Constants;
import org.mapfish.print.MapPrinter;
import org.mapfish.print.MapPrinterFactory;
import org.mapfish.print.servlet.NoSuchAppException;
import org.mapfish.print.servlet.job.JobManager;
import org.mapfish.print.servlet.job.NoSuchReferenceException;
import org.mapfish.print.servlet.job.PrintJobEntry;
import org.mapfish.print.servlet.job.PrintJobStatus;
import org.slf4j.MDC;

public class WebPrintResourceBase extends JaxrsResourceBase {

    /**
     * Returns a one-element list whose path is the request URL, with a trailing slash added if
     * missing, followed by resourcePackName; for example, .../rest plus webprinting gives
     * .../rest/webprinting.
     */
    public static Object getRootResource(HttpServletRequest request, String resourcePackName) {
        String uriBaseString = request.getRequestURL().toString();
        if (!uriBaseString.endsWith("/")) {
            uriBaseString = uriBaseString + "/";
        }
        String url = uriBaseString + resourcePackName;

        List<ChildResourceInfo> reInfos = new ArrayList<ChildResourceInfo>();
        ChildResourceInfo childReInfo = new ChildResourceInfo();
        childReInfo.name = resourcePackName;
        childReInfo.path = url;
        childReInfo.resourceConfigID = resourcePackName;
        reInfos.add(childReInfo);
        return reInfos;
    }

    /**
     * Unlike getRootResource, no slash is inserted: each path is uriBaseString followed directly
     * by the name, so the base must already end with one.
     */
    public static List<ChildResourceInfo> getResourceInfo(String uriBaseString, List<String> resourcePackNames) {
        List<ChildResourceInfo> reInfos = new ArrayList<ChildResourceInfo>();
        for (String resourcePackName : resourcePackNames) {
            ChildResourceInfo childReInfo = new ChildResourceInfo();
            childReInfo.name = resourcePackName;
            childReInfo.path = uriBaseString + resourcePackName;
            childReInfo.resourceConfigID = resourcePackName;
            reInfos.add(childReInfo);
        }
        return reInfos;
    }

    /**
     * Same as getResourceInfo, but builds WebPrintingInfo entries that carry only name and url.
     */
    public static List<WebPrintingInfo> getRootResourceInfo(String uriBaseString, List<String> resourcePackNames) {
        List<WebPrintingInfo> reInfos = new ArrayList<WebPrintingInfo>();
        for (String resourcePackName : resourcePackNames) {
            WebPrintingInfo childReInfo = new WebPrintingInfo();
            childReInfo.name = resourcePackName;
            childReInfo.url = uriBaseString + resourcePackName;
            reInfos.add(childReInfo);
        }
        return reInfos;
    }

    protected static void setNoCache(HttpServletResponse response) {
    	response.setHeader("Cache-Control", "max-age=0, must-revalidate, no-cache, no-store");
    }

    /**
     * Builds id, info, status, startTime, endTime when completed, and result.downloadUrl from the
     * job's status and stored request. info holds every top-level request member except
     * layoutOptions, plus a filtered copy of layoutOptions without requestHeaders. An unknown job
     * id becomes IllegalArgumentException, which the job list catches to skip that job.
     */
    public JSONObject getJobInfo(String jobId, JobManager jobManager, String uriBaseString) {
    	JSONObject json = new JSONObject();
    	
        try {
            PrintJobStatus printJobStatus = jobManager.getStatus(jobId);
            String status = printJobStatus.getStatus().name();

            PrintJobEntry printJobEntry = printJobStatus.getEntry();
            JSONObject reportInfo = printJobEntry.getRequestData().getInternalObj();
            Date startTime = printJobEntry.getStartDate();
            Date endTime = printJobStatus.getCompletionDate();
            
            JSONObject result = new JSONObject();
            JSONObject info = new JSONObject();
            JSONObject layoutOptionsJson = new JSONObject();
            
            json.put("id", jobId);
            
            reportInfo.getJSONObject("layoutOptions").keySet().stream().filter(key-> !key.equals("requestHeaders")).forEach(key->layoutOptionsJson.put(key, reportInfo.getJSONObject("layoutOptions").get(key)));
            
            // org.json put stores the same object references, so info shares its nested objects
            // with the job's stored request.
            reportInfo.keySet().stream().filter(key-> !key.equals("layoutOptions")).forEach(key-> info.put(key, reportInfo.get(key)));
            if(info.has("content")){
            	JSONObject content = info.getJSONObject("content");
            	
            	if(content != null && content.has("token")){
            		 // The content object is copied before token is blanked, so the job's stored
            		 // request keeps its token and only the returned JSON shows an empty one.
            		 content = new JSONObject(content.toString());
            		 content.put("token", "");
            		 info.put("content", content);
            	}
            }
            
            info.put("layoutOptions", layoutOptionsJson);
            json.put("info", info);
            
            json.put("status", status);
            
            result.put("downloadUrl", uriBaseString);
            
            // Times are written as an ISO date, a space and a 24-hour time in the JVM's default
            // time zone, shaped like yyyy-MM-dd HH:mm:ss.
            json.put("startTime", String.format("%tF", startTime) + " " + String.format("%tT", startTime));
            if (endTime != null) {
            	json.put("endTime", String.format("%tF", endTime) + " " + String.format("%tT", endTime));
            }
            
            json.put("result", result);
            
        } catch (NoSuchReferenceException e) {
            throw new IllegalArgumentException("not found jobId:" +jobId);
        }

        return json;
    }
    
    /**
     * Clears job_id from the MDC and marks the response cacheable for an hour, then renders the
     * app's client config and returns its layouts array, with each entry given an id equal to
     * appId. An unknown app becomes IllegalArgumentException, and a JSON writing error becomes
     * ServletException.
     */
    public JSONArray getCapabilities(String appId, MapPrinterFactory mapPrinterFactory, HttpServletResponse response) throws ServletException, IOException {
    	 MDC.remove("job_id");
    	 setCache(response);
    	 MapPrinter printer;
        try {
            printer = mapPrinterFactory.create(appId);
        } catch (NoSuchAppException e) {
            throw new IllegalArgumentException(e.getMessage(), e);
        }

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The writer must be closed, which flushes it, before out.toByteArray is read below; the
        // bytes are decoded with the same charset they were written in.
        try (Writer w = new OutputStreamWriter(out, Constants.DEFAULT_CHARSET)) {
            JSONWriter json = new JSONWriter(w);
            try {
                // print-lib 3.22 writes the app's layouts as the "layouts" member of an object
                json.object();
                printer.printClientConfig(json);
                json.endObject();
            } catch (JSONException e) {
                throw new ServletException(e);
            }
        }
        JSONArray layouts = new JSONObject(new String(out.toByteArray(), Constants.DEFAULT_CHARSET)).getJSONArray("layouts");
        // each layout names its app, the template name of a print request
        for (int i = 0; i < layouts.length(); i++) {
            layouts.getJSONObject(i).put("id", appId);
        }
        return layouts;
    }
    
    protected void setCache(HttpServletResponse response) {
    	response.setHeader("Cache-Control", "max-age=3600");
    }
}
