/*
 * Routes 3D scene and data requests to whichever RealspaceProvider holds the named scene, layer or
 * data set, and returns that provider's answer unchanged. Providers come from one of two sources:
 * the list given to the constructor, or the ComponentContext set through setComponentContext,
 * which most lookups prefer when it is present. Each single-target method checks its arguments for
 * null, then finds a provider through one of the find helpers. When none matches, it throws a
 * RealspaceException with a localized, logged message. getDataInfos and the availability checks
 * query both sources, while dispose reaches only the constructor's list.
 */
package com.torrerio.services.components.impl;

import ch.qos.cal10n.IMessageConveyor;
import ch.qos.cal10n.MessageConveyor;

import com.torrerio.services.components.Component;
import com.torrerio.services.components.ComponentContext;
import com.torrerio.services.components.ComponentContextAware;
import com.torrerio.services.components.Realspace;
import com.torrerio.services.components.RealspaceConfig;
import com.torrerio.services.components.commontypes.CompressType;
import com.torrerio.services.components.commontypes.Layer3D;
import com.torrerio.services.components.commontypes.OfflineDataInfo;
import com.torrerio.services.components.commontypes.Output3DDataToMemoryParam;
import com.torrerio.services.components.commontypes.PrjCoordSys;
import com.torrerio.services.components.commontypes.RealspaceDataInfo;
import com.torrerio.services.components.commontypes.RealspaceDataParam;
import com.torrerio.services.components.commontypes.RealspaceDataResult;
import com.torrerio.services.components.commontypes.RealspaceException;
import com.torrerio.services.components.commontypes.RealspaceTilesRevisionInfo;
import com.torrerio.services.components.commontypes.SceneInfo;
import com.torrerio.services.components.spi.Disposable;
import com.torrerio.services.components.spi.RealspaceContext;
import com.torrerio.services.components.spi.RealspaceProvider;
import com.torrerio.services.util.ResourceManager;
import com.torrerio.services.util.Tool;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.cal10n.LocLogger;
import org.slf4j.cal10n.LocLoggerFactory;

@Component(type = "Realspace", providerTypes = RealspaceProvider.class, nameMapping = RealspaceNameMapping.class, optional = false)
public class RealspaceImpl implements ComponentContextAware, Realspace, Disposable {

	/**
	 * Injected by setComponentContext; when non-null it switches most lookups from the providers
	 * list to the context's registered RealspaceProvider instances.
	 */
	private ComponentContext componentContext;

	private ResourceManager resourceManager = new ResourceManager("com.torrerio.services.components.Realspace");
	/**
	 * Starts as an empty list, so the no-argument constructor works without a context; the
	 * RealspaceContext constructor replaces it with the context's own list.
	 */
	private List<RealspaceProvider> providers = new ArrayList<RealspaceProvider>();
	/**
	 * Static and built once at class load with the JVM default locale, so localized log text uses
	 * the locale in effect at that moment.
	 */
	private static IMessageConveyor messageConveyor = new MessageConveyor(Locale.getDefault());
	private static LocLoggerFactory locLoggerFactory = new LocLoggerFactory(messageConveyor);
	/**
	 * Static so the static helper isDataAvaliableUseLayerName can log through it as well.
	 */
	static LocLogger logger = locLoggerFactory.getLocLogger(RealspaceImpl.class);
	private static final String dataNameArg = "dataName";
	private static final String dataNotExistMessageKey = "RealspaceImpl.getData.data.notExist";
	private static final String noProvidersMessageKey = "RealSpaceImpl.providers.count.zero";

	public RealspaceImpl() {

	}

	/**
	 * A null context throws IllegalArgumentException before the provider list is replaced.
	 */
	public RealspaceImpl(RealspaceContext context) {
		checkArgumentNotNull(context, "context");
		this.providers = context.getProviders();
	}

