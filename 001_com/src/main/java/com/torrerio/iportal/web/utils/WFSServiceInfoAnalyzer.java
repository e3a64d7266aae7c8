/*
 * Treats a URL as a WFS endpoint when UrlTool.checkUrlActive accepts its GetCapabilities request;
 * parseMapInfos returns null.
 */
package com.torrerio.iportal.web.utils;

import com.torrerio.iportal.web.commontypes.MapInfo;

import java.util.List;

import org.apache.commons.lang.StringUtils;

public class WFSServiceInfoAnalyzer extends AbstractServiceInfoAnalyzer{

	public WFSServiceInfoAnalyzer(String url) {
		super(url);
	}

	@Override
	public List<MapInfo> parseMapInfos() {
		return null;
	}

	@Override
	public boolean isLegal(String url) {
		// Everything from the first '?' is dropped, so old query parameters are replaced; a URL
		// with no '?' stays whole.
		String baseUrl = StringUtils.substringBefore(url, "?");
		return UrlTool.checkUrlActive(baseUrl + "?request=GetCapabilities&service=WFS", null);
	}

}
