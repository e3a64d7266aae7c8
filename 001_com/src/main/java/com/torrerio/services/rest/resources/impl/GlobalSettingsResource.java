/*
 * Exposes the server-wide settings as one REST resource. GET gathers four parts into a
 * GlobalSettings object: the repository setting, the global properties, the service storage info
 * and the MQ info. PUT takes a GlobalSettings and writes each of the four parts back through its
 * own update step. The repository manager and server configuration are fetched once in the
 * constructor and used by both paths. checkRequestEntityObjectValid answers 400 when the body is
 * not a GlobalSettings or when any of its four parts is missing.
 */
package com.torrerio.services.rest.resources.impl;

import com.torrerio.server.common.MQClientFactory;
import com.torrerio.server.config.GlobalSettings;
import com.torrerio.server.config.MQInfo;
import com.torrerio.server.config.RepositoryConfig;
import com.torrerio.server.config.RepositoryManager;
import com.torrerio.server.config.ServerConfiguration;
import com.torrerio.server.config.ServiceStorageInfo;
import com.torrerio.services.components.spi.InvalidConfigException;
import com.torrerio.services.repository.RepositorySetting;
import com.torrerio.services.repository.RepositoryType;
import com.torrerio.services.rest.HttpException;
import com.torrerio.services.rest.management.util.GlobalSettingsUtils;
import com.torrerio.services.rest.repository.CaffeineRepoProvider;
import com.torrerio.services.rest.repository.EhcacheRepoProvider;
import com.torrerio.services.rest.repository.HsqldbRepoProvider;
import com.torrerio.services.rest.repository.MongoDBObjSerializeRepoProvider;
import com.torrerio.services.rest.repository.PostgresRepoProvider;
import com.torrerio.services.rest.repository.RedisRepoProvider;
import com.torrerio.services.util.ResourceManager;

import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.restlet.Context;
import org.restlet.Request;
import org.restlet.Response;
import org.restlet.data.Status;

/**
 * 全局设置资源，此资源用于映射服务端和存储库的全局设置信息
 *
 * @see com.torrerio.server.config.GlobalSettings
 */
public class GlobalSettingsResource extends ManagerResourceBase {

	/**
	 * Shared by all instances; supplies the localized text for some of the 400 errors raised
	 * during validation.
	 */
	private static ResourceManager resourceManager = ManagementResourceUtil.getResourceManager();

	private RepositoryManager repositoryManager;
	private ServerConfiguration serverConfiguration;

	public GlobalSettingsResource(Context context, Request request, Response response) {
		super(context, request, response);
		// Only PUT, GET and HEAD are declared for this resource; there is no POST or DELETE.
		setSupportedOperations(util.supportedOperations("PUT", "GET", "HEAD"));
		this.repositoryManager = util.getRepositoryManager();
		this.serverConfiguration = util.getConfiguration();
	}

	/**
	 * 此资源的 GET 方法将返回全局设置信息
	 */
	@Override
	public Object getResourceContent() {
		GlobalSettings setting = new GlobalSettings();
		setting.repositorySetting = repositoryManager.config().setting;
		setting.properties = buildBaseVariableMap();
		setting.serviceStorage = serverConfiguration.getServiceStorageConfigInfo();
		setting.mqInfo = serverConfiguration.getMQInfo();
		return setting;
	}

	/**
	 * Returns the configuration's global property map as it is, so GET shows the same map that
	 * updateGlobalProperties reads and merges into.
	 */
	private Map<String, String> buildBaseVariableMap() {
		return serverConfiguration.getGlobalProperties();
	}

	@Override
	public Object getRequestEntityObject() {
		return getRequestEntityObject(GlobalSettings.class);
	}

	/**
	 * 此资源的 PUT 方法将更新全局设置信息
	 *
	 * @param entity GlobalSettings
	 */
	@Override
	public void update(Object entity) {
		GlobalSettings globalSettings = (GlobalSettings)entity;
		// The four steps run in this order and nothing rolls them back. An MQ setting that ends in
		// a 400 therefore still leaves the property, repository and storage changes saved.
		updateGlobalProperties(globalSettings.properties);
		updateRepositorySetting(globalSettings.repositorySetting);
		updateServiceStorage(globalSettings.serviceStorage);
		updateMQInfo2(globalSettings.mqInfo);
	}