	/**
	 * 获取所有场景名称，并存储于一个列表中返回。
	 * 
	 * @return 所有可用的场景名称列表
	 */
	@Override
	public final List<String> getSceneNames() throws RealspaceException {
		// With a component context only the context's providers are consulted and the local list
		// is ignored; otherwise the local list is used. Providers returning null or empty lists
		// add nothing, and a name reported by several providers appears once for each of them.
		List<String> sceneNames = new ArrayList<String>();

		if (componentContext != null) {
			List<RealspaceProvider> realspaceProviders = this.componentContext.getProviders(RealspaceProvider.class);
			if (realspaceProviders != null && realspaceProviders.size() > 0) {
				for (int i = 0; i < realspaceProviders.size(); i++) {
					List<String> temp = realspaceProviders.get(i).getSceneNames();
					if (temp == null || temp.size() <= 0) {
						continue;
					}
					for (String name : temp) {
						sceneNames.add(name);
					}
				}
			}
			return sceneNames;
		}

		// Reached only without a context; a null provider list yields null here rather than an
		// empty list.
		if (providers == null) {
			return null;
		}
		for (int i = 0; i < providers.size(); i++) {
			List<String> sceneNameList = providers.get(i).getSceneNames();
			if (sceneNameList == null || sceneNameList.size() <= 0) {
				continue;
			}
			for (String sceneName : sceneNameList) {
				sceneNames.add(sceneName);
			}
		}
		return sceneNames;
	}

	@Override
	public final SceneInfo getSceneInfo(String sceneName) throws RealspaceException {
		// findProviderBySceneName checks the local list first and falls back to the context only
		// when that list is empty, the reverse priority of findProviderByDataName.
		checkArgumentNotNull(sceneName, "sceneName");
		RealspaceProvider realspaceProvider = findProviderBySceneName(sceneName);
		if (realspaceProvider == null) {
			String error = resourceManager.getMessage("RealspaceImpl.getSceneInfo.scene.notExist", sceneName);
			logger.warn(error);
			throw new RealspaceException(error);
		}
		return realspaceProvider.getSceneInfo(sceneName);
	}

	@Override
	public final String getDataVersion(String dataName, int level, int columnIndex, int rowIndex, String cacheRelativeRootPath) throws RealspaceException {
		checkArgumentNotNull(dataName, dataNameArg);
		RealspaceProvider realspaceProvider = findProviderByDataName(dataName);
		if (realspaceProvider == null) {
			// The same missing-data message key serves every data-name lookup in this class,
			// filled with the requested data name.
			String error = resourceManager.getMessage(dataNotExistMessageKey, dataName);
			logger.warn(error);
			throw new RealspaceException(error);
		}

		return realspaceProvider.getDataVersion(dataName, level, columnIndex, rowIndex, cacheRelativeRootPath);
	}

	@Override
	public final String getDataVersion(String dataName, String cacheRelativeRootPath) throws RealspaceException {
		checkArgumentNotNull(dataName, dataNameArg);
		RealspaceProvider realspaceProvider = findProviderByDataName(dataName);
		if (realspaceProvider == null) {
			String error = resourceManager.getMessage(dataNotExistMessageKey, dataName);
			logger.warn(error);
			throw new RealspaceException(error);
		}
		return realspaceProvider.getDataVersion(dataName, cacheRelativeRootPath);
	}

	@Override
	public RealspaceDataResult getData(String sceneName, String layerName, RealspaceDataParam requestParam) throws RealspaceException {
		checkArgumentNotNull(sceneName, "sceneName");
		checkArgumentNotNull(layerName, "layerName");
		RealspaceProvider realspaceProvider = findProviderBySceneAndLayerName(sceneName, layerName);
		if (realspaceProvider == null) {
			// Reuses the data-not-found key but fills it with the layer name, since the lookup
			// here is by scene and layer.
			String error = resourceManager.getMessage(dataNotExistMessageKey, layerName);
			logger.warn(error);
			throw new RealspaceException(error);
		}
		return realspaceProvider.getData(sceneName, layerName, requestParam);
	}

	@Override
	public RealspaceDataResult getData(RealspaceDataParam requestParam) throws RealspaceException {
		// The data name travels inside the parameter object, so the lookup uses
		// requestParam.dataName and the whole object is handed to the provider.
		checkArgumentNotNull(requestParam.dataName, dataNameArg);
		RealspaceProvider realspaceProvider = findProviderByDataName(requestParam.dataName);
		if (realspaceProvider == null) {
			String error = resourceManager.getMessage(dataNotExistMessageKey, requestParam.dataName);
			logger.warn(error);
			throw new RealspaceException(error);
		}
		return realspaceProvider.getData(requestParam);
	}

	@Override
	public final byte[] getDataConfig(String dataName) throws RealspaceException {
		// Shorthand for requesting the config with CompressType.NONE.
		return getDataConfig(dataName, CompressType.NONE);
	}

