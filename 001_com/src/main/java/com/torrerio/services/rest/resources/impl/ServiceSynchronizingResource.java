/*
 * Accepts a POST carrying a ServiceSynchronizingConfigInfo and copies settings from the running
 * server configuration into the target storage named in the request. The request body is checked
 * first: it must be non-null, of the right type, and have a target storage. createChild then reads
 * the live ServerConfiguration and passes it to importSynchronizingSettings. That method builds a
 * Config for the target storage and, for each requested type, runs every source setting of that
 * kind through a save helper. Each helper adds a setting missing from the target, skips one equal
 * to it, and otherwise updates it by name. A failed item is only logged as a warning, so the
 * remaining items are still written.
 */
package com.torrerio.services.rest.resources.impl;

import com.torrerio.server.config.ComponentSetting;
import com.torrerio.server.config.ComponentSettingSet;
import com.torrerio.server.config.Config;
import com.torrerio.server.config.ConfigWriter;
import com.torrerio.server.config.InterfaceSetting;
import com.torrerio.server.config.ProviderSetting;
import com.torrerio.server.config.ProviderSettingSet;
import com.torrerio.server.config.ServerConfiguration;
import com.torrerio.server.config.ServiceStorageInfo;
import com.torrerio.server.config.ServiceSynchronizingConfigInfo;
import com.torrerio.server.config.ServiceSynchronizingType;
import com.torrerio.server.config.impl.ConfigFactory;
import com.torrerio.services.components.spi.Disposable;
import com.torrerio.services.components.spi.InvalidConfigException;
import com.torrerio.services.rest.HttpException;
import com.torrerio.services.rest.PostResult;
import com.torrerio.services.rest.management.util.GlobalSettingsUtils;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.OperationResourceManager;
import com.torrerio.services.util.ResourceManager;

import java.net.HttpURLConnection;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.restlet.Context;
import org.restlet.Request;
import org.restlet.Response;
import org.restlet.data.Status;
import org.slf4j.cal10n.LocLogger;

/**
 * 服务同步，即服务配置信息同步
 */
public class ServiceSynchronizingResource extends ManagerResourceBase {

	/**
	 * Class-wide message lookup, used both for validation error texts and for the per-item
	 * warnings logged during import.
	 */
	private static ResourceManager resourceManager = ManagementResourceUtil.getResourceManager();
	private static OperationResourceManager operationResourceManager = ManagementResourceUtil
			.getOperationResourceManager();
	/**
	 * Static operation logger. Items that fail to save are only warned about here and are not
	 * reported in the HTTP response.
	 */
	static LocLogger logger = LogUtil.getOperationLocLogger(ServiceSynchronizingResource.class,
			operationResourceManager);


	public ServiceSynchronizingResource(Context context, Request request, Response response) {
		super(context, request, response);
		// Only POST is allowed, and the synchronization runs inside createChild.
		setSupportedOperations(util.supportedOperations("POST"));
	}

	/**
	 * Checks run in this order: null, then type, then target storage, each throwing 400 with its
	 * own message. The types set is not checked, so a null or empty set passes and later makes the
	 * import do nothing.
	 */
	public final void checkRequestEntityObjectValid(Object object) {

		if (null == object) {
			throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST,
					resourceManager.getMessage("ServiceSynchronizingResource.checkRequestEntityObjectValid.argument.null"));
		}

