package com.torrerio.services.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;

import org.apache.commons.compress.archivers.zip.ZipArchiveEntry;
import org.apache.commons.compress.archivers.zip.ZipArchiveInputStream;
import org.apache.commons.compress.archivers.zip.ZipArchiveOutputStream;
import org.apache.commons.io.IOUtils;

/**
 * Zip 压缩与解压。
 */
public class ZipUtil {

    private ZipUtil() {
    }

    /**
     * 将 zip 流解压到目标目录；目录不存在时创建。
     */
    public static void decompress(InputStream zipStream, File targetDirectory) throws IOException {
        // The stream is left open, because closing ZipArchiveInputStream would close zipStream.
        // Whoever passed zipStream closes it, as the File overload does.
        ZipArchiveInputStream in = new ZipArchiveInputStream(zipStream);
        ZipArchiveEntry entry;
        while ((entry = in.getNextZipEntry()) != null) {
            File target = new File(targetDirectory, entry.getName());
            if (entry.isDirectory()) {
                Files.createDirectories(target.toPath());
                continue;
            }
            // An archive may list a file without a directory entry before it, so the parents are
            // made for every file.
            Files.createDirectories(target.getParentFile().toPath());
            try (OutputStream out = Files.newOutputStream(target.toPath())) {
                // in yields only the current entry's data, so the copy stops at the entry's end.
                IOUtils.copy(in, out);
            }
        }
    }

    /**
     * 将 zip 文件解压到目标目录。
     */
    public static void decompress(File zipFile, File targetDirectory) throws IOException {
        try (InputStream in = new FileInputStream(zipFile)) {
            decompress(in, targetDirectory);
        }
    }

    /**
     * 将文件或目录（含其下所有文件）写入 zip 流，条目名为相对 basePath 的路径。
     */
    public static void compress(String basePath, File file, ZipArchiveOutputStream out) throws IOException {
        // Gives the path relative to basePath in URI form, e.g. base "/data" and "/data/a/b.txt"
        // give "a/b.txt". An existing directory gets a trailing "/" ("a/"), and the base itself
        // gives "".
        String name = new File(basePath).toURI().relativize(file.toURI()).getPath();
        if (file.isDirectory()) {
            // The base directory relativizes to "" and gets no entry of its own; only its contents
            // are written.
            if (!name.isEmpty()) {
                out.putArchiveEntry(new ZipArchiveEntry(file, name));
                out.closeArchiveEntry();
            }
            // Null when the directory cannot be listed; its contents are then skipped.
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    compress(basePath, child, out);
                }
            }
            return;
        }
        out.putArchiveEntry(new ZipArchiveEntry(file, name));
        try (InputStream in = new FileInputStream(file)) {
            IOUtils.copy(in, out);
        }
        out.closeArchiveEntry();
    }
}
