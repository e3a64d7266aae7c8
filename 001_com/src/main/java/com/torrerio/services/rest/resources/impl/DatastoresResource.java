/*
 * Serves the REST collection of data stores. Each request instance gathers configured tile
 * storages, big data file shares, ML model shares and spatial data stores into one
 * DataStoreSetting list. GET returns that list as content, and the same list drives the page
 * variables. During POST validation the list is the set of taken ids, so a colliding id gets a
 * numeric suffix before createChild registers the new store with the target that matches its info
 * type. The list is a snapshot built once in the constructor, and createChild does not add to it.
 */
package com.torrerio.services.rest.resources.impl;

import com.google.common.collect.Lists;
import com.torrerio.datacatalog.datastoreserver.BigDataFileShareManager;
import com.torrerio.datacatalog.datastoreserver.DataCatalogServer;
import com.torrerio.datacatalog.datastoreserver.MLModelManager;
import com.torrerio.datacatalog.datastoreserver.SpatialDataSourceManager;
import com.torrerio.server.config.ComponentSetting;
import com.torrerio.server.config.DataStoreSetting;
import com.torrerio.server.config.StorageSetting;
import com.torrerio.services.components.commontypes.BigDataFileShareInfo;
import com.torrerio.services.components.commontypes.BigDataFileShareType;
import com.torrerio.services.components.commontypes.EngineType;
import com.torrerio.services.components.commontypes.MLModelFileShareInfo;
import com.torrerio.services.components.commontypes.SpatialDataStoreInfo;
import com.torrerio.services.rest.HttpException;
import com.torrerio.services.rest.PostResult;
import com.torrerio.services.rest.management.util.ManagementUtil;
import com.torrerio.services.rest.util.JsonConverter;
import com.torrerio.services.tilesource.TileSource;
import com.torrerio.services.tilesource.TileSourceContainer;
import com.torrerio.services.tilesource.TileSourceInfo;
import com.torrerio.services.tilesource.TileSourceType;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.ResourceManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;
import org.restlet.Context;
import org.restlet.Request;
import org.restlet.Response;
import org.restlet.data.Status;
import org.slf4j.cal10n.LocLogger;

/**
 * <p>
 * 数据存储资源，支持 GET/POST/HEAD 方法。
 * </p>
 * <p>
 * 列出的数据存储包括：配置中的瓦片存储（FastDFS、OTS、MongoDB、自定义类型）、
 * 大数据文件共享、机器学习模型以及空间数据存储。POST 用于注册新的数据存储。
 * </p>
 */
public class DatastoresResource extends ManagerResourceBase {
	/**
	 * Tile source container from util.getTileSourceContainer(); connection state is read from it per request and the
	 * borrowed source is handed back right after.
	 */
	private TileSourceContainer tileSourceContainer;
	/**
	 * Source of the localized messages used for every validation error below.
	 */
	private ResourceManager resourceManager = ManagementResourceUtil.getResourceManager();// 资源管理对象
	/**
	 * Built by buildBaseVariableMap. Tile storage entries keep their storage id, and every other
	 * entry takes its info's name as id.
	 */
	private List<DataStoreSetting> dataStoreSettings;
	/**
	 * These three stay null when util supplies no DataCatalogServer; the big data and ML listings
	 * then add nothing.
	 */
	private BigDataFileShareManager bigDataFileShareManager;
	private SpatialDataSourceManager spatialDataSourceManager;
	private MLModelManager mlModelManager;

	private static final LocLogger logger = LogUtil.getLocLogger(DatastoresResource.class);

	public DatastoresResource(Context context, Request request, Response response) {
		super(context, request, response);
		// Only GET, POST and HEAD are offered here; PUT and DELETE are not.
		setSupportedOperations(util.supportedOperations("GET", "POST", "HEAD"));
		tileSourceContainer = util.getTileSourceContainer();
		DataCatalogServer dataStoreServer = util.getDataStoreServer();
		if (null != dataStoreServer) {
			bigDataFileShareManager = dataStoreServer.getBigDataFileShareManager();
			spatialDataSourceManager = dataStoreServer.getSpatialDataSourceManager();
			mlModelManager = dataStoreServer.getMLModelManager();
		}
		// Must run after the managers are fetched, since the listing reads them; every later call
		// then works on this same snapshot.
		buildBaseVariableMap();

	}

