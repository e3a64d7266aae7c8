package com.torrerio.services.webprint;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.mapfish.print.servlet.job.JobManager;
import org.mapfish.print.servlet.job.NoSuchReferenceException;
import org.mapfish.print.servlet.job.PrintJobEntry;
import org.mapfish.print.servlet.job.PrintJobStatus;

/**
 * The web printing service's job manager: the print library's job manager, which runs the jobs,
 * plus the ids of the jobs submitted through it, which the jobs resource lists.
 */
public class WebPrintJobManager implements JobManager {
    private final JobManager jobManager;
    /**
     * Copy-on-write lets submissions and listings come from different threads without locking.
     */
    private final List<String> jobIds = new CopyOnWriteArrayList<String>();

    public WebPrintJobManager(JobManager jobManager) {
        this.jobManager = jobManager;
    }

    @Override
    public void submit(PrintJobEntry printJobEntry) {
        jobManager.submit(printJobEntry);
        // Added only after submit returns, so a submission that throws is not listed.
        jobIds.add(printJobEntry.getReferenceId());
    }

    @Override
    public void cancel(String referenceId) throws NoSuchReferenceException {
        // Cancelled jobs stay in jobIds and are still listed.
        jobManager.cancel(referenceId);
    }

    @Override
    public PrintJobStatus getStatus(String referenceId) throws NoSuchReferenceException {
        return jobManager.getStatus(referenceId);
    }

    public List<String> getJobIds() {
        // A snapshot; later submissions do not change the returned list.
        return new ArrayList<String>(jobIds);
    }
}
