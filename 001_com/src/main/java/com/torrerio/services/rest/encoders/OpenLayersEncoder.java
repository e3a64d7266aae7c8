package com.torrerio.services.rest.encoders;

import java.util.List;

import org.restlet.data.MediaType;
import org.restlet.representation.Representation;

/**
 * OpenLayers编码器
 * <p>
 * 输出输出OPenLayers加载器网页。
 * </p>
 * 
 *
 */
public class OpenLayersEncoder extends TemplateEncoder {	
	
	/**
	 * 创建支持的网页。
	 * 
	 * @return 支持的网页类型列表。
	 */
	@Override
	protected List<MediaType> createSupportedMediaTypes() {
		// All three media types are rendered with the same OpenLayers template.
		return supportedMediaTypes( "application/ijs", "application/javascript", "application/html5" );
	}

	/**
	 * 将地图模型输出为OPenLayers加载器网页。
	 * 
	 * @param mediaType 将编码的媒体类型。
	 * @param obj 通过模型获取数据的对象。
	 * @return 编码后的数据。
	 */
	@Override
	public Representation toRepresentation(MediaType mediaType, Object obj) {
		return getRepresentation(mediaType, obj, "openlayersForMap.ftl");
	}
}
