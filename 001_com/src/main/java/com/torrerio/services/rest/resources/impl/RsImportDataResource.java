/*
 * Imports uploaded files into the relational data store, choosing the route by the dataType
 * request parameter. CSV, Excel and GeoJSON uploads are passed on by file path. SHP, WORKSPACE and
 * UDB uploads are zips that unzipUpload extracts into a fresh directory beside the upload,
 * deleting the zip, and that directory is removed after the import returns or throws. Every route
 * ends in importDataset, which hands the setting to DataCatalogRestUtil.buildImportResponse
 * together with an action that deletes the setting's data path. Each helper reads uploads and
 * parameters from the request saved at construction.
 */
package com.torrerio.services.rest.resources.impl;

import com.torrerio.datacatalog.resource.AllResource;
import com.torrerio.services.components.DataCatalog;
import com.torrerio.services.components.commontypes.DataType;
import com.torrerio.services.components.commontypes.FieldType;
import com.torrerio.services.components.commontypes.ImportDataSetting;
import com.torrerio.services.components.commontypes.ImportDataSettingCSV;
import com.torrerio.services.components.commontypes.ImportDataSettingExcel;
import com.torrerio.services.datastore.commontypes.DataStoreType;
import com.torrerio.services.rest.HttpError;
import com.torrerio.services.rest.HttpException;
import com.torrerio.services.rest.MethodResult;
import com.torrerio.services.rest.Template;
import com.torrerio.services.rest.resources.JaxrsResourceBase;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.ResourceManager;
import com.torrerio.services.util.Tool;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.Response;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.slf4j.cal10n.LocLogger;

public class RsImportDataResource extends JaxrsResourceBase {

	/**
	 * Shared by all instances; the cal10n LocLogger built below resolves its messages through this
	 * resource manager.
	 */
	private static final ResourceManager resourceManager = new ResourceManager(AllResource.class);
	private static final LocLogger logger = LogUtil.getLocLogger(RsImportDataResource.class, resourceManager);

	private DataCatalog dataCatalog;
	private HttpServletRequest request;

	public RsImportDataResource(DataCatalog datastore, HttpServletRequest request) {
		this.dataCatalog = datastore;
		this.request = request;
	}

	@GET
	@Template(name = "rsdatasetsimport.ftl")
	public Object getdatasetInfo(@Context HttpServletRequest request) {
		// Only selects the rsdatasetsimport.ftl template; the empty Object carries no data to it.
		return new Object();
	}

	@POST
	public Response importDatasets(@Context HttpServletRequest request) {
		String dataType = request.getParameter("dataType");
		// Matching ignores case against DataType constant names; a missing or unrecognised
		// dataType falls through to a 400 HttpException.
		if (DataType.CSV.name().equalsIgnoreCase(dataType)) {
			return importCsv(request);

		} else if (DataType.UDB.name().equalsIgnoreCase(dataType)) {

			return importUdb(request);

		} else if (DataType.WORKSPACE.name().equalsIgnoreCase(dataType)) {

			return importWorkspace(request);

		} else if (DataType.EXCEL.name().equalsIgnoreCase(dataType)) {

			return importExcel(request);

		} else if (DataType.GEOJSON.name().equalsIgnoreCase(dataType)) {

			return importGeoJson(request);

		} else if (DataType.SHP.name().equalsIgnoreCase(dataType)) {

			return importShapefile(request);

		} else {
			throw new HttpException(400, "only support import csv udb workspace excel and geojson");
		}
	}

	private Response importShapefile(HttpServletRequest request) {
		// Extraction happens before the setting is built, so an upload or unzip failure raises a
		// 400 before any import starts.
		String unzipDir = unzipUpload(this.request);
		ImportDataSetting setting = new ImportDataSetting(DataType.SHP, unzipDir);
		try {
			return importDataset(setting);
		} finally {
			// The extracted directory is deleted whether the import returns or throws.
			ImportDataResourceUtil.deleteUploadFile(unzipDir);
		}
	}

	private Response importGeoJson(HttpServletRequest request) {
		File uploadFile = null;
		MethodResult mr = new MethodResult();
		try {
			// Upload failures are captured in mr rather than thrown, so the 400 response carries
			// the exception message as an HttpError.
			uploadFile = ImportDataResourceUtil.uploadFile(this.request);
		} catch (Exception e) {
			mr.setSucceed(false);
			mr.setError(new HttpError(400, e.getMessage()));
		}
		// A null or vanished file also gives 400; the body holds an error only when uploadFile
		// threw.
		if (uploadFile == null || !uploadFile.exists()) {
			return Response.status(400).entity(mr).build();
		}

		ImportDataSetting setting = new ImportDataSetting();
		setting.dataPath = uploadFile.getAbsolutePath();
		setting.dataType = DataType.GEOJSON;
		return importDataset(setting);
	}

