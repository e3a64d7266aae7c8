/*
 * Fronts one or more RealspaceProvider instances for scene, layer and 3D data requests. Providers
 * come from two sources: the RealspaceContext constructor fills the providers field, while
 * setComponentContext stores a ComponentContext that is queried again on each call. Lookups by
 * scene, layer or data name pick one provider and delegate to it, throwing RealspaceException when
 * none is found; the listing and availability methods gather results across providers. Most
 * lookups use the context when it is set and the field otherwise, getProviderBySceneName prefers a
 * non-empty field, and getDataInfos, isDataAvailable and isSceneAvailable consult both sources.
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
import com.torrerio.services.components.spi.ProviderSelector;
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

/**
 * 场景渲染与管理组件实现类。
 * <br/>
 * 场景渲染与管理组件，提供Scene、Layer等数据的访问管理功能。
 * <p><code>Realspace</code> 组件的相关接口参看：
 * {@link com.torrerio.services.components.Realspace} 
 * 
 */
@Component(providerTypes = { RealspaceProvider.class }, optional = false, nameMapping = RealspaceNameMapping.class, type = "Realspace")
public class RealspaceImpl implements ComponentContextAware, Realspace, Disposable {
	/* 上下文 */
	private ComponentContext componentContext;

	// One per instance, keyed by bundle name; it formats the argument, not-found and
	// empty-provider messages.
	private ResourceManager resourceManager = new ResourceManager("com.torrerio.services.components.Realspace");
	// Starts empty, and only the RealspaceContext constructor replaces it, so a context-injected
	// instance relies on componentContext instead.
	private List<RealspaceProvider> providers = new ArrayList<RealspaceProvider>();

	private static IMessageConveyor messageConveyor;
	private static LocLoggerFactory loggerFactory;
	// Package-private and static so that the static isDataAvaliableUseLayerName can log; the
	// conveyor is bound to the JVM default locale when the class loads.
	static LocLogger logger;
	private static final String DATA_NAME_PARAM = "dataName";
	// Key for the not-found message shared by every data-name and layer-name lookup below.
	private static final String DATA_NOT_EXIST_KEY = "RealspaceImpl.getData.data.notExist";
	private static final String PROVIDERS_COUNT_ZERO_KEY = "RealSpaceImpl.providers.count.zero";

	static {
		messageConveyor = new MessageConveyor(Locale.getDefault());
		loggerFactory = new LocLoggerFactory(messageConveyor);
		logger = loggerFactory.getLocLogger(RealspaceImpl.class);
	}

	/**
	 * 场景渲染与管理无参构造函数。
	 */
	public RealspaceImpl() {
	}

	/**
	 * 使用指定的 RealspaceContext 创建 RealspaceImpl 对象
	 * @param context 场景渲染与管理 RealspaceProvider 的运行时上下文
	 */
	public RealspaceImpl(RealspaceContext context) {
		// A null context is rejected before its providers are read.
		checkArgumentNotNull(context, "context");
		this.providers = context.getProviders();
	}

	/**
	 * 获取当前配置支持的场景信息名称列表
	 * @return 当前配置支持的场景信息名称列表。
	 * @throws RealspaceException 当实际组件 provider 的 getSceneNames 方法抛出异常时，转抛此异常。
	 */
	@Override
	public final List<String> getSceneNames() throws RealspaceException {
		// Names are concatenated across providers with duplicates kept: providers listing [a, b]
		// and [b] give [a, b, b].
		List<String> list = new ArrayList<String>();
		List<String> listDatePart;
		if (componentContext != null) {
			// When a context is set, the providers field is ignored here.
			List<RealspaceProvider> providerList = this.componentContext.getProviders(RealspaceProvider.class);
			if (providerList != null && providerList.size() > 0) {
				for (int i = 0; i < providerList.size(); i++) {
					listDatePart = providerList.get(i).getSceneNames();
					if (listDatePart != null && listDatePart.size() > 0) {
						for (String datasetName : listDatePart) {
							list.add(datasetName);
						}
					}
				}
			}
		} else {
			if (providers == null) {
				// Returns null only when there is no context and the field itself is null;
				// otherwise an empty list is possible.
				return null;
			}

			for (int i = 0; i < providers.size(); i++) {
				listDatePart = providers.get(i).getSceneNames();
				if (listDatePart != null && listDatePart.size() > 0) {
					for (String datasetName : listDatePart) {
						list.add(datasetName);
					}
				}
			}
		}
		return list;
	}

