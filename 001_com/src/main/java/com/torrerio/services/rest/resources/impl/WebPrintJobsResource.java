/*
 * Lists, creates and routes to web print jobs. The constructor pulls the WebPrintJobManager,
 * MapPrinterFactory, ServletInfo and a single ReportLoader bean from the Spring context, and these
 * are shared with the per-job sub-resources returned for /{jobId} and /{jobId}/result. A POST
 * parses the print spec, works out which print app and layout to use, copies the request headers
 * into the spec, builds a job id and submits a PrintJobEntryImpl. A GET returns a JSON array
 * describing every known job that is not being canceled.
 */
package com.torrerio.services.rest.resources.impl;

import com.google.common.collect.Lists;
import com.torrerio.services.rest.Template;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.webprint.WebPrintJobManager;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.core.Context;

import org.hsqldb.lib.StringUtil;
import org.json.JSONArray;
import org.json.JSONObject;
import org.mapfish.print.Constants;
import org.mapfish.print.ExceptionUtils;
import org.mapfish.print.MapPrinter;
import org.mapfish.print.MapPrinterFactory;
import org.mapfish.print.servlet.NoSuchAppException;
import org.mapfish.print.servlet.ServletInfo;
import org.mapfish.print.servlet.job.PrintJobStatus;
import org.mapfish.print.servlet.job.impl.PrintJobEntryImpl;
import org.mapfish.print.servlet.job.loader.ReportLoader;
import org.mapfish.print.wrapper.json.PJsonObject;
import org.slf4j.MDC;
import org.slf4j.cal10n.LocLogger;
import org.springframework.context.support.AbstractXmlApplicationContext;

@Path("/")
public class WebPrintJobsResource extends WebPrintResourceBase {
    public static final String DEFAULT = "default";
    public static final String JSON_REQUEST_HEADERS = "requestHeaders";
    private static final LocLogger logger = LogUtil.getLocLogger(WebPrintJobsResource.class);
    /**
     * Checked in this order; the first of these headers present on the request is appended to the
     * job id.
     */
    private static final List<String> requestIdHeaders = Arrays.asList("X-Request-ID", "X-Correlation-ID",
        "Request-ID", "X-Varnish",
        "X-Amzn-Trace-Id"
    );
    private AbstractXmlApplicationContext applicationContext;
    private WebPrintJobManager jobManager;
    private MapPrinterFactory printerFactory;
    private ServletInfo servletInfo;
    private List<ReportLoader> reportLoaders;

    public WebPrintJobsResource(@Context HttpServletRequest request, AbstractXmlApplicationContext applicationContext) {

        this.applicationContext = applicationContext;

        // getBean by type needs exactly one matching bean in the context, and Spring throws
        // otherwise.
        this.jobManager = applicationContext.getBean(WebPrintJobManager.class);
        this.printerFactory = applicationContext.getBean(MapPrinterFactory.class);
        this.servletInfo = applicationContext.getBean(ServletInfo.class);

        // The list holds just the one ReportLoader bean and is handed to the result sub-resource,
        // which uses the first loader that accepts a URI.
        this.reportLoaders = Lists.newArrayList();
        ReportLoader beanReportLoader = applicationContext.getBean(ReportLoader.class);
        reportLoaders.add(beanReportLoader);

    }


    @GET
    @Template(name = "createReportAndGet.ftl")
    public Object getWebprintingJobs(@Context HttpServletRequest request) {
    	JSONArray arr = new JSONArray();
        List<String> jobs = this.jobManager.getJobIds();
        String url = getResourceURL(request);

        // Each job becomes the object built by getJobInfo, with a downloadUrl of the resource URL
        // plus jobId/result. Jobs whose status is CANCELING are left out. A job that disappears
        // between getJobIds and getJobInfo raises IllegalArgumentException, which is logged as a
        // warning, and that job is skipped.
        jobs.stream().forEach(jobId -> {
            String downloadURL = url+jobId+ "/result";
            try {
            	JSONObject json = getJobInfo(jobId, jobManager, downloadURL);
            	String status = json.getString("status");
            	if(!PrintJobStatus.Status.CANCELING.name().equals(status)){
            		arr.put(json);
            	}
            	
            } catch (IllegalArgumentException e) {
                logger.warn(e.getMessage());
            }
        });

        return arr;
    }