	/**
	 * Fills dataStoreSettings in a fixed order: tile storages, big data shares, ML model shares,
	 * then spatial stores. GET lists the entries in that order.
	 */
	private void buildBaseVariableMap() {

		List<StorageSetting> storageSettings = util.getServerConfiguration().getStorageSettings();
		dataStoreSettings = new ArrayList<DataStoreSetting>();
		// Only these four tile source types count as data stores. A storage with another type or
		// with no tile source info is skipped, so it neither appears in GET nor blocks an id.
		TileSourceType[] types = new TileSourceType[]{TileSourceType.FastDFS, TileSourceType.OTS, TileSourceType.MongoDB,
				TileSourceType.UserDefined};
		for (StorageSetting storageSetting : storageSettings) {
			if (null != storageSetting.tileSourceInfo && ArrayUtils.contains(types, storageSetting.tileSourceInfo.getType())) {
				DataStoreSetting dataStoreSetting = new DataStoreSetting();
				dataStoreSetting.id = storageSetting.id;
				dataStoreSetting.dataStoreInfo = storageSetting.tileSourceInfo;
				dataStoreSettings.add(dataStoreSetting);
			}
		}
		// Without a big data manager the loop runs over an empty list and adds nothing.
		List<BigDataFileShareInfo> bigDataFileShareInfos = null != bigDataFileShareManager ? bigDataFileShareManager.listBigDataFileShareInfos()
				: Lists.<BigDataFileShareInfo>newArrayList();
		for (BigDataFileShareInfo bigDataFileShareInfo : bigDataFileShareInfos) {
			if (bigDataFileShareInfo instanceof BigDataFileShareInfo) {
				DataStoreSetting dataStoreSetting = new DataStoreSetting();
				dataStoreSetting.id = bigDataFileShareInfo.name;
				dataStoreSetting.dataStoreInfo = bigDataFileShareInfo;
				dataStoreSettings.add(dataStoreSetting);
			}
		}

		// ML model shares follow the same pattern, with the share's name as id.
		List<MLModelFileShareInfo> mlModelInfos = null != mlModelManager ? mlModelManager.listMLModelInfos()
				: Lists.<MLModelFileShareInfo>newArrayList();
		for (MLModelFileShareInfo mlModelFileShareInfo : mlModelInfos) {
			if (mlModelFileShareInfo instanceof MLModelFileShareInfo) {
				DataStoreSetting dataStoreSetting = new DataStoreSetting();
				dataStoreSetting.id = mlModelFileShareInfo.name;
				dataStoreSetting.dataStoreInfo = mlModelFileShareInfo;
				dataStoreSettings.add(dataStoreSetting);
			}
		}

		List<SpatialDataStoreInfo> spatialDataStoreInfos = null;
		// A failure here is logged and ends the build early. The tile, big data and ML entries
		// already added remain; only spatial stores are absent from the list.
		try {
			spatialDataStoreInfos = spatialDataSourceManager.listSpatialDataStoreInfos();
		} catch (Exception e) {
			logger.error("filed to get spatialDataStoreInfos");
			return;
		}
		if (spatialDataStoreInfos != null && spatialDataStoreInfos.size() > 0) {
			// Spatial entries are collected separately and appended together, which keeps them
			// after every other kind.
			List<DataStoreSetting> dataStoresSettings = Lists.newArrayList();
			for (SpatialDataStoreInfo bigDataFileShareInfo : spatialDataStoreInfos) {
				DataStoreSetting dataStoreSetting = new DataStoreSetting();
				dataStoreSetting.dataStoreInfo = bigDataFileShareInfo;
				dataStoreSetting.id = bigDataFileShareInfo.name;
				dataStoresSettings.add(dataStoreSetting);
			}
			dataStoreSettings.addAll(dataStoresSettings);
		}

	}

	/**
	 * @return 当前的数据存储配置，即{@link java.util.List}&lt;{@link DataStoreSetting}>对象。
	 */
	@Override
	public final Object getResourceContent() {
		return dataStoreSettings;
	}

