package com.torrerio.services.components.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.torrerio.services.components.DataExporter;
import com.torrerio.services.components.commontypes.FileVerificationInfo;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.compress.archivers.zip.ZipArchiveEntry;
import org.apache.commons.compress.archivers.zip.ZipArchiveInputStream;
import org.apache.commons.io.FileUtils;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The master's export of a tile job's data to a worker (what RemoteTileWorkerClient and the
 * /tilemaster/jobdatas/{exportId}/{itemId}/zip resource do): the worker gets the directory of the
 * workspace as a zip, less the files it reports it holds unchanged; the export is done once its
 * folder is out, and then the master forgets it.
 */
public class JobDataExporterImplTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void theWorkerGetsTheFilesItLacksAndTheExportEndsOnceOut() throws Exception {
        File data = folder.newFolder("data");
        File workspace = new File(data, "World.smwu");
        FileUtils.writeStringToFile(workspace, "workspace", StandardCharsets.UTF_8);
        FileUtils.writeStringToFile(new File(data, "World.udb"), "12345", StandardCharsets.UTF_8);
        FileUtils.writeStringToFile(new File(data, "images/a.png"), "png", StandardCharsets.UTF_8);

        JobDataExporterImpl jobDataExporter = new JobDataExporterImpl();
        DataExporter exporter = jobDataExporter.create();
        String item = exporter.add(workspace.getAbsolutePath());
        jobDataExporter.export(exporter);
        // Registering the export does not complete it. It completes once its item has been written
        // out.
        assertFalse(exporter.complete());

        // the worker holds the datasource as it is, and a workspace file of another size
        FileVerificationInfo sameSize = new FileVerificationInfo();
        sameSize.file = "World.udb";
        // 5 bytes equals the length of "12345", so World.udb is left out. 99 differs from the 9
        // bytes of "workspace", so World.smwu is sent.
        sameSize.size = 5L;
        FileVerificationInfo otherSize = new FileVerificationInfo();
        otherSize.file = "World.smwu";
        otherSize.size = 99L;
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        jobDataExporter.outputAsZip(exporter.getId(), item, zip, new FileVerificationInfo[] { sameSize, otherSize });

        List<String> entries = new ArrayList<String>();
        try (ZipArchiveInputStream in = new ZipArchiveInputStream(new ByteArrayInputStream(zip.toByteArray()))) {
            ZipArchiveEntry entry;
            // Entry names are relative to the data directory, and the subdirectory is kept, as in
            // images/a.png.
            while ((entry = in.getNextZipEntry()) != null) {
                entries.add(entry.getName());
            }
        }
        // Three files minus the one the worker holds unchanged leaves two entries.
        assertEquals(2, entries.size());
        assertTrue(entries.toString(), entries.contains("World.smwu") && entries.contains("images/a.png"));

        assertTrue(exporter.complete());
        exporter.untilComplete();
        try {
            // Once the export is complete the master no longer keeps it, so asking for the same
            // export again throws a NullPointerException.
            jobDataExporter.outputAsZip(exporter.getId(), item, new ByteArrayOutputStream(), new FileVerificationInfo[0]);
            fail("a completed export is no longer kept");
        } catch (NullPointerException e) {
            // the export is gone
        }
    }
}
