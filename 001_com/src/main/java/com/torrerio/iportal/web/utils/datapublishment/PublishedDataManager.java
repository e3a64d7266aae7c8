/*
 * Unpacks or copies a stored upload into a directory for that item, then finds the data file in it
 * that a provider will open. prepareData writes into a subdirectory named after the item id. A zip
 * is streamed through a pipe, filled by a background thread and decompressed on the caller's
 * thread. Any other upload is copied as a single file, after a check that its name stays inside
 * that subdirectory. The tree is then walked with AcceptOnceFilter, which keeps the first file
 * whose suffix fits the item type. The base directory comes from setDirectoryPath.
 */
package com.torrerio.iportal.web.utils.datapublishment;

import com.torrerio.iportal.web.commontypes.DataItem;
import com.torrerio.iportal.web.components.StreamStorage;
import com.torrerio.services.util.Tool;
import com.torrerio.services.util.ZipUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOCase;
import org.apache.commons.io.filefilter.AbstractFileFilter;
import org.apache.commons.io.filefilter.IOFileFilter;
import org.apache.commons.io.filefilter.SuffixFileFilter;
import org.apache.commons.lang3.StringUtils;

public class PublishedDataManager {

    private static final String[] WORKSPACE_SUFFIXES = new String[]{".sxw", ".smw", ".sxwu", ".smwu"};
    private File directory;

    public File prepareData(StreamStorage storage, DataItem dataItem) throws IOException {
        // Each item gets its own subdirectory named after its id, so preparing the same item again
        // writes into the same place.
        File target = new File(directory, dataItem.id.toString());

        // The choice rests only on the file name ending in ".zip", in any case.
        if (StringUtils.endsWithIgnoreCase(dataItem.fileName, ".zip")) {
            decompressStoredData(storage, dataItem.storageId, target);
        } else {
            // Throws IOException for names that resolve outside the item directory.
            File file = resolveInside(target, dataItem.fileName);
            // The file is written when the parent directory exists or mkdirs creates it.
            if (file.getParentFile().isDirectory() || file.getParentFile().mkdirs()) {
                try (OutputStream output = new FileOutputStream(file)) {
                    storage.output(dataItem.storageId, output, 0, -1);
                }
            }
        }

        AcceptOnceFilter acceptOnceFilter = new AcceptOnceFilter(createFilter(dataItem.type));
        // The file filter records the first match, and the directory filter stops descent into
        // further directories once one is found; the returned list itself is not used.
        FileUtils.listFilesAndDirs(target, acceptOnceFilter, acceptOnceFilter.createUntilAcceptedFilter());

        if (acceptOnceFilter.getAcceptedFile() == null) {
            // Thrown when no file in the tree has a suffix for the item type.
            throw new FileNotFoundException();
        }

        return acceptOnceFilter.getAcceptedFile();
    }

    /**
     * Compares canonical paths, so ".." and symbolic links are resolved first. With base /data/7,
     * "a/b.tpk" passes, while "../8/b.tpk" resolves to /data/8/b.tpk and is rejected. A name that
     * resolves to the base itself also fails, because the check needs a separator after the base
     * path.
     */
    private static File resolveInside(File base, String name) throws IOException {
        File file = new File(base, name);
        String basePath = base.getCanonicalPath();
        String filePath = file.getCanonicalPath();
        if (!filePath.startsWith(basePath + File.separator)) {
            throw new IOException("invalid file name:" + name);
        }
        return file;
    }

    /**
     * Suffix matching ignores case. UGCV5 accepts either .sci or .inf, and a workspace accepts any
     * of the four workspace suffixes.
     */
    private IOFileFilter createFilter(DataItem.DataItemType type) throws IOException {
        IOFileFilter filter;
        switch (type) {
            case WORKSPACE:
                filter = new SuffixFileFilter(WORKSPACE_SUFFIXES, IOCase.INSENSITIVE);
                break;
            case SMTILES:
                filter = new SuffixFileFilter(new String[]{".smtiles"}, IOCase.INSENSITIVE);
                break;
            case SVTILES:
                filter = new SuffixFileFilter(new String[]{".svtiles"}, IOCase.INSENSITIVE);
                break;
            case TPK:
                filter = new SuffixFileFilter(new String[]{".tpk"}, IOCase.INSENSITIVE);
                break;
            case MBTILES:
                filter = new SuffixFileFilter(new String[]{".mbtiles"}, IOCase.INSENSITIVE);
                break;
            case UGCV5:
                filter = new SuffixFileFilter(new String[]{".sci", ".inf"}, IOCase.INSENSITIVE);
                break;
            default:
                throw new IOException("un supported type:" + type);
        }
        return filter;
    }

