/*
 * Serves the finished output of one print job: it looks up the job's status in the JobManager,
 * picks the first ReportLoader that accepts the result URI and streams the report into the HTTP
 * response. resolveJobResult sorts the status into one of five outcomes and hands each one to a
 * HandleReportLoadResult callback. The callback built in getJobResult writes the report on success
 * and throws IllegalArgumentException in every other case. For downloads, the file name comes from
 * the result's file name, whose ${...} placeholders are filled from the job's completion date.
 */
package com.torrerio.services.rest.resources.impl;

import com.google.common.collect.Lists;
import com.torrerio.services.rest.Template;
import com.torrerio.services.util.LogUtil;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URI;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.ws.rs.GET;
import javax.ws.rs.PathParam;
import javax.ws.rs.core.Context;

import org.mapfish.print.servlet.HandleReportLoadResult;
import org.mapfish.print.servlet.job.JobManager;
import org.mapfish.print.servlet.job.NoSuchReferenceException;
import org.mapfish.print.servlet.job.PrintJobStatus;
import org.mapfish.print.servlet.job.loader.ReportLoader;
import org.slf4j.MDC;
import org.slf4j.cal10n.LocLogger;

public class WebPrintJobResultResource extends WebPrintResourceBase {
    private static final LocLogger logger = LogUtil.getLocLogger(WebPrintJobResultResource.class);

    private JobManager jobManager;
    /**
     * Holds its own copy of the loaders passed in, so later changes to the caller's list do not
     * change which loader is chosen; order matters because the first accepting loader wins.
     */
    private List<ReportLoader> reportLoaders;
    /**
     * Matches ${name}; because \S+ is greedy, ${a}${b} with nothing between them is read as one
     * placeholder named a}${b.
     */
    private static final Pattern placeholderPattern = Pattern.compile("\\$\\{(\\S+)}");

    public WebPrintJobResultResource(@Context HttpServletRequest request, JobManager jobManager, List<ReportLoader> reportLoaders) {
        this.jobManager = jobManager;
        this.reportLoaders = Lists.newArrayList(reportLoaders);
    }

    @GET
    @Template(name = "jaxrsResource.ftl")
    public void getJobResult(@PathParam("jobId") String jobId, @Context HttpServletRequest request, @Context HttpServletResponse response) throws IOException, ServletException {
        // Always asks for an attachment download (inline is false), so writeReport sets a
        // Content-disposition header.
        getJobResult(jobId, false, response);
    }

    public final void getJobResult(String referenceId, boolean inline, final HttpServletResponse getReportResponse) throws IOException, ServletException {
        // Puts the job id into the SLF4J MDC so log lines on this thread carry it; it is not
        // removed here.
        MDC.put("job_id", referenceId);
        setNoCache(getReportResponse);
        // Only successfulPrint returns normally; an unknown job, no matching loader, a failed job
        // and a job still running all end in IllegalArgumentException, and for a failed job the
        // message is the job's error text.
        resolveJobResult(referenceId, getReportResponse, new HandleReportLoadResult<Void>() {

            @Override
            public Void unknownReference(HttpServletResponse httpServletResponse, String referenceId) {
                throw new IllegalArgumentException("Error getting print with ref=" + referenceId + ": unknown jobId");
            }

            @Override
            public Void unsupportedLoader(HttpServletResponse httpServletResponse, String referenceId) {
                throw new IllegalArgumentException("Error getting print with ref=" + referenceId + " can not be loaded");
            }

            @Override
            public Void successfulPrint(PrintJobStatus successfulPrintResult, HttpServletResponse httpServletResponse, URI reportURI, ReportLoader loader) throws IOException {
                writeReport(successfulPrintResult, httpServletResponse, loader, reportURI, inline);
                return null;
            }

            @Override
            public Void failedPrint(PrintJobStatus failedPrintJob, HttpServletResponse httpServletResponse) {
                throw new IllegalArgumentException(failedPrintJob.getError());
            }

            @Override
            public Void printJobPending(HttpServletResponse httpServletResponse, String referenceId) {
                throw new IllegalArgumentException("Job has not yet completed processing");
            }
        });
    }