	private Response importExcel(HttpServletRequest request) {
		String strXIndex = this.request.getParameter("xIndex");
		String strYIndex = this.request.getParameter("yIndex");
		String fieldTypes = this.request.getParameter("fieldTypes");

		// The indexes are parsed before the upload is read, so a missing or non-numeric xIndex or
		// yIndex fails with 400 first.
		int xIndex = parseIndex(strXIndex);
		int yIndex = parseIndex(strYIndex);
		FieldType[] fieldTypeArr = parseFieldTypes(fieldTypes);

		File uploadFile = null;
		MethodResult mr = new MethodResult();
		try {
			uploadFile = ImportDataResourceUtil.uploadFile(this.request);
		} catch (Exception e) {
			mr.setSucceed(false);
			mr.setError(new HttpError(400, e.getMessage()));
		}
		if (uploadFile == null || !uploadFile.exists()) {
			return Response.status(400).entity(mr).build();
		}
		ImportDataSettingExcel setting = new ImportDataSettingExcel();
		setting.dataType = DataType.EXCEL;
		setting.dataPath = uploadFile.getAbsolutePath();
		setting.xIndex = xIndex;
		setting.yIndex = yIndex;
		setting.fieldTypes = fieldTypeArr;
		return importDataset(setting);
	}

	/**
	 * Turns a JSON array of type names into FieldType values index by index: an empty string or an
	 * unknown name leaves null at that index, so later entries keep their positions. Any failure
	 * to read the array, including a missing parameter or a non-string element, makes the whole
	 * result null.
	 */
	private FieldType[] parseFieldTypes(String fieldTypes) {
		FieldType[] fieldTypeArr;
		try {
			JSONArray array = new JSONArray(fieldTypes);
			fieldTypeArr = new FieldType[array.length()];
			for (int i = 0; i < array.length(); i++) {
				String str = array.getString(i);
				if (StringUtils.isEmpty(str)) {
					fieldTypeArr[i] = null;
					continue;
				}
				try {
					// Upper-casing lets lower-case names in the JSON match the enum constants.
					fieldTypeArr[i] = FieldType.valueOf(FieldType.class, str.toUpperCase());
				} catch (Exception e) {
					fieldTypeArr[i] = null;
				}
			}
		} catch (Exception e) {
			fieldTypeArr = null;
		}
		return fieldTypeArr;
	}

	/**
	 * A null or non-numeric value becomes a 400 HttpException; for example abc gives the message
	 * abc not a int value.
	 */
	private int parseIndex(String strIndex) {
		try {
			return Integer.parseInt(strIndex);
		} catch (NumberFormatException e) {
			throw new HttpException(400, strIndex + " not a int value", e);
		}
	}

	private Response importWorkspace(HttpServletRequest request) {
		String unzipDir = unzipUpload(this.request);
		ImportDataSetting setting = new ImportDataSetting(DataType.WORKSPACE, unzipDir);
		try {
			return importDataset(setting);
		} finally {
			ImportDataResourceUtil.deleteUploadFile(unzipDir);
		}
	}

	private Response importUdb(HttpServletRequest request) {
		String unzipDir = unzipUpload(request);
		ImportDataSetting setting = new ImportDataSetting(DataType.UDB, unzipDir);
		try {
			return importDataset(setting);
		} finally {
			ImportDataResourceUtil.deleteUploadFile(unzipDir);
		}
	}

	/**
	 * Returns the extraction directory path, which ends with a file separator.
	 */
	private String unzipUpload(HttpServletRequest request) {
		File uploadFile = null;
		try {
			uploadFile = ImportDataResourceUtil.uploadFile(this.request);
		} catch (Exception e) {
			throw new HttpException(400, "Failed to upload the file!", e);
		}
		if (uploadFile == null || !uploadFile.exists()) {
			throw new HttpException(400, "upload file does not exist!");
		}
		boolean bSuccess = false;
		String outputDirectory = uploadFile.getParent();
		String udbFileName = uploadFile.getName();
		udbFileName = udbFileName.trim();
		String udbFileExt = ".";
		// The name is cut at its last dot, so roads.v2.zip becomes roads.v2, and the directory is
		// named after it.
		udbFileName = udbFileName.substring(0, udbFileName.lastIndexOf(udbFileExt.charAt(0)));
		udbFileName = udbFileName.trim();
		File outputDirFileObj = new File(outputDirectory, udbFileName);
		// If that directory already exists, a numbered name is used instead: with roads and roads0
		// both taken, the result is roads1.
		if (outputDirFileObj.exists()) {
			udbFileName = findAvailableName(outputDirectory, udbFileName, 0);
		}
		outputDirectory = outputDirectory + File.separator + udbFileName + File.separator;
		try {
			logger.debug("unZiping File " + uploadFile.getAbsolutePath());
			bSuccess = unZipFile(uploadFile.getAbsolutePath(), outputDirectory, false);
			logger.debug("finished to unZip File " + uploadFile.getAbsolutePath());
		} finally {
			// The uploaded zip is deleted even if extraction throws, and before success is
			// checked.
			ImportDataResourceUtil.deleteUploadFile(uploadFile.getAbsolutePath());
		}
		// unZipFile reports false only when an exception occurred, so an upload whose name does
		// not end in .zip reaches here as success without extraction.
		if (!bSuccess) {
			throw new HttpException(400, "Failed to extract the zip file");
		}
		return outputDirectory;
	}

