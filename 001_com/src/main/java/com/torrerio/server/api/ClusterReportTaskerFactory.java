/*
 * Supplies ClusterReportTasker objects, since java.util.Timer rejects a task that was already
 * scheduled or cancelled and rescheduling needs a new one.
 */
package com.torrerio.server.api;

public interface ClusterReportTaskerFactory {
    public ClusterReportTasker newReporterTask();
}
