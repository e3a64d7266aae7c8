package com.torrerio.services.components.impl;

import com.torrerio.server.impl.control.FileMD5Manager;
import com.torrerio.services.components.DataExporter;
import com.torrerio.services.components.commontypes.FileVerificationInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import org.apache.commons.compress.archivers.zip.ZipArchiveEntry;
import org.apache.commons.compress.archivers.zip.ZipArchiveOutputStream;
import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;

/**
 * Exports the data of a tile job to a worker: each location added (a workspace or cache file, or
 * a directory) is one item, the directory that holds it, which the worker downloads as a zip
 * (JobDataExporter.outputAsZip). The files the worker already holds unchanged (same relative
 * path and the same size, or the same MD5 digest, as the worker reports) are left out of the zip.
 * The export is complete once every item has been output.
 */
public class DataExporterImpl implements DataExporter {

    private final JobDataExporterImpl jobDataExporter;

    private final String id = UUID.randomUUID().toString();

    private final ConcurrentMap<String, File> items = new ConcurrentHashMap<String, File>();

    private final Set<String> outputItems = ConcurrentHashMap.newKeySet();

    private final Object lock = new Object();

    private volatile OutputProgressCallback outputProgressCallback;

    DataExporterImpl(JobDataExporterImpl jobDataExporter) {
        this.jobDataExporter = jobDataExporter;
    }

    @Override
    public String add(String location) {
        File file = new File(location).getAbsoluteFile();
        String itemId = UUID.randomUUID().toString();
        items.put(itemId, file.isDirectory() ? file : file.getParentFile());
        return itemId;
    }

    @Override
    public void untilComplete() throws IOException {
        synchronized (lock) {
            while (!complete()) {
                try {
                    lock.wait();
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    jobDataExporter.removeExporter(this);
                    throw new InterruptedIOException("the export " + id + " was interrupted");
                }
            }
        }
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public void outputAsZip(String itemId, OutputStream outputStream, FileVerificationInfo[] fileInfos) throws IOException {
        File directory = items.get(itemId);
        if (directory == null) {
            throw new IOException("no data " + itemId + " in the export " + id);
        }
        Map<String, FileVerificationInfo> held = new HashMap<String, FileVerificationInfo>();
        if (fileInfos != null) {
            for (FileVerificationInfo info : fileInfos) {
                held.put(info.file, info);
            }
        }
        List<File> toOutput = new ArrayList<File>();
        BigInteger total = BigInteger.ZERO;
        if (directory.isDirectory()) {
            for (File file : FileUtils.listFiles(directory, null, true)) {
                if (!isHeld(held.get(relativePath(directory, file)), file)) {
                    toOutput.add(file);
                    total = total.add(BigInteger.valueOf(file.length()));
                }
            }
        }
        BigInteger output = BigInteger.ZERO;
        progress(total, output);
        ZipArchiveOutputStream zip = new ZipArchiveOutputStream(outputStream);
        for (File file : toOutput) {
            zip.putArchiveEntry(new ZipArchiveEntry(file, relativePath(directory, file)));
            InputStream in = new FileInputStream(file);
            try {
                output = output.add(BigInteger.valueOf(IOUtils.copyLarge(in, zip)));
            } finally {
                IOUtils.closeQuietly(in);
            }
            zip.closeArchiveEntry();
            progress(total, output);
        }
        zip.finish();
        zip.flush();
        outputItems.add(itemId);
        synchronized (lock) {
            lock.notifyAll();
        }
    }

    private static String relativePath(File directory, File file) {
        return directory.toURI().relativize(file.toURI()).getPath();
    }

    private static boolean isHeld(FileVerificationInfo info, File file) {
        if (info == null) {
            return false;
        }
        if (info.digest != null) {
            return info.digest.equalsIgnoreCase(FileMD5Manager.getInstance().getMD5(file.getAbsolutePath()));
        }
        return info.size != null && info.size.longValue() == file.length();
    }

    private void progress(BigInteger total, BigInteger output) {
        OutputProgressCallback callback = outputProgressCallback;
        if (callback != null) {
            // the order the deploying worker info reads: the total, then what is output
            callback.progress(total, output);
        }
    }

    @Override
    public void prepare() {
        // the zips are written when the worker asks for them; nothing is packed ahead
    }

    @Override
    public boolean complete() {
        return outputItems.containsAll(items.keySet());
    }

    @Override
    public void setOutputProgressCallback(OutputProgressCallback outputProgressCallback) {
        this.outputProgressCallback = outputProgressCallback;
    }
}
