/*
 * Base for REST resources whose analysis results are stored and later fetched by id. createChild
 * runs the subclass's doCreateChild and turns an unsuccessful result of any of four known result
 * types into an IllegalArgumentException. For a 3D analysis result that asks for a stream,
 * createChild packs the JSON and the model bytes into one length-prefixed little-endian byte
 * array. getResult reads a stored object from the shared TempObjRepository under the repository
 * name given at construction. It maps a missing entry to 404, a failed dataset or geometry result
 * to 400, and rethrows a stored IllegalArgumentException.
 */
package com.torrerio.services.rest.resources.impl;

import com.torrerio.services.components.commontypes.DatasetSpatialAnalystResult;
import com.torrerio.services.components.commontypes.GeoModel3D;
import com.torrerio.services.components.commontypes.GeometrySpatialAnalystResult;
import com.torrerio.services.components.commontypes.SpatialAnalyst3DResult;
import com.torrerio.services.components.commontypes.SpatialQuery3DResult;
import com.torrerio.services.rest.HttpException;
import com.torrerio.services.rest.TempObjRepository;
import com.torrerio.services.rest.resource.SpatialAnalystRestResource;
import com.torrerio.services.rest.resources.JaxrsResourceBase;
import com.torrerio.services.rest.util.JsonConverter;
import com.torrerio.services.util.ResourceManager;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletResponse;
import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;

