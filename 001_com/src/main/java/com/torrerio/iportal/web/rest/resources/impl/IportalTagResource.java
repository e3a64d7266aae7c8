/*
 * Handles GET requests for tags. It builds a tag search parameter from the request and fills in
 * defaults and the current user, then picks one tag query on the tag component by search type. The
 * resulting list is rendered through the iportalTags.ftl template.
 */
package com.torrerio.iportal.web.rest.resources.impl;

import com.torrerio.iportal.web.commontypes.TagResult;
import com.torrerio.iportal.web.commontypes.TagSearchParameter;
import com.torrerio.iportal.web.components.TagComponent;
import com.torrerio.iportal.web.utils.UrlTool;
import com.torrerio.services.rest.Template;

import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.GET;
import javax.ws.rs.core.Context;

/**
 * 获取标签资源
 */
public class IportalTagResource extends IportalJaxrsResourceBase {

	/**
	 * The bean factory lookup runs for every instance, including one made by the package-private
	 * constructor, whose body then replaces this value with the given component.
	 */
	TagComponent tagComponent = (TagComponent) beanFactory.getBean("tagComponent");
	
	public IportalTagResource() {
		
	}

	
	IportalTagResource(TagComponent tagComponent) {
		this.tagComponent = tagComponent;
	}



	/**
	 * GET /tags
	 * 获取标签。
	 * 
	 * 查询类型未指定时按用户自定义地图（MAP）查询；起始位置默认为0，返回个数默认为最大值。
	 * 未单独处理的查询类型按三维场景的标签查询。
	 * 
	 * @param request	http 请求
	 * @return	标签集合
	 */
	@GET
	@Template(name = "iportalTags.ftl")
	public List<TagResult> getTags(@Context HttpServletRequest request) {
		TagSearchParameter searchParam = UrlTool.buildTagSearchParameter(request);
		
		if(searchParam.searchType == null) {
			searchParam.searchType = TagSearchParameter.TagSearchType.MAP;
		}
		
		searchParam.start = (searchParam.start == null) ? 0 : searchParam.start;
		// With no length given the limit is Integer.MAX_VALUE, so a request starting at 0 asks for
		// every matching tag.
		searchParam.length = (searchParam.length == null) ? Integer.MAX_VALUE : searchParam.length;
		searchParam.currentUser = getCurrentUser();
		
		List<TagResult> tag = null;
		
		switch (searchParam.searchType) {
		case MAP:
			tag = tagComponent.getMapTags(searchParam);
			break;
		case DATA:
			tag = tagComponent.getDataTags(searchParam);
			break;
		case SERVICE:
			tag = tagComponent.getServiceTags(searchParam);
			break;
		case GROUP:
			tag = tagComponent.getGroupTags(searchParam);
			break;
		case APP:
			tag = tagComponent.getAppTags(searchParam);
			break;
		// Any search type without its own case, not only the scene type, falls through to the
		// scene tag query.
		default:
			tag = tagComponent.getSceneTags(searchParam);
			break;
		}
		
		return tag;
	}

}