    /**
     * The checks run in a fixed order: unknown reference first, then unfinished jobs, then a
     * present result; a finished job with no result counts as failed. The handler's return value
     * becomes this method's result.
     */
    private <R> R resolveJobResult(String referenceId, HttpServletResponse getReportResponse, HandleReportLoadResult<R> handleLoadResult) throws IOException, ServletException {
        PrintJobStatus status;
        try {
            status = jobManager.getStatus(referenceId);
        } catch (NoSuchReferenceException e) {
            return handleLoadResult.unknownReference(getReportResponse, referenceId);
        }

        if (!status.isDone()) {
            return handleLoadResult.printJobPending(getReportResponse, referenceId);
        }

        if (status.getResult() != null) {
            URI reportURI = status.getResult().getReportURI();
            ReportLoader loader = null;
            // Loaders are tried in list order and the first whose accepts returns true is used; if
            // none accepts, the finished job goes to unsupportedLoader.
            for (ReportLoader reportLoader : this.reportLoaders) {
                if (reportLoader.accepts(reportURI)) {
                    loader = reportLoader;
                    break;
                }
            }

            if (loader == null) {
                return handleLoadResult.unsupportedLoader(getReportResponse, referenceId);
            } else {
                return handleLoadResult.successfulPrint(status, getReportResponse, reportURI, loader);
            }
        }

        // Reached only when the job is done and getResult() is null.
        return handleLoadResult.failedPrint(status, getReportResponse);
    }

    private void writeReport(PrintJobStatus status, HttpServletResponse getReportResponse, ReportLoader loader, URI uri, boolean inline) throws IOException {
        // try-with-resources closes the response stream once the report is written, including when
        // loadReport throws.
        try (OutputStream outputStream = getReportResponse.getOutputStream()) {
            // Headers are set before loadReport writes any bytes, because once the body starts
            // going out the headers can no longer change.
            getReportResponse.setContentType(status.getResult().getMimeType());
            if (!inline) {
                String dynamicText = status.getResult().getFileName();
                Matcher m = placeholderPattern.matcher(dynamicText);
                int searchFrom = 0;
                // Each pass replaces the first placeholder at or after searchFrom and then builds
                // a fresh matcher, since the old one is bound to the previous string. Example:
                // with file name "map-${yyyyMMdd}", the match at index 4 is replaced by eight
                // digits and the search resumes at 12, just after them.
                while (m.find(searchFrom)) {
                    String varName = m.group(1);
                    String replacement = findReplacement(varName, status.getCompletionDate());
                    dynamicText = dynamicText.substring(0, m.start()) + replacement + dynamicText.substring(m.end());
                    // Skipping past the inserted text stops a replacement that itself looks like
                    // ${...}, such as the unchanged placeholder returned for a bad pattern, from
                    // being matched again and looping forever.
                    searchFrom = m.start() + replacement.length();
                    m = placeholderPattern.matcher(dynamicText);
                }
                // The file name ends in the result's extension, and cleanUpName drops commas and
                // turns runs of whitespace into underscores, so "a, b c.pdf" becomes "a_b_c.pdf".
                String fileName = dynamicText + "." + status.getResult().getFileExtension();
                getReportResponse.setHeader("Content-disposition", "attachment; filename=" + cleanUpName(fileName));
            }

            loader.loadReport(uri, outputStream);
        }
    }

    /**
     * date, datetime and time (in any case) use the default-locale DateFormat styles and pass
     * through cleanUpName; any other name is tried as a SimpleDateFormat pattern and is not
     * cleaned. A pattern that SimpleDateFormat rejects is logged, and the placeholder comes back
     * unchanged as ${varName}.
     */
    public static String findReplacement(String varName, Date completionDate) {
        if (varName.equalsIgnoreCase("date")) {
            return cleanUpName(DateFormat.getDateInstance().format(completionDate));
        } else if (varName.equalsIgnoreCase("datetime")) {
            return cleanUpName(DateFormat.getDateTimeInstance().format(completionDate));
        } else if (varName.equalsIgnoreCase("time")) {
            return cleanUpName(DateFormat.getTimeInstance().format(completionDate));
        } else {
            try {
                SimpleDateFormat sdf = new SimpleDateFormat(varName);
                return sdf.format(completionDate);
            } catch (Exception e) {
                logger.error("Unable to format timestamp according to pattern: {}", varName, e);
                return "${" + varName + "}";
            }
        }

    }

    /**
     * Removes every comma, then replaces each run of whitespace with a single underscore; it is
     * applied both to the named date styles and to the whole file name.
     */
    protected static String cleanUpName(String expression) {
        return expression.replace(",", "").replaceAll("\\s+", "_");
    }
}
