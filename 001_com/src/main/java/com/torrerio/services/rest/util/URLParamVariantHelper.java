/*
 * Builds the response Variant for a URL-parameter resource from the X-UrlEntity-ContentType
 * request header, which is read via HttpUtil.getHeaders and located by findContentTypeHeader. It
 * falls back to application/json when the header is absent or empty.
 */
package com.torrerio.services.rest.util;

import java.util.Set;

import org.restlet.Request;
import org.restlet.data.MediaType;
import org.restlet.representation.Variant;
import org.restlet.util.Series;

public class URLParamVariantHelper {
	/**
	 * 获取URLParameterResource 正确的 Variant
	 */
	public Variant getURLParamVariant(Request request) {
		Variant variant = new Variant();

		// 从 X-UrlEntity-ContentType 报文头中获取返回的格式类型
		Series<?> headers = HttpUtil.getHeaders(request);
		if (headers != null) {
			// headers.getNames() 含有所有的HTTP头中的键
			String key = findContentTypeHeader(headers.getNames());
			if (key != null) {
				String value = headers.getValues(key);
				if (value != null && !value.equals("")) {
					variant.setMediaType(new MediaType(value));
				}
			}
		}
		if (variant.getMediaType() == null) {
			variant.setMediaType(MediaType.APPLICATION_JSON);
		}
		return variant;
	}

	/**
	 * 在 HTTP 报文头的所有 Key 中找出我们定义的用于表示返回的内容类型的 Key，若找不到则返回 null
	 */
	private String findContentTypeHeader(Set<String> headerKeys) {
		String returnKey = null;
		if (headerKeys == null) {
			return null;
		}
		// Matches the header name ignoring case and keeps the last match, returning the key in its
		// original spelling for the value lookup.
		for (String key : headerKeys) {
			if (key != null && key.equalsIgnoreCase("X-UrlEntity-ContentType")) {
				returnKey = key;
			}
		}
		return returnKey;
	}
}
