/*
 * Streams an export of one relational dataset to the client as a zip attachment. The dataId and
 * fileType query values are copied into an ExportSetting, and DataCatalog.exportRsData writes
 * straight into the servlet output stream, so the headers are set before the stream is opened. A
 * missing data id is reported as a JSON MethodResult written into that same stream with status
 * 400, an IOException gives status 500, and the stream is closed quietly in every case.
 */
package com.torrerio.services.rest.resources.impl;

import com.torrerio.services.components.DataCatalog;
import com.torrerio.services.components.commontypes.DataIdNotExistsException;
import com.torrerio.services.components.commontypes.ExportSetting;
import com.torrerio.services.components.commontypes.ExportedFileType;
import com.torrerio.services.datastore.commontypes.DataStoreType;
import com.torrerio.services.rest.HttpError;
import com.torrerio.services.rest.MethodResult;
import com.torrerio.services.rest.resources.JaxrsResourceBase;
import com.torrerio.services.rest.util.JsonConverter;

import java.io.IOException;
import java.util.Map;

import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.Response;

import org.apache.commons.io.IOUtils;

public class RsExportDataResource extends JaxrsResourceBase {

	private DataCatalog dataCatalog;
	private HttpServletRequest request;

	public RsExportDataResource(DataCatalog datastore, HttpServletRequest request) {
		this.dataCatalog = datastore;
		this.request = request;
	}

	@GET
	@Path("/")
	public Response exportdata(@Context HttpServletRequest request, @QueryParam("dataId") String dataId, @QueryParam("fileType") String fileType, @Context HttpServletResponse response) {
		ServletOutputStream os = null;
		try {
			response.setContentType("application/zip");
			response.setHeader("Content-Disposition", "attachment;filename=export.zip");
			os = response.getOutputStream();
			ExportSetting exportSetting = new ExportSetting();
			exportSetting.dataId = dataId;
			// Upper-casing means the query value's case does not matter when it is matched against
			// the ExportedFileType constant names.
			exportSetting.fileType = ExportedFileType.valueOf(fileType.toUpperCase());
			this.dataCatalog.exportRsData(DataStoreType.RELATIONSHIP, exportSetting, os);
		} catch (DataIdNotExistsException e) {
			if (os != null) {
				MethodResult result = new MethodResult();
				// The error body reuses the exception's message inside a 400 HttpError, serialized
				// with JsonConverter and written as UTF-8.
				result.setError(new HttpError(400, e.getMessage()));
				String errordatas = JsonConverter.toJson(result);
				try {
					IOUtils.write(errordatas, os, "utf-8");
				} catch (IOException ex) {
				}
			}
			response.setStatus(400);
		} catch (IOException e) {
			response.setStatus(500);
		} finally {
			IOUtils.closeQuietly(os);
		}
		// The status and any body have already gone through the servlet response; this Response
		// only completes the JAX-RS call.
		return Response.ok().build();
	}

	@Override
	public Map<String, Object> getCustomVariables() {
		// Template variables come from GetDataSourceInfoUtil, using the request saved at
		// construction rather than the per-call one.
		return GetDataSourceInfoUtil.getCustomvariable(this.request);
	}
}
