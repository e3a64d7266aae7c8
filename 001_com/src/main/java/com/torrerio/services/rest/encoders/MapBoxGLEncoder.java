package com.torrerio.services.rest.encoders;

import java.util.List;

import org.restlet.data.MediaType;
import org.restlet.representation.Representation;

/**
 * MVT MapBoxByte编码器
 * <p>
 * 输出支持MapBoxGL的HTML页面。
 * </p>
 * 
 *
 */
public class MapBoxGLEncoder extends TemplateEncoder{

	/**
	 * 创建支持的编码类型。
	 * 
	 * @return 支持的编码类型列表。
	 */
	@Override
	protected List<MediaType> createSupportedMediaTypes() {
		// Only application/mbgl is handled, rendered through mapboxGLForMap.ftl.
		return supportedMediaTypes( "application/mbgl");
	}

	/**
	 * 将地图模型输出为HTML页面。
	 * 
	 * @param mediaType 将编码的媒体类型。
	 * @param obj 通过模型获取数据的对象。
	 * @return 编码后的数据。
	 */
	@Override
	public Representation toRepresentation(MediaType mediaType, Object obj) {
        return getRepresentation( mediaType, obj, "mapboxGLForMap.ftl" );
	}

}