	private void updateMQInfo2(MQInfo mqInfo) {
		try {
			// A disabled MQ setting is saved with no check. An enabled one is saved only when
			// MQClientFactory builds a non-null client from it. An InvalidConfigException from
			// that attempt becomes a 400 that carries its message.
			if (!mqInfo.enabled|| MQClientFactory.newInstance(mqInfo) != null) {
				util.getConfiguration().updateMQInfo(mqInfo);
			}
		} catch (InvalidConfigException e) {
			throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, e.getMessage());
		}
	}

	private void updateServiceStorage(ServiceStorageInfo serviceStorage) {

		// The incoming storage info goes through GlobalSettingsUtils.formatServiceStorageInfo
		// before it replaces the stored config, and it is written on every PUT, changed or not.
		util.getConfiguration().updateServiceStorageConfig(GlobalSettingsUtils.formatServiceStorageInfo(serviceStorage));
	}

	private void updateRepositorySetting(RepositorySetting setting) {
		// Settings are compared by their toString text. Equal text leaves the repository
		// untouched, so only a change in that text rebuilds it through toRepositoryConfig.
		if (repositoryManager.config().setting.toString().equals(setting.toString())) {
			return;
		}
		// A type that toRepositoryConfig does not list throws IllegalStateException here rather
		// than an HttpException.
		RepositoryConfig repositoryConfig = toRepositoryConfig(setting);
		repositoryManager.update(repositoryConfig);
	}

	private void updateGlobalProperties(Map<String, String> properties) {
		// New values are put into the map returned by the configuration, and that whole map is
		// saved. Keys absent from the request keep their current values, and no key is removed.
		Map<String, String> oldProperties = serverConfiguration.getGlobalProperties();
		boolean update = false;
		// A key with no current value counts as changed and is added to the current properties.
		for (Map.Entry<String, String> newMap : properties.entrySet()) {
			String key = newMap.getKey();
			if (StringUtils.isEmpty(key)) {
				// An empty or null key stops the loop. Entries the map yields after it are not
				// applied, while entries before it still are.
				break;
			}
			String value = oldProperties.get(key);
			// StringUtils.equals handles nulls: old null and new null count as equal, while old
			// "a" and new null count as changed and null is put.
			if (!StringUtils.equals(value, newMap.getValue())) {
				update = true;
				oldProperties.put(key, newMap.getValue());
			}
		}
		// The save happens only when at least one value differed, so a PUT with unchanged
		// properties writes nothing here.
		if (update) {
			serverConfiguration.updateGlobalProperties(oldProperties);
		}

	}

	/**
	 * Each missing part gets its own 400. An empty properties map is rejected the same way as a
	 * null one, so a PUT must carry at least one property.
	 */
	public void checkRequestEntityObjectValid(Object entity) {
		if (!(entity instanceof GlobalSettings)) {
			throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, resourceManager.getMessage("RequestEntity.null"));
		}
		GlobalSettings globalSettings = (GlobalSettings)entity;
		Map<String, String> properties = globalSettings.properties;

		if (properties==null||properties.isEmpty()) {
			throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, "properties can not null");
		}
		RepositorySetting repositorySetting = globalSettings.repositorySetting;
		if (repositorySetting == null) {
			throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, "RepositorySetting can not null");
		}
		RepositoryType type = repositorySetting.type;
		if (type == null) {
			throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, "RepositorySetting type can not null");
		}
		ServiceStorageInfo serviceStorageInfo=globalSettings.serviceStorage;
		if (serviceStorageInfo==null){
			throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, resourceManager.getMessage("ServiceStorageResource.checkRequestEntityObjectValid.argument.null"));
		}
		if(!(serviceStorageInfo instanceof ServiceStorageInfo)){
			throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, resourceManager.getMessage("ServiceStorageInfo.checkRequestEntityObjectValid.param.illegal"));
		}
		MQInfo mqInfo=globalSettings.mqInfo;
		if(mqInfo==null){
			throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, "MQInfo can not null");

		}if(!(mqInfo instanceof MQInfo)){
			throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, "MQInfo type can not null");

		}
	}


	/**
	 * Picks the provider class for the setting's type and pairs that class with the setting. For
	 * example, type Redis yields RedisRepoProvider and Postgres yields PostgresRepoProvider. Any
	 * type not listed in the switch throws IllegalStateException.
	 */
	protected RepositoryConfig toRepositoryConfig(RepositorySetting repositorySetting) {
		Class clazz = null;
		switch (repositorySetting.type) {
			case Ehcache:
				clazz = EhcacheRepoProvider.class;
				break;
			case Redis:
				clazz = RedisRepoProvider.class;
				break;
			case Hsqldb:
				clazz = HsqldbRepoProvider.class;
				break;
			case MongoDB:
				clazz = MongoDBObjSerializeRepoProvider.class;
				break;
			case Caffeine:
				clazz = CaffeineRepoProvider.class;
				break;
			case Postgres:
				clazz = PostgresRepoProvider.class;
				break;
			default:
				throw new IllegalStateException(repositorySetting.type + " does not be supported yet ");

		}
		return new RepositoryConfig().setting(repositorySetting).impl(clazz);
	}
}