	/**
	 * 添加自定义变量
	 * connectstats、mapNames、userDefinedInfos
	 *
	 * @return customVariableMap
	 */
	@Override
	public Map<String, Object> getCustomVariableMap() {
		// For each configured component, looks up the live component by name and stores the list
		// ManagementUtil derives from its type and instance; the whole map is sent as one JSON
		// string.
		List<ComponentSetting> componentSettings = util.getServerConfiguration().listComponentSettings();
		ManagementRestUtil managementRestUtil = new ManagementRestUtil(getRestContext());
		Map allComponents = managementRestUtil.getServerManager().getAllComponents();
		Map<String, Object> mapNames = new HashMap<String, Object>();
		for (ComponentSetting componentSetting : componentSettings) {
			Object component = allComponents.get(componentSetting.name);
			List mapName = ManagementUtil.getMapNames(componentSetting.type, component);
			mapNames.put(componentSetting.name, mapName);
		}
		Map<String, Object> customVariableMap = super.getCustomVariableMap();
		Map<String, Object> connectstats = new HashMap<String, Object>();
		// Connection state is probed only for tile-source entries; big data, ML and spatial
		// entries get no connectstats value.
		for (DataStoreSetting dataStoreSetting : dataStoreSettings) {
			if (dataStoreSetting.dataStoreInfo instanceof TileSourceInfo) {
				TileSource tileSource = tileSourceContainer.get(dataStoreSetting.id, this);
				try {
					boolean states = tileSource.isConnected();
					connectstats.put(dataStoreSetting.id, states);
				} finally {
					// In finally, so the source borrowed from the container is handed back even
					// when isConnected throws.
					tileSourceContainer.remove(tileSource, this);
				}
			}

		}

		// Only user-defined tile sources that have an id are included, keyed by id, each value
		// being the JSON of the whole info.
		Map<String, String> userdefinedinfo = new HashMap<String, String>();
		for (DataStoreSetting dataStoreSetting : dataStoreSettings) {
			if (null != dataStoreSetting.dataStoreInfo && dataStoreSetting.dataStoreInfo instanceof TileSourceInfo
					&& ((TileSourceInfo) dataStoreSetting.dataStoreInfo).getType() == TileSourceType.UserDefined
					&& null != dataStoreSetting.id) {
				userdefinedinfo.put(dataStoreSetting.id, JsonConverter.toJson(dataStoreSetting.dataStoreInfo));
			}
		}

		// connectstats goes in as a map of booleans, while mapNames and userDefinedInfos are
		// already JSON strings.
		customVariableMap.put("connectstats", connectstats);
		customVariableMap.put("mapNames", JsonConverter.toJson(mapNames));
		customVariableMap.put("userDefinedInfos", JsonConverter.toJson(userdefinedinfo));
		return customVariableMap;
	}

