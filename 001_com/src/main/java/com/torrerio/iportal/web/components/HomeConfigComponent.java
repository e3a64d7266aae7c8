/*
 * Adds or updates, reads and deletes home-page configs by id, and publishes and previews them;
 * deletePreviewConfig takes no argument.
 */
package com.torrerio.iportal.web.components;

import com.torrerio.iportal.web.commontypes.IportalHomeConfig;

/**
 * Iportal 配置数据库管理类，包含查询，插入和删除数据
 *
 */
public interface HomeConfigComponent {

	boolean addOrUpdateConfig(IportalHomeConfig config);

	boolean deleteConfig(Integer appId);

	IportalHomeConfig getConfigById(Integer appId);

	boolean publish(IportalHomeConfig config);

	boolean preview(IportalHomeConfig config);

	boolean savePreviewConfig(Integer configId);

	boolean deletePreviewConfig();
}
