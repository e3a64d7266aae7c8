/*
 * Handles tile data import. POST takes an uploaded file, checks that its extension fits the
 * requested dataType, and then passes an ImportDataSetting to DataCatalog.importTilesData through
 * DataCatalogRestUtil.buildImportResponse, together with a callback that deletes the uploaded
 * file. GET only renders tilesimport.ftl with an empty model.
 */
package com.torrerio.services.rest.resources.impl;

import com.torrerio.services.components.DataCatalog;
import com.torrerio.services.components.commontypes.DataType;
import com.torrerio.services.components.commontypes.ImportDataSetting;
import com.torrerio.services.rest.HttpError;
import com.torrerio.services.rest.MethodResult;
import com.torrerio.services.rest.Template;
import com.torrerio.services.rest.resources.JaxrsResourceBase;
import com.torrerio.services.util.Tool;

import java.io.File;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.Response;

import org.apache.commons.io.FilenameUtils;

public class TilesImportDataResource extends JaxrsResourceBase {

	private DataCatalog dataCatalog;
	private HttpServletRequest request;

	public TilesImportDataResource(DataCatalog datastore,
			HttpServletRequest request) {
		this.dataCatalog = datastore;
		this.request = request;
	}

	@GET
	@Template(name = "tilesimport.ftl")
	public Object getdatasetInfo(@Context HttpServletRequest request) {

		return new Object();
	}

	@POST
	public Response importTiles(
			@Context HttpServletRequest request) {

		// The same dataType value drives both the extension check and the enum lookup further
		// down.
		String  type = request.getParameter("dataType");		
		File importfile = null;
		MethodResult result = new MethodResult();
		try {
			importfile = ImportDataResourceUtil.uploadFile(request);
		} catch (Exception e) {
			result.setSucceed(false);
			result.setError(new HttpError(400, e.getMessage()));
		}
		if (importfile != null && importfile.exists()) {
			
			// isFileTypeMatch does not write to result, so the error message is set here.
			if (!isFileTypeMatch(result, importfile.getName(),type)) {
				result.setError(new HttpError(400,"the file type does not match!"));
				return Response.status(Response.Status.BAD_REQUEST).entity(result).build();
			}
            // 导入文件
			ImportDataSetting setting = new ImportDataSetting();
			// Enum.valueOf needs the exact constant name, while the extension check ignores case,
			// so a type like "gpkg" can pass the check and still fail here.
			setting.dataType = com.torrerio.services.components.commontypes.DataType.valueOf(type);
			setting.dataPath = importfile.getAbsolutePath();
			return doImport(setting);
		} else {
			return Response.status(Response.Status.BAD_REQUEST).entity(result).build();
		}

	}

	/**
	 * GEOPACKAGE files must end in .gpkg. Any other type must have an extension equal to the type
	 * name, ignoring case: type "UDB" with "a.udb" passes, while "a.zip" fails.
	 */
	private boolean isFileTypeMatch(MethodResult result, String filepath,String typestr) {
		String fileTypeName = FilenameUtils.getExtension(filepath);
		if ( DataType.GEOPACKAGE.name().equalsIgnoreCase(typestr)) {			
			if(!"gpkg".equalsIgnoreCase(fileTypeName)){
				return false;
			}
		}else if (!typestr.equalsIgnoreCase(fileTypeName)) {
			
				return false;
		}
		return true;
	}

	private Response doImport(final ImportDataSetting setting) {
		// Deletes the uploaded file at setting.dataPath. buildImportResponse decides when this
		// cleanup runs.
		DataCatalogRestUtil.DeleteUploadFileAction deleteFileAction = () -> ImportDataResourceUtil.deleteUploadFile(setting.dataPath);
		// The import itself is deferred as a supplier, so buildImportResponse controls when it
		// runs and how its result becomes the Response.
		return DataCatalogRestUtil.buildImportResponse(request, () -> dataCatalog.importTilesData(setting), deleteFileAction);
	}

	/**
	 * Absolute paths are returned unchanged; relative ones are resolved against
	 * Tool.getIserverHome().
	 */
	public File getValidFile(String targetFilePath) {
		File f = new File(targetFilePath);
		if (!f.isAbsolute()) {
			f = new File(Tool.getIserverHome(), targetFilePath);
		}
		return f;
	}

	@Override
	public Map<String, Object> getCustomVariables() {

		return GetDataSourceInfoUtil.getCustomvariable(request);
	}

}
