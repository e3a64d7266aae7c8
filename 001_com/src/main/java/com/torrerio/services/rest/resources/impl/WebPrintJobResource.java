/*
 * Handles one print job identified by the jobId path parameter. GET renders the job details
 * through a template with a link to the result. DELETE cancels the job through the shared job
 * manager and reports the outcome as JSON.
 */
package com.torrerio.services.rest.resources.impl;

import com.google.common.collect.Lists;
import com.torrerio.services.rest.Template;

import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.ws.rs.DELETE;
import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.core.Context;

import org.json.JSONObject;
import org.mapfish.print.servlet.job.JobManager;
import org.mapfish.print.servlet.job.loader.ReportLoader;

/**
 * Service for managing a single print job.
 */
@Path("/")
public class WebPrintJobResource extends WebPrintResourceBase {
    private JobManager jobManager;
    private List<ReportLoader> reportLoaders;

    public WebPrintJobResource(@Context HttpServletRequest servletRequest, JobManager jobManager,
            List<ReportLoader> reportLoaders) {
        this.jobManager = jobManager;
        // Copies the loader list into a new list, so later changes to the caller's list are not
        // seen here.
        this.reportLoaders = Lists.newArrayList(reportLoaders);
    }

    /**
     *
     * @param jobId job id to list
     */
    @GET
    @Template(name = "reportDetails.ftl")
    public Object getWebPrintJobInfo(@PathParam("jobId") String jobId, @Context HttpServletRequest request,
            @Context HttpServletResponse response) {
        String resourceURL = getResourceURL(request);
        // The result link is the resource URL with "result" appended directly, so its form depends
        // on whether getResourceURL ends with a slash.
        String resultUrl = resourceURL + "result";
        return getJobInfo(jobId, this.jobManager, resultUrl);
    }

    /**
     * Cancels the job with the given id.
     *
     * @param jobId job id to delete
     * @return status of whether deleted or not
     */
    @DELETE
    public Object deleteWebPrintJobInfo(@PathParam("jobId") String jobId, @Context HttpServletRequest request,
            @Context HttpServletResponse response) {
        setNoCache(response);

        JSONObject object = new JSONObject();

        // Any exception from cancel is caught and reported with successed set to false plus its
        // message, so the DELETE itself returns normally. The key is spelled successed in both
        // outcomes.
        try {
            this.jobManager.cancel(jobId);
            object.put("successed", true);
        } catch (Exception e) {
            object.put("successed", false);
            object.put("errorMsg", e.getMessage());
        }

        return object;
    }
}
