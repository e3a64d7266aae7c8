/*
 * Turns servlet query strings into typed search-parameter objects and makes small HTTP calls that
 * carry a session cookie. Each build method reads the decoded parameter map from
 * buildUrlParameter. If one named parameter holds the whole object as JSON, fastjson parses it.
 * Otherwise individual parameters are read through parseParamValue and its int, long and
 * string-array wrappers, or through EnumUtils and BooleanUtils. Bad JSON becomes an HttpException
 * with a 400 status. The cookie helpers read session and remember-me values from request cookies
 * or response Set-Cookie headers, and the URL helpers send a GET with JSESSIONID attached.
 */
package com.torrerio.iportal.web.utils;

import com.alibaba.fastjson.JSON;
import com.torrerio.iportal.web.commontypes.AppSearchParameter;
import com.torrerio.iportal.web.commontypes.BasicDirInfo;
import com.torrerio.iportal.web.commontypes.CheckStatus;
import com.torrerio.iportal.web.commontypes.DataItem;
import com.torrerio.iportal.web.commontypes.DataItemSearchParameter;
import com.torrerio.iportal.web.commontypes.DirResSearchParameter;
import com.torrerio.iportal.web.commontypes.DirectorySearchParameter;
import com.torrerio.iportal.web.commontypes.GroupApplyParameter;
import com.torrerio.iportal.web.commontypes.GroupInviteParameter;
import com.torrerio.iportal.web.commontypes.GroupMemberParameter;
import com.torrerio.iportal.web.commontypes.GroupResourceEntity;
import com.torrerio.iportal.web.commontypes.GroupResourceParameter;
import com.torrerio.iportal.web.commontypes.GroupRole;
import com.torrerio.iportal.web.commontypes.GroupSearchParameter;
import com.torrerio.iportal.web.commontypes.IportalApp;
import com.torrerio.iportal.web.commontypes.MapSearchParameter;
import com.torrerio.iportal.web.commontypes.MessageObjectType;
import com.torrerio.iportal.web.commontypes.MessageParameter;
import com.torrerio.iportal.web.commontypes.MessageStatus;
import com.torrerio.iportal.web.commontypes.MessageType;
import com.torrerio.iportal.web.commontypes.OrderBy;
import com.torrerio.iportal.web.commontypes.SceneSearchParameter;
import com.torrerio.iportal.web.commontypes.ServiceSearchParameter;
import com.torrerio.iportal.web.commontypes.SharableGroupSetting;
import com.torrerio.iportal.web.commontypes.SourceType;
import com.torrerio.iportal.web.commontypes.TagSearchParameter;
import com.torrerio.iportal.web.commontypes.UserSearchParameter;
import com.torrerio.iportal.web.rest.resources.IPortalResource;
import com.torrerio.services.components.commontypes.SearchParameter;
import com.torrerio.services.rest.HttpException;
import com.torrerio.services.rest.util.HttpUtil;
import com.torrerio.services.rest.util.JsonConverter;
import com.torrerio.services.util.ResourceManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang3.BooleanUtils;
import org.apache.commons.lang3.EnumUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.restlet.data.Status;

/**
 * Has only static members, so it carries no instance state; the shared state is the immutable
 * constants below.
 */
public class UrlTool {

	/**
	 * Private so the class cannot be instantiated; every member is called statically.
	 */
	private UrlTool() {
		// Nothing to do
	}

	private static final String separator = ",";
	/**
	 * Looks up localized error texts for the IPortalResource keys used in the 400 responses thrown
	 * by the builders.
	 */
	private static final ResourceManager resourceManager = new ResourceManager(IPortalResource.class);
	/**
	 * Query-parameter names read by more than one builder, kept here so the builders agree on
	 * them.
	 */
	private static final String idsParamName = "ids";
	private static final String keywordsParamName = "keywords";
	private static final String currentPageParamName = "currentPage";
	private static final String pageSizeParamName = "pageSize";
	private static final String orderByParamName = "orderBy";
	private static final String orderTypeParamName = "orderType";
	private static final String userNamesParamName = "userNames";
	private static final String tagsParamName = "tags";
	private static final String typeParamName = "type";

