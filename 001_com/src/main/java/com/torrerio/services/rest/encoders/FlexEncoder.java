package com.torrerio.services.rest.encoders;

import java.util.List;

import org.restlet.data.MediaType;
import org.restlet.representation.Representation;

/**
 * Flex加载器编码器
 * <p>
 * 输出输出Flex加载器网页。
 * </p>
 * 
 *
 */
public class FlexEncoder extends TemplateEncoder {
	/**
	 * 创建支持的网页。
	 * 
	 * @return 支持的网页类型列表。
	 */
	protected List<MediaType> createSupportedMediaTypes() {
		// Any of these three media types is rendered with the same Flex loader template, so a
		// request for one is never served differently from the others.
		return supportedMediaTypes("application/ifx", "application/flex", "application/flash");
	}

	/**
	 * 将地图模型输出为Flex加载器网页。
	 * 
	 * @param mediaType 将编码的媒体类型。
	 * @param obj 通过模型获取数据的对象。
	 * @return 编码后的数据。
	 */
	@Override
	public Representation toRepresentation(MediaType mediaType, Object obj) {
		// The page comes from the flexForMap.ftl template; obj is handed to the template
		// unchanged.
		return getRepresentation(mediaType, obj, "flexForMap.ftl");
	}
}