	private Response importCsv(HttpServletRequest request) {
		String strXIndex = this.request.getParameter("xIndex");
		String strYIndex = this.request.getParameter("yIndex");
		String separator = this.request.getParameter("separator");
		String firstRowIsHead = this.request.getParameter("firstRowIsHead");
		String fieldTypes = this.request.getParameter("fieldTypes");
		FieldType[] fieldTypeArr = parseFieldTypes(fieldTypes);

		int xIndex = parseIndex(strXIndex);
		int yIndex = parseIndex(strYIndex);

		File uploadFile = null;
		MethodResult mr = new MethodResult();
		try {
			uploadFile = ImportDataResourceUtil.uploadFile(this.request);
		} catch (Exception e) {
			mr.setSucceed(false);
			mr.setError(new HttpError(400, e.getMessage()));
		}
		if (uploadFile == null || !uploadFile.exists()) {
			return Response.status(400).entity(mr).build();
		}

		ImportDataSettingCSV importDataSettingCSV = new ImportDataSettingCSV();
		importDataSettingCSV.dataType = DataType.CSV;
		importDataSettingCSV.dataPath = uploadFile.getAbsolutePath();
		// The separator is passed on as given and is null when the parameter is absent.
		importDataSettingCSV.separator = separator;
		importDataSettingCSV.xIndex = xIndex;
		importDataSettingCSV.yIndex = yIndex;
		importDataSettingCSV.fieldTypes = fieldTypeArr;
		try {
			// Boolean.valueOf is true only for true in any case; an absent or any other value
			// gives false.
			importDataSettingCSV.firstRowIsHead = Boolean.valueOf(firstRowIsHead).booleanValue();
		} catch (Exception e) {
			importDataSettingCSV.firstRowIsHead = false;
		}
		return importDataset(importDataSettingCSV);
	}

	private Response importDataset(final ImportDataSetting importDataSetting) {
		// For CSV, Excel and GeoJSON, dataPath is the uploaded file; buildImportResponse receives
		// this delete action along with the deferred import call.
		DataCatalogRestUtil.DeleteUploadFileAction deleteUploadFileAction = () -> ImportDataResourceUtil.deleteUploadFile(importDataSetting.dataPath);

		return DataCatalogRestUtil.buildImportResponse(this.request, () -> this.dataCatalog.importDataset(DataStoreType.RELATIONSHIP, importDataSetting), deleteUploadFileAction);
	}

	/**
	 * Appends the ordinal to the name and recurses with the next ordinal until no such file exists
	 * in path, so the result always carries a number, e.g. roads0. Static synchronization lets
	 * only one thread probe names at a time across all instances.
	 */
	private static synchronized String findAvailableName(String path, String name, int ordinal) {
		File file = new File(path, name + ordinal);
		if (file.exists()) {
			ordinal++;
			return findAvailableName(path, name, ordinal);
		}
		return name + ordinal;
	}


	/**
	 * Returns true without extracting when the path is a directory or does not end in .zip,
	 * compared case-insensitively so DATA.ZIP qualifies; any exception during extraction returns
	 * false.
	 */
	public boolean unZipFile(String zipFilePath, String destDir, boolean overWrite) {
		try {
			File projZipFile = getValidFile(zipFilePath);
			if (projZipFile.isDirectory()) {
				return true;
			}
			if (projZipFile.getName().toLowerCase().endsWith(".zip")) {
				unzip(projZipFile, destDir, overWrite);
			}
		} catch (Exception ex) {
			return false;
		}
		return true;
	}

	public File getValidFile(String targetFilePath) {
		File untestedFile = new File(targetFilePath);
		File returnValue;
		// Relative paths are resolved against Tool.getIserverHome(); absolute paths are used as
		// given.
		if (untestedFile.isAbsolute()) {
			returnValue = untestedFile;
		} else {
			returnValue = new File(Tool.getIserverHome(), targetFilePath);
		}
		return returnValue;
	}

	private void unzip(File zoFile, String targetProjRootPath, boolean bRenameLocalTemplates) {
		try {
			ZipFileUtil.unzipFile(zoFile, targetProjRootPath, bRenameLocalTemplates, true);
		} catch (IOException e) {
			// IO errors propagate so that unZipFile reports failure.
			throw new UncheckedIOException(e);
		}
	}

	@Override
	public Map<String, Object> getCustomVariables() {
		// Template variables come from GetDataSourceInfoUtil, using the request stored at
		// construction.
		return GetDataSourceInfoUtil.getCustomvariable(this.request);
	}
}
