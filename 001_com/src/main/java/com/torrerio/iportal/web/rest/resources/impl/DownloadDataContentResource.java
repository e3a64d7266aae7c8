/*
 * Streams one stored file to the client as an octet-stream attachment, honouring HTTP range
 * requests through ContentRangeHelper. Also answers HEAD requests with the file's headers alone.
 * The constructor captures the storage helper, stored item id, file name and the data item's
 * recorded size. GET and HEAD each re-read the stored item's info before using it.
 */
package com.torrerio.iportal.web.rest.resources.impl;

import com.torrerio.iportal.web.commontypes.DataItem;
import com.torrerio.iportal.web.commontypes.StoredItemInfo;
import com.torrerio.iportal.web.components.HttpServletFileStreamStorageHelper;
import com.torrerio.iportal.web.utils.datapublishment.ContentRangeHelper;
import com.torrerio.services.rest.HttpException;
import com.torrerio.services.rest.resources.JaxrsResourceBase;

import java.io.IOException;
import java.net.URLEncoder;

import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.ws.rs.GET;
import javax.ws.rs.HEAD;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.Response;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.ArrayUtils;

public class DownloadDataContentResource extends JaxrsResourceBase {

	private HttpServletFileStreamStorageHelper storageHelper;

	private String storedItemId;

	private String fileName;

	/**
	 * Starts as the data item's recorded size and is replaced by the stored item's size whenever
	 * that info is found.
	 */
	private Long size;

	public DownloadDataContentResource(HttpServletFileStreamStorageHelper helper, String storageId, String dataName,
			DataItem model) {
		this.storageHelper = helper;
		this.storedItemId = storageId;
		this.fileName = dataName;
		this.size = model.size;
	}

	@GET
	public Response get(@Context HttpServletRequest request, @Context HttpServletResponse response) {
		try {
			StoredItemInfo[] infos = storageHelper.getStreamStorage().getStoredItemInfos(new String[] { storedItemId });
			if (infos.length > 0 && infos[0] != null) {
				size = infos[0].size;
			}
			// The range helper is built after size is refreshed, so both the range bounds and
			// Content-Range use the stored size.
			ContentRangeHelper contentRange = new ContentRangeHelper(request, size);
			if (infos.length > 0 && infos[0] != null) {
				// Content-Length spans the range inclusively. For example, outputStart 0 and
				// outputEnd 999 give 1000 bytes.
				response.setHeader("Content-Length",
						String.valueOf(contentRange.outputEnd() - contentRange.outputStart() + 1));
			}
			response.setStatus(contentRange.responseCode());
			// The file name is URL-encoded with UTF-8 so non-ASCII names can be carried in the
			// header.
			response.setHeader("Content-disposition", "attachment;filename=" + URLEncoder.encode(fileName, "utf-8"));
			response.setHeader("Content-Range",
					"" + "bytes " + contentRange.outputStart() + "-" + contentRange.outputEnd() + "/" + size);
			response.setHeader("Content-Type", "application/octet-stream");
			ServletOutputStream os = response.getOutputStream();
			try {
				// Flushing before output commits the status and headers ahead of the body bytes.
				os.flush();
				storageHelper.output(this.storedItemId, os, contentRange.requireStart(), contentRange.requireLength());
				os.flush();
			} finally {
				IOUtils.closeQuietly(os);
			}
			return Response.ok().build();
		} catch (IOException e) {
			// Any IOException from the lookup, encoding or streaming is reported as HTTP 500.
			throw new HttpException(500, e.getMessage(), e);
		}
	}

	@HEAD
	public Response getLength() throws IOException {
		StoredItemInfo[] infos = storageHelper.getStreamStorage().getStoredItemInfos(new String[] { storedItemId });
		// An empty or null info array means the stored item is gone, giving 404.
		if (ArrayUtils.isEmpty(infos)) {
			throw new HttpException(404, "resource does not exist");
		}
		return Response.ok().header("Content-Type", "application/octet-stream")
				.header("Content-Range", "bytes 0-" + infos[0].size + "/" + infos[0].size)
				.header("Content-Length", infos[0].size)
				.header("Content-disposition", "attachment;filename=" + URLEncoder.encode(fileName, "utf-8")).build();
	}
}