	/**
	 * Sends a GET and returns the body decoded with the given encoding when the status is 200. Any
	 * other status gives "", so callers cannot tell a 404 from an empty 200 body.
	 * ClientProtocolException and IOException from execute or from reading the entity reach the
	 * caller.
	 */
	public static String getResourceByUrl(String url, String cookieSessionId, String encoding)
			throws ClientProtocolException, IOException {
		String response = "";
		// A null or empty encoding falls back to utf-8 before the entity is read.
		encoding = StringUtils.isEmpty(encoding) ? "utf-8" : encoding;
		DefaultHttpClient client = new DefaultHttpClient();
		HttpGet httpGet = new HttpGet(url);
		if (StringUtils.isNotEmpty(cookieSessionId)) {
			// The session is passed as a raw Cookie header holding only JSESSIONID, so the remote
			// server sees the same session as the caller; a null or empty id sends no cookie.
			httpGet.setHeader("Cookie", "JSESSIONID=" + cookieSessionId);
		}
		HttpResponse httpResponse = client.execute(httpGet);
		// Only an exact 200 reads the entity; other 2xx codes such as 204 leave the response as
		// "".
		if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
			response = EntityUtils.toString(httpResponse.getEntity(), encoding);
		}
		// Releases the pooled connections of this per-call client; a new DefaultHttpClient is
		// built for every request.
		client.getConnectionManager().shutdown();
		return response;
	}

	/**
	 * Same GET with the encoding left null, which the three-argument overload turns into utf-8.
	 */
	public static String getResourceByUrl(String url, String cookieSessionId) throws ClientProtocolException,
			IOException {
		return getResourceByUrl(url, cookieSessionId, null);
	}

	/**
	 * Reports whether the URL answers 200 for this session; network or protocol errors are
	 * swallowed and give false instead of propagating.
	 */
	public static boolean checkUrlActive(String url, String cookieSessionId) {
		boolean flag = false;
		DefaultHttpClient client = new DefaultHttpClient();
		HttpGet httpGet = new HttpGet(url);
		if (StringUtils.isNotEmpty(cookieSessionId)) {
			httpGet.setHeader("Cookie", "JSESSIONID=" + cookieSessionId);
		}
		HttpResponse httpResponse = null;
		try {
			// Redirect following is switched off, so a 3xx answer, for example a redirect to a
			// login page, is judged on its own status and yields false instead of the target's
			// 200.
			client.getParams().setBooleanParameter("http.protocol.handle-redirects", false);
			httpResponse = client.execute(httpGet);
		} catch (ClientProtocolException e) {
			flag = false;
		} catch (IOException e) {
			flag = false;
		}
		// The null check covers both the caught exceptions and a missing response; only a 200 sets
		// the flag.
		if (httpResponse != null && httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
			flag = true;
		}
		client.getConnectionManager().shutdown();
		return flag;
	}

	/**
	 * Fetches a JSON body and returns "[]" when no URL is given, so callers get an empty JSON
	 * array text. When a URL is given, a non-200 reply gives "" from getResourceByUrl rather than
	 * "[]".
	 */
	public static String getPermitServiceInstance(String url, String cookieSessionId)
			throws ClientProtocolException, IOException {
		// Default returned unchanged when url is null or empty; no request is sent then.
		String response = "[]";
		if (StringUtils.isNotEmpty(url)) {
			response = getResourceByUrl(url, cookieSessionId);
		}
		return response;
	}

	
	/**
	 * Passes the raw query to HttpUtil, which splits it into name/value pairs and then decodes
	 * each name and value once as UTF-8. An empty query is passed on as null. The map returned by
	 * HttpUtil is what every builder below reads and, in the map search builder, also writes.
	 */
	public static Map<String, String> buildUrlParameter(HttpServletRequest httpRequest) {
		String query = httpRequest.getQueryString();
		query = StringUtils.isEmpty(query) ? null : query;
		return HttpUtil.getURLParameters(query);
	}
	
    /**
     * Reads the ids parameter as a JSON array of integers, for example ids=[3,7,9] gives the list
     * 3, 7, 9.
     */
    public static List<Integer> buildIdsList(HttpServletRequest httpRequest) {
		Map<String, String> parameters = buildUrlParameter(httpRequest);
		String idsStr = parameters.get(idsParamName);
		// A missing, empty or whitespace-only ids value is rejected with a 400 that names the
		// parameter.
		if (StringUtils.isBlank(idsStr)) {
			throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, resourceManager.getMessage(
					IPortalResource.ALLRESOURCE_PARAM_IS_NULL, idsParamName));
		}
		// A parse failure from fastjson is not caught here and reaches the caller as thrown by
		// JSON.parseArray.
		return JSON.parseArray(idsStr, Integer.class);
	}

	/**
	 * Unlike most builders here, it does not return early on an empty map; each field then keeps
	 * its default from MapSearchParameter or the explicit default given below.
	 */
	public static MapSearchParameter buildMapSearchParameter(HttpServletRequest httpRequest) {
		MapSearchParameter mapSearchParam = new MapSearchParameter();
		Map<String, String> parameters = buildUrlParameter(httpRequest);
		// When mapSearchParameter carries the whole object as JSON, every individual parameter
		// below is ignored.
		String mapSearchParameter = parameters.get("mapSearchParameter");
		if (StringUtils.isNotEmpty(mapSearchParameter)) {
			try {
				mapSearchParam = JSON.parseObject(mapSearchParameter, MapSearchParameter.class);
				// fastjson can return null for a blank-like body, so a fresh default object is put
				// back in that case.
				mapSearchParam = mapSearchParam == null ? new MapSearchParameter() : mapSearchParam;
			} catch (Exception e) {
				// Any exception from fastjson, not only syntax errors, becomes a 400 naming
				// mapSearchParameter, with the original exception as cause.
				throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST,
						resourceManager
								.getMessage(IPortalResource.ALLRESOURCE_PARAM_IS_ILLEGAL, "mapSearchParameter"), e);
			}
		} else {
			// Accepts either a JSON array or a comma list; see parseStringArrayParamValue.
			mapSearchParam.keywords = parseStringArrayParamValue(keywordsParamName, parameters, null);
			// Passing the object's own field as default keeps its built-in paging and EPSG values
			// when the parameter is absent.
			mapSearchParam.currentPage = parseIntParamValue(currentPageParamName, parameters, mapSearchParam.currentPage);
			mapSearchParam.pageSize = parseIntParamValue(pageSizeParamName, parameters, mapSearchParam.pageSize);
			mapSearchParam.epsgCode = parseIntParamValue("epsgCode", parameters, mapSearchParam.epsgCode);
			// Rewrites orderBy in the shared map before it is parsed: the whole value is
			// upper-cased and then the key ORDERFIELD is turned back into orderField, so for
			// example [{"orderField":"name"}] becomes [{"orderField":"NAME"}]. The put must come
			// before the parseParamValue call on orderBy, which reads the map again.
			if (StringUtils.isNotBlank(parameters.get("orderBy"))) {
				parameters.put(
						"orderBy",
						parameters.get("orderBy").toUpperCase().replaceAll("ORDERFIELD", "orderField")
								.replaceAll("orderType", "orderType"));
			}
			// Parsed through JsonConverter as an OrderBy array; an empty value leaves it null and
			// invalid JSON gives a 400.
			mapSearchParam.orderBy = parseParamValue(orderByParamName, parameters, OrderBy[].class,
					null);
			// EnumUtils returns null for a missing or unknown name, and upper-casing first lets
			// desc match DESC.
			SearchParameter.OrderType orderType = EnumUtils.getEnum(SearchParameter.OrderType.class,
					StringUtils.upperCase(parameters.get(orderTypeParamName)));
			// Only a recognized orderType replaces the default order already set on the new
			// object.
			mapSearchParam.orderType = orderType == null ? mapSearchParam.orderType : orderType;
			mapSearchParam.userNames = parseStringArrayParamValue(userNamesParamName, parameters, null);
			mapSearchParam.tags = parseStringArrayParamValue(tagsParamName, parameters, null);
			// BooleanUtils maps true/false style words in any case to TRUE/FALSE and anything
			// else, including absence, to null, so the field is tri-state.
			mapSearchParam.suggest = BooleanUtils.toBooleanObject(parameters.get("suggest"));
			mapSearchParam.unique = BooleanUtils.toBooleanObject(parameters.get("unique"));
			mapSearchParam.sourceTypes = parseParamValue("sourceTypes", parameters, SourceType[].class,
					null);
			// Time bounds default to -1 when absent; the values must be JSON numbers that
			// JsonConverter reads as Long.
			mapSearchParam.updateStart = parseLongParamValue("updateStart", parameters, -1L);
			mapSearchParam.updateEnd = parseLongParamValue("updateEnd", parameters, -1L);
			mapSearchParam.visitStart = parseLongParamValue("visitStart", parameters, -1L);
			mapSearchParam.visitEnd = parseLongParamValue("visitEnd", parameters, -1L);
			mapSearchParam.dirIds = parseParamValue("dirIds", parameters, Integer[].class, null);
			// Upper-casing does not change the result, since BooleanUtils already matches these
			// words in any case.
			mapSearchParam.isNotInDir = BooleanUtils.toBooleanObject(StringUtils.upperCase(parameters.get("isNotInDir")));
		}
		return mapSearchParam;
	}

	/**
	 * Unboxes the parsed Long into a long, so the default given here is what an absent parameter
	 * returns.
	 */
	protected static long parseLongParamValue(String paramName, Map<String, String> parameters, Long defaultValue) {
		return parseParamValue(paramName, parameters, Long.class, defaultValue);
	}

	/**
	 * Boxes the int default and unboxes the parsed Integer; for example pageSize=20 gives 20 and
	 * no pageSize gives the default.
	 */
	protected static int parseIntParamValue(String paramName, Map<String, String> parameters, int defaultValue) {
		return parseParamValue(paramName, parameters, Integer.class, defaultValue);
	}

	/**
	 * Tries the value as a JSON string array first and, if parseParamValue reports it as invalid
	 * JSON, splits the raw text on commas. For example ["a","b"] and a,b can both give two
	 * elements, with no trimming of spaces around the commas.
	 */
	protected static String[] parseStringArrayParamValue(String paramName, Map<String, String> parameters,
			String[] defaultValue) {
		String[] result = null;
		try {
			result = parseParamValue(paramName, parameters, String[].class, defaultValue);
		} catch (HttpException httpException) {
			// Reached only when the value was non-empty, since an empty value returns the default
			// without throwing, so the get here is not null.
			result = parameters.get(paramName).split(",");
		}
		return result;
	}

	/**
	 * Generic reader: an absent or empty value returns defaultValue, otherwise JsonConverter turns
	 * the text into paramType. A JSONException becomes a 400 HttpException naming the parameter,
	 * which parseStringArrayParamValue relies on to detect non-JSON input.
	 */
	public static <T> T parseParamValue(String paramName, Map<String, String> parameters, Class<T> paramType,
			T defaultValue) {
		String paramJson = parameters.get(paramName);
		// isEmpty, not isBlank, so a value of only spaces still goes to the JSON parser.
		if (StringUtils.isEmpty(paramJson)) {
			return defaultValue;
		}
		try {
			return JsonConverter.parseJson(paramJson, paramType);
		} catch (JSONException e) {
			// The message names the parameter and keeps the JSONException as cause; only
			// JSONException is wrapped here.
			throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, String.format(
					"Parameter %s is not valid json .", paramName), e);
		}
	}
	
    /**
     * A request with no query parameters returns a fresh ServiceSearchParameter with its own
     * defaults and skips all parsing below.
     */
    public static ServiceSearchParameter buildServiceSearchParameter(HttpServletRequest httpRequest) {
		ServiceSearchParameter serviceParam = new ServiceSearchParameter();
		Map<String, String> parameters = buildUrlParameter(httpRequest);
		if (parameters == null || parameters.size() == 0) {
			return serviceParam;
		}
		// If serviceSearchParameter holds the full object as JSON, it alone decides the result and
		// the other parameters are ignored.
		String serviceSearchParameter = parameters.get("serviceSearchParameter");
		if (StringUtils.isNotEmpty(serviceSearchParameter)) {
			try {
				serviceParam = JSON.parseObject(serviceSearchParameter, ServiceSearchParameter.class);
				serviceParam = serviceParam == null ? new ServiceSearchParameter() : serviceParam;
			} catch (Exception e) {
				throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST,
						resourceManager.getMessage(IPortalResource.ALLRESOURCE_PARAM_IS_ILLEGAL,
								"serviceSearchParameter"), e);
			}
		} else {
			serviceParam.keywords = parseStringArrayParamValue(keywordsParamName, parameters, null);
			serviceParam.tags = parseStringArrayParamValue(tagsParamName, parameters, null);
			serviceParam.userNames = parseStringArrayParamValue(userNamesParamName, parameters, null);
			// Paging falls back to page 1 with 9 items when currentPage or pageSize is absent.
			serviceParam.currentPage = parseIntParamValue(currentPageParamName, parameters, 1);
			serviceParam.pageSize = parseIntParamValue(pageSizeParamName, parameters, 9);
			// orderBy is assigned directly, so a missing or unknown name leaves it null instead of
			// keeping a default.
			serviceParam.orderBy = EnumUtils.getEnum(ServiceSearchParameter.ServiceOrderBy.class,
					StringUtils.upperCase(parameters.get(orderByParamName)));
			SearchParameter.OrderType orderType = EnumUtils.getEnum(SearchParameter.OrderType.class,
					StringUtils.upperCase(parameters.get(orderTypeParamName)));
			// orderType, by contrast, keeps the object's default unless a recognized name is
			// given.
			serviceParam.orderType = orderType == null ? serviceParam.orderType
					: orderType;
			// types is a JSON array of SourceType names read through JsonConverter, not through
			// EnumUtils.
			serviceParam.types = parseParamValue("types", parameters, SourceType[].class, null);
			serviceParam.checkStatus = EnumUtils.getEnum(CheckStatus.class,
					StringUtils.upperCase(parameters.get("checkStatus")));
			// Each of these flags is null unless the text is a recognized true/false word, so an
			// absent flag is distinct from false.
			serviceParam.offline = BooleanUtils.toBooleanObject(StringUtils.upperCase(parameters.get("offline")));
			serviceParam.isBatch = BooleanUtils.toBooleanObject(StringUtils.upperCase(parameters.get("isBatch")));
			serviceParam.enable = BooleanUtils.toBooleanObject(parameters.get("enable"));
			serviceParam.dirIds = parseParamValue("dirIds", parameters, Integer[].class, null);
			serviceParam.isNotInDir = BooleanUtils.toBooleanObject(StringUtils.upperCase(parameters.get("isNotInDir")));
		}
		return serviceParam;
	}

	/**
	 * Builds tag search criteria; as with the other request builders, an empty query gives the
	 * default object unchanged.
	 */
	public static TagSearchParameter buildTagSearchParameter(HttpServletRequest httpRequest) {
		TagSearchParameter tagSearchParam = new TagSearchParameter();
		Map<String, String> parameters = buildUrlParameter(httpRequest);
		if (parameters == null || parameters.size() == 0) {
			return tagSearchParam;
		}
		String tagSearchParameter = parameters.get("tagSearchParameter");
		if (StringUtils.isNotEmpty(tagSearchParameter)) {
			try {
				tagSearchParam = JSON.parseObject(tagSearchParameter, TagSearchParameter.class);
				tagSearchParam = tagSearchParam == null ? new TagSearchParameter() : tagSearchParam;
			} catch (Exception e) {
				throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST,
						resourceManager
								.getMessage(IPortalResource.ALLRESOURCE_PARAM_IS_ILLEGAL, "tagSearchParameter"), e);
			}
		} else {
			// Both arrays are parsed as JSON through JsonConverter; an absent value leaves them
			// null.
			tagSearchParam.sourceTypes = parseParamValue("sourceTypes", parameters, SourceType[].class,
					null);
			tagSearchParam.joinTypes = parseParamValue("joinTypes", parameters,
					GroupSearchParameter.JoinType[].class, null);
			// searchType is matched by upper-cased name and becomes null when missing or unknown.
			tagSearchParam.searchType = EnumUtils.getEnum(TagSearchParameter.TagSearchType.class,
					StringUtils.upperCase(parameters.get("searchType")));
			// userName goes through parseParamValue like the typed fields, so it gets the same
			// JSON handling and a 400 on JSONException.
			tagSearchParam.userName = parseParamValue("userName", parameters, String.class, null);
			tagSearchParam.start = parseIntParamValue("start", parameters, 0);
			// Paging here uses a start offset and a length; the defaults 0 and Integer.MAX_VALUE
			// ask for everything from the first tag on.
			tagSearchParam.length = parseIntParamValue("length", parameters, Integer.MAX_VALUE);
			tagSearchParam.keywords = parseStringArrayParamValue(keywordsParamName, parameters, null);
		}
		return tagSearchParam;
	}

	/**
	 * Builds app search criteria with the same whole-object-or-fields choice as the service
	 * builder and the same page 1, size 9 defaults.
	 */
	public static AppSearchParameter buildAppSearchParameter(HttpServletRequest httpRequest) {
		AppSearchParameter appParam = new AppSearchParameter();
		Map<String, String> parameters = buildUrlParameter(httpRequest);
		if (parameters == null || parameters.size() == 0) {
			return appParam;
		}
		String appSearchParameter = parameters.get("appSearchParameter");
		if (StringUtils.isNotEmpty(appSearchParameter)) {
			try {
				appParam = JSON.parseObject(appSearchParameter, AppSearchParameter.class);
				appParam = appParam == null ? new AppSearchParameter() : appParam;
			} catch (Exception e) {
				throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST,
						resourceManager.getMessage(IPortalResource.ALLRESOURCE_PARAM_IS_ILLEGAL,
								"appSearchParameter"), e);
			}
		} else {
			appParam.keywords = parseStringArrayParamValue(keywordsParamName, parameters, null);
			appParam.tags = parseStringArrayParamValue(tagsParamName, parameters, null);
			appParam.userNames = parseStringArrayParamValue(userNamesParamName, parameters, null);
			appParam.currentPage = parseIntParamValue(currentPageParamName, parameters, 1);
			appParam.pageSize = parseIntParamValue(pageSizeParamName, parameters, 9);
			appParam.orderBy = EnumUtils.getEnum(AppSearchParameter.AppOrderBy.class,
					StringUtils.upperCase(parameters.get(orderByParamName)));
			SearchParameter.OrderType orderType = EnumUtils.getEnum(SearchParameter.OrderType.class,
					StringUtils.upperCase(parameters.get(orderTypeParamName)));
			appParam.orderType = orderType == null ? appParam.orderType
					: orderType;
			// The app type is read from the shared type parameter and matched by upper-cased name;
			// unknown values give null.
			appParam.type = EnumUtils.getEnum(IportalApp.AppType.class,
					StringUtils.upperCase(parameters.get(typeParamName)));
		}
		return appParam;
	}

	/**
	 * Builds data-item search criteria; the JSON form in dataItemSearchParameter wins over any
	 * individual parameters.
	 */
	public static DataItemSearchParameter buildDataItemSearchParameter(HttpServletRequest httpRequest) {
		DataItemSearchParameter dataItemParam = new DataItemSearchParameter();
		Map<String, String> parameters = buildUrlParameter(httpRequest);
		if (parameters == null || parameters.size() == 0) {
			return dataItemParam;
		}
		String dataItemSearchParameter = parameters.get("dataItemSearchParameter");
		if (StringUtils.isNotEmpty(dataItemSearchParameter)) {
			try {
				dataItemParam = JSON.parseObject(dataItemSearchParameter, DataItemSearchParameter.class);
				dataItemParam = dataItemParam == null ? new DataItemSearchParameter() : dataItemParam;
			} catch (Exception e) {
				throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST,
						resourceManager.getMessage(IPortalResource.ALLRESOURCE_PARAM_IS_ILLEGAL,
								"dataItemSearchParameter"), e);
			}
		} else {
			dataItemParam.keywords = parseStringArrayParamValue(keywordsParamName, parameters, null);
			dataItemParam.tags = parseStringArrayParamValue(tagsParamName, parameters, null);
			dataItemParam.userNames = parseStringArrayParamValue(userNamesParamName, parameters, null);
			// Both userNames, an array, and userName, a single value, are read; they are separate
			// parameters and fill separate fields.
			dataItemParam.userName = parseParamValue("userName", parameters, String.class, null);
			dataItemParam.currentPage = parseIntParamValue(currentPageParamName, parameters, 1);
			dataItemParam.pageSize = parseIntParamValue(pageSizeParamName, parameters, 9);
			dataItemParam.orderBy = EnumUtils.getEnum(DataItemSearchParameter.DataItemOrderBy.class,
					StringUtils.upperCase(parameters.get(orderByParamName)));
			SearchParameter.OrderType orderType = EnumUtils.getEnum(SearchParameter.OrderType.class,
					StringUtils.upperCase(parameters.get(orderTypeParamName)));
			dataItemParam.orderType = orderType == null ? dataItemParam.orderType
					: orderType;
			// ids here is a JSON integer array stored as Integer[], separate from buildIdsList,
			// which rejects a missing value.
			dataItemParam.ids = parseParamValue("ids", parameters, Integer[].class, null);
			dataItemParam.fileName = parseParamValue("fileName", parameters, String.class, null);
			dataItemParam.serviceId = parseParamValue("serviceId", parameters, String.class, null);
			dataItemParam.serviceStatuses = parseParamValue("serviceStatuses", parameters,
					DataItem.ServiceStatus[].class, null);
			dataItemParam.types = parseParamValue("types", parameters, DataItem.DataItemType[].class,
					null);
			// A single type, matched by name through EnumUtils, is kept alongside the JSON array
			// in types.
			dataItemParam.type = EnumUtils.getEnum(DataItem.DataItemType.class,
					StringUtils.upperCase(parameters.get(typeParamName)));
		}
		return dataItemParam;
	}

	/**
	 * Shared by buildGroupSearchParameter and callers that already hold a parameter map. It does
	 * not check the map for null or emptiness, so callers pass a non-null map.
	 */
	public static GroupSearchParameter buildGroupParam(Map<String, String> parameters) {
		GroupSearchParameter groupParam = new GroupSearchParameter();
		// A groupSearchParameter value holding the full object as JSON takes precedence over the
		// individual fields.
		String groupSearchParameter = parameters.get("groupSearchParameter");
		if (StringUtils.isNotEmpty(groupSearchParameter)) {
			try {
				groupParam = JSON.parseObject(groupSearchParameter, GroupSearchParameter.class);
				groupParam = groupParam == null ? new GroupSearchParameter() : groupParam;
			} catch (Exception e) {
				throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST,
						resourceManager.getMessage(IPortalResource.ALLRESOURCE_PARAM_IS_ILLEGAL,
								"groupSearchParameter"), e);
			}
		} else {
			// Keywords, tags and user names each accept a JSON array or a comma list.
			groupParam.keywords = parseStringArrayParamValue(keywordsParamName, parameters, null);
			groupParam.tags = parseStringArrayParamValue(tagsParamName, parameters, null);
			groupParam.userNames = parseStringArrayParamValue(userNamesParamName, parameters, null);
			groupParam.currentPage = parseIntParamValue(currentPageParamName, parameters, 1);
			groupParam.pageSize = parseIntParamValue(pageSizeParamName, parameters, 9);
			groupParam.orderBy = EnumUtils.getEnum(GroupSearchParameter.GroupOrderBy.class,
					StringUtils.upperCase(parameters.get(orderByParamName)));
			SearchParameter.OrderType orderType = EnumUtils.getEnum(SearchParameter.OrderType.class,
					StringUtils.upperCase(parameters.get(orderTypeParamName)));
			groupParam.orderType = orderType == null ? groupParam.orderType
					: orderType;
			groupParam.joinTypes = parseParamValue("joinTypes", parameters,
					GroupSearchParameter.JoinType[].class, null);
			groupParam.isEnabled = BooleanUtils.toBooleanObject(StringUtils.upperCase(parameters.get("isEnabled")));
			groupParam.isPublic = BooleanUtils.toBooleanObject(StringUtils.upperCase(parameters.get("isPublic")));
		}
		return groupParam;
	}

	/**
	 * Same pattern for directories; the whole object may arrive as JSON in
	 * directorySearchParameter.
	 */
	public static DirectorySearchParameter buildDirectoryParam(Map<String, String> parameters) {
		DirectorySearchParameter dirParam = new DirectorySearchParameter();
		String dirSearchParam = parameters.get("directorySearchParameter");
		if (StringUtils.isNotEmpty(dirSearchParam)) {
			try {
				dirParam = JSON.parseObject(dirSearchParam, DirectorySearchParameter.class);
				dirParam = dirParam == null ? new DirectorySearchParameter() : dirParam;
			} catch (Exception e) {
				throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST,
						resourceManager.getMessage(IPortalResource.ALLRESOURCE_PARAM_IS_ILLEGAL,
								"directorySearchParameter"), e);
			}
		} else {
			// dirLevel and parentDirId stay null when absent because the default passed is null,
			// not a number.
			dirParam.dirLevel = parseParamValue("dirLevel", parameters, Integer.class, null);
			// dirType goes through JsonConverter, not EnumUtils, so it follows JsonConverter's
			// rules for the enum and is not upper-cased first.
			dirParam.dirType = parseParamValue("dirType", parameters,
					BasicDirInfo.DirectoryResourceType.class, null);
			dirParam.parentDirId = parseParamValue("parentDirId", parameters, Integer.class, null);
			dirParam.currentPage = parseIntParamValue(currentPageParamName, parameters, 1);
			dirParam.pageSize = parseIntParamValue(pageSizeParamName, parameters, 9);
			dirParam.orderBy = EnumUtils.getEnum(DirectorySearchParameter.DirOrderBy.class,
					StringUtils.upperCase(parameters.get(orderByParamName)));
			SearchParameter.OrderType orderType = EnumUtils.getEnum(SearchParameter.OrderType.class,
					StringUtils.upperCase(parameters.get(orderTypeParamName)));
			dirParam.orderType = orderType == null ? dirParam.orderType
					: orderType;
		}
		return dirParam;
	}

	/**
	 * Builds the directory-resource criteria; apart from paging, only type and resourceName are
	 * read from individual parameters.
	 */
	public static DirResSearchParameter buildDirResParam(Map<String, String> parameters) {
		DirResSearchParameter dirResParam = new DirResSearchParameter();
		String dirResSearchParam = parameters.get("dirResSearchParameter");
		if (StringUtils.isNotEmpty(dirResSearchParam)) {
			try {
				dirResParam = JSON.parseObject(dirResSearchParam, DirResSearchParameter.class);
				dirResParam = dirResParam == null ? new DirResSearchParameter() : dirResParam;
			} catch (Exception e) {
				throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST,
						resourceManager.getMessage(IPortalResource.ALLRESOURCE_PARAM_IS_ILLEGAL,
								"dirResSearchParameter"), e);
			}
		} else {
			// The resource type also goes through JsonConverter rather than being matched by
			// upper-cased name.
			dirResParam.type = parseParamValue("type", parameters,
					BasicDirInfo.DirectoryResourceType.class, null);
			dirResParam.resourceName = parseParamValue("resourceName", parameters,
					String.class, null);
			dirResParam.currentPage = parseIntParamValue(currentPageParamName, parameters, 1);
			dirResParam.pageSize = parseIntParamValue(pageSizeParamName, parameters, 9);
		}
		return dirResParam;
	}

	/**
	 * Returns a fresh default when the query is empty; otherwise all parsing is delegated to
	 * buildGroupParam.
	 */
	public static GroupSearchParameter buildGroupSearchParameter(HttpServletRequest httpRequest) {
		GroupSearchParameter groupParam = new GroupSearchParameter();
		Map<String, String> parameters = buildUrlParameter(httpRequest);
		if (parameters == null || parameters.size() == 0) {
			return groupParam;
		}
		// The default built above is only used for the empty case; the map builder creates its own
		// object.
		return buildGroupParam(parameters);
	}

	public static DirectorySearchParameter buildDirectorySearchParameter(HttpServletRequest httpRequest) {
		DirectorySearchParameter dirParam = new DirectorySearchParameter();
		Map<String, String> parameters = buildUrlParameter(httpRequest);
		if (parameters == null || parameters.size() == 0) {
			return dirParam;
		}
		return buildDirectoryParam(parameters);
	}

	public static DirResSearchParameter buildDirResSearchParameter(HttpServletRequest httpRequest) {
		DirResSearchParameter dirResParam = new DirResSearchParameter();
		Map<String, String> parameters = buildUrlParameter(httpRequest);
		if (parameters == null || parameters.size() == 0) {
			return dirResParam;
		}
		return buildDirResParam(parameters);
	}
	
	/**
	 * Builds group-member criteria; the whole object may be given as JSON in groupMemberParameter.
	 */
	public static GroupMemberParameter buildGroupMemberParameter(HttpServletRequest httpRequest) {
		GroupMemberParameter memberParam = new GroupMemberParameter();
		Map<String, String> parameters = buildUrlParameter(httpRequest);
		if (parameters == null || parameters.size() == 0) {
			return memberParam;
		}
		// The local is named userSearchParameter but it holds the groupMemberParameter value.
		String userSearchParameter = parameters.get("groupMemberParameter");
		if (StringUtils.isNotEmpty(userSearchParameter)) {
			try {
				memberParam = JSON.parseObject(userSearchParameter, GroupMemberParameter.class);
				memberParam = memberParam == null ? new GroupMemberParameter() : memberParam;
			} catch (Exception e) {
				throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST,
						resourceManager.getMessage(IPortalResource.ALLRESOURCE_PARAM_IS_ILLEGAL,
								"groupMemberParameter"), e);
			}
		} else {
			memberParam.keywords = parseStringArrayParamValue(keywordsParamName, parameters, null);
			memberParam.userName = parseParamValue("userName", parameters, String.class, null);
			memberParam.currentPage = parseIntParamValue(currentPageParamName, parameters, 1);
			memberParam.pageSize = parseIntParamValue(pageSizeParamName, parameters, 9);
			memberParam.orderBy = EnumUtils.getEnum(GroupMemberParameter.MemberOrderBy.class,
					StringUtils.upperCase(parameters.get(orderByParamName)));
			SearchParameter.OrderType orderType = EnumUtils.getEnum(SearchParameter.OrderType.class,
					StringUtils.upperCase(parameters.get(orderTypeParamName)));
			memberParam.orderType = orderType == null ? memberParam.orderType : orderType;
			memberParam.groupRole = EnumUtils.getEnum(GroupRole.class,
					StringUtils.upperCase(parameters.get("groupRole")));
		}
		return memberParam;
	}

	/**
	 * Builds group-resource criteria with the same structure as the other search builders.
	 */
	public static GroupResourceParameter buildGroupResourceParameter(HttpServletRequest httpRequest) {
		GroupResourceParameter resourceParam = new GroupResourceParameter();
		Map<String, String> parameters = buildUrlParameter(httpRequest);
		if (parameters == null || parameters.size() == 0) {
			return resourceParam;
		}
		String groupResourceParameter = parameters.get("groupResourceParameter");
		if (StringUtils.isNotEmpty(groupResourceParameter)) {
			try {
				resourceParam = JSON.parseObject(groupResourceParameter, GroupResourceParameter.class);
				resourceParam = resourceParam == null ? new GroupResourceParameter() : resourceParam;
			} catch (Exception e) {
				throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST,
						resourceManager.getMessage(IPortalResource.ALLRESOURCE_PARAM_IS_ILLEGAL,
								"groupResourceParameter"), e);
			}
		} else {
			resourceParam.keywords = parseStringArrayParamValue(keywordsParamName, parameters, null);
			resourceParam.tags = parseStringArrayParamValue(tagsParamName, parameters, null);
			// groupResourceType is matched by upper-cased enum name; unknown or absent gives null.
			resourceParam.groupResourceType = EnumUtils.getEnum(GroupResourceEntity.GroupResourceType.class,
					StringUtils.upperCase(parameters.get("groupResourceType")));
			resourceParam.currentPage = parseIntParamValue(currentPageParamName, parameters, 1);
			resourceParam.pageSize = parseIntParamValue(pageSizeParamName, parameters, 9);
			resourceParam.orderBy = EnumUtils.getEnum(GroupResourceParameter.ResourceOrderBy.class,
					StringUtils.upperCase(parameters.get(orderByParamName)));
			SearchParameter.OrderType orderType = EnumUtils.getEnum(SearchParameter.OrderType.class,
					StringUtils.upperCase(parameters.get(orderTypeParamName)));
			resourceParam.orderType = orderType == null ? resourceParam.orderType
					: orderType;
			// resourceCreator is read through parseParamValue as a String, so the same JSON
			// handling applies as for userName.
			resourceParam.resourceCreator = parseParamValue("resourceCreator", parameters,
					String.class, null);
		}
		return resourceParam;
	}

	/**
	 * Reads a sharing setting; the full setting may come as JSON in groupSetting, otherwise from
	 * type and resourceId.
	 */
	public static SharableGroupSetting buildPermissionGroupSetting(HttpServletRequest httpRequest) {
		SharableGroupSetting permissionGroupSetting = new SharableGroupSetting();
		Map<String, String> parameters = buildUrlParameter(httpRequest);
		if (parameters == null || parameters.size() == 0) {
			return permissionGroupSetting;
		}
		// The key is groupSetting, not a name ending in SearchParameter as in the other builders.
		String groupSettingStr = parameters.get("groupSetting");
		if (StringUtils.isNotEmpty(groupSettingStr)) {
			try {
				permissionGroupSetting = JSON.parseObject(groupSettingStr, SharableGroupSetting.class);
				permissionGroupSetting = permissionGroupSetting == null ? new SharableGroupSetting() : permissionGroupSetting;
			} catch (Exception e) {
				throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST,
						resourceManager.getMessage(IPortalResource.ALLRESOURCE_PARAM_IS_ILLEGAL,
								"groupSetting"), e);
			}
		} else {
			// type is matched by upper-cased name against GroupResourceType; resourceId stays null
			// when absent.
			permissionGroupSetting.type = EnumUtils.getEnum(GroupResourceEntity.GroupResourceType.class,
					StringUtils.upperCase(parameters.get(typeParamName)));
			permissionGroupSetting.resourceId = parseParamValue("resourceId", parameters,
					Integer.class, null);

		}
		return permissionGroupSetting;
	}

	/**
	 * Builds message criteria; unlike the search builders, there is no whole-object JSON form, so
	 * every field is read individually.
	 */
	public static MessageParameter buildMessageParameter(HttpServletRequest httpRequest) {
		MessageParameter messageParameter = new MessageParameter();
		Map<String, String> parameters = buildUrlParameter(httpRequest);
		if (parameters == null || parameters.size() == 0) {
			return messageParameter;
		}
		// Paging defaults are page 1 with 9 items, as in the search builders.
		messageParameter.currentPage = parseIntParamValue(currentPageParamName, parameters, 1);
		messageParameter.pageSize = parseIntParamValue(pageSizeParamName, parameters, 9);
		// ids is read as a JSON integer array; any exception from that parse becomes a 400 naming
		// ids.
		String idsString = parameters.get(idsParamName);
		List<Integer> idList = null;
		try {
			idList = JSON.parseArray(idsString, Integer.class);
		} catch (Exception e) {
			throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST,
					resourceManager.getMessage(IPortalResource.ALLRESOURCE_PARAM_IS_ILLEGAL,
							idsParamName), e);
		}
		messageParameter.ids = idList;
		// The enum fields are matched by upper-cased name and are null when missing or unknown.
		messageParameter.objectType = EnumUtils.getEnum(MessageObjectType.class,
				StringUtils.upperCase(parameters.get("objectType")));
		messageParameter.status = EnumUtils.getEnum(MessageStatus.class,
				StringUtils.upperCase(parameters.get("status")));
		messageParameter.type = EnumUtils.getEnum(MessageType.class,
				StringUtils.upperCase(parameters.get(typeParamName)));
		messageParameter.objectId = parseParamValue("objectId", parameters, Integer.class, null);
		// orderType is assigned directly here, so a missing value leaves it null rather than
		// keeping a default from MessageParameter.
		messageParameter.orderType = EnumUtils.getEnum(SearchParameter.OrderType.class,
				StringUtils.upperCase(parameters.get(orderTypeParamName)));
		messageParameter.orderBy = EnumUtils.getEnum(MessageParameter.MessageOrderBy.class,
				StringUtils.upperCase(parameters.get(orderByParamName)));
		return messageParameter;
	}

    /**
     * Takes an already parsed map; a null or empty map returns the default object untouched.
     */
    public static GroupInviteParameter buildGroupInviteParameter(Map<String, String> parameters) {
		GroupInviteParameter groupInviteParam = new GroupInviteParameter();
		if (parameters != null && parameters.size() > 0) {
			// The boxed default of 1 is returned when currentPage is absent, so intValue is called
			// on a non-null Integer.
			groupInviteParam.currentPage = parseParamValue(currentPageParamName, parameters,
					Integer.class, 1).intValue();
			groupInviteParam.pageSize = parseParamValue(pageSizeParamName, parameters, Integer.class,
					9).intValue();
			// Order type and field are null when missing or not a known enum name.
			groupInviteParam.orderType = EnumUtils.getEnum(SearchParameter.OrderType.class,
					StringUtils.upperCase(parameters.get(orderTypeParamName)));
			groupInviteParam.orderBy = EnumUtils.getEnum(GroupInviteParameter.InviteOrderby.class,
					StringUtils.upperCase(parameters.get(orderByParamName)));
		}
		return groupInviteParam;
	}

    /**
     * Same structure as the invite builder, with paging defaults 1 and 9 and ApplyOrderby as the
     * order field enum.
     */
    public static GroupApplyParameter buildGroupApplyParameter(Map<String, String> parameters) {
		GroupApplyParameter groupApplyParam = new GroupApplyParameter();
		if (parameters != null && parameters.size() > 0) {
			groupApplyParam.currentPage = parseParamValue(currentPageParamName, parameters,Integer.class, 1).intValue();
			groupApplyParam.pageSize = parseParamValue(pageSizeParamName, parameters, Integer.class,9).intValue();
			groupApplyParam.orderType = EnumUtils.getEnum(SearchParameter.OrderType.class,
					StringUtils.upperCase(parameters.get(orderTypeParamName)));
			groupApplyParam.orderBy = EnumUtils.getEnum(GroupApplyParameter.ApplyOrderby.class,
					StringUtils.upperCase(parameters.get(orderByParamName)));
		}
		return groupApplyParam;
	}
	
    /**
     * Builds user search criteria; the JSON form in userSearchParameter wins, and otherwise only
     * name is read.
     */
    public static UserSearchParameter buildUserSearchParameter(HttpServletRequest httpRequest) {
		UserSearchParameter userSearchParam = new UserSearchParameter();
		Map<String, String> parameters = buildUrlParameter(httpRequest);
		if (parameters == null || parameters.size() == 0) {
			return userSearchParam;
		}
		String userSearchParameter = parameters.get("userSearchParameter");
		if (StringUtils.isNotEmpty(userSearchParameter)) {
			try {
				userSearchParam = JSON.parseObject(userSearchParameter, UserSearchParameter.class);
				userSearchParam = userSearchParam == null ? new UserSearchParameter() : userSearchParam;
			} catch (Exception e) {
				throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST,
						resourceManager.getMessage(IPortalResource.ALLRESOURCE_PARAM_IS_ILLEGAL, "userSearchParameter"), e);
			}
		} else {
			// name is read through parseParamValue as a String and stays null when absent.
			userSearchParam.name = parseParamValue("name", parameters, String.class, null);
		}
		return userSearchParam;
	}
	
    /**
     * Builds scene search criteria; the whole object may come as JSON in sceneSearchParameter,
     * otherwise from the individual parameters.
     */
    public static SceneSearchParameter buildSceneSearchParameter(HttpServletRequest httpRequest) {
		SceneSearchParameter sceneParam = new SceneSearchParameter();
		Map<String, String> parameters = buildUrlParameter(httpRequest);
		if (parameters == null || parameters.size() == 0) {
			return sceneParam;
		}
		String sceneSearchParameter = parameters.get("sceneSearchParameter");
		if (StringUtils.isNotEmpty(sceneSearchParameter)) {
			try {
				sceneParam = JSON.parseObject(sceneSearchParameter, SceneSearchParameter.class);
				sceneParam = sceneParam == null ? new SceneSearchParameter() : sceneParam;
			} catch (Exception e) {
				throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, resourceManager.getMessage(
						IPortalResource.ALLRESOURCE_PARAM_IS_ILLEGAL, "sceneSearchParameter"), e);
			}
		} else {
			sceneParam.keywords = parseStringArrayParamValue(keywordsParamName, parameters, null);
			sceneParam.tags = parseStringArrayParamValue(tagsParamName, parameters, null);
			sceneParam.currentPage = parseIntParamValue(currentPageParamName, parameters, 1);
			sceneParam.pageSize = parseIntParamValue(pageSizeParamName, parameters, 9);
			sceneParam.orderBy = EnumUtils.getEnum(SceneSearchParameter.SceneOrderBy.class,
					StringUtils.upperCase(parameters.get(orderByParamName)));
			SearchParameter.OrderType orderType = EnumUtils.getEnum(SearchParameter.OrderType.class,
					StringUtils.upperCase(parameters.get(orderTypeParamName)));
			sceneParam.orderType = orderType == null ? sceneParam.orderType : orderType;
			sceneParam.userNames = parseStringArrayParamValue(userNamesParamName, parameters, null);
			// dirIds must be a JSON integer array such as [1,2]; isNotInDir is null unless it is a
			// recognized true/false word.
			sceneParam.dirIds = parseParamValue("dirIds", parameters, Integer[].class, null);
			sceneParam.isNotInDir = BooleanUtils.toBooleanObject(StringUtils.upperCase(parameters.get("isNotInDir")));
		}
		return sceneParam;
	}

	/**
	 * Collects the value of every cookie named JSESSIONID in the order the container returns them;
	 * an empty list means none was sent.
	 */
	public static List<String> getRequestCookies(HttpServletRequest httpRequest) {
		List<String> sessionIdList = new ArrayList<String>();
		Cookie[] cooks = httpRequest.getCookies(); 
		if (cooks != null) {
			for (Cookie cookie : cooks) { 
				// StringUtils.equals is null-safe and case-sensitive, so jsessionid would not
				// match.
				if (StringUtils.equals("JSESSIONID", cookie.getName())) { 
					sessionIdList.add(cookie.getValue());
				}
			}
		}
		return sessionIdList;
	}
	
	/**
	 * Returns the first rememberMe cookie value from the request, or null when there is none.
	 */
	public static String getRememberMeBase64(HttpServletRequest httpRequest) {
		Cookie[] cooks = httpRequest.getCookies(); 
		if (cooks != null) {
			for (Cookie cookie : cooks) { 
				// A value of deleteMe is skipped, so a cookie already marked for deletion is not
				// returned as a live token.
				if (StringUtils.equals("rememberMe", cookie.getName()) && !StringUtils.equals("deleteMe", cookie.getValue())) { 
					return cookie.getValue();
				}
			}
		}
		return null;
	}
	
	/**
	 * Scans the response's Set-Cookie headers for a rememberMe value that is not deleteMe and
	 * returns it, or null if none is found.
	 */
	public static String getRememberMeBase64(HttpServletResponse httpResponse) {
		Collection<String> setCookieHeaders = httpResponse.getHeaders("Set-Cookie");
		for (Object o : setCookieHeaders.toArray()) {
			String setHeader = (String) o;
			// Each header is split into its ;-separated segments, so the name can match in any
			// segment, not only the first.
			String[] setHeaders = setHeader.trim().split(";");
			for (String header : setHeaders) {
				// The limit of 2 keeps any = inside the value, for example rememberMe=xyz== gives
				// xyz==.
				String[] objects = header.trim().split("=", 2);
				// The name is compared first, so segments without = such as HttpOnly never reach
				// objects[1].
				if ("rememberMe".equals(objects[0].trim()) && !"deleteMe".equals(objects[1].trim())) {
					return objects[1].trim();
				}
			}

		}
		return null;
	}
	
	/**
	 * Returns the JSESSIONID value set by this response, or null when no Set-Cookie header sets
	 * one.
	 */
	public static String getResponseSessionId(HttpServletResponse response) {
		Collection<String> setCookieHeaders = response.getHeaders("Set-Cookie");
		for (Object o : setCookieHeaders.toArray()) {
			String setHeader = (String) o;
			// Segments are not trimmed here, so the name matches only where it has no leading
			// space, typically as the first segment of a header.
			String[] setHeaders = setHeader.split(";");
			for (String header : setHeaders) {
				String[] cookies = header.split("=", 2);
				// For a header such as JSESSIONID=ab12; Path=/ the result is ab12; the limit of 2
				// keeps any further = in the value.
				if ("JSESSIONID".equals(cookies[0])) {
					return cookies[1];
				}
			}

		}
		return null;
	}
	
}
