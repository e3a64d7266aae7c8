package com.torrerio.services.rest.resource;

import ch.qos.cal10n.BaseName;
import ch.qos.cal10n.Locale;
import ch.qos.cal10n.LocaleData;

/**
 * 3维空间分析服务类资源util类
 * 
 */
@BaseName("resource.SpatialAnalyst3DRestResource")
@LocaleData(value = { @Locale("zh_CN") }, defaultCharset = "UTF-8")
public enum SpatialAnalyst3DRestResource {
	/**
	 * 传入EntityObject对象为空
	 */
	POSTENTITY_ARGUMENT_NULL,

	/**
	 * 获取指定显示条件的3维结构失败
	 */
	SPATIALANALYST3DROOTRESOURCE_GETSCENERESOURCE_SCENE_NOTEXIST,

	/**
	 * 可视域分析
	 */

	SPATIALANALYST3DSCENERESOURCE_VISIABLE_PARAMETER_ILLEGAL_NULL_LENGTH_ZERO,

	SPATIALANALYST3DSCENERESOURCE_VISIABLE_PARAMETER_ILLEGAL,

	SPATIALANALYST3DSCENERESOURCE_VISIABLE_RETURN_NULL,
	
	/**
	 * 可视域分析终点长度不匹配
	 * */
	SPATIALANALYST3DSCENERESOURCE_VISIABLE_TARGETPOINTS_LENGTH,
}
