package com.torrerio.services.util;

import java.io.File;
import java.io.FileFilter;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;

/**
 * Zips directories and reads entries of zip files.
 */
public class ZipFileUtils {

    /**
     * Zips the files of the directory that the filter accepts (all for a null filter), with entry
     * names relative to the directory, to the stream; the stream is finished but not closed.
     */
    public static void compressFile(File directory, FileFilter filter, OutputStream out) throws IOException {
        // The zip stream is not closed, since that would also close out; finish writes the zip's
        // closing directory.
        ZipOutputStream zip = new ZipOutputStream(out);
        addEntries(zip, directory, "", filter);
        zip.finish();
        zip.flush();
    }

    /**
     * Zips the directory to the zip file at the given path and returns that file.
     */
    public static File compressFile(File directory, FileFilter filter, String zipFilePath) throws IOException {
        File zipFile = new File(zipFilePath);
        OutputStream out = new FileOutputStream(zipFile);
        try {
            compressFile(directory, filter, out);
        } finally {
            // Closed even when zipping fails, which can leave a partial zip file behind.
            IOUtils.closeQuietly(out);
        }
        return zipFile;
    }

    public static File compressFile(String directory, FileFilter filter, String zipFilePath) throws IOException {
        return compressFile(new File(directory), filter, zipFilePath);
    }

    /**
     * Zips the directory to a zip file beside it, named after it, and returns that file.
     */
    public static File compressFile(File directory, FileFilter filter) throws IOException {
        // For example, "/data/tiles" gives "/data/tiles.zip", outside the directory, so the zip
        // never includes itself.
        return compressFile(directory, filter, directory.getAbsolutePath() + ".zip");
    }

    private static void addEntries(ZipOutputStream zip, File directory, String prefix, FileFilter filter) throws IOException {
        File[] files = directory.listFiles();
        // Null when the path is not a directory or cannot be listed; nothing is added for it.
        if (files == null) {
            return;
        }
        for (File file : files) {
            // Directories are always descended; the filter only sees files, and empty directories
            // get no entry.
            if (file.isDirectory()) {
                addEntries(zip, file, prefix + file.getName() + "/", filter);
            } else if (filter == null || filter.accept(file)) {
                // Entry names use "/" at every depth, for example "a/b/tile.png".
                zip.putNextEntry(new ZipEntry(prefix + file.getName()));
                FileUtils.copyFile(file, zip);
                zip.closeEntry();
            }
        }
    }

    /**
     * The zip file at the path, or null when it cannot be opened.
     */
    public static ZipFile getZipFile(String path) {
        try {
            return new ZipFile(path);
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * The content of the entry, or null when the zip file or the entry does not exist or cannot be
     * read (its callers take null as a missing tile).
     */
    public static byte[] getEntryBytesFromZIPFile(ZipFile zipFile, String entryName) {
        if (zipFile == null) {
            return null;
        }
        // Entry names are matched exactly, with "/" separators.
        ZipEntry entry = zipFile.getEntry(entryName);
        if (entry == null) {
            return null;
        }
        InputStream in = null;
        try {
            in = zipFile.getInputStream(entry);
            return IOUtils.toByteArray(in);
        } catch (IOException e) {
            return null;
        } finally {
            IOUtils.closeQuietly(in);
        }
    }

    public static byte[] getEntryBytesFromZIPFile(String zipFilePath, String entryName) {
        ZipFile zipFile = getZipFile(zipFilePath);
        try {
            return getEntryBytesFromZIPFile(zipFile, entryName);
        } finally {
            // The zip file is opened and closed on every call; for many reads, open it once with
            // getZipFile. A null zipFile from a failed open is handled on both lines.
            IOUtils.closeQuietly(zipFile);
        }
    }
}