	@Override
	public byte[] getDataConfig(String dataName, CompressType compressType) throws RealspaceException {
		checkArgumentNotNull(dataName, dataNameArg);
		RealspaceProvider realspaceProvider = findProviderByDataName(dataName);
		if (realspaceProvider == null) {
			String error = resourceManager.getMessage(dataNotExistMessageKey, dataName);
			logger.warn(error);
			throw new RealspaceException(error);
		}
		return realspaceProvider.getDataConfig(dataName, compressType);
	}

	@Override
	public final byte[] getModelIndex(String dataName) throws RealspaceException {
		checkArgumentNotNull(dataName, dataNameArg);
		RealspaceProvider realspaceProvider = findProviderByDataName(dataName);
		if (realspaceProvider == null) {
			String error = resourceManager.getMessage(dataNotExistMessageKey, dataName);
			logger.warn(error);
			throw new RealspaceException(error);
		}
		return realspaceProvider.getModelIndex(dataName);
	}

	@Override
	public byte[] getVectorIndex(String dataName) throws RealspaceException {
		checkArgumentNotNull(dataName, dataNameArg);
		RealspaceProvider realspaceProvider = findProviderByDataName(dataName);
		if (realspaceProvider == null) {
			String error = resourceManager.getMessage(dataNotExistMessageKey, dataName);
			logger.warn(error);
			throw new RealspaceException(error);
		}
		return realspaceProvider.getVectorIndex(dataName);
	}

	/**
	 * Without a context, providers are tried in list order; for each one a direct isDataAvailable
	 * match is checked before the scan of its scene layers, and the first provider passing either
	 * test wins. With a context, selection goes to the context with a DataNameSelector and the
	 * local list is not consulted. Returns null when nothing matches.
	 */
	private RealspaceProvider findProviderByDataName(String dataName) throws RealspaceException {
		RealspaceProvider realspaceProvider = null;
		if (componentContext == null) {
			for (int i = 0; i < providers.size(); i++) {

				if (providers.get(i).isDataAvailable(dataName)) {
					return providers.get(i);
				}
				if (isDataAvaliableUseLayerName(providers.get(i), dataName)) {
					return providers.get(i);
				}
			}
		} else {
			List<DataNameSelector> selectors = new ArrayList<DataNameSelector>();
			selectors.add(new DataNameSelector(dataName));
			realspaceProvider = componentContext.getProvider(RealspaceProvider.class, selectors);
		}

		return realspaceProvider;
	}

	/**
	 * Treats a data name as available when any scene of the provider has a layer with exactly that
	 * name. Exceptions from getSceneNames or getSceneInfo are logged and count as no match, so a
	 * failing scene is skipped rather than ending the search; a null provider returns false.
	 */
	public static boolean isDataAvaliableUseLayerName(RealspaceProvider provider, String dataName) {
		if (provider == null) {
			return false;
		}
		List<String> allSceneNames = null;
		try {
			allSceneNames = provider.getSceneNames();
		} catch (RealspaceException e) {
			logger.warn(e.getMessage(), e);
		}
		if (allSceneNames == null || allSceneNames.size() == 0) {
			return false;
		}
		for (String sceneName : allSceneNames) {
			try {
				SceneInfo sceneInfo = provider.getSceneInfo(sceneName);
				if (sceneInfo == null || sceneInfo.layers == null) {
					continue;
				}
				for (Layer3D layer : sceneInfo.layers) {
					if (layer == null || layer.name == null) {
						continue;
					}
					if (layer.name.equals(dataName)) {
						return true;
					}
				}
			} catch (RealspaceException e) {
				logger.warn(e.getMessage(), e);
			}
		}
		return false;
	}

