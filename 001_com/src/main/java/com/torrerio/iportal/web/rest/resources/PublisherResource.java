/*
 * Lists the cal10n message keys for the data-publishing feature, covering components, publisher
 * providers, server records and data download, each prefixed by the class that raises it.
 */
package com.torrerio.iportal.web.rest.resources;

import ch.qos.cal10n.BaseName;
import ch.qos.cal10n.Locale;
import ch.qos.cal10n.LocaleData;

@LocaleData(value = { @Locale("zh_CN") }, defaultCharset = "UTF-8")
@BaseName("com.torrerio.iportal.web.rest.resources.PublisherResource")
public enum PublisherResource {
	/**
	 * "组件为空"
	 */
	PUBLISHERRESURCE_COMPONENT_NULL,
	/**
	 * 功能为空
	 */
	PUBLISHERIMPL_SETCOMPONENTCONTEXT_NULL,
	/**
	 * 功能为空
	 */
	PUBLISHERIMPL_GETPUBLISHERPROVIDER_NULL,
	/**
	 * 服务器地址已存在
	 */
	PUBLISHERMANAGER_SERVER_EXIST,
	/**
	 * 服务器不存在
	 */
	PUBLISHERMANAGER_SERVER_NOEXIST,
	/**
	 * 该服务器已经被占用
	 */
	PUBLISHERMANAGER_SERVER_MONOPOLIZE,
	/**
	 * 参数不完整
	 */
	PUBLISHERMANAGER_PARAMETER_NOTFULL,
	/**
	 * 参数为空
	 */
	PUBLISHERMANAGER_PARAMETER_NULL,
	/**
	 * 服务器信息添加失败
	 */
	PUBLISHERMANAGER_SERVER_INSERT_FAILED,
	/**
	 * 服务器信息删除失败
	 */
	PUBLISHERMANAGER_SERVER_DELETE_FAILED,
	/**
	 * 服务器信息更新失败
	 */
	PUBLISHERMANAGER_SERVER_UPDATE_FAILED,
	/**
	 * 服务器信息查询失败
	 */
	PUBLISHERMANAGER_SERVER_SELECT_FAILED,
	/**
	 * 数据下载失败
	 */
	PUBLISHERMANAGER_DATA_DOWNLOAD_FAILED,
	/**
	 * 目标数据不存在
	 */
	PUBLISHERMANAGER_FOUND_DATA_FAILED
	/**********以上是发布数据信息************/
}
