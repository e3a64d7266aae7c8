package com.torrerio.services.components.impl;

import com.torrerio.server.impl.control.FileMD5Manager;
import com.torrerio.services.components.DataExporter;
import com.torrerio.services.components.commontypes.FileVerificationInfo;
import com.torrerio.services.util.Tool;
import com.torrerio.services.util.ZipUtil;

import java.io.File;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import org.apache.commons.compress.archivers.zip.ZipArchiveOutputStream;
import org.apache.commons.io.FileUtils;

/**
 * Exports the data folders of one job deployment to a worker: each added location (a workspace
 * file or a folder) stands for its folder, which the worker downloads once as a zip. Files the
 * worker already holds with the same size (or digest) are left out of the zip.
 */
class DataExporterImpl implements DataExporter {
    private final JobDataExporterImpl owner;
    private final String id = UUID.randomUUID().toString();
    private final ConcurrentMap<String, File> folders = new ConcurrentHashMap<String, File>();
    /**
     * Maps an item id to whether its zip was written. It is also the lock and wait monitor for
     * completion and failure. It is empty before prepare, so complete() is true then.
     */
    private final Map<String, Boolean> outputed = new HashMap<String, Boolean>();
    private volatile BigInteger totalSize = BigInteger.ZERO;
    private volatile BigInteger outputedSize = BigInteger.ZERO;
    private volatile IOException failure;
    private OutputProgressCallback outputProgressCallback;

    DataExporterImpl(JobDataExporterImpl owner) {
        this.owner = owner;
    }

    @Override
    public String add(String location) {
        File file = new File(location);
        String itemId = UUID.randomUUID().toString();
        // A file stands for its parent folder; taking the absolute path first gives a bare
        // relative name a parent. Each call gets a new id, even for a folder already added.
        folders.put(itemId, file.isDirectory() ? file : file.getAbsoluteFile().getParentFile());
        return itemId;
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public void prepare() {
        // Marks every item added so far as unwritten and sums the folder sizes. Items added after
        // this are not awaited.
        BigInteger total = BigInteger.ZERO;
        synchronized (outputed) {
            for (Map.Entry<String, File> entry : folders.entrySet()) {
                outputed.put(entry.getKey(), Boolean.FALSE);
                total = total.add(BigInteger.valueOf(Tool.getDirectorySize(entry.getValue().getPath())));
            }
        }
        totalSize = total;
    }

    @Override
    public void outputAsZip(String dataItemId, OutputStream outputStream, FileVerificationInfo[] fileInfos) throws IOException {
        File folder = folders.get(dataItemId);
        if (folder == null) {
            throw new IOException("data item " + dataItemId + " does not exist");
        }
        // Keyed by path relative to the folder, with '/' separators. A later entry for the same
        // path replaces an earlier one.
        Map<String, FileVerificationInfo> held = new HashMap<String, FileVerificationInfo>();
        if (fileInfos != null) {
            for (FileVerificationInfo info : fileInfos) {
                held.put(info.file, info);
            }
        }
        String basePath = folder.getAbsolutePath();
        ZipArchiveOutputStream zip = new ZipArchiveOutputStream(outputStream);
        try {
            Collection<File> files = FileUtils.listFiles(folder, null, true);
            for (File file : files) {
                // Same '/'-separated relative form as the keys of held, so the lookup below
                // matches.
                String name = folder.toURI().relativize(file.toURI()).getPath();
                if (!isHeld(held.get(name), file)) {
                    ZipUtil.compress(basePath, file, zip);
                }
                // Skipped files count too, so progress reaches totalSize when nothing changed
                // since prepare.
                reportProgress(BigInteger.valueOf(file.length()));
            }
            // finish writes the zip directory. The stream is not closed, so outputStream stays
            // open for the caller.
            zip.finish();
            zip.flush();
        } catch (IOException e) {
            // Wakes waiters with the error and drops this exporter from its owner. The item stays
            // marked unwritten.
            failed(e);
            throw e;
        }
        synchronized (outputed) {
            outputed.put(dataItemId, Boolean.TRUE);
            outputed.notifyAll();
        }
    }

    /**
     * When a digest is given, it alone decides; otherwise the sizes must be equal. With no entry,
     * the file is sent.
     */
    private static boolean isHeld(FileVerificationInfo info, File file) {
        if (info == null) {
            return false;
        }
        if (info.digest != null) {
            return info.digest.equals(FileMD5Manager.getInstance().getMD5(file.getAbsolutePath()));
        }
        return info.size != null && info.size.longValue() == file.length();
    }

    private void reportProgress(BigInteger written) {
        outputedSize = outputedSize.add(written);
        // Read once, so the null check and the call see the same callback.
        OutputProgressCallback callback = outputProgressCallback;
        if (callback != null) {
            callback.progress(outputedSize, totalSize);
        }
    }

    private void failed(IOException e) {
        synchronized (outputed) {
            failure = e;
            outputed.notifyAll();
        }
        owner.removeExporter(this);
    }

    @Override
    public void untilComplete() throws IOException {
        synchronized (outputed) {
            // The stored error is thrown only while some item is still unwritten.
            while (!complete()) {
                if (failure != null) {
                    throw failure;
                }
                try {
                    outputed.wait();
                } catch (InterruptedException e) {
                    // Restores the interrupt flag before turning the interrupt into an
                    // InterruptedIOException.
                    Thread.currentThread().interrupt();
                    throw new InterruptedIOException("waiting for the export of " + id + " is interrupted");
                }
            }
        }
    }

    @Override
    public boolean complete() {
        synchronized (outputed) {
            return !outputed.containsValue(Boolean.FALSE);
        }
    }

    @Override
    public void setOutputProgressCallback(OutputProgressCallback outputProgressCallback) {
        this.outputProgressCallback = outputProgressCallback;
    }
}