	@Override
	public final List<RealspaceDataInfo> getDataInfos() throws RealspaceException {
		// Unlike the lookups, this collects from both the local list and the context's providers,
		// local first; null entries are dropped, but an entry reported by several providers is
		// added once per provider.
		List<RealspaceDataInfo> dataInfos = new ArrayList<RealspaceDataInfo>();
		List<RealspaceDataInfo> dataInfoList;
		// 1 获取本地默认引入类
		if (providers != null) {
			for (int i = 0; i < providers.size(); i++) {
				dataInfoList = providers.get(i).getDataInfos();
				if (dataInfoList == null || dataInfoList.size() == 0) {
					continue;
				}
				for (RealspaceDataInfo dataInfo : dataInfoList) {
					if (dataInfo == null) {
						continue;
					}
					dataInfos.add(dataInfo);
				}
			}
		}
		if (componentContext != null) {
			// 2 获取组件上下文中的 Providers
			List<RealspaceProvider> realspaceProviders = componentContext.getProviders(RealspaceProvider.class);
			if (realspaceProviders != null) {
				for (RealspaceProvider realspaceProvider : realspaceProviders) {
					dataInfoList = realspaceProvider.getDataInfos();
					if (dataInfoList == null || dataInfoList.size() == 0) {
						continue;
					}
					for (RealspaceDataInfo dataInfo : dataInfoList) {
						if (dataInfo == null) {
							continue;
						}
						dataInfos.add(dataInfo);
					}
				}
			}

		}
		return dataInfos;
	}

	/**
	 * 根据场景名称获取对应的 RealspaceProvider。
	 * 
	 * @param sceneName
	 *            需要查找的场景名
	 * @return 对应的 RealspaceProvider 实现类
	 */
	private RealspaceProvider findProviderBySceneName(String sceneName) {

		RealspaceProvider realspaceProvider = null;
		if (sceneName == null) {
			throw new IllegalArgumentException(resourceManager.getMessage("RealspaceImpl.getRealspaceProviderBySceneName.argument.sceneName.null"));
		}
		// The local list takes priority when it has entries; the context is used only when that
		// list is null or empty, and if neither applies the result is null.
		if (providers != null && providers.size() > 0) {
			realspaceProvider = findProviderInListBySceneName(providers, sceneName);
		} else if (componentContext != null) {
			List<SceneNameSelector> selectors = new ArrayList<SceneNameSelector>();
			selectors.add(new SceneNameSelector(sceneName));
			realspaceProvider = componentContext.getProvider(RealspaceProvider.class, selectors);
		}
		return realspaceProvider;
	}

	/**
	 * Scans every provider without stopping, so when several list the same scene name the last one
	 * in list order is returned. Names are compared case-sensitively, and any exception from a
	 * provider is logged and that provider skipped.
	 */
	private RealspaceProvider findProviderInListBySceneName(List<RealspaceProvider> providers, String sceneName) {
		RealspaceProvider realspaceProvider = null;
		if (providers != null) {
			for (int i = 0; i < providers.size(); i++) {
				try {
					List<String> sceneNames = providers.get(i).getSceneNames();
					if (sceneNames != null && sceneNames.size() > 0) {
						for (String name : sceneNames) {
							if (name == null) {
								continue;
							}
							if (name.equals(sceneName)) {
								realspaceProvider = providers.get(i);
							}
						}
					}
				} catch (Exception e) {
					String msg = Tool.getExceptionMsg("error", e);
					logger.warn(msg, e.getCause());
				}
			}
		}
		return realspaceProvider;
	}

	@Override
	public final boolean isDataAvailable(String dataName) throws RealspaceException {
		checkArgumentNotNull(dataName, dataNameArg);
		boolean available = false;
		// The break leaves only the loop over the local list, so the context's providers are still
		// queried after a local match; the result is true if any provider in either source reports
		// the data.
		if (providers != null) {
			for (RealspaceProvider provider : providers) {
				if (provider.isDataAvailable(dataName)) {
					available = true;
					break;
				}

			}
		}
		if (componentContext != null) {
			List<RealspaceProvider> realspaceProviders = componentContext.getProviders(RealspaceProvider.class);
			for (RealspaceProvider provider : realspaceProviders) {
				if (provider.isDataAvailable(dataName)) {
					available = true;
					break;
				}

			}
		}
		return available;
	}

	@Override
	public final boolean isSceneAvailable(String sceneName) throws RealspaceException {

		checkArgumentNotNull(sceneName, "sceneName");
		// Same two-source check as isDataAvailable: true if any provider in the local list or the
		// context reports the scene.
		boolean available = false;
		if (providers != null) {
			for (RealspaceProvider provider : providers) {
				if (provider.isSceneAvailable(sceneName)) {
					available = true;
					break;
				}

			}
		}
		if (componentContext != null) {
			List<RealspaceProvider> realspaceProviders = componentContext.getProviders(RealspaceProvider.class);
			if (realspaceProviders != null) {
				for (RealspaceProvider provider : realspaceProviders) {
					if (provider.isSceneAvailable(sceneName)) {
						available = true;
						break;
					}
				}
			}
		}
		return available;
	}

