package com.torrerio.services.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.commons.compress.archivers.zip.ZipArchiveEntry;
import org.apache.commons.compress.archivers.zip.ZipArchiveInputStream;
import org.apache.commons.compress.archivers.zip.ZipArchiveOutputStream;
import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;

/**
 * Unzips zip streams and files into a directory, and writes files and directories to a zip stream.
 */
public class ZipUtil {

    private ZipUtil() {
    }

    /**
     * Writes the entries of the zip stream under the target directory (made when missing). The
     * stream is read to its end and not closed.
     */
    public static void decompress(InputStream zipStream, File targetDirectory) throws IOException {
        FileUtils.forceMkdir(targetDirectory);
        ZipArchiveInputStream zip = new ZipArchiveInputStream(zipStream, "UTF-8");
        ZipArchiveEntry entry;
        while ((entry = zip.getNextZipEntry()) != null) {
            File file = new File(targetDirectory, entry.getName());
            if (entry.isDirectory()) {
                FileUtils.forceMkdir(file);
                continue;
            }
            FileUtils.forceMkdir(file.getParentFile());
            try (OutputStream out = new FileOutputStream(file)) {
                IOUtils.copy(zip, out);
            }
        }
    }

    /**
     * Unzips the zip file under the target directory.
     */
    public static void decompress(File zipFile, File targetDirectory) throws IOException {
        try (InputStream in = new FileInputStream(zipFile)) {
            decompress(in, targetDirectory);
        }
    }

    /**
     * Adds the file, or a directory with everything under it, to the zip stream under the entry
     * name basePath; with a null basePath a directory's content goes to the root of the archive and
     * a file takes its own name.
     */
    public static void compress(String basePath, File file, ZipArchiveOutputStream out) throws IOException {
        if (file.isDirectory()) {
            if (basePath != null) {
                out.putArchiveEntry(new ZipArchiveEntry(basePath + "/"));
                out.closeArchiveEntry();
            }
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    compress(basePath == null ? child.getName() : basePath + "/" + child.getName(), child, out);
                }
            }
            return;
        }
        out.putArchiveEntry(new ZipArchiveEntry(file, basePath == null ? file.getName() : basePath));
        try (InputStream in = new FileInputStream(file)) {
            IOUtils.copy(in, out);
        }
        out.closeArchiveEntry();
    }
}
