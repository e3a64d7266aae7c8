/*
 * Imports an uploaded binary file into a DataCatalog over JAX-RS. GET renders the
 * binarydataimport.ftl template with an empty model object, plus custom variables built from the
 * request given to the constructor. POST reads the body either as multipart form data, importing
 * the first file part, or as a raw stream stored under the name "defaultName". It answers 201 with
 * the new id and its location, or 400 with the exception message. The file item factory and the
 * upload factory sit in fields that the protected setters can replace.
 */
package com.torrerio.services.rest.resources.impl;

import com.torrerio.services.components.DataCatalog;
import com.torrerio.services.rest.HttpError;
import com.torrerio.services.rest.MethodResult;
import com.torrerio.services.rest.Template;
import com.torrerio.services.rest.resources.JaxrsResourceBase;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletInputStream;
import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.Response;

import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.FileItemFactory;
import org.apache.commons.fileupload.FileUploadException;
import org.apache.commons.fileupload.disk.DiskFileItemFactory;
import org.apache.commons.fileupload.servlet.ServletFileUpload;

public class DataImportResource extends JaxrsResourceBase {
	private DataCatalog dataCatalog;
	/**
	 * The new resource location is built from this constructor-supplied request, not from the
	 * request passed to importData.
	 */
	private HttpServletRequest httpRequest;

	public DataImportResource(DataCatalog datastore, HttpServletRequest request) {
		this.dataCatalog = datastore;
		this.httpRequest = request;
	}

	/**
	 * Each call creates a new DiskFileItemFactory; setFactroy swaps this default out.
	 */
	private MockFileItemFactory mockFileItemFactory = new MockFileItemFactory() {
		@Override
		public FileItemFactory getFileItemFactory() {
			return new DiskFileItemFactory();
		}
	};
	private ServletFileUploadFactory servletFileUploadFactory = new ServletFileUploadFactory() {
		@Override
		public ServletFileUpload getFileUpload(FileItemFactory fileItemFactory) {
			return new ServletFileUpload(fileItemFactory);
		}
	};

	protected void setFileUploadFactory(
			ServletFileUploadFactory servletFileUploadFactory) {
		this.servletFileUploadFactory = servletFileUploadFactory;
	}

	protected void setFactroy(MockFileItemFactory mockFileItemFactory) {
		this.mockFileItemFactory = mockFileItemFactory;
	}

	@GET
	@Template(name = "binarydataimport.ftl")
	public Object getdatasetInfo(@Context HttpServletRequest request) {
		return new Object();
	}

	@POST
	public Response importData(@Context HttpServletRequest request) {
		MethodResult methodResult = new MethodResult();
		try {
			String dataName = importFromRequest(request);
			String dataImportUrl = httpRequest.getRequestURL().toString();
			String dataUrl = dataImportUrl.substring(0,
					dataImportUrl.lastIndexOf("/"))
					+ "/" + "datas" + "/" + dataName;
			methodResult.setSucceed(true);
			methodResult.setNewResourceID(dataName);
			methodResult.setNewResourceLocation(dataUrl);
		} catch (Exception e) {
			methodResult.setSucceed(false);
			HttpError httpError = new HttpError(400, e.getMessage());
			methodResult.setError(httpError);
			return Response.status(400)
					.entity(methodResult).build();
		}
		return Response.status(201)
				.entity(methodResult).build();
	}

	@SuppressWarnings("unchecked")
	private String importFromRequest(HttpServletRequest request)
			throws FileUploadException, IOException {
		String result = null;
		String contentType = request.getHeader("Content-Type");
		// contains is used instead of equals so that a header carrying a boundary parameter still
		// matches. A missing header falls through to the raw stream branch.
		if (contentType != null && contentType.contains("multipart/form-data")) {
			// multipart/form-data 表单上传方式，导入第一个文件项
			FileItemFactory fileItemFactory = mockFileItemFactory
					.getFileItemFactory();
			ServletFileUpload fileUpload = servletFileUploadFactory
					.getFileUpload(fileItemFactory);
			// Part headers are decoded as UTF-8 so that non-ASCII file names are read correctly.
			fileUpload.setHeaderEncoding("utf-8");
			List<FileItem> formItems = fileUpload.parseRequest(request);
			// Form fields are skipped and the method returns on the first file part, so any later
			// files are ignored. If there is no file part, result stays null.
			for (FileItem fileItem : formItems) {
				if (!fileItem.isFormField()) {
					String fileName = fileItem.getName();
					InputStream inputStream = fileItem.getInputStream();
					return dataCatalog.importBinaryData(fileName, inputStream);
				}
			}
		} else {
			// 文件流方式上传
			ServletInputStream inputStream = request.getInputStream();
			String fileName = getDefaultName();
			result = dataCatalog.importBinaryData(fileName, inputStream);
		}
		return result;
	}

	private String getDefaultName() {
		return "defaultName";
	}

	interface ServletFileUploadFactory {
		ServletFileUpload getFileUpload(FileItemFactory fileItemFactory);
	}

	interface MockFileItemFactory {
		FileItemFactory getFileItemFactory();
	}

	@Override
	public Map<String, Object> getCustomVariables() {
		return GetDataSourceInfoUtil.getCustomvariable(this.httpRequest);
	}

}