    private void decompressStoredData(StreamStorage storage, String storageId,
                                      File target) throws IOException {
        // Piped streams need the writer on a thread other than the reader, because writing and
        // reading on one thread can block once the pipe buffer fills.
        PipedOutputStream output = new PipedOutputStream();
        PipedInputStream input = new PipedInputStream(output);
        OutputStoredStreamThread ss = new OutputStoredStreamThread(storage, storageId, output);
        ss.start();

        try {
            ZipUtil.decompress(input, target);
        } finally {
            // Closing the reading end in finally makes the writer's later writes fail with
            // IOException if decompression stops early, rather than block.
            input.close();
        }
        // Rethrows, with its original type, any failure the writer thread has recorded by this
        // point.
        ss.rethrowIfException();
    }

    public void setDirectoryPath(String directoryPath) {
        this.directory = new File(Tool.getApplicationPath(directoryPath));
    }

    /**
     * Stateful: once a file is accepted, every later call returns false, so an instance serves a
     * single walk.
     */
    static class AcceptOnceFilter implements IOFileFilter {
        private IOFileFilter delegate;
        private boolean accepted = false;
        private File acceptedFile;

        AcceptOnceFilter(IOFileFilter delegate) {
            this.delegate = delegate;
        }

        /**
         * The returned filter reads the same accepted flag, so it turns false as soon as a match
         * is recorded.
         */
        IOFileFilter createUntilAcceptedFilter() {
            return new AbstractFileFilter() {
                @Override
                public boolean accept(File file) {
                    return !accepted;
                }
            };
        }

        File getAcceptedFile() {
            return this.acceptedFile;
        }

        @Override
        public boolean accept(File file) {
            if (this.accepted) {
                return false;
            }
            this.accepted = delegate.accept(file);
            if (accepted) {
                this.acceptedFile = file;
            }
            return this.accepted;
        }

        @Override
        public boolean accept(File dir, String name) {
            if (this.accepted) {
                return false;
            }
            // Tests and records the dir argument rather than the entry named by name.
            this.accepted = delegate.accept(dir);
            if (accepted) {
                this.acceptedFile = dir;
            }
            return this.accepted;
        }
    }

    private static class OutputStoredStreamThread extends Thread implements
            Thread.UncaughtExceptionHandler {
        private StreamStorage storage;
        private String storageId;
        private OutputStream output;
        /**
         * Volatile because the writer thread sets it and the caller's thread reads it.
         */
        private volatile Throwable failure;

        OutputStoredStreamThread(StreamStorage storage, String storageId,
                                 OutputStream output) {
            this.storage = storage;
            this.storageId = storageId;
            this.output = output;
        }

        public void rethrowIfException() throws IOException {
            if (failure == null) {
                return;
            }

            // Unchecked exceptions, IOExceptions and errors keep their type; any other throwable
            // is wrapped in IllegalStateException.
            if (failure instanceof RuntimeException) {
                throw (RuntimeException) failure;
            }

            if (failure instanceof IOException) {
                throw (IOException) failure;
            }

            if (failure instanceof Error) {
                throw (Error) failure;
            }

            throw new IllegalStateException(failure);
        }

        @Override
        public void run() {
            // The thread registers itself as handler, so runtime exceptions and errors from
            // storage.output also end up in failure.
            Thread.currentThread().setUncaughtExceptionHandler(this);
            // Try-with-resources closes the writing end of the pipe, which gives the reader its
            // end of stream.
            try (OutputStream out = output) {
                storage.output(storageId, out, 0, -1);
            } catch (IOException e) {
                failure = e;
            }
        }

        @Override
        public void uncaughtException(Thread t, Throwable e) {
            failure = e;
        }
    }
}
