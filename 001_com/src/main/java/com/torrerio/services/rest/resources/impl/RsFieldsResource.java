/*
 * Lists and looks up the fields of one dataset for a data store type fixed at construction. The
 * collection GET returns either a FieldsContent of field names and child URIs or, when
 * onlyReturnFieldName is false, the catalog's FieldInfo list as it is. The single-field GET
 * searches that same catalog list for a name. In the collection GET, catalog errors map to HTTP
 * 400 for IllegalArgumentException and 404 for NotSupportedException.
 */
package com.torrerio.services.rest.resources.impl;

import com.torrerio.services.components.DataCatalog;
import com.torrerio.services.components.commontypes.FieldInfo;
import com.torrerio.services.components.spi.NotSupportedException;
import com.torrerio.services.datastore.commontypes.DataStoreType;
import com.torrerio.services.rest.HttpException;
import com.torrerio.services.rest.Template;
import com.torrerio.services.rest.commontypes.FieldContent;
import com.torrerio.services.rest.commontypes.FieldsContent;
import com.torrerio.services.rest.resources.JaxrsResourceBase;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.core.Context;

import org.apache.commons.lang3.StringUtils;
import org.restlet.data.Status;

public class RsFieldsResource extends JaxrsResourceBase {

	private DataCatalog dataCatalog;
	private DataStoreType dataStoreType;

	public RsFieldsResource(DataCatalog datastore, DataStoreType dataStoreType) {
		this.dataCatalog = datastore;
		this.dataStoreType = dataStoreType;
	}

	@GET
	@Template(name = "bigdatafields.ftl")
	public Object getFieldInfos(@Context HttpServletRequest request, @PathParam("datasetName") String datasetName) {
		String strOnlyReturnName = request.getParameter("onlyReturnFieldName");

		// 是否只返回字段名称
		// true: 只含域的名称信息
		// false: 含域所有的具体信息
		boolean onlyReturnFieldName = true;
		// A missing or empty parameter keeps the default of names only. parseBoolean is true only
		// for true in any case, so onlyReturnFieldName=yes gives the full details.
		if (StringUtils.isNotEmpty(strOnlyReturnName)) {
			try {
				onlyReturnFieldName = Boolean.parseBoolean(strOnlyReturnName);
			} catch (Exception e) {
			}
		}
		Object dataToView = null;
		try {
			FieldsContent fieldsContent = new FieldsContent();
			List<FieldInfo> infos = this.dataCatalog.getFieldInfos(this.dataStoreType, datasetName);
			if (onlyReturnFieldName) {
				// 用户只需要名称信息
				List<String> uris = new ArrayList<>();
				List<String> names = new ArrayList<>();
				// A null or empty catalog result still yields a FieldsContent holding two empty
				// lists rather than null.
				if (infos == null || infos.isEmpty()) {
					fieldsContent.childUriList = uris;
					fieldsContent.fieldNames = names;
				} else {
					String sURL = getResourceURL(request);
					for (int i = 0; i < infos.size(); i++) {
						// Each URI is getResourceURL(request) followed directly by the field name;
						// both lists keep catalog order and are not sorted.
						uris.add((sURL + (infos.get(i)).name));
						names.add((infos.get(i)).name);
					}
					fieldsContent.childUriList = uris;
					fieldsContent.fieldNames = names;
				}
				dataToView = fieldsContent;
			} else {
				// 需要显示详细信息
				dataToView = infos;
			}
		} catch (IllegalArgumentException e) {
			throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, e.getMessage(), e);
		} catch (NotSupportedException e) {
			// NotSupportedException from the catalog is reported as 404, with the original
			// exception kept as the cause.
			throw new HttpException(Status.CLIENT_ERROR_NOT_FOUND, e.getMessage(), e);
		}

		return dataToView;
	}

	@GET
	@Path("/{filedName}")
	@Template(name = "bigdatafield.ftl")
	public Object getFieldInfo(@Context HttpServletRequest request, @PathParam("datasetName") String datasetName, @PathParam("filedName") String filedName) {
		FieldContent content = new FieldContent();
		// fieldInfo is null when no field matches, and the wrapper is still returned; catalog
		// exceptions are not translated to HTTP errors on this path.
		content.fieldInfo = findFieldInfo(datasetName, filedName);
		return content;
	}

	/**
	 * Returns the first field whose name matches ignoring case, e.g. ROADID finds RoadId; gives
	 * null when the list is null, empty or has no match.
	 */
	private FieldInfo findFieldInfo(String datasetName, String fieldName) {
		List<FieldInfo> allFieldInfos = this.dataCatalog.getFieldInfos(this.dataStoreType, datasetName);
		if (allFieldInfos != null && !allFieldInfos.isEmpty()) {
			for (FieldInfo curFieldInfo : allFieldInfos) {
				if (curFieldInfo.name.equalsIgnoreCase(fieldName)) {
					return curFieldInfo;
				}
			}
		}
		return null;
	}

}
