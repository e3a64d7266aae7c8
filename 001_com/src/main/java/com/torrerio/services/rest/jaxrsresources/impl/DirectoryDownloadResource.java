/*
 * Serves a directory over JAX-RS. A plain GET lists every regular file beneath it, recursively,
 * with each file's relative path, length and an MD5 digest from FileMD5Manager, plus the total
 * size. GET data streams one file and honours a Range header through ContentRangeHelper. The
 * constructor makes the directory canonical, so the containment check on download paths and the
 * relative paths in the listing compare like with like. I/O failures during a download become HTTP
 * 500.
 */
package com.torrerio.services.rest.jaxrsresources.impl;

import com.torrerio.server.commontypes.DirectoryInfo;
import com.torrerio.server.commontypes.FileInfo;
import com.torrerio.server.impl.control.FileMD5Manager;
import com.torrerio.services.rest.HttpException;
import com.torrerio.services.rest.resources.JaxrsResourceBase;

import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.net.URI;
import java.net.URLEncoder;
import java.util.LinkedList;
import java.util.List;

import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.Response;

import org.apache.commons.io.IOUtils;
import org.apache.commons.io.filefilter.DirectoryFileFilter;
import org.apache.commons.io.filefilter.FileFileFilter;

/**
 * 文件夹分布下载资源
 */

public class DirectoryDownloadResource extends JaxrsResourceBase {

	private File directory;
	private URI directoryUri;

	/**
	 * A null argument throws IllegalArgumentException; a path that is missing or not a directory
	 * throws IOException.
	 */
	public DirectoryDownloadResource(File paramDir) throws IOException {
		if (paramDir == null) {
			throw new IllegalArgumentException("paramDir null");
		}
		if (!paramDir.isDirectory() || !paramDir.exists()) {
			throw new IOException(paramDir.getAbsolutePath() + " is not a directory or does not exist.");
		}
		this.directory = paramDir.getCanonicalFile();
		this.directoryUri = this.directory.toURI();
	}

	public void interruptDownloading() {

	}

	@GET
	public DirectoryInfo getInfos() throws IOException {
		DirectoryInfo directoryInfo = new DirectoryInfo();

		List<FileInfo> fileInfos = new LinkedList<FileInfo>();

		directoryInfo.totalLength = this.collectFileInfos(this.directory, fileInfos);
		directoryInfo.files = fileInfos.toArray(new FileInfo[fileInfos.size()]);

		return directoryInfo;
	}

	@GET
	@Path("data")
	public Response downloadFileData(@Context HttpServletRequest request, @Context HttpServletResponse response, @QueryParam("path") String path)
			throws IOException {
		try {
			File pathFile = new File(directory, path);

			// Canonicalizing resolves ".." and links first, so "../x" ends up outside the
			// directory and fails the ancestor walk below with 404. The directory itself also has
			// no matching ancestor and gets 404.
			pathFile = pathFile.getCanonicalFile();

			// 只允许下载目录内的文件
			boolean validPath = false;
			File parent = pathFile.getParentFile();
			while ((!validPath) && parent != null) {
				if (parent.equals(directory)) {
					validPath = true;
					break;
				}
				parent = parent.getParentFile();
			}

			if (!validPath) {
				throw new HttpException(HttpServletResponse.SC_NOT_FOUND, path + " not found in the directory.");
			}

			ContentRangeHelper rangeHelper = new ContentRangeHelper(request, pathFile.length());

			response.setStatus(rangeHelper.responseCode());
			response.setHeader("Content-disposition", "attachment;filename=" + URLEncoder.encode(pathFile.getName(), "utf-8"));
			// Content-Range is set on every answer, including a 200. With 1000 bytes and
			// "bytes=-500" it reads "bytes 500-999/1000", and Content-Length is 500.
			response.setHeader("Content-Range", "bytes " + rangeHelper.outputStart() + "-" + rangeHelper.outputEnd() + "/" + pathFile.length());
			response.setHeader("Content-Length", String.valueOf(rangeHelper.outputEnd() - rangeHelper.outputStart() + 1));
			response.setHeader("Content-Type", "application/octet-stream");

			try (ServletOutputStream servletOutputStream = response.getOutputStream();) {

				long sPos = rangeHelper.requireStart(); // range起始位置
				long length = rangeHelper.requireLength(); // range长度
				// A length of -1 means the range runs to the end, so the file is read without a
				// byte limit after skipping to sPos.
				if (length > 0) {
					try (InputStream limitReadCountInputStream = new LimitReadCountInputStream(new FileInputStream(pathFile), length);) {
						copyRange(sPos, limitReadCountInputStream, servletOutputStream);
					}
				} else {
					try (InputStream inputStream = new FileInputStream(pathFile);) {
						copyRange(sPos, inputStream, servletOutputStream);
					}
				}
				servletOutputStream.flush();
			}

			// The body was already written to the servlet stream, so the returned response carries
			// no entity.
			return Response.ok().build();
		} catch (IOException e) {
			throw new HttpException(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, e.getMessage(), e);
		}

	}

	private void copyRange(long sPos, InputStream inputStream, ServletOutputStream servletOutputStream) throws IOException {
		if (sPos > 0) {
			long skipped = inputStream.skip(sPos);
			// A short skip is treated as an I/O failure, which the caller turns into 500.
			if (skipped < sPos) {
				throw new IOException();
			}
		}
		IOUtils.copy(inputStream, servletOutputStream);
	}

	@SuppressWarnings("resource")
	private BigInteger collectFileInfos(File paramDir, List<FileInfo> fileInfos) throws IOException {
		// listFiles returns null if the directory cannot be read; such a directory is treated as empty.
		File[] files = paramDir.listFiles((FileFilter) FileFileFilter.FILE);
		if (files == null) {
			files = new File[0];
		}

		// BigInteger keeps the sum from overflowing a long when many large files are added.
		BigInteger totalSize = BigInteger.ZERO;

		for (File file : files) {
			FileInfo fileInfo = new FileInfo();

			// Relativizing each file's URI against directoryUri gives paths such as "sub/a.txt",
			// relative to the served directory.
			URI relative = this.directoryUri.relativize(file.toURI());

			fileInfo.path = relative.getPath();
			fileInfo.length = file.length();

			fileInfo.digest = FileMD5Manager.getInstance().getMD5(file.getCanonicalPath());

			fileInfos.add(fileInfo);

			if (file.length() != 0) {
				totalSize = totalSize.add(BigInteger.valueOf(file.length()));
			}
		}

		File[] subDirs = paramDir.listFiles((FileFilter) DirectoryFileFilter.DIRECTORY);
		if (subDirs == null) {
			subDirs = new File[0];
		}

		for (File subDir : subDirs) {
			// Subdirectories are walked after the directory's own files, so each directory's files
			// are listed before those of its subdirectories, and their sizes are added to this
			// total.
			totalSize = totalSize.add(this.collectFileInfos(subDir, fileInfos));
		}

		return totalSize;
	}
}