	/**
	 * 获取三维场景信息
	 * @param sceneName 场景名称
	 * @return 三维场景信息
	 * @throws RealspaceException 当找不到这样的场景信息或实际组件 provider 的getSceneInfo方法抛出异常时，转抛此异常
	 */
	@Override
	public final SceneInfo getSceneInfo(String sceneName) throws RealspaceException {
		checkArgumentNotNull(sceneName, "sceneName");
		RealspaceProvider provider = getProviderBySceneName(sceneName);

		if (provider == null) {
			// Uses a scene-specific message key rather than DATA_NOT_EXIST_KEY.
			String message = resourceManager.getMessage("RealspaceImpl.getSceneInfo.scene.notExist", sceneName);
			logger.warn(message);
			throw new RealspaceException(message);
		}
		return provider.getSceneInfo(sceneName);
	}

	/**
	 * 获取指定数据的指定更新版本
	 * @param dataName 数据的名字
	 * @param level 层级
	 * @param row 行号
	 * @param column 列号
	 * @param updateInfo 更新信息
	 * @return 指定更新版本
	 * @throws RealspaceException 当实际组件 provider 的getDataVersion方法抛出异常时，转抛此异常
	 */
	@Override
	public final String getDataVersion(String dataName, int level, int row, int column, String updateInfo)
			throws RealspaceException {
		checkArgumentNotNull(dataName, DATA_NAME_PARAM);
		RealspaceProvider provider = findProviderByDataName(dataName);

		if (provider == null) {
			String message = resourceManager.getMessage(DATA_NOT_EXIST_KEY, dataName);
			logger.warn(message);
			throw new RealspaceException(message);
		}
		// Tile level, row and column are passed through unchecked.
		return provider.getDataVersion(dataName, level, row, column, updateInfo);
	}

	/**
	 * 获取最新更新版本
	 * @param dataName 数据的名字。
	 * @param updateInfo 更新信息。
	 * @return 指定更新版本。
	 * @throws RealspaceException 当实际组件 provider 的getDataVersion方法抛出异常时，转抛此异常
	 */
	@Override
	public final String getDataVersion(String dataName, String updateInfo) throws RealspaceException {
		checkArgumentNotNull(dataName, DATA_NAME_PARAM);
		RealspaceProvider provider = findProviderByDataName(dataName);

		if (provider == null) {
			String message = resourceManager.getMessage(DATA_NOT_EXIST_KEY, dataName);
			logger.warn(message);
			throw new RealspaceException(message);
		}
		return provider.getDataVersion(dataName, updateInfo);
	}

	/**
	 * 获取数据
	 * @param sceneName 场景的名字
	 * @param layerName 场景中图层的名字
	 * @param dataParam 出图参数
	 * @throws RealspaceException 当实际组件 provider 的getData方法抛出异常时，转抛此异常
	 * @return 为dataParam指定的拼接参数
	 */
	@Override
	public RealspaceDataResult getData(String sceneName, String layerName, RealspaceDataParam dataParam) throws RealspaceException {
		checkArgumentNotNull(sceneName, "sceneName");
		checkArgumentNotNull(layerName, "layerName");
		// Requires the provider to hold the named scene; without a context it must also hold the
		// layer.
		RealspaceProvider provider = findProviderByLayerName(sceneName, layerName);

		if (provider == null) {
			// The message names the layer, not the scene.
			String message = resourceManager.getMessage(DATA_NOT_EXIST_KEY, layerName);
			logger.warn(message);
			throw new RealspaceException(message);
		}
		return provider.getData(sceneName, layerName, dataParam);
	}

