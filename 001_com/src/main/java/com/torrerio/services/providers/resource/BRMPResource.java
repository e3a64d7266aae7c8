package com.torrerio.services.providers.resource;

import ch.qos.cal10n.BaseName;
import ch.qos.cal10n.Locale;
import ch.qos.cal10n.LocaleData;

/**
 * The bundle base name differs from the enum name; keys resolve against the RMPResource bundle.
 */
@BaseName("com.torrerio.services.providers.RMPResource")
@LocaleData(value = { @Locale("zh_CN") }, defaultCharset = "UTF-8")
public enum BRMPResource {

	INVALID_CONFIG_TYPE, // 无效的配置类型
	INVALID_SERVICE_URL, // 服务地址无效
	SERVICE_URL_ACCESS_FAILED, // 服务地址访问失败
    NOT_INITED,  // 未初始化
    INVALID_PROTOCOL, //  无效的协议
    INVALID_FACTORY_CLASS_NAME, //  无效的工厂类名称
    BUILD_FACTORY_ERROR, //  构建工厂异常
    MAP_NAME_NOT_EXIST, // 地图名不存在
    NULL_MAPPARAMETER, // 地图参数为空
	NULL_IMAGEOUTPUTOPTION, // 图片输出选项为空
	INVALID_VIEWER, // 无效地图窗口
	DECODE_RESULT_EXCEPTION, // 结果集信息解析出错
	IO_EXCEPTION, // 输入输出流错误
	REQUEST_NOT_SUCCESS, // 请求访问错误
    ENCODE_EXCEPTION, // 编码错误
    STOP_CLIENT_EXCEPTION, // 停止客户端错误
    STATUS_NOT_SUCCESS, // 状态错误
    LAYERSNULL, // 图层为空
    MAP_NOTEXIST, // 地图不存在
    ERRORMSG_NULL, // 错误信息为空
    PARAM_NULL, // 参数对象为空


}