    /**
     * Sub-resource locators: JAX-RS matches the rest of the path against the returned object, and
     * both locators share this instance's job manager and loader list.
     */
    @Path("/{jobId}")
    public WebPrintJobResource webPrintJobResource(@Context HttpServletRequest request) {
        return new WebPrintJobResource(request, this.jobManager, this.reportLoaders);
    }

    @Path("/{jobId}/result")
    public WebPrintJobResultResource webPrintJobResultResource(@Context HttpServletRequest request) {
        return new WebPrintJobResultResource(request, this.jobManager, this.reportLoaders);
    }

    @POST
    public Object createWebprintingJob(@Context HttpServletRequest request, @Context HttpServletResponse response, String spec) throws NoSuchAppException{
        setNoCache(response);
        // submitPrintJob returns null when the body is null or no template config is found, and
        // that null goes into the list as it is.
        String ref = submitPrintJob(spec, request, response);
        return getResourceInfo(getResourceURL(request), Lists.newArrayList(ref));
    }

    private String submitPrintJob(String spec, HttpServletRequest request, HttpServletResponse response) throws NoSuchAppException {
        PJsonObject specJson = parseRequestData(spec, response);
        if (specJson == null) {
            return null;
        }
        // The job id is a random UUID, then @ and the servlet id, then, when the request carries
        // one of requestIdHeaders, @ and that header's value.
        String jobId = buildJobId(UUID.randomUUID().toString() + "@" + this.servletInfo.getServletId(), request);
        MDC.put("job_id", jobId);

        // The print app defaults to "default". A templateName already in layoutOptions selects the
        // app instead; otherwise "default" is written into the spec so the stored request names
        // its app.
        String appId = DEFAULT;
        if(!specJson.getJSONObject("layoutOptions").getInternalObj().has("templateName")){
        	specJson.getJSONObject("layoutOptions").getInternalObj().put("templateName", appId);
        }else{
        	appId = (String) specJson.getJSONObject("layoutOptions").getInternalObj().get("templateName");
        }

        JSONObject headers = getHeaders(request);
        // getHeaders always returns an object with the single key requestHeaders, so this test
        // always passes and layoutOptions.requestHeaders holds that wrapper, with the header map
        // one level down.
        if (headers.length() > 0) {
            specJson.getInternalObj().getJSONObject("layoutOptions").put(JSON_REQUEST_HEADERS, headers);
        }
        
        String layout = "";

        // Walks the app ids until it reaches appId and takes the name of that app's first layout.
        // Each getCapabilities call also sets a one-hour Cache-Control header on response,
        // replacing the no-cache header set by the POST, and removes job_id from the MDC. If appId
        // is not among the ids, layout stays empty.
        Set<String> appIds = this.printerFactory.getAppIds();
        for (String id : appIds) {
            try {
                JSONArray arr = getCapabilities(id, printerFactory, response);
                String layoutName = arr.getJSONObject(0).optString("name");

                if(id.equals(appId)){
                    layout = layoutName;
                    break;
                }

            } catch (ServletException | IOException e) {
                throw new IllegalArgumentException(e.getMessage(), e);
            }
        }
        
        // template is set only when a layout was found, and the same layout name picks the
        // template config below.
        if(!org.hsqldb.lib.StringUtil.isEmpty(layout)){
            specJson.getJSONObject("layoutOptions").getInternalObj().put("template", layout);
        }

        // printerFactory.create throws NoSuchAppException for an unknown app, and the exception
        // leaves this method. With no template config the job is not submitted and null is
        // returned.
        org.mapfish.print.config.Template templateConfig = this.printerFactory.create(appId).getConfiguration().getTemplate(layout);
        if (templateConfig == null) {
            return null;
        }

        PrintJobEntryImpl entry = new PrintJobEntryImpl(jobId, specJson, System.currentTimeMillis());
        // The entry's access is configured from the template config and the application context
        // before it is submitted.
        entry.configureAccess(templateConfig, applicationContext);
        try {
            this.jobManager.submit(entry);
        } catch (RuntimeException e) {
            throw e;
        }

        return jobId;
    }
    
