/*
 * Servlet handler that turns one HTTP request into a single call on a remote data service and
 * writes the encoded answer back. service reads method and params, either from the request or from
 * thread-local storage, extracts the nested command and parameter strings, and dispatches on the
 * lower-cased method name to a private helper. Each helper pulls its named values out of the
 * parameter string, decodes typed objects with Decoder, and calls a fresh client from
 * getDataService. The result is serialized with Encoder and written as plain text or wrapped in a
 * JSONP callback, and a null result yields an empty body.
 */
package com.torrerio.web.handlers;

import com.torrerio.server.components.DataServiceSAC;
import com.torrerio.server.components.utility.Decoder;
import com.torrerio.services.commontypes.Encoder;
import com.torrerio.services.IDataService;
import com.torrerio.services.commontypes.DataSourceInfo;
import com.torrerio.services.commontypes.DatasetInfo;
import com.torrerio.services.commontypes.EditResult;
import com.torrerio.services.commontypes.Entity;
import com.torrerio.services.commontypes.FeatureType;
import com.torrerio.services.commontypes.Geometry;
import com.torrerio.services.commontypes.Point2D;
import com.torrerio.services.commontypes.QueryParam;
import com.torrerio.services.commontypes.ResultSet;
import com.torrerio.services.commontypes.SpatialQueryMode;
import com.torrerio.services.commontypes.StatisticMode;
import com.torrerio.services.utility.Tool;
import com.torrerio.web.handlers.utility.RequestManeger;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.HashMap;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 用于处理与数据相关的请求的Servlet
 */
public class DataHandler extends BaseHandler
{
	/**
	 * One map per thread, created on first get by the HashMap supplier; service reads method,
	 * params and jsonp from it only when isJSONP holds TRUE for the current thread.
	 */
	public static final ThreadLocal<HashMap> parameterMap = ThreadLocal.withInitial(HashMap::new);
	/**
	 * Has no initial value, so it reads null until set; service compares with Boolean.TRUE.equals,
	 * which treats null like false and falls back to request parameters.
	 */
	public static final ThreadLocal<Boolean> isJSONP = new ThreadLocal<Boolean>();
	
	/**
	 * 构造DataHandler对象
	 */
	public DataHandler()
	{
		super();	
	}
	