	/**
	 * 获取数据
	 * @param dataParam 出图参数
	 * @throws RealspaceException 当实际组件 provider 的getData方法抛出异常时，转抛此异常
	 * @return 为dataParam指定的拼接参数
	 */
	@Override
	public RealspaceDataResult getData(RealspaceDataParam dataParam) throws RealspaceException {
		// Only the name inside dataParam is checked; a null dataParam raises NullPointerException
		// here rather than the localized IllegalArgumentException.
		checkArgumentNotNull(dataParam.dataName, DATA_NAME_PARAM);
		RealspaceProvider provider = findProviderByDataName(dataParam.dataName);

		if (provider == null) {
			String message = resourceManager.getMessage(DATA_NOT_EXIST_KEY, dataParam.dataName);
			logger.warn(message);
			throw new RealspaceException(message);
		}
		return provider.getData(dataParam);
	}

	/**
	 * 获取指定数据的配置文件的方法。
	 * <p>与另一个参数个数不同的方法作用相同，不支持压缩功能。<p>
	 * @param dataName 要获取大纲的数据的名字。
	 * @return 大纲的byte数组。
	 * @throws RealspaceException 当实际组件 provider 的getDataConfig方法抛出异常时，转抛此异常
	 */
	@Override
	public final byte[] getDataConfig(String dataName) throws RealspaceException {
		// Delegates with CompressType.NONE, so both overloads share one lookup and error path.
		return this.getDataConfig(dataName, CompressType.NONE);
	}

	/**
	 * 获取指定数据配置文件的方法, 支持压缩功能。
	 * @param dataName 要获取大纲的数据的名字。
	 * @param compressType 指定输出流的压缩方式。
	 * @return 大纲的byte数组。
	 * @throws RealspaceException 当实际组件 provider 的getDataConfig方法抛出异常时，转抛此异常
	 */
	@Override
	public byte[] getDataConfig(String dataName, CompressType compressType) throws RealspaceException {
		checkArgumentNotNull(dataName, DATA_NAME_PARAM);
		RealspaceProvider provider = findProviderByDataName(dataName);

		if (provider == null) {
			String message = resourceManager.getMessage(DATA_NOT_EXIST_KEY, dataName);
			logger.warn(message);
			throw new RealspaceException(message);
		}
		return provider.getDataConfig(dataName, compressType);
	}

	/**
	 * 获取模型索引数据
	 * @param IndexName 要获取索引的数据的名字。
	 * @return 索引的byte数组。
	 * @throws RealspaceException 当实际组件 provider 的getModelIndex方法抛出异常时，转抛此异常
	 */
	@Override
	public final byte[] getModelIndex(String IndexName) throws RealspaceException {
		// The index name is validated and resolved as a data name, and the message reports it
		// under the "dataName" label.
		checkArgumentNotNull(IndexName, DATA_NAME_PARAM);
		RealspaceProvider provider = findProviderByDataName(IndexName);

		if (provider == null) {
			String message = resourceManager.getMessage(DATA_NOT_EXIST_KEY, IndexName);
			logger.warn(message);
			throw new RealspaceException(message);
		}
		return provider.getModelIndex(IndexName);
	}

	/**
	 * 获取矢量/矢量瓦片索引文件
	 * @param layerName 图层名称
	 * @return 返回矢量/矢量瓦片索引文件内容
	 * @throws RealspaceException 当实际组件 provider 的getVectorIndex方法抛出异常时，转抛此异常
	 */
	@Override
	public byte[] getVectorIndex(String layerName) throws RealspaceException {
		checkArgumentNotNull(layerName, DATA_NAME_PARAM);
		// A layer name can resolve here because the data-name lookup falls back to searching scene
		// layers.
		RealspaceProvider provider = findProviderByDataName(layerName);

		if (provider == null) {
			String message = resourceManager.getMessage(DATA_NOT_EXIST_KEY, layerName);
			logger.warn(message);
			throw new RealspaceException(message);
		}
		return provider.getVectorIndex(layerName);
	}

