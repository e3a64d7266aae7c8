/*
 * Serves one imported relationship dataset by id. GET returns its RsDataInfo for the
 * relationshipdataInfo template, DELETE removes it and reports the outcome, and publishedservices
 * hands off to a publishing sub-resource. A null lookup and a DataIdNotExistsException from the
 * catalog both become HTTP 400.
 */
package com.torrerio.services.rest.resources.impl;

import com.google.common.collect.Maps;
import com.torrerio.services.components.DataCatalog;
import com.torrerio.services.components.commontypes.DataIdNotExistsException;
import com.torrerio.services.components.commontypes.RsDataInfo;
import com.torrerio.services.datastore.commontypes.DataStoreType;
import com.torrerio.services.rest.HttpException;
import com.torrerio.services.rest.MethodResult;
import com.torrerio.services.rest.Template;
import com.torrerio.services.rest.resources.JaxrsResourceBase;

import java.net.HttpURLConnection;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.DELETE;
import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.Response;

/**
 * 导入大数据的结果资源
 * 
 */
public class ImportDataResultResource extends JaxrsResourceBase{
	private DataCatalog dataCatalog;
	/**
	 * Request captured when the parent resource builds this object; only getCustomVariables uses
	 * it, while the handlers use the request injected on each call.
	 */
	private HttpServletRequest request;
	private static final String resultKey = "result";
	public ImportDataResultResource(DataCatalog dataCatalog, HttpServletRequest request) {
		this.dataCatalog = dataCatalog;
		this.request = request;
	}

	@GET
	@Template(name = "relationshipdataInfo.ftl")
	public RsDataInfo getImportDataResult(@Context HttpServletRequest request,@PathParam("dataId") String dataId) {
		 try {
			 RsDataInfo rsData = dataCatalog.getRsDataInfo(dataId);
				if(null == rsData) {
					// Turns a null lookup into the same exception the catalog can throw, so both
					// cases share the 400 response in the catch below.
					throw new DataIdNotExistsException(dataId + " resource does not exist!");
				}else {
					return rsData;
				}			
		} catch (DataIdNotExistsException e) {
			throw new HttpException(HttpURLConnection.HTTP_BAD_REQUEST, e.getMessage());
		}
	}
	
	@DELETE
	@Template(name = "bigdatadeleteResult.ftl")
	public Response deleteImportDataResult(@Context HttpServletRequest request,  @PathParam("dataId") String dataId) {
		Map<String, Object> values =Maps.newHashMap();
		MethodResult result = new MethodResult();
		try {
			// deleteRsData's boolean becomes the succeed flag, so a false result still answers 200
			// with result holding succeed false; only DataIdNotExistsException gives 400.
			result.setSucceed(dataCatalog.deleteRsData(dataId));
			values.put(resultKey, result);
		} catch (DataIdNotExistsException e) {
			throw new HttpException(HttpURLConnection.HTTP_BAD_REQUEST, e.getMessage());
		}		
		return Response.status(HttpURLConnection.HTTP_OK).entity(values).build();
		}	

	   /**
	    * 提供发布服务的Restful接口！
	    * @param dataId 发布的数据id
	    */
	  @Path("publishedservices")
	  public DataResultPublishedServices addPublishSerives(@Context HttpServletRequest request,@PathParam("dataId") String dataId) {
			// The sub-resource is bound to the relationship store type and to this path's dataId.
			return new DataResultPublishedServices(DataStoreType.RELATIONSHIP, dataCatalog, dataId);
		}
	
	@Override
	public Map<String, Object> getCustomVariables() {
		return GetDataSourceInfoUtil.getCustomvariable(request);
	}
}