	public void service(HttpServletRequest request,
			HttpServletResponse response) throws ServletException,
			IOException 
	{
		// A null return ends the request with an empty body before any parameter is read.
		request = RequestManeger.receive(request, "dataHandler");
		if(request==null)
		{
			PrintWriter out = response.getWriter();
			out.write("");
			out.close();
			return;
		}
		String jsonp = null;
		String out = null;
		String method = null;
		String params = null;
		// Thread-local values are per thread, so they must have been set on the same thread that
		// is handling this request.
		if(Boolean.TRUE.equals(isJSONP.get()))
		{
			method = (String)parameterMap.get().get("method");
			params = (String)parameterMap.get().get("params");
			jsonp = (String)parameterMap.get().get("jsonp");
		}
		else
		{
			method = request.getParameter("method");
			params = request.getParameter("params");
			jsonp = request.getParameter("jsonp");
		}
		
		// A missing or empty method or params fails fast with IllegalArgumentException, and
		// nothing is written to the response in that case.
		if(method == null || method.length() == 0)
		{
			throw new IllegalArgumentException("Argument method is empty in datahandler.");
		}
		
		if(params == null || params.length() == 0)
		{
			throw new IllegalArgumentException("Argument params is empty in datahandler.");
		}
		
		// When the request was not decoded as UTF-8, the string's chars are turned back into their
		// ISO8859-1 bytes and re-read as UTF-8, which recovers multibyte text; a request already
		// marked utf-8, in any letter case, is left as is.
		if(!"utf-8".equalsIgnoreCase(request.getCharacterEncoding()) && params!=null && params.length()>0)
		{
			params = new String(params.getBytes("ISO8859-1"),"utf-8");
		}
		
		// Two-level lookup: command is read out of params, then parameter out of command, and only
		// that inner string reaches the helpers; only a missing or empty command is rejected here.
		String command = getValue(params, "command");
		if(command == null || command.length() == 0)
		{
			throw new IllegalArgumentException("Argument params("+params+") is illegal in datahandler.");
		}
		String parameter = getValue(command,"parameter");
		
		String callback = request.getParameter("jsonp");
		// Lower-casing makes dispatch case-insensitive, so "AddEntity" and "addentity" pick the
		// same branch.
		String methodName = method.toLowerCase();
		
		if(methodName.equals("addentity"))
		{
			// Each branch leaves out null when its helper returns null, which later produces an
			// empty response body.
			EditResult editResult = addEntity(parameter);
			if(editResult!=null)
			{
				out = Encoder.encode(editResult);
			}
		}
		else if(methodName.equals("updateentity"))
		{
			EditResult editResult = updateEntity(parameter);
			if(editResult!=null)
			{
				out = Encoder.encode(editResult);
			}
		}
		else if(methodName.equals("deleteentity"))
		{
			EditResult editResult = deleteEntity(parameter);
			if(editResult!=null)
			{
				out = Encoder.encode(editResult);
			}
		}
		else if(methodName.equals("getdatasourceinfos"))
		{
			DataSourceInfo[] infos = getDataSourceInfos(parameter);
			if(infos!=null)
			{
				out = Encoder.encode(infos);
			}
		}
		else if(methodName.equals("getdatasetinfos"))
		{
			DatasetInfo[] infos = getDatasetInfos(parameter);
			if(infos!=null)
			{
				out = Encoder.encode(infos);
			}
		}
		else if(methodName.equals("findnearest"))
		{
			ResultSet result = findNearest(parameter);
			if(result!=null)
			{
				out = Encoder.encode(result);
			}
		}
		else if(methodName.equals("querybydistance"))
		{
			ResultSet result = queryByDistance(parameter);
			if(result!=null)
			{
				out = Encoder.encode(result);
			}
		}
		else if(methodName.equals("query"))
		{
			ResultSet result = query(parameter);
			if(result!=null)
			{
				out = Encoder.encode(result);
			}
		}
		else if(methodName.equals("querybygeometry"))
		{
			ResultSet result = queryByGeometry(parameter);
			if(result!=null)
			{
				out = Encoder.encode(result);
			}
		}
		else if(methodName.equals("statistic"))
		{
			// Two strings are encoded: the statistic value as text and the field name it was
			// computed on, e.g. a value of 12.5 on field AREA gives ["12.5", "AREA"].
			String[] result = new String[2];
			double statisticValue = statistic(parameter);
			String fieldName = getValueFromParams(parameter,"fieldName");
			result[0] = statisticValue+"";
			result[1] = fieldName;
			out = Encoder.encode(result);
		}
		else
		{
			// An unknown method only logs; out stays null, so the client gets an empty body.
			System.out.println("method("+methodName+") is not supported in DataHandler.");
		}
		
		try
		{
			// The charset is set before getWriter because a writer's encoding is fixed when it is
			// obtained.
			response.setCharacterEncoding("utf-8");
			PrintWriter w = response.getWriter();
	
			if(callback != null && callback.length() > 0)
			{
				// 回调名只接受标识符字符，防止脚本注入
				if(out != null && out.length() > 0 && callback.matches("[A-Za-z0-9_$.]+"))
				{
					// JSONP form: a callback named cb with output {"a":1} is written as
					// cb({"a":1}).
					callback += "(" + out + ")";
					w.write(callback);
				}
				else
				{
					w.write("");
				}
			}
			else
			{
				if(out != null && out.length() > 0)
				{
					w.write(out);
				}
				else
				{	
					w.write("");
				}
			}
			w.close();
		}
		catch(IOException ex)
		{
			
		}
	}
	
