/*
 * Chooses the media type and encodings of a response Variant from the request. getPreferedVariant
 * combines the type derived from the suffix of the last path segment with the client's accepted
 * encodings. The suffix is matched against the caller-supplied postfix-to-MediaType list. For
 * image types, the query string can replace that type through the returnImageInfo and mediaType
 * parameters, both read with queryStrToMap. Instances hold only a message lookup for warnings; the
 * loggers are shared static fields.
 */
package com.torrerio.services.rest.util;

import ch.qos.cal10n.IMessageConveyor;
import ch.qos.cal10n.MessageConveyor;

import com.torrerio.services.rest.commontypes.MediaTypeMappingInfo;
import com.torrerio.services.util.ResourceManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.restlet.Request;
import org.restlet.data.Encoding;
import org.restlet.data.MediaType;
import org.restlet.data.Preference;
import org.restlet.representation.Variant;
import org.slf4j.cal10n.LocLogger;
import org.slf4j.cal10n.LocLoggerFactory;

public class ResponseEntityVariantHelper {
	private static IMessageConveyor messageConveyor = new MessageConveyor(
			Locale.getDefault());
	private static LocLoggerFactory locLoggerFactory = new LocLoggerFactory(
			messageConveyor);
	private static LocLogger logger = locLoggerFactory
			.getLocLogger(ResponseEntityVariantHelper.class);
	/**
	 * Supplies the localized texts for the warnings logged below, looked up by key under the
	 * resource/rest base name.
	 */
	private ResourceManager resourceManager = new ResourceManager(
			"resource/rest");

	/**
	 * 获取 ReponseEntity 正确的 Variant
	 */
	public Variant getPreferedVariant(Request request,
			MediaType supportedMediaType,
			List<MediaTypeMappingInfo> mappingRelation) {
		// A fresh Variant is built on each call; only its media type and encodings are set, and
		// all other metadata keeps its defaults.
		Variant variant = new Variant();
		variant.setMediaType(resolveMediaType(request, supportedMediaType,
				mappingRelation));
		variant.setEncodings(getAcceptedEncodings(request));
		return variant;
	}

	/**
	 * 根据用户请求的 ResourceRef ，解析出目标 MediaType
	 */
	private MediaType resolveMediaType(Request request,
			MediaType supportedMediaType,
			List<MediaTypeMappingInfo> mappingRelation) {
		MediaType mediaType = null;
		String postfix = null;
		// 实际地址栏中的地址
		String resourcePath = request.getResourceRef().getPath(true);
		// Checked on the full path before it is cut to its last segment, so any path ending in
		// ].7z gets application/7z regardless of the mapping list.
		if (resourcePath.endsWith("].7z")) {
			return new MediaType("application/7z");
		}
		// Keeps only the last segment, e.g. /rest/maps/World.png becomes World.png, so dots in
		// earlier segments are never taken as a suffix.
		if (resourcePath.indexOf('/') != -1) {
			resourcePath = resourcePath.substring(resourcePath
					.lastIndexOf('/') + 1);
		}
		if (resourcePath != null && resourcePath.indexOf('.') != -1) {
			// Takes the text after the last dot, e.g. World.png gives png; a name ending in a dot
			// gives an empty suffix and falls back to supportedMediaType.
			postfix = resourcePath.substring(resourcePath.lastIndexOf('.') + 1)
					.trim();
			// 以数字开头的部分不作为后缀处理，如 192.168.1.102:1112/rest/maps/World
			if (postfix != null && !postfix.equals("")
					&& !postfix.matches("^\\d.*")) {
				// 如果指定了 URL 后缀，则去映射配置关系表中获取对应关系
				if (mappingRelation != null && mappingRelation.size() > 0) {
					// The first entry whose trimmed urlPostfix equals the suffix, ignoring case,
					// wins; entries with a null or blank postfix are skipped.
					for (int i = 0; i < mappingRelation.size(); i++) {
						MediaTypeMappingInfo mappingInfo = mappingRelation
								.get(i);
						String urlPostfix = mappingInfo.getUrlPostfix();
						if (urlPostfix != null && !urlPostfix.trim().equals("")) {
							urlPostfix = urlPostfix.trim();
							if (urlPostfix.equalsIgnoreCase(postfix)) {
								mediaType = mappingInfo.getMediaType();
								break;
							}
						}
					}
					// 图片类型且要求返回图片信息时，按 URL 参数确定返回的 MediaType
					if (MediaType.IMAGE_ALL.includes(mediaType)) {
						if (isReturnImageInfo(request)) {
							mediaType = getImageInfoMediaType(request,
									supportedMediaType);
						}
					}
				} else {
					logger.warn(resourceManager
							.getMessage("ResponseEntityVariantHelper.getPreferedMediaType.setMappingRelationContent.null"));
				}
				// Also reached when the list is null or empty, or when the image override returned
				// null; e.g. suffix xyz with no entry gives application/xyz.
				if (mediaType == null) {
					// 用户指定的后缀不当，找不到匹配的 MediaType
					mediaType = new MediaType("application/" + postfix);
				}
			} else {
				// An empty or digit-leading suffix keeps the caller's default type.
				mediaType = supportedMediaType;
			}
		} else {
			// With no dot in the last segment, e.g. World, the caller's default type is used.
			mediaType = supportedMediaType;
		}
		return mediaType;
	}