	/**
	 * 通过dataName找到一个支持该数据的实际的场景渲染与管理组件（provider）
	 * @param dataName 数据的名字
	 * @return 返回实际的场景渲染与管理组件（provider）
	 * @throws RealspaceException 
	 */
	private RealspaceProvider findProviderByDataName(String dataName) throws RealspaceException {
		// Without a context, returns the first provider that reports the data available or holds a
		// layer of that name; with a context, the choice is left to getProvider with a
		// DataNameSelector.
		RealspaceProvider provider = null;
		if (componentContext == null) {
			for (int i = 0; i < providers.size(); i++) {
				// Both tests run per provider before moving on, so provider 0 matching only by
				// layer name wins over provider 1 matching by data name.
				if (providers.get(i).isDataAvailable(dataName)) {
					provider = providers.get(i);
					return provider;
				} else if (isDataAvaliableUseLayerName(providers.get(i), dataName)) {
					provider = providers.get(i);
					return provider;
				}
			}
		} else {
			List<ProviderSelector> selectorList = new ArrayList<ProviderSelector>();
			selectorList.add(new DataNameSelector(dataName));
			provider = (RealspaceProvider) componentContext.getProvider(RealspaceProvider.class, selectorList);
		}
		return provider;
	}

	/**
	 * 判断指定的实际场景渲染与管理组件（provider）的场景中是否含有该名称的图层
	 * @param realspaceProvider 实际的场景渲染与管理组件（provider）
	 * @param layName 图层名称或者数据引用名称
	 * @return 是否该图层（数据）是否可用
	 */
	public static boolean isDataAvaliableUseLayerName(RealspaceProvider realspaceProvider, String layName) {
		if (null == realspaceProvider) {
			return false;
		}
		List<String> listSceneNames = null;
		try {
			// A failure listing scenes is logged, leaves the list null and yields false.
			listSceneNames = realspaceProvider.getSceneNames();
		} catch (RealspaceException e) {
			logger.warn(e.getMessage(), e);
		}
		if (null == listSceneNames || 0 == listSceneNames.size()) {
			return false;
		}
		for (String sceneName : listSceneNames) {
			try {
				// A scene whose info fails to load is logged and skipped; the search continues
				// with the next scene.
				SceneInfo sceneInfo = realspaceProvider.getSceneInfo(sceneName);
				if (null == sceneInfo || null == sceneInfo.layers) {
					continue;
				}
				for (Layer3D layer3D : sceneInfo.layers) {
					if (null == layer3D || null == layer3D.name) {
						continue;
					}
					// Layer names are matched exactly, case included.
					if (layer3D.name.equals(layName)) {
						return true;
					}
				}
			} catch (RealspaceException e) {
				logger.warn(e.getMessage(), e);
			}
		}
		return false;
	}

	/**
	 * 获取所有支持实际场景渲染与管理组件所支持数据的信息
	 * @return 返回所有支持实际场景渲染与管理组件所支持数据的信息
	 * @throws RealspaceException
	 */
	@Override
	public final List<RealspaceDataInfo> getDataInfos() throws RealspaceException {
		// Merges infos from the field and from the context, dropping null entries; nothing removes
		// duplicates between the two sources.
		List<RealspaceDataInfo> list = new ArrayList<RealspaceDataInfo>();
		List<RealspaceDataInfo> listDatePart;
		if (providers != null) {
			for (int i = 0; i < providers.size(); i++) {
				listDatePart = providers.get(i).getDataInfos();
				if (listDatePart != null && listDatePart.size() != 0) {
					for (RealspaceDataInfo realspaceDataInfo : listDatePart) {
						if (realspaceDataInfo != null) {
							list.add(realspaceDataInfo);
						}
					}
				}
			}
		}

		if (componentContext != null) {
			List<RealspaceProvider> providerList = this.componentContext.getProviders(RealspaceProvider.class);
			if (providerList != null) {
				for (RealspaceProvider provider : providerList) {
					listDatePart = provider.getDataInfos();
					if (listDatePart != null && listDatePart.size() != 0) {
						for (RealspaceDataInfo realspaceDataInfo : listDatePart) {
							if (realspaceDataInfo != null) {
								list.add(realspaceDataInfo);
							}
						}
					}
				}
			}
		}
		return list;
	}