	/**
	 * Checks four required values, turns statisticMode from an integer into a StatisticMode, and
	 * asks the service for one number; any service failure is rethrown as IllegalStateException
	 * with the cause attached.
	 */
	private double statistic(String params) 
	{
		double result = -1;
		String dataSourceName = getValueFromParams(params,"datasourceName");
		if(dataSourceName == null || dataSourceName.length() == 0)
		{
			throw new IllegalArgumentException("Argument datasourceName can not be empty.");
		}
		
		String datasetName = getValueFromParams(params, "datasetName");
		if(datasetName == null || datasetName.length() == 0)
		{
			throw new IllegalArgumentException("Argument datasetName can not be empty.");
		}
		
		String fieldName = getValueFromParams(params, "fieldName");
		if(fieldName == null || fieldName.length() == 0)
		{
			throw new IllegalArgumentException("Argument fieldName can not be empty.");
		}
		String strStatisticMode = getValueFromParams(params, "statisticMode");
		if(strStatisticMode == null || strStatisticMode.length() == 0)
		{
			throw new IllegalArgumentException("Argument strStatisticMode can not be empty.");
		}
		// A non-numeric statisticMode throws NumberFormatException here, before any service call.
		int intStatisticMode = Integer.parseInt(strStatisticMode);
		StatisticMode statisticMode = (StatisticMode)StatisticMode.parse(StatisticMode.class, intStatisticMode);
		
		IDataService service;
		try
		{
			service = getDataService();
			result = service.statistic(dataSourceName, datasetName, fieldName, statisticMode);
		}
		catch (Exception e) 
		{
			throw new IllegalStateException("Exception happened while processing statistic.", e);
		}
		return result;
	}

	/**
	 * Passes a decoded geometry and a distance parsed by Tool.parseDouble to the service's
	 * queryByDistance. Only queryParam is validated; a service failure is printed and null is
	 * returned, which the caller writes as an empty body.
	 */
	private ResultSet queryByDistance(String params)
	{
		ResultSet resultSet = null;
		String dataSourceName = getValueFromParams(params, "dataSourceName");
		String strOfGeometry = getValueFromParams(params, "geometry");
		Geometry geometry = (Geometry)Decoder.decode(strOfGeometry, Geometry.class.getName());
		String strOfDistance = getValueFromParams(params, "distance");
		String strOfQueryParam = getValueFromParams(params, "queryParam");
		
		double dis = Tool.parseDouble(strOfDistance);
		QueryParam param = (QueryParam)Decoder.decode(strOfQueryParam,QueryParam.class.getName());
		if(param == null)
		{
			throw new IllegalArgumentException("Argument queryParam('"+strOfQueryParam+"') is illegal in queryByDistance");
		}
		
		try
		{
			IDataService dataService = getDataService();
			resultSet = dataService.queryByDistance(geometry, dis, dataSourceName, param);
		}
		catch(Exception e)
		{
			System.out.println(e.getMessage());
		}
		
		return resultSet;
	}

	/**
	 * The data source name, the point, a positive expectResultCount and a decodable queryParam are
	 * required. E.g. expectResultCount "3" passes, "0" or "-2" is rejected, and "abc" throws
	 * NumberFormatException. Service failures are printed and null is returned.
	 */
	private ResultSet findNearest(String params)
	{
		ResultSet resultSet = null;
		String dataSourceName = getValueFromParams(params, "dataSourceName");
		if(dataSourceName == null || dataSourceName.length() == 0)
		{
			throw new IllegalArgumentException("Argument dataSourceName can not be empty.");
		}
		String strOfPoint2D = getValueFromParams(params, "point");
		Point2D point = (Point2D)Decoder.decode(strOfPoint2D, Point2D.class.getName());
		if(point == null)
		{
			throw new IllegalArgumentException("Argument point("+strOfPoint2D+") is illegal in findNearest.");
		}
		String strOfTolerance = getValueFromParams(params, "tolerance");
		String strOfQueryParam = getValueFromParams(params, "queryParam");
		String strOfExpectResultCount = getValueFromParams(params,"expectResultCount");
		if(strOfExpectResultCount == null || strOfExpectResultCount.length() ==0)
		{
			throw new IllegalArgumentException("Argument expectResultCount('"+strOfExpectResultCount+"') is illegal in findNearest");
		}
		
		int expectResultCount = Integer.parseInt(strOfExpectResultCount);
		if(expectResultCount<=0)
		{
			throw new IllegalArgumentException("Argument expectResultCount must be a positive integer.");
		}
		
		double tolerance = Tool.parseDouble(strOfTolerance);
		QueryParam param = (QueryParam)Decoder.decode(strOfQueryParam, QueryParam.class.getName());
		if(param == null)
		{
			throw new IllegalArgumentException("Argument queryParam('"+strOfQueryParam+"') is illegal in findNearest");
		}
		
		try
		{
			IDataService dataService = getDataService();
			// The service takes a Geometry, so the lone point is packed into a POINT geometry with
			// a one-element point array.
			Geometry geometry = new Geometry();
			geometry.feature = FeatureType.POINT;
			geometry.point2Ds = new Point2D[]{point};
			resultSet = dataService.findNearest(geometry, tolerance, expectResultCount, 
					dataSourceName, param);
		}
		catch(Exception e)
		{
			System.out.println(e.getMessage());
		}
		
		return resultSet;
	}