	@Override
	public void setComponentContext(ComponentContext componentContext) {
		// A non-null context changes which provider source later calls use; the local list is left
		// as it is.
		this.componentContext = componentContext;
	}

	/**
	 * Throws IllegalArgumentException with the localized argument.null message, filled with the
	 * argument's name.
	 */
	private void checkArgumentNotNull(Object argument, String argumentName) {
		if (argument == null) {
			throw new IllegalArgumentException(resourceManager.getMessage("argument.null", argumentName));
		}
	}

	@Override
	public void dispose() {
		// Only providers from the constructor's list are disposed; providers obtained from the
		// context are not touched. Each non-null entry is cast to Disposable, so those providers
		// must implement it.
		if (providers == null || providers.size() == 0) {
			return;
		}
		for (RealspaceProvider provider : providers) {
			if (provider == null) {
				continue;
			}
			((Disposable) provider).dispose();
		}
	}

	@Override
	public String getCacheAccessKey() throws RealspaceException {
		// Only the first provider of the active source answers: the local list without a context,
		// the context's providers otherwise. An empty source throws RealspaceException instead of
		// returning null.
		if (componentContext == null) {
			if (providers.size() == 0) {
				throw new RealspaceException(resourceManager.getMessage(noProvidersMessageKey));
			}
			RealspaceProvider provider = providers.get(0);
			return provider.getCacheAccessKey();
		}
		List<RealspaceProvider> realspaceProviders = componentContext.getProviders(RealspaceProvider.class);
		if (realspaceProviders.size() == 0) {
			throw new RealspaceException(resourceManager.getMessage(noProvidersMessageKey));
		}
		RealspaceProvider realspaceProvider = realspaceProviders.get(0);
		return realspaceProvider.getCacheAccessKey();
	}

	@Override
	public boolean isSecurityEnabled() throws RealspaceException {
		// Same first-provider rule as getCacheAccessKey.
		if (componentContext == null) {
			if (providers.size() == 0) {
				throw new RealspaceException(resourceManager.getMessage(noProvidersMessageKey));
			}
			RealspaceProvider provider = providers.get(0);
			return provider.isSecurityEnabled();
		}
		List<RealspaceProvider> realspaceProviders = componentContext.getProviders(RealspaceProvider.class);
		if (realspaceProviders.size() == 0) {
			throw new RealspaceException(resourceManager.getMessage(noProvidersMessageKey));
		}
		RealspaceProvider realspaceProvider = realspaceProviders.get(0);
		return realspaceProvider.isSecurityEnabled();
	}

	@Override
	public boolean cleanCacheData(String dataName) throws RealspaceException {
		checkArgumentNotNull(dataName, dataNameArg);
		RealspaceProvider realspaceProvider = findProviderByDataName(dataName);
		if (realspaceProvider == null) {
			String error = resourceManager.getMessage(dataNotExistMessageKey, dataName);
			logger.warn(error);
			throw new RealspaceException(error);
		}
		return realspaceProvider.cleanCacheData(dataName);
	}

	/**
	 * 根据场景名称和图层名称获取对应的 RealspaceProvider。
	 * 
	 * @param sceneName
	 *            需要查找的场景名
	 * @param layerName
	 *            需要查找的图层名
	 * @return 对应的 RealspaceProvider 实现类
	 * @throws RealspaceException
	 */
	private RealspaceProvider findProviderBySceneAndLayerName(String sceneName, String layerName) throws RealspaceException {

		// Without a context, the scene name is matched ignoring case while the layer name must
		// match exactly. The break leaves only the layer loop, so scanning goes on through later
		// scenes and providers and the last matching provider is returned. A null or layerless
		// SceneInfo moves on to the next scene name.
		RealspaceProvider realspaceProvider = null;
		// 根据 scene 找到对应的 provider，同一个 scene 在不同的地方
		// 可能使用不同的 provider，需要根据 getScene 来获取
		if (componentContext == null) {
			for (int i = 0; i < providers.size(); i++) {
				List<String> sceneNames = providers.get(i).getSceneNames();
				if (sceneNames == null || sceneNames.size() <= 0) {
					continue;
				}
				for (String s1 : sceneNames) {
					if (s1.equalsIgnoreCase(sceneName)) {
						RealspaceProvider sceneProvider = providers.get(i);
						SceneInfo sceneInfo = sceneProvider.getSceneInfo(sceneName);
						if (sceneInfo == null || sceneInfo.layers == null) {
							continue;
						}
						for (Layer3D layer : sceneInfo.layers) {
							if (layer == null || layer.name == null) {
								continue;
							}
							if (layer.name.equals(layerName)) {
								realspaceProvider = sceneProvider;
								break;
							}
						}
					}
				}
			}

		} else {
			// With a context only the scene name drives selection; the layer name is not matched
			// here.
			List<SceneNameSelector> selectors = new ArrayList<SceneNameSelector>();
			selectors.add(new SceneNameSelector(sceneName));
			realspaceProvider = componentContext.getProvider(RealspaceProvider.class, selectors);
		}
		return realspaceProvider;
	}

