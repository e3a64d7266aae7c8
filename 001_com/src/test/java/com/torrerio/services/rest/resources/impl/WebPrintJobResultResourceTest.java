package com.torrerio.services.rest.resources.impl;

import static org.junit.Assert.assertEquals;

import java.lang.reflect.Proxy;
import java.net.URI;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.ServletOutputStream;
import javax.servlet.WriteListener;
import javax.servlet.http.HttpServletResponse;

import org.junit.Test;
import org.mapfish.print.servlet.job.JobManager;
import org.mapfish.print.servlet.job.PrintJobResult;
import org.mapfish.print.servlet.job.PrintJobStatus;
import org.mapfish.print.servlet.job.loader.ReportLoader;

/**
 * The download of a finished print job's report (WebPrintJobResultResource), named after the job's
 * file name with its date placeholders filled in.
 */
public class WebPrintJobResultResourceTest {

    /** A placeholder that is no date pattern stays in the file name as it is. */
    @Test(timeout = 10000)
    public void aPlaceholderThatIsNoDatePatternStaysInTheFileName() throws Exception {
        URI report = URI.create("file:///reports/world.pdf");
        Map<String, Object> result = new HashMap<>();
        result.put("getReportURI", report);
        result.put("getFileName", "World-${title}");
        result.put("getFileExtension", "pdf");
        result.put("getMimeType", "application/pdf");
        Map<String, Object> status = new HashMap<>();
        status.put("isDone", true);
        status.put("getCompletionDate", new Date());
        status.put("getResult", answering(PrintJobResult.class, result));
        JobManager jobManager = answering(JobManager.class,
                Collections.<String, Object>singletonMap("getStatus", answering(PrintJobStatus.class, status)));
        ReportLoader loader = answering(ReportLoader.class, Collections.<String, Object>singletonMap("accepts", true));

        Map<String, String> headers = new HashMap<>();
        ServletOutputStream body = new ServletOutputStream() {
            public void write(int b) {
            }

            public boolean isReady() {
                return true;
            }

            public void setWriteListener(WriteListener writeListener) {
            }
        };
        HttpServletResponse response = (HttpServletResponse) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {HttpServletResponse.class}, (proxy, method, args) -> {
                    if (method.getName().equals("setHeader")) {
                        headers.put((String) args[0], (String) args[1]);
                    }
                    return method.getName().equals("getOutputStream") ? body : null;
                });

        new WebPrintJobResultResource(null, jobManager, Collections.singletonList(loader)).getJobResult("job", false, response);
        assertEquals("attachment; filename=World-${title}.pdf", headers.get("Content-disposition"));
    }

    @SuppressWarnings("unchecked")
    private static <T> T answering(Class<T> type, Map<String, Object> answers) {
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type},
                (proxy, method, args) -> answers.get(method.getName()));
    }
}