import org.apache.commons.lang3.ArrayUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class JaxrsResultsResource<T> extends JaxrsResourceBase {
	private static ResourceManager resourceManager = new ResourceManager("resource.SpatialAnalystRestResource");
	private String repositoryName;

	/**
	 * Subclasses use these localized messages as exception texts for a null post body and for
	 * illegal input points.
	 */
	protected String postParameterNull = resourceManager
			.getMessage(SpatialAnalystRestResource.POSTENTITY_ARGUMENT_NULL);

	protected String inputPointsIllegal = resourceManager.getMessage(SpatialAnalystRestResource.INPUTPOINTS_ILLEGAL);

	protected JaxrsResultsResource(String repositoryName) {
		this.repositoryName = repositoryName;
	}

	/**
	 * 功能：根据ID获取分析结果返回JSON
	 * 
	 * @param resourceID
	 * @return json of DatasetSpatialAnalystResult
	 */
	@GET
	@Path("{id}")
	public T getResult(@PathParam("id") String resourceID) {
		// The lookup is keyed by both the repository name and the id, so resources constructed
		// with the same name read each other's results.
		Object result = getRepository().getArithResult(getRepositoryName(), resourceID);
		if (result == null) {
			throw new HttpException(HttpServletResponse.SC_NOT_FOUND,
					resourceManager.getMessage((SpatialAnalystRestResource.JAXRSRESULTSRESOURCE_GETRESULT_RESOURCEIDNOTEXIST), resourceID));
		}
		if (result instanceof DatasetSpatialAnalystResult) {
			DatasetSpatialAnalystResult spatialAnalystResult = (DatasetSpatialAnalystResult) result;
			if (!spatialAnalystResult.succeed) {
				throw new HttpException(HttpServletResponse.SC_BAD_REQUEST, spatialAnalystResult.message);
			}
		} else if (result instanceof GeometrySpatialAnalystResult) {
			GeometrySpatialAnalystResult geometryAnalystResult = (GeometrySpatialAnalystResult) result;
			if (!geometryAnalystResult.succeed) {
				throw new HttpException(HttpServletResponse.SC_BAD_REQUEST, geometryAnalystResult.message);
			}
		}else if(result instanceof IllegalArgumentException){
            throw (IllegalArgumentException)result;
        }
		// This cast is unchecked. A stored object of another type only fails where the caller uses
		// it as T.
		return (T) result;
	}

	@Override
	protected TempObjRepository getRepository() {
		return TempObjRepository.getInstance();
	}

	public final Object createChild(Map<String, Object> variableMap) {
		// A null from doCreateChild matches none of the branches below and is returned as null.
		Object analysisResultObj = doCreateChild(variableMap);
		if (analysisResultObj instanceof DatasetSpatialAnalystResult) {
			DatasetSpatialAnalystResult result = (DatasetSpatialAnalystResult) analysisResultObj;
			if (!result.succeed) {
				throw new IllegalArgumentException(result.message);
			}
		} else if (analysisResultObj instanceof GeometrySpatialAnalystResult) {
			GeometrySpatialAnalystResult result = (GeometrySpatialAnalystResult) analysisResultObj;
			if (!result.succeed) {
				throw new IllegalArgumentException(result.message);
			}
		} else if (analysisResultObj instanceof SpatialQuery3DResult) {
			SpatialQuery3DResult result = (SpatialQuery3DResult) analysisResultObj;
			if (!result.succeed) {
				throw new IllegalArgumentException(result.message);
			}
		} else if (analysisResultObj instanceof SpatialAnalyst3DResult) {
			SpatialAnalyst3DResult result = (SpatialAnalyst3DResult) analysisResultObj;
			if (!result.succeed) {
				throw new IllegalArgumentException(result.message);
			}

			// The stream layout is: a 4-byte JSON length, the UTF-8 JSON, a 4-byte model count,
			// one 4-byte length per model, and then all model bytes back to back. Only GeoModel3D
			// geometries are counted. A model with no data contributes an empty array and a length
			// of 0.
			if(result.returnStream) {
				List<Object> listObject = new ArrayList<Object>();
				for(int i = 0; i < result.geometries.length; i++) {
					if(result.geometries[i] instanceof GeoModel3D) {
						GeoModel3D instance = (GeoModel3D)result.geometries[i];
						if(instance.model != null) {
							byte[] buffList = instance.model.clone();
							listObject.add(buffList);
							// The model field is cleared before the JSON is built on the next
							// step, so the raw bytes appear only in the binary tail and not in the
							// JSON text.
							instance.model = null;
						}
						else {
							listObject.add(new byte[0]);
						}
					}
				}
				String jsonStr = toFormatedObject(result, new JsonConverter()).toString();

				byte[] byJsonStr;
				try {
					byJsonStr = jsonStr.getBytes("utf-8");
				} catch (UnsupportedEncodingException e1) {
					return null;
				}
				// the length prefix counts the encoded bytes that follow it
				int nLength = byJsonStr.length;
				byte[] byIntValue = intToBytes(nLength);
				byte[] byLength = new byte[0];
				{
					byte[] byNumber = intToBytes(listObject.size());
					byLength = ArrayUtils.addAll(ArrayUtils.addAll(byIntValue, byJsonStr), byNumber);
				}

				byte[] byResult = byLength;
				{
					//添加geometry的长度(int)和具体内容
					byte[] byGeoContent = ArrayUtils.EMPTY_BYTE_ARRAY;
					// All lengths are written first and the contents are collected separately. A
					// reader therefore knows every model size before the first model begins.
					for(int i = 0; i < listObject.size(); i++) {
						byte[] byBuff = (byte[])listObject.get(i);
						//添加长度
						byte[] byGeoLenth = intToBytes(byBuff.length);
						byResult = ArrayUtils.addAll(byResult, byGeoLenth);
						byGeoContent = ArrayUtils.addAll(byGeoContent, byBuff);
					}
					byResult = ArrayUtils.addAll(byResult, byGeoContent);
				}
				analysisResultObj = byResult;
			}
		}
		return analysisResultObj;
	}

	/**
	 * 如果空间分析结果只是返回了一个json格式的字符串，而不是一个json对象或数组，就将结果解析成json对象再返回给用户
	 * 
	 * @param analyticalResult
	 *            　result
	 */
	protected Object toFormatedObject(Object analyticalResult, JsonConverter converter) {
		Object formatedResult;
		// JSON objects and arrays pass through as they are. A String is first tried as an object
		// and then as an array. For example, "[1,2]" fails as an object and becomes a JSONArray. A
		// string that is neither, and any non-string value, goes to the converter unchanged.
		if (analyticalResult instanceof JSONArray || analyticalResult instanceof JSONObject) {
			formatedResult = analyticalResult;
		} else {
			Object parsedJson = null;
			if (analyticalResult instanceof String) {
				try {
					parsedJson = new JSONObject((String) analyticalResult);
				} catch (JSONException e) {
					try {
						parsedJson = new JSONArray((String) analyticalResult);
					} catch (JSONException jsonException) {
						parsedJson = null;
					}
				}
			}
			if (parsedJson != null) {
				formatedResult = parsedJson;
			} else {
				formatedResult = converter.toFormatedObject(analyticalResult);
			}
		}
		return formatedResult;
	}

	/**
	 * Writes val as four little-endian bytes, low byte first. For example, 300 (0x12C) gives 0x2C,
	 * 0x01, 0x00, 0x00.
	 */
	private byte[] intToBytes(int val) {
		byte[] buffer = new byte[4];
		buffer[0] = (byte) (val & 0xff);
		buffer[1] = (byte) (val >> 8 & 0xff);
		buffer[2] = (byte) (val >> 16 & 0xff);
		buffer[3] = (byte) (val >> 24 & 0xff);
		return buffer;
	}

	/**
	 * Implementations run the analysis and return its result. They may throw
	 * IllegalArgumentException for bad input, and createChild adds the success check on top.
	 */
	protected abstract Object doCreateChild(Map<String, Object> variableMap);

	public String getRepositoryName() {
		return this.repositoryName;
	}
}