	/**
	 * 获取指定场景的渲染与管理组件（provider）的方法
	 * @param sceneName 场景的名字。
	 * @return 返回指定场景的渲染与管理组件（provider）
	 */
	private RealspaceProvider getProviderBySceneName(String sceneName) {
		RealspaceProvider provider = null;

		if (sceneName == null) {
			throw new IllegalArgumentException(resourceManager
					.getMessage("RealspaceImpl.getRealspaceProviderBySceneName.argument.sceneName.null"));
		}
		if (providers != null && providers.size() > 0) {
			// A non-empty field takes precedence, and the context is not consulted even when no
			// field provider holds the scene.
			provider = findProviderBySceneName(providers, sceneName);
		} else if (componentContext != null) {
			List<ProviderSelector> selectorList = new ArrayList<ProviderSelector>();
			selectorList.add(new SceneNameSelector(sceneName));
			provider = (RealspaceProvider) componentContext.getProvider(RealspaceProvider.class, selectorList);
		}
		return provider;
	}

	/**
	 * 查找指定场景的渲染与管理组件（provider）
	 * @param providerList 候选的场景渲染与管理组件列表
	 * @param sceneName 场景的名字
	 * @return 返回指定场景的渲染与管理组件（provider）
	 */
	private RealspaceProvider findProviderBySceneName(List<RealspaceProvider> providerList, String sceneName) {
		// The loop never stops early, so the last matching provider wins: if providers 0 and 1
		// both list scene "s", provider 1 is returned.
		RealspaceProvider provider = null;

		if (providerList != null) {
			for (int i = 0; i < providerList.size(); i++) {
				try {
					List<String> listDatePart = providerList.get(i).getSceneNames();
					if (listDatePart != null && listDatePart.size() > 0) {
						for (String oneSceneName : listDatePart) {
							if (oneSceneName != null && oneSceneName.equals(sceneName)) {
								provider = providerList.get(i);
							}
						}
					}
				} catch (Exception e) {
					// A failing provider is logged with the exception's cause and the search moves
					// on to the next provider.
					String exceptionMsg = Tool.getExceptionMsg("error", e);
					logger.warn(exceptionMsg, e.getCause());
				}
			}
		}
		return provider;
	}

	/**
	 * 判断数据是否可用
	 * @param dataName 数据名字
	 * @return 是否数据可用
	 * @throws RealspaceException
	 */
	@Override
	public final boolean isDataAvailable(String dataName) throws RealspaceException {
		checkArgumentNotNull(dataName, DATA_NAME_PARAM);
		// True if any provider in either source reports the data available; each loop stops at its
		// first hit.
		boolean isSupported = false;
		if (providers != null) {
			for (RealspaceProvider provider : providers) {
				if (provider.isDataAvailable(dataName)) {
					isSupported = true;
					break;
				}
			}
		}
		if (componentContext != null) {
			List<RealspaceProvider> providerList = this.componentContext.getProviders(RealspaceProvider.class);
			for (RealspaceProvider provider : providerList) {
				if (provider.isDataAvailable(dataName)) {
					isSupported = true;
					break;
				}
			}
		}
		return isSupported;
	}

	/**
	 * 判断场景是否可用
	 * @param sceneName 场景名字
	 * @return 是否场景可用
	 * @throws RealspaceException
	 */
	@Override
	public final boolean isSceneAvailable(String sceneName) throws RealspaceException {
		checkArgumentNotNull(sceneName, "sceneName");
		// Same either-source rule as isDataAvailable, applied to scenes.
		boolean isSupported = false;
		if (providers != null) {
			for (RealspaceProvider provider : providers) {
				if (provider.isSceneAvailable(sceneName)) {
					isSupported = true;
					break;
				}
			}
		}
		if (componentContext != null) {
			List<RealspaceProvider> providerList = this.componentContext.getProviders(RealspaceProvider.class);
			if (providerList != null) {
				for (RealspaceProvider provider : providerList) {
					if (provider.isSceneAvailable(sceneName)) {
						isSupported = true;
						break;
					}
				}
			}
		}
		return isSupported;
	}

	/**
	 * 设置上下文，用于获得服务管理自动为组件注入的RealspaceProvider
	 * @param context 组件上下文
	 */
	@Override
	public void setComponentContext(ComponentContext context) {
		// Setting a context switches most lookups from the providers field to the providers the
		// context supplies.
		this.componentContext = context;
	}