    /**
     * Each header name maps to a JSONArray of all its values, because JSONObject.append creates an
     * array even for the first value; for example, two Accept headers give
     * {"requestHeaders":{"Accept":["a","b"]}}.
     */
    protected final JSONObject getHeaders(HttpServletRequest req) {   
		Enumeration names = req.getHeaderNames();   
		JSONObject headers = new JSONObject();   
		while (names.hasMoreElements()) {   
			String name = names.nextElement().toString();   
			Enumeration values = req.getHeaders(name);
			while (values.hasMoreElements()) {   
			    headers.append(name, values.nextElement());  
			}   
		}
		
		JSONObject obj = new JSONObject();
		obj.put("requestHeaders", headers);
		
		return obj;
		
    }
    
    /**
     * Concatenates the context path and the servlet path, skipping null or empty parts; for
     * example, /app and /rest give /app/rest, and two empty parts give an empty builder.
     */
    protected final StringBuilder getBaseUrl(HttpServletRequest request){
    	final StringBuilder baseUrl = new StringBuilder();
        if (request.getContextPath() != null && !request.getContextPath().isEmpty()) {
            baseUrl.append(request.getContextPath());
        }

        if (request.getServletPath() != null && !request.getServletPath().isEmpty()) {
            baseUrl.append(request.getServletPath());
        }
        return baseUrl;
    }

    /**
     * The body is URL-decoded once and parsed. If parsing throws, it is decoded a second time and
     * parsed again, so %257B becomes %7B and then {. URLDecoder also turns + into a space on each
     * pass. A null body gives null, and any runtime failure logs the raw body at warn level and is
     * rethrown.
     */
    private static PJsonObject parseRequestData(String body, HttpServletResponse httpServletResponse) {
        try {
            if (body == null) {
                return null;
            } else {
                String specDecoded = null;

                try {
                    specDecoded = URLDecoder.decode(body, Constants.DEFAULT_ENCODING);
                } catch (UnsupportedEncodingException e) {
                    throw ExceptionUtils.getRuntimeException(e);
                }

                try {
                    return MapPrinter.parseSpec(specDecoded);
                } catch (RuntimeException e) {
                    // the body may have been URL-encoded twice
                    try {
                        return MapPrinter.parseSpec(URLDecoder.decode(specDecoded, Constants.DEFAULT_ENCODING));
                    } catch (UnsupportedEncodingException e1) {
                        throw ExceptionUtils.getRuntimeException(e);
                    }
                }
            }
        } catch (RuntimeException e) {
            logger.warn("Error parsing request data: {}", body);
            throw e;
        }
    }

    /**
     * Characters in the header value other than letters, digits, dot, underscore, colon and hyphen
     * become underscores, so abc/1 2 becomes abc_1_2. With none of the headers present, the id is
     * returned unchanged.
     */
    private static String buildJobId(String id, HttpServletRequest httpRequest) {
        return requestIdHeaders.stream().filter((header) -> {
            return httpRequest.getHeader(header) != null;
        }).findFirst().map((header) -> {

            return id + "@" + httpRequest.getHeader(header).replaceAll("[^a-zA-Z0-9._:-]", "_");
        }).orElse(id);
    }
}
