package com.torrerio.services.rest.encoders;

import java.util.List;

import org.restlet.data.MediaType;
import org.restlet.representation.Representation;

/**
 * Silverlight加载器编码器
 * <p>
 * 输出Silverlight加载器网页。
 * </p>
 * 
 *
 */
public class SilverLightEncoder extends TemplateEncoder {
	/**
	 * 创建支持的网页。
	 * 
	 * @return 支持的网页类型列表。
	 */
	protected List<MediaType> createSupportedMediaTypes() {
		// Both media types use default.ftl, the Silverlight loader page.
		return supportedMediaTypes("application/isl", "application/silverlight");
	}

	/**
	 * 将地图模型输出为Silverlight加载器网页。
	 * 
	 * @param mediaType 将编码的媒体类型。
	 * @param obj 通过模型获取数据的对象。
	 * @return 编码后的数据。
	 */
	@Override
	public Representation toRepresentation(MediaType mediaType, Object obj) {
		return getRepresentation(mediaType, obj, "default.ftl");
	}

}