	/**
	 * params is not read; the service's full getDataSourceInfos result is returned, or null after
	 * a printed failure.
	 */
	private DataSourceInfo[] getDataSourceInfos(String params)
	{
		IDataService dataService = getDataService();
		DataSourceInfo[] infos = null;
		try
		{
			infos = dataService.getDataSourceInfos();
		}
		catch(Exception e)
		{
			System.out.println(e.getMessage());
		}
		return infos;
	}

	/**
	 * Lists the datasets of one named data source, which must be non-empty; service failures are
	 * printed and null is returned.
	 */
	private DatasetInfo[] getDatasetInfos(String params)
	{
		DatasetInfo[] infos = null;
		IDataService dataService = getDataService();
		String dataSourceName = getValueFromParams(params,"dataSourceName");
		if(dataSourceName == null || dataSourceName.length() == 0)
		{
			throw new IllegalArgumentException("Argument dataSourceName can not be null in getDatasetInfos");
		}
		try
		{
			infos = dataService.getDatasetInfos(dataSourceName);
		}
		catch(Exception e)
		{
			System.out.println(e.getMessage());
		}
		return infos;
	}

	/**
	 * The service is called only when both names are non-empty; otherwise null is returned without
	 * error. The decoded entity goes in as a one-element array, and failures are rethrown as
	 * IllegalStateException.
	 */
	private EditResult addEntity(String params)
	{
		String dataSourceName = getValueFromParams(params, "dataSourceName");
		String datasetName = getValueFromParams(params, "datasetName");
		String strOfEntity = getValueFromParams(params, "entity");
		EditResult result = null;
		if(dataSourceName!=null && dataSourceName.length()>0
				&& datasetName!=null&& datasetName.length()>0)
		{
			Entity entity = (Entity)Decoder.decode(strOfEntity, Entity.class.getName());
			try
			{
				IDataService dataService = getDataService();
				result = dataService.addEntities(new Entity[]{entity},datasetName,dataSourceName);
			}
			catch(Exception e)
			{
				throw new IllegalStateException("Exception happened while processing addEntity.", e);
			}
		}
		return result;
	}

	/**
	 * Only the decoded entity is checked; the data source and dataset names are passed through as
	 * read, and the entity is sent as a one-element array.
	 */
	private EditResult updateEntity(String params)
	{
		EditResult result = null;
		String dataSourceName = getValueFromParams(params, "dataSourceName");
		String datasetName = getValueFromParams(params, "datasetName");
		String strOfEntity = getValueFromParams(params, "entity");
		Entity entity = (Entity)Decoder.decode(strOfEntity, Entity.class.getName());
		if(entity==null)
		{
			throw new IllegalArgumentException("Argument entity can not be null in updateEntity.");
		}
		try
		{
			IDataService dataService = getDataService();
			result = dataService.updateEntities(new Entity[]{entity},datasetName,dataSourceName);
		}
		catch(Exception e)
		{
			throw new IllegalStateException("Exception happened while processing updateEntity.", e);
		}
		return result;
	}

