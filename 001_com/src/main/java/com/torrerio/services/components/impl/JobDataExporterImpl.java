/*
 * Keeps DataExporter instances by id from their export until their data has been downloaded as a
 * zip. export prepares an exporter and registers it; outputAsZip looks it up, streams the
 * requested item and drops the exporter once it reports completion. removeExporter drops an
 * exporter directly.
 */
package com.torrerio.services.components.impl;

import com.google.common.base.Preconditions;
import com.google.common.collect.Maps;
import com.torrerio.services.components.DataExporter;
import com.torrerio.services.components.JobDataExporter;
import com.torrerio.services.components.commontypes.FileVerificationInfo;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.ResourceManager;

import java.io.IOException;
import java.io.OutputStream;
import java.util.concurrent.ConcurrentMap;

import org.slf4j.cal10n.LocLogger;

public class JobDataExporterImpl implements JobDataExporter {
    private static ResourceManager resourceManager = new ResourceManager("com.torrerio.services.components.tileserverresource");
    private static LocLogger logger = LogUtil.getLocLogger(RemoteTileWorkerClient.class, resourceManager);

    /**
     * A concurrent map, so exports and downloads on different threads can add and remove entries
     * without extra locking.
     */
    private ConcurrentMap<String, DataExporter> exporters = Maps.newConcurrentMap();


    @Override
    public DataExporter create() {
        return new DataExporterImpl(this);
    }

    @Override
    public void export(DataExporter dataExporter) {
        logger.debug("JobDataExporterImpl.export.starting");
        // Preparation happens before registration, so outputAsZip never finds an exporter that has
        // not been prepared.
        dataExporter.prepare();
        exporters.put(dataExporter.getId(), dataExporter);
        logger.debug("JobDataExporterImpl.export.end");
    }

    @Override
    public void outputAsZip(String dataExporterId, String dataItemId, OutputStream outputStream, FileVerificationInfo[] fileVerificationInfos) throws IOException {
        logger.debug("the tilemaster receive the request to outputAsZip");
        DataExporter dataExporter = exporters.get(dataExporterId);
        // An unknown or already removed id raises NullPointerException.
        Preconditions.checkNotNull(dataExporter);
        try {
            dataExporter.outputAsZip(dataItemId, outputStream, fileVerificationInfos);
        } finally {
            // Runs even if streaming threw, so a finished exporter is unregistered in either case.
            if (dataExporter.complete()) {
                // The two-argument remove drops the entry only if the id still maps to this same
                // exporter. A newer exporter registered under the same id stays in the map.
                exporters.remove(dataExporterId, dataExporter);
            }
        }
        logger.debug("the tilemaster finished  the request to outputAsZip");
    }

    void removeExporter(DataExporterImpl dataExporter) {
        exporters.remove(dataExporter.getId(), dataExporter);
    }
}