	/**
	 * 获取用户要求的可接受的编码类型的集合
	 */
	private List<Encoding> getAcceptedEncodings(Request request) {
		// Copies the client's accepted encodings in the order they arrive, dropping their quality
		// values; an empty accepted list gives an empty list.
		List<Encoding> encodings = new ArrayList<Encoding>();
		List<Preference<Encoding>> list = request.getClientInfo()
				.getAcceptedEncodings();
		for (int i = 0; i < list.size(); i++) {
			Encoding encoding = list.get(i).getMetadata();
			encodings.add(encoding);
		}
		return encodings;
	}

	/**
	 * 判断URL中是否返回图片信息
	 */
	private boolean isReturnImageInfo(Request request) {
		// Stays false when the query is absent or the parameter is missing or empty; parseBoolean
		// yields true only for true in any letter case, so yes or 1 give false.
		boolean isReturnImageInfo = false;
		Map<String, String> properties = queryStrToMap(request.getResourceRef()
				.hasQuery() ? request.getResourceRef().getQuery(true) : "");
		if (properties != null && properties.containsKey("returnImageInfo")) {
			String value = properties.get("returnImageInfo");
			if (value != null && !value.equals("")) {
				value = value.trim();
				try {
					isReturnImageInfo = Boolean.parseBoolean(value);
				} catch (Exception e) {
					logger.warn(resourceManager
							.getMessage("ResponseEntityVariantHelper.returnImageInfo.parseArgument.failed"));
				}
			}
		}
		return isReturnImageInfo;
	}

	/**
	 * 根据参数 mediaType 和 request，获取到需要返回的图片信息的 mediaType
	 * 
	 * @param supporetedMediaType
	 *            URL 参数中未指定 mediaType 时使用的 MediaType
	 */
	private MediaType getImageInfoMediaType(Request request,
			MediaType supporetedMediaType) {
		// Stays null when returnImageInfo is not true, or when the mediaType parameter is empty or
		// cannot be built into a MediaType; the caller then falls back to application/ plus the
		// suffix.
		MediaType imageInfoMediaType = null;
		boolean isReturnImageInfo = isReturnImageInfo(request);

		Map<String, String> properties = queryStrToMap(request.getResourceRef()
				.hasQuery() ? request.getResourceRef().getQuery(true) : "");
		if (isReturnImageInfo) {
			if (properties != null && properties.containsKey("mediaType")) {
				String value = properties.get("mediaType");
				if (value != null && !value.equals("")) {
					value = value.trim();
					try {
						imageInfoMediaType = new MediaType(value);
					} catch (Exception e) {
						logger.warn(resourceManager
								.getMessage("ResponseEntityVariantHelper.getImageInfoMeidaType.parseArgument.failed"));
					}
				}
			} else {
				// With no mediaType parameter, the caller's default type is returned.
				imageInfoMediaType = supporetedMediaType;
			}
		}
		return imageInfoMediaType;
	}

	/**
	 * 将 URL 参数列表转换为 Map 对象
	 * 
	 * @param pPropertiesStr
	 *            参数列表，形如 "returnImageInfo=true&mediaType=image/png"
	 * @return url 参数的 map 形式
	 */
	public static Map<String, String> queryStrToMap(String pPropertiesStr) {
		// A map is always returned; it is empty for null input, empty input, or input without any
		// =.
		Map<String, String> propertiesMap = new HashMap<String, String>();
		String propertiesStr = pPropertiesStr;
		if (propertiesStr != null && !propertiesStr.equals("")) {
			if (propertiesStr.indexOf('=') != -1) {
				String[] properties = propertiesStr.split("&");
				for (int i = 0; i < properties.length; i++) {
					String property = properties[i];
					if (property != null && !property.equals("")
							&& property.indexOf('=') != -1) {
						// Only pairs that split into exactly two parts are kept, so a=b=c and a=
						// are dropped, and a repeated key keeps its last value; no decoding is
						// done here, so the caller passes an already decoded query.
						String[] tempStrs = property.split("=");
						if (tempStrs.length == 2) {
							propertiesMap.put(tempStrs[0], tempStrs[1]);
						}
					}
				}
			}
		}
		return propertiesMap;
	}
}
