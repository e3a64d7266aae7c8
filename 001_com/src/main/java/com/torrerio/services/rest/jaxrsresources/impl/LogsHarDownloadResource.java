/*
 * Serves every .har file in the ../logs directory as one zip download. The handler first checks
 * that the directory holds at least one .har file. Then, under a class-wide lock, it deletes and
 * rebuilds ../logs/harLog.zip with ZipFileUtils and streams the archive back, using the status,
 * headers and start offset taken from ContentRangeHelper. The lock covers both the rebuild and the
 * streaming, so one request's archive is not replaced while it is being sent. An IOException on
 * the way becomes an HttpException with status 500.
 */
package com.torrerio.services.rest.jaxrsresources.impl;

import com.torrerio.services.rest.HttpException;
import com.torrerio.services.rest.resources.JaxrsResourceBase;
import com.torrerio.services.util.ZipFileUtils;

import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLEncoder;
import java.util.Collection;

import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.ws.rs.GET;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.Response;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;

public class LogsHarDownloadResource extends JaxrsResourceBase {

    /**
     * Static, so the lock is shared across instances; ManagerIndex builds a new instance for each
     * request.
     */
    private static final Object HAR_ZIP_LOCK = new Object();

    public LogsHarDownloadResource() {

    }

    /**
     * 下载HAR日志文件
     */
    @GET
    public Response getWorkers(@Context HttpServletRequest request, @Context HttpServletResponse response, @QueryParam("path") String path) {
        try {
            // Relative path, resolved against the working directory of the process.
            File logsPath = new File("../logs");
            if (!logsPath.isDirectory() || !logsPath.exists()) {
                return Response.status(Response.Status.NOT_FOUND).build();
            }
            // Searches only the top level of the directory, not its subdirectories. With no match
            // the request ends with 404 before the archive is touched.
            Collection<File> files = FileUtils.listFiles(logsPath, new String[]{"har"}, false);
            if (files.size() <= 0) {
                return Response.status(Response.Status.NOT_FOUND).build();
            }
            synchronized (HAR_ZIP_LOCK) {
                // Every request writes to this same fixed archive name, so requests take turns; the old
                // archive is removed first and rebuilt from the current .har files.
                File harFileZip = new File("../logs/harLog.zip");
                if (harFileZip.exists()) {
                    FileUtils.deleteQuietly(harFileZip);
                }
                try {
                    // zip 压缩下载
                    ZipFileUtils zipFileUtils = new ZipFileUtils();
                    zipFileUtils.compressFile(logsPath, new FileFilter() {
                        @Override
                        public boolean accept(File pathname) {
                            // The name is trimmed and lowercased first, so TRACE.HAR is also put
                            // in the archive.
                            if (pathname.getName().trim().toLowerCase().endsWith(".har")) {
                                return true;
                            }
                            return false;
                        }
                    }, harFileZip.getAbsolutePath());
                } catch (IOException e) {
                    throw new HttpException(500, e.getMessage(), e);
                }
                File file = harFileZip.getCanonicalFile();

                // Given the total archive length, the helper supplies the status code, the range
                // start and end to report, and where to start reading and how much to read.
                ContentRangeHelper contentRangeHelper = new ContentRangeHelper(request, file.length());
                response.setStatus(contentRangeHelper.responseCode());
                response.setHeader("Content-disposition", "attachment;filename=" + URLEncoder.encode(file.getName(), "utf-8"));
                response.setHeader("Content-Range", "bytes " + contentRangeHelper.outputStart() + "-"
                        + contentRangeHelper.outputEnd() + "/" + file.length());
                // The range is inclusive, so a start of 0 and an end of 999 gives a length of
                // 1000.
                response.setHeader("Content-Length",
                        String.valueOf(contentRangeHelper.outputEnd() - contentRangeHelper.outputStart() + 1));
                response.setHeader("Content-Type", "application/octet-stream");
                try (ServletOutputStream out = response.getOutputStream()) {
                    // A positive required length bounds how many bytes are read. Otherwise the
                    // file is copied from the start offset to its end.
                    if (contentRangeHelper.requireLength() > 0) {
                        try (InputStream limitStream = new LimitReadCountInputStream(new FileInputStream(file), contentRangeHelper.requireLength())) {
                            copyFromOffset(contentRangeHelper.requireStart(), limitStream, out);
                        }
                    } else {
                        try (InputStream limitStream = new FileInputStream(file)) {
                            copyFromOffset(contentRangeHelper.requireStart(), limitStream, out);
                        }
                    }
                    out.flush();
                }
            }
            return Response.ok().build();
        } catch (IOException e) {
            throw new HttpException(500, e.getMessage(), e);
        }
    }

    /**
     * Skips offset bytes, then copies the rest of the stream to the response; an offset of zero or
     * less skips nothing. If fewer bytes than asked are skipped, the IOException is turned into a
     * 500 by the caller.
     */
    private void copyFromOffset(long offset, InputStream in, ServletOutputStream out) throws IOException {
        if (offset > 0 && in.skip(offset) < offset) {
            throw new IOException();
        }
        IOUtils.copy(in, out);
    }

}