		if (!(object instanceof ServiceSynchronizingConfigInfo)) {
			throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST,
					resourceManager.getMessage("SynchronizingServiceConfigInfo.checkRequestEntityObjectValid.param.illegal"));
		}
		
		ServiceSynchronizingConfigInfo info = (ServiceSynchronizingConfigInfo)object;
		if (null == info.targetStorage) {
			throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST,
					resourceManager.getMessage("ServiceSynchronizingResource.targetStorageSetting.null"));
		}
		
	}

	@Override
	public final Object getRequestEntityObject() {
		return super.getRequestEntityObject(ServiceSynchronizingConfigInfo.class);
	}

	@Override
	public PostResult createChild(Object object) {
		
        // Any other object type returns null instead of a result. The type check in validation
        // rejects such bodies before this point.
        if (object instanceof ServiceSynchronizingConfigInfo) {
			ServiceSynchronizingConfigInfo syncInfo = (ServiceSynchronizingConfigInfo) object;
			ServerConfiguration configuration = util.getConfiguration();
			importSynchronizingSettings(syncInfo, configuration);
			PostResult result = new PostResult();
			// The whole import finishes inside this call, so the result is marked as not
			// asynchronous.
			result.isAsynchronizedReturn = false;
			return result;
        }
		return null;

	}

	private void importSynchronizingSettings(ServiceSynchronizingConfigInfo syncInfo, ServerConfiguration configuration) {
		// With no info or no types there is nothing to copy, so the method returns without
		// building a Config for the target storage.
		if (null == syncInfo||null == syncInfo.types||syncInfo.types.isEmpty()) {
			return;
		}

		// The storage info is normalized first. A null result ends the call silently, and the
		// client gets no error.
		ServiceStorageInfo targetStorage = GlobalSettingsUtils.formatServiceStorageInfo(syncInfo.targetStorage);
		if (targetStorage == null) {
			return;
		}
		
		Config targetStorageConfig = null;
		try {
			// A storage description the factory rejects reaches the client as HTTP 400 carrying
			// the factory's own message.
			targetStorageConfig = ConfigFactory.newInstance(targetStorage);
		} catch (InvalidConfigException e) {
			throw new HttpException(HttpURLConnection.HTTP_BAD_REQUEST, e.getMessage(), e);
		}
		
		Set<ServiceSynchronizingType> types = syncInfo.types;
		// Each type is handled once, in the set's iteration order. Any type outside the five
		// listed cases falls to default and is ignored.
		for (ServiceSynchronizingType type : types) {
			switch (type) {
				case INTERFACE:
					List<InterfaceSetting> interfaceSettings = configuration.listInterfaceSettings();
					for (InterfaceSetting interfaceSetting : interfaceSettings) {
						// A false return only produces a warning keyed by the setting's name, and
						// the loop moves on to the next setting.
						if (!saveInterfaceSetting(targetStorageConfig, interfaceSetting)) {
							logger.warn(resourceManager.getMessage("ServiceSynchronizingResource.importInterface.fail",interfaceSetting.name));
						}
					}
					break;
				case PROVIDER:
					List<ProviderSetting> providerSettings = configuration.listProviderSettings();
					for (ProviderSetting providerSetting : providerSettings) {
						if (!saveProviderSetting(targetStorageConfig, providerSetting)) {
							logger.warn(resourceManager.getMessage("ServiceSynchronizingResource.importProvider.fail",providerSetting.name));
						}
					}
					break;
				case PROVIDERSET:
					List<ProviderSettingSet> providerSettingSets = configuration.listProviderSettingSets();
					for (ProviderSettingSet providerSettingSet : providerSettingSets) {
						if (!saveProviderSettingSet(targetStorageConfig, providerSettingSet)) {
							logger.warn(resourceManager.getMessage("ServiceSynchronizingResource.importProviderSet.fail",providerSettingSet.name));
						}
					}
					break;
				case COMPONENT:
					List<ComponentSetting> componentSettings = configuration.listComponentSettings();
					for (ComponentSetting componentSetting : componentSettings) {
						if (!saveComponentSetting(targetStorageConfig, componentSetting)) {
							logger.warn(resourceManager.getMessage("ServiceSynchronizingResource.importComponent.fail",componentSetting.name));
						}
					}
					break;
				case COMPONENTSET:
					List<ComponentSettingSet> componentSettingSets = configuration.listComponentSettingSets();
					for (ComponentSettingSet componentSettingSet : componentSettingSets) {
						if (!saveComponentSettingSet(targetStorageConfig, componentSettingSet)) {
							logger.warn(resourceManager.getMessage("ServiceSynchronizingResource.importComponentSet.fail",componentSettingSet.name));
						}
					}
					break;
				default:
					break;
			}
		}
		
		// After all types are written, dispose is called on the target Config only if its storage
		// type differs from the source's and it implements Disposable. When the two types are
		// equal, no dispose call is made.
		ServiceStorageInfo sourceStorageInfo = configuration.getServiceStorageConfigInfo();
		if (!sourceStorageInfo.type.equals(targetStorage.type) && targetStorageConfig instanceof Disposable) {
			((Disposable) targetStorageConfig).dispose();
		}
		
	}

	/**
	 * Upserts by name. A null or blank-named setting returns false, which the caller logs as a
	 * failure. A setting absent from the target is added. One equal per equals returns true
	 * without writing. Otherwise it is updated under the same name. Example: a source interface
	 * "rest" with changed fields that already exists in the target leads to
	 * updateInterfaceSetting("rest", source).
	 */
	private boolean saveInterfaceSetting(Config targetConfig, InterfaceSetting interfaceSetting) {
		if (null == interfaceSetting || StringUtils.isBlank(interfaceSetting.name)) {
			return false;
		}
		ConfigWriter configWriter = targetConfig.getWriter();
		InterfaceSetting targetSetting = targetConfig.getInterfaceSetting(interfaceSetting.name);
		if (null == targetSetting) {
			return configWriter.addInterfaceSetting(interfaceSetting);
		} else {
			if (targetSetting.equals(interfaceSetting)) {
				return true;
			}
			return configWriter.updateInterfaceSetting(interfaceSetting.name, interfaceSetting);
		}
		
	}
	
	/**
	 * Same add/skip/update rule as saveInterfaceSetting, applied to provider settings.
	 */
	private boolean saveProviderSetting(Config targetConfig, ProviderSetting providerSetting) {
		if (null == providerSetting || StringUtils.isBlank(providerSetting.name)) {
			return false;
		}
		ConfigWriter configWriter = targetConfig.getWriter();
		ProviderSetting targetSetting = targetConfig.getProviderSetting(providerSetting.name);
		if (null == targetSetting) {
			return configWriter.addProviderSetting(providerSetting);
		} else {
			if (targetSetting.equals(providerSetting)) {
				return true;
			}
			return configWriter.updateProviderSetting(providerSetting.name, providerSetting);
		}
	}
	
	/**
	 * Same rule again, applied to provider setting sets and looked up by set name.
	 */
	private boolean saveProviderSettingSet(Config targetConfig, ProviderSettingSet providerSettingSet) {
		if (null == providerSettingSet || StringUtils.isBlank(providerSettingSet.name)) {
			return false;
		}
		ConfigWriter configWriter = targetConfig.getWriter();
		ProviderSettingSet targetSetting = targetConfig.getProviderSettingSet(providerSettingSet.name);
		if (null == targetSetting) {
			return configWriter.addProviderSettingSet(providerSettingSet);
		} else {
			if (targetSetting.equals(providerSettingSet)) {
				return true;
			}
			return configWriter.updateProviderSettingSet(providerSettingSet.name, providerSettingSet);
		}
	}
	
	/**
	 * Same rule applied to component settings, with the existing target entry found by name.
	 */
	private boolean saveComponentSetting(Config targetConfig, ComponentSetting componentSetting) {
		if (null == componentSetting || StringUtils.isBlank(componentSetting.name)) {
			return false;
		}
		ConfigWriter configWriter = targetConfig.getWriter();
		ComponentSetting targetSetting = targetConfig.getComponentSetting(componentSetting.name);
		if (null == targetSetting) {
			return configWriter.addComponentSetting(componentSetting);
		} else {
			if (targetSetting.equals(componentSetting)) {
				return true;
			}
			return configWriter.updateComponentSetting(componentSetting.name, componentSetting);
		}
	}
	
	/**
	 * Same rule applied to component setting sets. The boolean result decides whether the caller
	 * logs a warning.
	 */
	private boolean saveComponentSettingSet(Config targetConfig, ComponentSettingSet componentSettingSet) {
		if (null == componentSettingSet || StringUtils.isBlank(componentSettingSet.name)) {
			return false;
		}
		ConfigWriter configWriter = targetConfig.getWriter();
		ComponentSettingSet targetSetting = targetConfig.getComponentSettingSet(componentSettingSet.name);
		if (null == targetSetting) {
			return configWriter.addComponentSettingSet(componentSettingSet);
		} else {
			if (targetSetting.equals(componentSettingSet)) {
				return true;
			}
			return configWriter.updateComponentSettingSet(componentSettingSet.name, componentSettingSet);
		}
	}

}