	/**
	 * <p>
	 * 检查前台 POST 的数据存储信息：id 不能为空且须符合命名规则，数据存储信息不能为空。
	 * 如果 id 重复则追加数字后缀生成新的 id，并按数据存储类型检查连接信息。
	 * </p>
	 * <p>如果请求参数错误会抛出HttpException。
	 * </p>
	 *
	 * @param me 前台传来的数据存储信息
	 */
	public void checkRequestEntityObjectValid(Object me) {

		// The cast assumes getRequestEntityObject produced a DataStoreSetting.
		DataStoreSetting dataStoreSetting = (DataStoreSetting) me;
		if (StringUtils.isEmpty(dataStoreSetting.id)) {
			throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, resourceManager.getMessage("DatastoresResource.checkRequestEntityObjectValid.DataStoreSetting.id.null"));
		}
		if (dataStoreSetting.dataStoreInfo == null) {
			throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, resourceManager.getMessage("DatastoresResource.checkRequestEntityObjectValid.DataStoreSetting.dataStoreInfo.null"));
		}
		// Trimming comes after the empty check. An id of only spaces passes that check, becomes an
		// empty string here, and then fails the pattern below.
		dataStoreSetting.id = dataStoreSetting.id.trim();
		// The id must start with an ASCII letter and continue with word characters only: "pg01"
		// and "pg_store" pass, while "1pg" and "pg-store" fail.
		if (!dataStoreSetting.id.matches("^[a-zA-Z][\\w]*[\\w&&[^_]]*$")) {
			throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, resourceManager.getMessage("DatastoresResource.checkRequestEntityObjectValid.DataStoreSetting.id.fail"));
		}

		// ensureUniqueId changes the id on this same object, so the request object carries the
		// suffixed id even if a later check throws.
		DataStoreSetting uniqueId = ensureUniqueId(dataStoreSetting);
		if (uniqueId.dataStoreInfo instanceof BigDataFileShareInfo) {
			BigDataFileShareInfo bigDataFileShareInfo = (BigDataFileShareInfo) uniqueId.dataStoreInfo;
			// The share takes the final, possibly suffixed id as its name here; createChild
			// registers it without renaming it.
			bigDataFileShareInfo.name = uniqueId.id;
			if (StringUtils.isEmpty(bigDataFileShareInfo.url)) {
				throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, resourceManager.getMessage("DatastoresResource.checkRequestEntityObjectValid.DataStoreSetting.dataStoreInfo.url"));
			}
			if (bigDataFileShareInfo.type.equals(BigDataFileShareType.HDFS)) {
				bigDataFileShareInfo.url = bigDataFileShareInfo.url.trim();
				if (!bigDataFileShareInfo.url.startsWith("hdfs://")) {
					throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, resourceManager.getMessage("DatastoresResource.checkRequestEntityObjectValid.DataStoreSetting.dataStoreInfo.url.hdfs", bigDataFileShareInfo.url));
				}
			}
		}
		if (uniqueId.dataStoreInfo instanceof SpatialDataStoreInfo) {
			SpatialDataStoreInfo spatialDataStoreInfo = (SpatialDataStoreInfo) uniqueId.dataStoreInfo;
			// HBASE and GEOTRELLISHDFS stores skip every connection check below.
			if (EngineType.HBASE.equals(spatialDataStoreInfo.type) || EngineType.GEOTRELLISHDFS.equals(spatialDataStoreInfo.type)) {
				return;
			}
			// Every engine other than MONGODB must carry a user and a password.
			if (!EngineType.MONGODB.equals(spatialDataStoreInfo.type)) {
				if (StringUtils.isEmpty(spatialDataStoreInfo.connectionInfo.user)) {
					throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, resourceManager.getMessage("DatastoresResource.checkRequestEntityObjectValid.DataStoreSetting.spatialDataStoreInfo.user"));
				}
				if (StringUtils.isEmpty(spatialDataStoreInfo.connectionInfo.password)) {
					throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, resourceManager.getMessage("DatastoresResource.checkRequestEntityObjectValid.DataStoreSetting.spatialDataStoreInfo.password"));
				}
			}
			// Every engine that reaches this point needs a server, and POSTGRESQL also needs a
			// database name.
			if (StringUtils.isEmpty(spatialDataStoreInfo.connectionInfo.server)) {
				throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, resourceManager.getMessage("DatastoresResource.checkRequestEntityObjectValid.DataStoreSetting.spatialDataStoreInfo.server"));
			}
			if (spatialDataStoreInfo.type == EngineType.POSTGRESQL) {
				if (StringUtils.isEmpty(spatialDataStoreInfo.connectionInfo.dataBase)) {
					throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, resourceManager.getMessage("DatastoresResource.checkRequestEntityObjectValid.DataStoreSetting.spatialDataStoreInfo.postgresDataBase"));
				}
			}
		}
	}

	/**
	 * 若 id 已被占用，则在 id 后追加数字后缀使其唯一。
	 *
	 * @param dataStoreSetting 待检查的数据存储配置
	 * @return 修改 id 后的同一配置对象
	 */
	private DataStoreSetting ensureUniqueId(DataStoreSetting dataStoreSetting) {
		// Returns the same object it received; only its id changes, and only when
		// nextAvailableSuffix finds a clash.
		DataStoreSetting updatedDataStoreSetting = dataStoreSetting;
		int nextSuffix = nextAvailableSuffix(dataStoreSetting.id, 0);
		if (nextSuffix > 0) {
			// A suffix of 0 means no clash, so the id is kept as sent.
			dataStoreSetting.id += "_" + nextSuffix;
		}
		return updatedDataStoreSetting;
	}

	/**
	 * Recursively tries id, id_1, id_2 and so on against the ids in dataStoreSettings, and returns
	 * the first free counter. A return of 0 means the plain id is free; each clash restarts the
	 * scan with the next counter.
	 */
	private int nextAvailableSuffix(String id, int current) {
		String target = id;
		if (current != 0) {
			target += "_" + current;
		}
		for (DataStoreSetting dataStoreSetting : dataStoreSettings) {
			// Example for id "pg" with "pg" and "pg_1" taken: counter 0 matches "pg", counter 1
			// matches "pg_1", and counter 2 matches nothing, so 2 is returned and the id becomes
			// "pg_2".
			if (dataStoreSetting.id.equals(target)) {
				return nextAvailableSuffix(id, current + 1);
			} else {
				continue;
			}
		}
		return current;
	}

	/**
	 * 将前台提交到此资源的请求实体转换为 {@link DataStoreSetting} 对象。
	 *
	 * @return 请求实体所转换成的对象
	 */
	@Override
	public Object getRequestEntityObject() {
		return this.getRequestEntityObject(DataStoreSetting.class);

	}

	/**
	 * Each info type has its own registration: big data and ML shares go to their managers,
	 * spatial stores to the spatial manager, and tile sources to the server configuration.
	 */
	@Override
	public PostResult createChild(Object requestEntityObject) {
		DataStoreSetting dataStoreSetting = (DataStoreSetting) requestEntityObject;
		if (dataStoreSetting.dataStoreInfo instanceof BigDataFileShareInfo) {
			// A new BigDataFileShareInfo constructed from the request's info is registered; its
			// name was already set to the final id during validation.
			bigDataFileShareManager.registerBigDataFileShare(new BigDataFileShareInfo((BigDataFileShareInfo) dataStoreSetting.dataStoreInfo));
		}
		if (dataStoreSetting.dataStoreInfo instanceof MLModelFileShareInfo) {
			((MLModelFileShareInfo) dataStoreSetting.dataStoreInfo).name = dataStoreSetting.id;
			// The name set just above is the final id; validation applies no field checks of its
			// own to ML shares.
			mlModelManager.registerMLModel(new MLModelFileShareInfo((MLModelFileShareInfo) dataStoreSetting.dataStoreInfo));
		}

		if (dataStoreSetting.dataStoreInfo instanceof SpatialDataStoreInfo) {
			SpatialDataStoreInfo spatialDataStoreInfo = (SpatialDataStoreInfo) dataStoreSetting.dataStoreInfo;
			// The store's name and, when a connection info exists, its alias both take the final
			// id.
			spatialDataStoreInfo.name = dataStoreSetting.id;
			if (null != spatialDataStoreInfo.connectionInfo)
				spatialDataStoreInfo.connectionInfo.alias = dataStoreSetting.id;
			try {
				spatialDataSourceManager.registerSpatialDataSource(spatialDataStoreInfo);
			} catch (Exception e) {
				// Any registration failure is reported to the client as a 400 carrying the
				// exception's message.
				throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, e.getMessage());
			}
		}

		if (dataStoreSetting.dataStoreInfo instanceof TileSourceInfo) {
			StorageSetting storageSetting = new StorageSetting(dataStoreSetting.id, (TileSourceInfo) dataStoreSetting.dataStoreInfo);
			// The server configuration puts the tile source in the running container and writes
			// the setting, so it takes effect now and persists.
			util.getConfiguration().addStorageSetting(storageSetting);
		}

		PostResult postResult = new PostResult();
		postResult.childID = dataStoreSetting.id;
		// A remaining URL R and the id "pg_2" give the child URL "R/pg_2".
		postResult.childUrl = this.getRemainingURL() + '/' + dataStoreSetting.id;
		return postResult;
	}

}
