package com.torrerio.services.providers.resource;

import ch.qos.cal10n.BaseName;
import ch.qos.cal10n.Locale;
import ch.qos.cal10n.LocaleData;

/**
 * The bundle base name is the provider's class path rather than a resources path, so messages come
 * from the bundle named after that class. Constant names must match its keys exactly.
 */
@BaseName("com.torrerio.services.components.spi.ogc.wfs.WFSDataProvider")
@LocaleData(value = { @Locale("zh_CN") }, defaultCharset = "UTF-8")
public enum WFSDataProviderResource {
	/** 参数不能为空 */
	ARGUMENT_NULL,
	/** 属性值不正确 */
	ATTRIBUTE_INVALIDVALUE,
	/** 向服务器请求信息出错 */
	COMMUNICATION_EXCEPTION,
	/** 数据源不存在 */
	DATASOURCE_NOT_EXIST,
	/** 数据集不存在 */
	DATASET_NOT_EXIST,
	/** 构造featureRequest请求内容出错 */
	FEATUREREQUEST_ENCODE_EXCEPTION,
	/** 节点为空 */
	NODE_NULL,
	/** 节点不正确 */
	NODE_INVALID,
	/** 节点值不正确 */
	NODE_VALUE_INVALID,
	/** TypeMapping 为 null */
	TYPEMAP_GET_NULL,
	/** WFSDataProvider: parseFeature, typemap 为 null */
	PARSEFEATURE_TYPEMAP_NULL,
	/** XMLDocument 为 null */
	XMLDOCUMENT_NULL,
	/** XPATH 表达式出错 */
	XPATH_EXPRESSION_EXCEPTION,
	/** capabilities Parser NO SUPPORTED */
	CAPABILITIES_PARSER_UNSUPPORTED_VERSION,
	/** CheckFieldName ，参数为 null */
	QUERYPARAMETERCONVERTER_CHECKFIELDNAME_NULL,
	/**
	 * CheckFieldName ，参数 {0} 的属性名称 {1} 不存在
	 */
	QUERYPARAMETERCONVERTER_CHECKFIELDNAME_NOTEXIST,
	/**
	 * 构造 WFSDataProvider，不支持的 OGC 服务版本
	 */
	WFSDATAPROVIDER_CONSTRUCTOR_NOSUPPORTEDVERSION,
	/** 构造wfsDataProvider，访问 OGC 服务出错 */
	WFSDATAPROVIDER_CONSTRUCTOR_OGCEXCEPTION,
	/** 构造wfsDataProvider，featureIDMapping为空 */
	WFSDATAPROVIDER_INIT_FEATUREIDMAPPING_NULL,
	/** 获取记录数据集(dataset)列表信息出错 */
	WFSDATAPROVIDER_GETDATASETINFOFROMSERVER_OGCEXCEPTION,
	/**
	 * 向服务器发送getFeature请求出错
	 */
	WFSDATAPROVIDER_GETFEATURE_OGCEXCEPTION,
	/**
	 * 请求要素集(feature)表达式非法
	 */
	WFSDATAPROVIDER_GETFEATURE_INVALIDEXPRESSION,
	/** Geometry 里的 GeometryType 非法 */
	WFSDATAPROVIDER_CHECKGEOMETRY_GEOMETRYTYPE_UNVALID,
	/** WFSDataProvider: checkGeometry, geometry 中的 points 为 null */
	WFSDATAPROVIDER_CHECKGEOMETRY_GEOMETRY_POINTS_NULL,
	/** WFSDataProvider方法暂时不支持 */
	WFSDATAPROVIDER_METHOD_NOTSUPPORTED,
	/** WFSDataProvider: setProviderContext, 类未找到 */
	WFSDATAPROVIDER_SETPROVIDERCONTEXT_CLASS_FORNAME_FAILED,
	/** WFSDataProvider: setProviderContext, 获取构造函数错误 */
	WFSDATAPROVIDER_SETPROVIDERCONTEXT_GETCONSTRUCTOR_FAILED,
	/** WFSDataProvider: setProviderContext, featureIDMapping错误 */
	WFSDATAPROVIDER_SETPROVIDERCONTEXT_FEATUREIDMAPPING_EXCEPTION,
	/** WFSDataProvider: setProviderContext, featureIDMapping, 类转化错误 */
	WFSDATAPROVIDER_SETPROVIDERCONTEXT_FEATUREIDMAPPING_CLASSCASTEXCEPTION,
	/** WFSDataProvider 初始化中 */
	WFSDATAPROVIDER_INITING;
}