	/**
	 * 检查参数是否为空
	 * @param argumentValue 参数对应值
	 * @param argumentName 参数名
	 * @exception IllegalArgumentException
	 */
	private void checkArgumentNotNull(Object argumentValue, String argumentName) {
		if (argumentValue == null) {
			// The message includes the argument name, so the caller can tell which parameter was
			// null.
			throw new IllegalArgumentException(resourceManager.getMessage("argument.null", argumentName));
		}
	}

	/**
	 * 释放组件资源
	 */
	@Override
	public void dispose() {
		// Only providers held in the field are disposed; those obtained through the context are
		// not touched here.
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

	/**
	 * 获取存储地址的访问秘钥
	 * @throws RealspaceException
	 */
	@Override
	public String getCacheAccessKey() throws RealspaceException {
		// Only the first provider is asked for the key; an empty list raises RealspaceException
		// instead of an index error.
		if (null == componentContext) {
			if (providers.size() == 0) {
				throw new RealspaceException(resourceManager.getMessage(PROVIDERS_COUNT_ZERO_KEY));
			}
			return providers.get(0).getCacheAccessKey();
		} else {
			List<RealspaceProvider> providerList = componentContext.getProviders(RealspaceProvider.class);
			if (providerList.size() == 0) {
				throw new RealspaceException(resourceManager.getMessage(PROVIDERS_COUNT_ZERO_KEY));
			}
			return providerList.get(0).getCacheAccessKey();
		}
	}

	/**
	 * 是否开启了鉴权功能
	 * @throws RealspaceException
	 */
	@Override
	public boolean isSecurityEnabled() throws RealspaceException {
		// As with getCacheAccessKey, the first provider alone decides the answer.
		if (null == componentContext) {
			if (providers.size() == 0) {
				throw new RealspaceException(resourceManager.getMessage(PROVIDERS_COUNT_ZERO_KEY));
			}
			return providers.get(0).isSecurityEnabled();
		} else {
			List<RealspaceProvider> providerList = componentContext.getProviders(RealspaceProvider.class);

			if (providerList.size() == 0) {
				throw new RealspaceException(resourceManager.getMessage(PROVIDERS_COUNT_ZERO_KEY));
			}
			return providerList.get(0).isSecurityEnabled();
		}
	}

	/**
	 * 清理某个数据的缓存
	 * @param dataName 数据名
	 * @return 是否成功
	 * @throws RealspaceException
	 */
	@Override
	public boolean cleanCacheData(String dataName) throws RealspaceException {
		checkArgumentNotNull(dataName, DATA_NAME_PARAM);
		RealspaceProvider provider = findProviderByDataName(dataName);

		if (provider == null) {
			String message = resourceManager.getMessage(DATA_NOT_EXIST_KEY, dataName);
			logger.warn(message);
			throw new RealspaceException(message);
		}
		return provider.cleanCacheData(dataName);
	}

	/**
	 * 通过sceneName和layerName找到一个支持该图层的实际的场景渲染与管理组件（provider）
	 * @param sceneName 场景的名字
	 * @param layerName 图层的名字
	 * @return 返回实际的场景渲染与管理组件（provider）
	 */
	private RealspaceProvider findProviderByLayerName(String sceneName, String layerName) throws RealspaceException {
		// Scene names are compared ignoring case, but layer names exactly; break leaves only the
		// layer loop, so a later provider that also matches replaces an earlier one.
		RealspaceProvider provider = null;
		if (componentContext == null) {
			for (int i = 0; i < providers.size(); i++) {
				List<String> listDatePart = providers.get(i).getSceneNames();
				if (listDatePart != null && listDatePart.size() > 0) {
					for (String sceneNamePart : listDatePart) {
						if (sceneNamePart.equalsIgnoreCase(sceneName)) {
							RealspaceProvider realspaceProvider = providers.get(i);
							// getSceneInfo receives the caller's spelling of the scene name, which
							// may differ in case from the listed name.
							SceneInfo sceneInfo = realspaceProvider.getSceneInfo(sceneName);
							if (sceneInfo != null && sceneInfo.layers != null) {
								for (Layer3D layer3D : sceneInfo.layers) {
									if (layer3D != null && layer3D.name != null) {
										if (layer3D.name.equals(layerName)) {
											provider = realspaceProvider;
											break;
										}
									}
								}
							}
						}
					}
				}
			}
		} else {
			// The context path selects by scene name only, and the layer is not checked.
			List<ProviderSelector> selectorList = new ArrayList<ProviderSelector>();
			selectorList.add(new SceneNameSelector(sceneName));
			// 此处仅按场景名称选择 provider
			provider = (RealspaceProvider) componentContext.getProvider(RealspaceProvider.class, selectorList);
		}
		return provider;
	}

	/**
	 * 获取离线数据路径
	 * @param sceneName 场景名称
	 * @param layerName 图层名称
	 */
	@Override
	public List<OfflineDataInfo> getOfflineDataPaths(String sceneName, String layerName) throws RealspaceException {
		checkArgumentNotNull(sceneName, "sceneName");
		// Only the scene is used to pick the provider; layerName is passed through without a null
		// check.
		RealspaceProvider provider = getProviderBySceneName(sceneName);

		if (provider == null) {
			String message = resourceManager.getMessage("RealspaceImpl.getSubTileData.scene.notExist", sceneName);
			logger.warn(message);
			throw new RealspaceException(message);
		}

		return provider.getOfflineDataPaths(sceneName, layerName);
	}

	@Override
	public boolean isCacheCanReuse() {
		if (componentContext != null) {
			// An empty or null setting means false, and Boolean.valueOf is true only for "true" in
			// any case, so "yes" also gives false.
			RealspaceConfig config = (RealspaceConfig) this.componentContext.getConfig(RealspaceConfig.class);
			String isCacheCanReuse = config.getCacheCanReuse();
			if (StringUtils.isEmpty(isCacheCanReuse)) {
				return false;
			} else {
				return Boolean.valueOf(isCacheCanReuse);
			}
		} else {
			// Without a context there is no configuration to read, so reuse is off.
			return false;
		}
	}

	@Override
	public RealspaceTilesRevisionInfo getTilesRevisionInfo(String dataName, long localRevision)
			throws RealspaceException {
		checkArgumentNotNull(dataName, DATA_NAME_PARAM);
		RealspaceProvider provider = findProviderByDataName(dataName);

		if (provider == null) {
			String message = resourceManager.getMessage(DATA_NOT_EXIST_KEY, dataName);
			logger.warn(message);
			throw new RealspaceException(message);
		}
		// localRevision is passed through unchanged; comparing it with the stored revision is left
		// to the provider.
		return provider.getTilesRevisionInfo(dataName, localRevision);
	}

	@Override
	public PrjCoordSys getLayerPrj(String sceneName, String layerName) throws RealspaceException {
		checkArgumentNotNull(sceneName, "sceneName");
		checkArgumentNotNull(layerName, "layerName");
		RealspaceProvider provider = findProviderByLayerName(sceneName, layerName);

		if (provider == null) {
			String message = resourceManager.getMessage(DATA_NOT_EXIST_KEY, layerName);
			logger.warn(message);
			throw new RealspaceException(message);
		}
		return provider.getLayerPrj(sceneName, layerName);
	}

	@Override
	public RealspaceDataResult[] outputDataToMemory(String sceneName, String layerName,
			Output3DDataToMemoryParam dataParam) throws RealspaceException {
		checkArgumentNotNull(sceneName, "sceneName");
		checkArgumentNotNull(layerName, "layerName");
		// Unlike getData, dataParam itself is checked here before any provider lookup.
		checkArgumentNotNull(dataParam, "dataParam");
		RealspaceProvider provider = findProviderByLayerName(sceneName, layerName);

		if (provider == null) {
			String message = resourceManager.getMessage(DATA_NOT_EXIST_KEY, layerName);
			logger.warn(message);
			throw new RealspaceException(message);
		}
		// Returns the provider's result array as is, with no merging across providers.
		return provider.outputDataToMemory(sceneName, layerName, dataParam);
	}
}