	@Override
	public List<OfflineDataInfo> getOfflineDataPaths(String sceneName, String layerName) throws RealspaceException {

		checkArgumentNotNull(sceneName, "sceneName");

		// Uses the scene-only lookup, so the layer name reaches the provider without being matched
		// first.
		RealspaceProvider realspaceProvider = findProviderBySceneName(sceneName);

		if (realspaceProvider == null) {
			String error = resourceManager.getMessage("RealspaceImpl.getSubTileData.scene.notExist", sceneName);
			logger.warn(error);
			throw new RealspaceException(error);
		}

		return realspaceProvider.getOfflineDataPaths(sceneName, layerName);

	}

	/**
	 * 获取三维的缓存设置是否需要可以复用。
	 */
	@Override
	public boolean isCacheCanReuse() {

		// The setting is read only from the context's RealspaceConfig, and without a context reuse
		// is off. Boolean.valueOf gives true only for "true" in any letter case, so values such as
		// "yes" or "1" turn reuse off, as does a null or empty string.
		if (componentContext != null) {
			RealspaceConfig standaloneConfig = componentContext.getConfig(RealspaceConfig.class);
			String cacheCanReuse = standaloneConfig.getCacheCanReuse();
			if (StringUtils.isEmpty(cacheCanReuse)) {
				return false;
			}
			return Boolean.valueOf(cacheCanReuse);
		}
		return false;
	}

	/**
	 * 数据版本标识
	 */
	@Override
	public RealspaceTilesRevisionInfo getTilesRevisionInfo(String dataName, long revision) throws RealspaceException {

		checkArgumentNotNull(dataName, dataNameArg);
		RealspaceProvider realspaceProvider = findProviderByDataName(dataName);
		if (realspaceProvider == null) {
			String error = resourceManager.getMessage(dataNotExistMessageKey, dataName);
			logger.warn(error);
			throw new RealspaceException(error);
		}
		return realspaceProvider.getTilesRevisionInfo(dataName, revision);
	}

	@Override
	public PrjCoordSys getLayerPrj(String sceneName, String layerName) throws RealspaceException {
		checkArgumentNotNull(sceneName, "sceneName");
		checkArgumentNotNull(layerName, "layerName");
		RealspaceProvider realspaceProvider = findProviderBySceneAndLayerName(sceneName, layerName);
		if (realspaceProvider == null) {
			String error = resourceManager.getMessage(dataNotExistMessageKey, layerName);
			logger.warn(error);
			throw new RealspaceException(error);
		}
		return realspaceProvider.getLayerPrj(sceneName, layerName);
	}

	@Override
	public RealspaceDataResult[] outputDataToMemory(String sceneName, String layerName, Output3DDataToMemoryParam outputDataToMemoryParam) throws RealspaceException {
		checkArgumentNotNull(sceneName, "sceneName");
		checkArgumentNotNull(layerName, "layerName");
		checkArgumentNotNull(outputDataToMemoryParam, "dataParam");
		// All arguments are checked before the lookup, so a null parameter fails without querying
		// any provider.
		RealspaceProvider realspaceProvider = findProviderBySceneAndLayerName(sceneName, layerName);
		if (realspaceProvider == null) {
			String error = resourceManager.getMessage(dataNotExistMessageKey, layerName);
			logger.warn(error);
			throw new RealspaceException(error);
		}
		return realspaceProvider.outputDataToMemory(sceneName, layerName, outputDataToMemoryParam);
	}
}