	private EditResult deleteEntity(String params)
	{
		String dataSourceName = getValueFromParams(params, "dataSourceName");
		if(dataSourceName == null || dataSourceName.length() == 0)
		{
			throw new IllegalArgumentException("Argument dataSourceName can not be empty.");
		}
		
		String datasetName = getValueFromParams(params, "datasetName");
		if(datasetName == null || datasetName.length() == 0)
		{
			throw new IllegalArgumentException("Argument datasetName can not be empty.");
		}
		
		String strOfIds = getValueFromParams(params, "ids");
		// ids are decoded with the "int-array" type key into a plain int array of entity ids for
		// the service.
		int[] ids = (int[])Decoder.decode(strOfIds, "int-array");
		EditResult result = null;
		try
		{
			IDataService dataService = getDataService();
			result = dataService.deleteEntities(ids, datasetName, dataSourceName);
		}
		catch(Exception e)
		{
			throw new IllegalStateException("Exception happened while processing deleteEntity.", e);
		}
		return result;
	}
	
	/**
	 * Builds a new client on every call from the host address and port held statically in
	 * BaseHandler, so no client object is shared between requests or helpers.
	 */
	private IDataService getDataService()
	{
		return new DataServiceSAC(BaseHandler.hostAddress, BaseHandler.port);
	}

	private ResultSet queryByGeometry(String params)
	{
		String strOfGeometry = getValueFromParams(params, "geometry");
		Geometry geometry = (Geometry)Decoder.decode(strOfGeometry, Geometry.class.getName());
		
		String dataSourceName = getValueFromParams(params, "dataSourceName");
		
		// mode must be an integer string; null or non-numeric text throws NumberFormatException
		// before any service call.
		String strOfSpatialQueryMode = getValueFromParams(params,"mode");
		SpatialQueryMode mode = (SpatialQueryMode)SpatialQueryMode.parse(SpatialQueryMode.class, 
				Integer.parseInt(strOfSpatialQueryMode));
	
		String strOfQueryParam = getValueFromParams(params, "queryParam");
		QueryParam param = (QueryParam)Decoder.decode(strOfQueryParam, QueryParam.class.getName());
		
		return queryByGeometry(geometry, dataSourceName, mode, param);
	}
	
	/**
	 * Runs the spatial query with already-decoded arguments; exceptions are printed and null is
	 * returned.
	 */
	private ResultSet queryByGeometry(Geometry geometry, String dataSourceName, 
			SpatialQueryMode spatialQueryMode, QueryParam queryParam)
	{
		ResultSet resultSet = null;
		try
		{
			IDataService dataService = getDataService();
			resultSet = dataService.queryByGeometry(geometry, spatialQueryMode, dataSourceName, queryParam);
		}
		catch(Exception e)
		{
			System.out.println(e.getMessage());
		}
		return resultSet;
	}
	
	/**
	 * queryParam must decode, while the data source name is passed through unchecked; service
	 * failures are printed and null is returned.
	 */
	private ResultSet query(String params)
	{
		String dataSourceName = getValueFromParams(params, "dataSourceName");
		//QueryParam
		String strOfQueryParam = getValueFromParams(params, "queryParam");
		QueryParam param = (QueryParam)Decoder.decode(strOfQueryParam, QueryParam.class.getName());
		if(param == null)
		{
			throw new IllegalArgumentException("Argument queryParam('"+strOfQueryParam+"')is illegal in queryBySql.");
		}
		ResultSet resultSet = null;
		try
		{
			IDataService dataService = getDataService();
			resultSet = dataService.query(dataSourceName, param);
			// A customParam value is copied onto the result's customResponse, so it is encoded
			// back to the client along with the result.
			String customParams = getValueFromParams(params, "customParam");
			if(customParams != null)
			{
				resultSet.customResponse = customParams;
			}
		}
		catch(Exception e)
		{
			System.out.println(e.getMessage());
		}
		return resultSet;
	}
}
