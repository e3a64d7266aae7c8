/*
 * Serves 3D scene data for one SceneInfo by building data readers for its layers when constructed
 * and routing later requests to them. The constructor copies the scene, derives model layer levels
 * from folder names and prepares the output folder. It opens the workspace's maps when a workspace
 * is given, then createReaders picks a reader class for each layer and registers it under both the
 * layer name and the data name. Most public getters find a reader by data name or layer name and
 * delegate to it, raising RealspaceException when none is registered. Data infos are built once
 * from the layers and cached, and dispose releases the readers and opened maps through one
 * DisposableCollection.
 */
package com.torrerio.services.providers.util;

import ch.qos.cal10n.IMessageConveyor;
import ch.qos.cal10n.MessageConveyor;

import com.torrerio.data.Maps;
import com.torrerio.data.Workspace;
import com.torrerio.data.processing.MapCacheFile;
import com.torrerio.data.processing.MapCacheVersion;
import com.torrerio.mapping.Map;
import com.torrerio.services.components.commontypes.CompressType;
import com.torrerio.services.components.commontypes.DataFindType;
import com.torrerio.services.components.commontypes.DatasetType;
import com.torrerio.services.components.commontypes.Layer3D;
import com.torrerio.services.components.commontypes.Layer3DDataset;
import com.torrerio.services.components.commontypes.Layer3DMap;
import com.torrerio.services.components.commontypes.Layer3DSetting;
import com.torrerio.services.components.commontypes.Layer3DSettingVector;
import com.torrerio.services.components.commontypes.Layer3DType;
import com.torrerio.services.components.commontypes.OfflineDataInfo;
import com.torrerio.services.components.commontypes.Output3DDataToMemoryParam;
import com.torrerio.services.components.commontypes.PrjCoordSys;
import com.torrerio.services.components.commontypes.RealspaceDataInfo;
import com.torrerio.services.components.commontypes.RealspaceDataParam;
import com.torrerio.services.components.commontypes.RealspaceDataResult;
import com.torrerio.services.components.commontypes.RealspaceDataType;
import com.torrerio.services.components.commontypes.RealspaceException;
import com.torrerio.services.components.commontypes.RealspaceTilesRevisionInfo;
import com.torrerio.services.components.commontypes.SceneInfo;
import com.torrerio.services.components.commontypes.TerrainCacheType;
import com.torrerio.services.components.commontypes.TerrainLayer;
import com.torrerio.services.components.spi.Disposable;
import com.torrerio.services.components.spi.DisposableCollection;
import com.torrerio.services.providers.UGCRealspaceExtraSetting;
import com.torrerio.services.providers.UGCRealspaceProviderSetting;
import com.torrerio.services.util.ResourceManager;
import com.torrerio.services.util.XMLTool;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;
import java.util.function.Function;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.filefilter.FileFilterUtils;
import org.apache.commons.io.filefilter.IOFileFilter;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.cal10n.LocLogger;
import org.slf4j.cal10n.LocLoggerFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class RealspaceProviderHelper {
	
	/**
	 * Chooses which Layer3D field findLayer compares: BYDATANAME matches dataName and BYLAYERNAME
	 * matches name.
	 */
	private enum MatchMode{BYDATANAME, BYLAYERNAME};
	
	public static final int DEFAULTIMAGESAMPLESIZE = 256;
	
	public static final int DEFAULTTERRAINSAMPLESIZE = 128;
	
	/**
	 * Localised message lookup for every exception and log text below, with argument names or
	 * values passed alongside each key.
	 */
	private static ResourceManager resourceManager = new ResourceManager(
			"com.torrerio.services.providers.UGCRealspaceProvider");
	
	private static IMessageConveyor messageConveyor = new MessageConveyor(Locale.getDefault());
	
	private static LocLoggerFactory locLoggerFactory = new LocLoggerFactory(messageConveyor);
	
	private static LocLogger logger = locLoggerFactory.getLocLogger(RealspaceProviderHelper.class);
	
	/**
	 * Message keys handed to resourceManager.getMessage; argumentNullKey is paired with the name
	 * of the null argument, such as dataNameKey's "dataName".
	 */
	private final String argumentNullKey = "argument.null";
	
	private static final String dataVersionNotExistKey = "RealspaceProviderHelper.getDataVersion.data.notExist";
	
	private final String dataNameKey = "dataName";
	
	private final String dataNameFileNotExistKey = "RealspaceProviderHelper.getData.layer.dataName.file.notExist";
	
	/**
	 * Lower-case configuration file extensions that createReaders compares with a lower-cased
	 * dataConfigPath, so "Tiles.SCT" matches sctExtension.
	 */
	private static final String sciExtension = ".sci";
	
	private static final String scvExtension = ".scv";
	
	private static final String scpExtension = ".scp";
	
	private static final String sctExtension = ".sct";

	private static final String sci3dExtension = ".sci3d";
	
	/**
	 * Scene this helper serves, stored as the result of copy(); its layers drive reader creation,
	 * data infos and layer lookup.
	 */
	private final SceneInfo sceneInfo;
	
	private Workspace workspace;
	
	/**
	 * Folder holding the workspace file, set only when that file exists and otherwise null; every
	 * reader receives it through setWorkspacePace.
	 */
	private String workspaceDir;
	
	private String outputDir;
	
	/**
	 * Cached result of getDataInfos, first filled during construction.
	 */
	private List<RealspaceDataInfo> dataInfos;
	
	/**
	 * Everything dispose releases: the reader container is added when the field is initialised,
	 * and the map container is added in the constructor only when a workspace is given.
	 */
	private DisposableCollection disposables = new DisposableCollection();
	private MapContainer mapContainer;
	private DataReaderContainer readerContainer = (DataReaderContainer) disposables.add(new DataReaderContainer());

	/**
	 * Shorter form with no workspace and no setting, so no maps are opened and a default setting
	 * holding only the workspace path is used.
	 */
	public RealspaceProviderHelper(SceneInfo sceneInfo, String outputDirectory, String workspaceDirectory)
			throws RealspaceException {
		this(sceneInfo, outputDirectory, null, workspaceDirectory, null);
	}

	/**
	 * Order matters here: the scene is copied and its model levels are set before createReaders
	 * hands layers to readers, and outputDir and workspaceDir are set first because every reader
	 * receives them during setup. A null scene or output folder raises IllegalArgumentException,
	 * and a model layer with a missing configuration file raises RealspaceException.
	 */
	public RealspaceProviderHelper(SceneInfo sceneInfo, String outputDirectory, Workspace ws, String workspaceDirectory, UGCRealspaceProviderSetting setting)
			throws RealspaceException {
		
		if (sceneInfo != null) {
			this.sceneInfo = sceneInfo.copy();
		} else {
			throw new IllegalArgumentException(resourceManager.getMessage(argumentNullKey, "scene"));
		}
		// Writes level onto each ModelLayer of the stored copy, taken from the name of its
		// configuration folder.
		setModelLayerLevel(this.sceneInfo.layers);
		if (outputDirectory == null) {
			throw new IllegalArgumentException(
					resourceManager.getMessage(
							"RealspaceProviderHelper.output.null",
							new String[] { sceneInfo.name }));
		}
		this.outputDir = outputDirectory;
		File file = new File(this.outputDir);
		
		// A failed mkdirs is only logged, and construction goes on.
		if (!file.exists() && !file.mkdirs()) {
			RealspaceProviderHelper.logger.warn(resourceManager.getMessage("RealspaceProviderHelper.create.outputDir.createFailed", 
					new String[] { this.outputDir }));
		}
		
		// workspaceDir becomes the parent folder of the workspace file, e.g. "/data/ws/city.sxw"
		// gives "/data/ws"; an empty or missing path leaves it null.
		if (workspaceDirectory != null && workspaceDirectory.length() > 0) {
			file = new File(workspaceDirectory);
			if (file.exists()) {
				this.workspaceDir = file.getParent();
			}
		}
		
		// Maps are opened only with a workspace; without one getMap returns null for every name.
		if (ws != null) {
			this.workspace = ws;
			mapContainer = new MapContainer(ws);
			disposables.add(mapContainer);
		}
		
		// A default setting is built so that createReaders can always call it; only the workspace
		// path is set on it.
		if (setting == null) {
			setting = new UGCRealspaceProviderSetting();
			setting.setWorkspacePath(workspaceDirectory);
		}
		createReaders(this.sceneInfo, ws, setting);
		// Builds and caches the data infos now, so later getDataInfos calls return this same list.
		dataInfos = this.getDataInfos();
	}

	/**
	 * Finds the reader by param.dataName and returns its version; an unknown name raises
	 * RealspaceException.
	 */
	public String getDataVersion(RealspaceDataParam param) throws RealspaceException {
		return getReaderOrThrow(param.dataName).getVersion(param);
	}

	/**
	 * Returns the bytes of the configuration file the reader gives for the requested compression.
	 * The result is null when the reader gives no file or the file does not exist, and read errors
	 * are wrapped in RealspaceException.
	 */
	public byte[] getDataConfig(String dataName, CompressType compressType) throws RealspaceException {
		
		this.checkNotNull(dataName, dataNameKey);
		UGORealspaceDataReader reader = readerContainer.getReaderByDataName(dataName);
		if (reader == null) {
			throw new RealspaceException(resourceManager.getMessage(dataVersionNotExistKey, dataName));
		}
		File path = reader.getConfig(compressType);
		if (path == null) {
			return null;
		}
		if (path.exists()) {
			try {
				return FileUtils.readFileToByteArray(path);
			} catch (IOException e) {
				throw new RealspaceException(e);
			}
		} else {
			return null;
		}
	}

	/**
	 * Only SGM data from model layers has a model index. Unknown names and other data types raise
	 * RealspaceException, and a reader that does not implement ModelIndexGetter yields an empty
	 * array rather than null.
	 */
	public byte[] getModelIndex(String dataName) throws RealspaceException {
		checkNotNull(dataName, dataNameKey);
		if (!isDataAvaliable(dataName)) {
			throw new RealspaceException(resourceManager.getMessage(dataVersionNotExistKey, dataName));
		}
		// isDataAvaliable has just matched this name in the same cached list, so findDataInfo
		// finds an entry here.
		RealspaceDataInfo realspaceDataInfo = findDataInfo(dataName);
		if(realspaceDataInfo.dataType.equals(RealspaceDataType.SGM)){
			UGORealspaceDataReader reader = readerContainer.getReaderByDataName(dataName);
			if (reader == null) {
				throw new RealspaceException(resourceManager.getMessage(dataVersionNotExistKey, dataName));
			}
			
			if(reader instanceof ModelIndexGetter){
				return ((ModelIndexGetter)reader).getModelIndex();
			}else{
				return new byte[0];
			}
		} else {
			throw new RealspaceException(resourceManager.getMessage("RealspaceProviderHelper.getModelIndex.dataType.notSGM", dataName));
		}
	}

	/**
	 * Same checks as getModelIndex but with no data-type test; readers that do not implement
	 * VectorIndexGetter give an empty array.
	 */
	public byte[] getVectorIndex(String dataName) throws RealspaceException {
		checkNotNull(dataName, dataNameKey);
		if (!isDataAvaliable(dataName)) {
			throw new RealspaceException(resourceManager.getMessage(dataVersionNotExistKey, dataName));
		}
		UGORealspaceDataReader reader = readerContainer.getReaderByDataName(dataName);
		if (reader == null) {
			throw new RealspaceException(resourceManager.getMessage(dataVersionNotExistKey, dataName));
		}
		if(reader instanceof VectorIndexGetter){
			return ((VectorIndexGetter)reader).getVectorIndex();
		} else {
			return new byte[0];
		}
	}

	/**
	 * Validates the parameter, then delegates to the reader registered under param.dataName.
	 */
	public RealspaceDataResult getData(RealspaceDataParam param) throws RealspaceException {
		
		checkDataParam(param);
		UGORealspaceDataReader reader = readerContainer.getReaderByDataName(param.dataName);
		if (reader == null) {
			throw new RealspaceException(resourceManager.getMessage(dataVersionNotExistKey, param.dataName));
		}
		return reader.getData(param);
	}
	
	/**
	 * Finds the reader by layer name rather than data name; the first registered reader with that
	 * layer name is used.
	 */
	public RealspaceDataResult[] outputDataToMemory(String layerName, Output3DDataToMemoryParam parameters) throws RealspaceException {
		UGORealspaceDataReader reader = readerContainer.getReaderByLayerName(layerName);
		if (reader == null) {
			throw new RealspaceException(RealspaceProviderHelper.resourceManager.getMessage("LAYER_NOT_EXIST", layerName));
		}
		return reader.outputDataToMemory(parameters);
	}
	
	/**
	 * Delegates the revision lookup to the reader registered for dataName.
	 */
	public RealspaceTilesRevisionInfo getTilesRevisionInfo(String dataName, long revisionNumber) throws RealspaceException{
		UGORealspaceDataReader reader = readerContainer.getReaderByDataName(dataName);
		if (reader == null) {
			throw new RealspaceException(resourceManager.getMessage(dataVersionNotExistKey, dataName));
		}
		return reader.getTilesRevisionInfo(revisionNumber);
	}
	
	/**
	 * A FINDBYINDEX request must set the file extension and both tile indices must be zero or
	 * more. For example, xIndex -1 fails with IllegalArgumentException before any reader is looked
	 * up. dataName is not checked because the reader is found by layerName.
	 */
	public RealspaceDataResult getDataByLayerName(String layerName, RealspaceDataParam param) throws RealspaceException {
		
		if (DataFindType.FINDBYINDEX.equals(param.dataFindType)) {
			checkNotNull(param.fileExtension, "filePostfix");
			if(param.xIndex < 0){
				throw new IllegalArgumentException(resourceManager.getMessage("argument.lessThan.zero", "xIndex"));
			}
			if(param.yIndex < 0){
				throw new IllegalArgumentException(resourceManager.getMessage("argument.lessThan.zero", "yIndex"));
			}
		}
		UGORealspaceDataReader reader = readerContainer.getReaderByLayerName(layerName);
		if (reader == null) {
			throw new RealspaceException(RealspaceProviderHelper.resourceManager.getMessage("LAYER_NOT_EXIST", layerName));
		}
		return reader.getData(param);
	}

	/**
	 * Builds one RealspaceDataInfo per usable layer by mapping its Layer3DType to a
	 * RealspaceDataType, then caches the list. Layers with a null name or type are skipped, so the
	 * list can be shorter than the layer list.
	 */
	public List<RealspaceDataInfo> getDataInfos() {
		
		List<RealspaceDataInfo> infos = new ArrayList<>();
		if (this.sceneInfo == null) {
			logger.info(resourceManager.getMessage("RealspaceProviderHelper.getDataInfos.sceneInfo.null"));
			return infos;
		}
		if (this.sceneInfo.layers == null) {
			logger.info(resourceManager.getMessage("RealspaceProviderHelper.getDataInfos.sceneInfo.layers.null"));
			return infos;
		}
		// After the first build the cached list is returned as it is, so later layer changes are
		// not reflected.
		if (dataInfos != null) {
			return dataInfos;
		}
		// Holds the scene object's monitor while its layers are walked.
		synchronized (this.sceneInfo) {
			for (Layer3D layer : this.sceneInfo.layers) {
				if (layer == null || layer.name == null || layer.layer3DType == null) {
					continue;
				}
				RealspaceDataInfo info = new RealspaceDataInfo();
				info.dataName = layer.dataName;
				// ImageFileLayer and MapLayer both map to IMG, and any type not listed becomes
				// None.
				if(layer.layer3DType.equals(Layer3DType.ImageFileLayer) || layer.layer3DType.equals(Layer3DType.MapLayer)){
					info.dataType = RealspaceDataType.IMG;
				}else if(layer.layer3DType.equals(Layer3DType.ModelLayer)){
					info.dataType = RealspaceDataType.SGM;
				}else if(layer.layer3DType.equals(Layer3DType.TerrainFileLayer)){
					info.dataType = RealspaceDataType.DEM;
				}else if(layer.layer3DType.equals(Layer3DType.KMLLayer)){
					info.dataType = RealspaceDataType.KML;
				}else if(layer.layer3DType.equals(Layer3DType.KMZLayer)){
					info.dataType = RealspaceDataType.KMZ;
				}else if(layer.layer3DType.equals(Layer3DType.GeImageLayer)){
					info.dataType = RealspaceDataType.GEImage;
				}else if(layer.layer3DType.equals(Layer3DType.VectorLayer)){
					info.dataType = RealspaceDataType.VECTOR;
				}else if(layer.layer3DType.equals(Layer3DType.OSGBLayer)){
					info.dataType = RealspaceDataType.OSGB;
				}else if(layer.layer3DType.equals(Layer3DType.VOLUMEFILE)){
					info.dataType = RealspaceDataType.VOLUME;
				}else{
					info.dataType = RealspaceDataType.None;
				}
				infos.add(info);
			}
		}
		this.dataInfos = infos;
		return infos;
	}

	/**
	 * Only ModelLayer entries change, and a null or empty list does nothing. An exception from
	 * computeModelLevel stops the loop and leaves the earlier layers updated.
	 */
	public final void setModelLayerLevel(List<Layer3D> layers) throws RealspaceException {
		
		if (layers == null || layers.size() == 0) {
			return;
		}
		for (Layer3D layer : layers) {
			if (layer.layer3DType != null && layer.layer3DType.equals(Layer3DType.ModelLayer)) {
				layer.level = this.computeModelLevel(layer);
			}
		}
	}

	/**
	 * Linear search of the cached data infos for an exact, case-sensitive dataName match. A null
	 * name throws IllegalArgumentException, and an empty list gives false.
	 */
	public boolean isDataAvaliable(String dataName) throws RealspaceException {
		
		if (dataName == null) {
			throw new IllegalArgumentException(resourceManager.getMessage(argumentNullKey,
					dataNameKey));
		}
		boolean flag = false;
		List<RealspaceDataInfo> infos = getDataInfos();
		if (infos == null || infos.size() == 0) {
			return false;
		}
		for (RealspaceDataInfo info : infos) {
			if (info != null && info.dataName.equals(dataName)) {
				flag = true;
				break;
			}
		}
		return flag;
	}

	/**
	 * True only when the name equals this helper's one scene name exactly.
	 */
	public boolean isSceneAvaliable(String sceneName) throws RealspaceException {
		
		if (sceneName == null) {
			throw new IllegalArgumentException(resourceManager.getMessage(argumentNullKey, "sceneName"));
		}
		boolean flag = false;
		if (this.sceneInfo != null && this.sceneInfo.name != null && this.sceneInfo.name.equals(sceneName)) {
			flag = true;
		}
		return flag;
	}

	/**
	 * Only custom layers, meaning datasets, maps or TIN terrain, support cache cleaning through
	 * their reader; any other layer raises RealspaceException.
	 */
	public boolean cleanCacheData(String dataName) throws RealspaceException {
		boolean flag;
		checkNotNull(dataName, dataNameKey);
		Layer3D layer = findLayerByDataName(dataName);
		if (this.isCustomLayer(layer)) {
			flag = getReaderOrThrow(dataName).cleanCacheData();
		} else {
			throw new RealspaceException(resourceManager.getMessage(
					"RealspaceProviderHelper.cleanCacheData.clean.notSupported", dataName));
		}
		return flag;
	}
	
	/**
	 * Releases all registered readers and all opened maps.
	 */
	public void dispose() {
		disposables.dispose();
	}
	
	/**
	 * 获取离线数据包路径。
	 * @param layer3D 三维图层信息
	 * @return 如果无法获取返回null，存在则根据找到的文件路径返回离线数据路径信息。
	 */
	public List<OfflineDataInfo> getOfflineDataPaths(Layer3D layer3D) {
		
		// Custom layers have no offline package here and give null.
		if (isCustomLayer(layer3D)) {
			return null;
		}
		
		// 静态或分块地图，数据为 DataConfigPath 。
		String filePath = layer3D.dataConfigPath;
		// For example, a dataConfigPath of "/cache/city/city.sct" lists every .cf file anywhere
		// under "/cache/city".
		return listOfflineFiles(new File(filePath).getParentFile(), new String[] {"cf"}, null);
	}
	
	/**
	 * 获取离线符号数据路径。<br>
	 * 对工作空间文件，如 sxw 等文件
	 * @param workspacePath 工作空间文件路径
	 * @return 如果无法获取返回null，存在则根据找到的文件路径返回离线数据路径信息。
	 */
	public List<OfflineDataInfo> getOfflineSymbolPathInfos(String workspacePath) {
		
		if (StringUtils.isEmpty(workspacePath)) {
			return null;
		}
		File workspaceFile = new File(workspacePath);
		if (!workspaceFile.exists()) {
			return null;
		}
		// 使用固定后缀来查找。
		String[] filePostfix = {"sym", "lsl", "bru"};
		// The base name narrows the search, so "/ws/city.sxw" keeps only city.sym, city.lsl and
		// city.bru found anywhere below "/ws".
		String fileName = getFileBaseName(workspaceFile.getAbsolutePath());
		return listOfflineFiles(workspaceFile.getParentFile(), filePostfix, fileName);
	}

	/**
	 * @param layerName 图层名称
	 * @throws RealspaceException 找不到图层
	 * @return 图层投影
	 */
	public PrjCoordSys getLayerPrj(String layerName) throws RealspaceException {
		
		// Finds the reader by layer name and returns its projection; an unknown layer raises
		// RealspaceException.
		UGORealspaceDataReader reader = readerContainer.getReaderByLayerName(layerName);
		if (reader == null) {
			throw new RealspaceException(RealspaceProviderHelper.resourceManager.getMessage("LAYER_NOT_EXIST", layerName));
		}
		return reader.getLayerPrj();
	}
	
	/**
	 * Opens each map named in the workspace and keeps the ones that open, by name, for map layers;
	 * getMap returns the same instance for each request with that name.
	 */
	static class MapContainer implements Disposable {
		
		private java.util.Map<String, Map> maps = new HashMap<>();
		private DisposableCollection disposables = new DisposableCollection();
		/**
		 * get holds the read lock and dispose holds the write lock, so dispose waits for lookups
		 * already in progress, and lookups after it find an empty map.
		 */
		private ReadWriteLock lock = new ReentrantReadWriteLock();
		private Lock readLock = lock.readLock();
		private Lock writeLock = lock.writeLock();
		
		MapContainer(Workspace workspace) {
			this(workspace, Map::new);
		}
		
		/**
		 * mapBuilder creates one Map per listed name from the workspace; the one-argument
		 * constructor passes Map::new.
		 */
		MapContainer(Workspace workspace, Function<Workspace, Map> mapBuilder) {
			Maps localMaps = workspace.getMaps();
			int mapCount = localMaps.getCount();
			// A workspace with no maps leaves the container empty.
			if (mapCount == 0) {
				return;
			}
			
			for (int i = 0; i < mapCount; i++) {
				Map map = mapBuilder.apply(workspace);
				String mapName = localMaps.get(i);
				// A map that fails to open is disposed at once and never stored; an opened map is
				// registered so that dispose closes it.
				if (map.open(mapName)) {
					maps.put(mapName, map);
					disposables.add(map::dispose);
				} else {
					map.dispose();
				}
			}
		}
		
		/**
		 * 线程安全
		 */
		public Map get(String mapName) {
			try {
				readLock.lock();
				return maps.get(mapName);
			} finally {
				readLock.unlock();
			}
		}
		
		/**
		 * 线程安全
		 */
		@Override
		public void dispose() {
			try {
				writeLock.lock();
				maps.clear();
				disposables.dispose();
			} finally {
				writeLock.unlock();
			}
		}
		
	}
	
	private Layer3D findLayerByDataName(String dataName) {
		return findLayer(dataName, MatchMode.BYDATANAME);
	}
	
	/**
	 * Searches a fresh copy of the scene and returns copy() of the first layer whose dataName
	 * (BYDATANAME) or name (BYLAYERNAME) equals name.
	 */
	private Layer3D findLayer(String name, MatchMode matchMode) {
		checkNotNull(name, "dataName");
		SceneInfo scene = this.sceneInfo.copy();
		if (scene == null || scene.layers == null || scene.layers.size() == 0) {
			return null;
		}
		Layer3D layer = null;
		int count = scene.layers.size();
		for (int i = 0; i < count; i++) {
			layer = scene.layers.get(i);
			if (layer == null) {
				continue;
			}
			boolean isframe = layer.dataName.equals(name) && matchMode.equals(MatchMode.BYDATANAME);
			boolean isframe2 = layer.name.equals(name) && matchMode.equals(MatchMode.BYLAYERNAME);
			
			if (isframe || isframe2) {
				return scene.layers.get(i).copy();
			}
		}
		return layer;
	}

	/**
	 * dataName is always required, and fileExtension is required only for an index-based lookup.
	 */
	private void checkDataParam(RealspaceDataParam param) {
		checkNotNull(param.dataName, dataNameKey);
		if (DataFindType.FINDBYINDEX.equals(param.dataFindType)) {
			checkNotNull(param.fileExtension, "filePostfix");
		}
	}

	/**
	 * The level is the numeric name of the folder holding the configuration file, e.g.
	 * "/data/model/12/model.scp" gives 12. A null path or a non-numeric folder name raises
	 * IllegalArgumentException, and a missing file raises RealspaceException.
	 */
	private int computeModelLevel(Layer3D layer) throws RealspaceException {
		
		int level = -1;
		if (!layer.layer3DType.equals(Layer3DType.ModelLayer)) {
			return -1;
		}
		if (layer.dataConfigPath == null) {
			throw new IllegalArgumentException(resourceManager.getMessage("RealspaceProviderHelper.getData.layer.dataName.null",
					layer.name));
		}
		
		String cfgPath = layer.dataConfigPath;
		File file = new File(cfgPath);
		if (!file.exists()) {
			String message = resourceManager.getMessage(dataNameFileNotExistKey, new String[] {
					layer.name, cfgPath });
			throw new RealspaceException(message);
		}
		
		String layerName = file.getParentFile().getName();
		try {
			level = Integer.parseInt(layerName);
		} catch (NumberFormatException exception) {
			String message = resourceManager.getMessage(
					"RealspaceConverter.getModelLevel.string.parseInt.fail", layerName);
			logger.warn(message);
			throw new IllegalArgumentException(message, exception);
		}
		return level;
	}

	/**
	 * Returns a copy of the first data info with an equal dataName, or null when none matches.
	 */
	private RealspaceDataInfo findDataInfo(String dataName) {
		RealspaceDataInfo dataInfo = null;
		for (RealspaceDataInfo tempInfo : this.getDataInfos()) {
			if (tempInfo != null && tempInfo.dataName.equals(dataName)) {
				dataInfo = tempInfo.copy();
				break;
			}
		}
		return dataInfo;
	}

	/**
	 * Shared null guard whose message names the argument.
	 */
	private void checkNotNull(Object obj, String name) {
		if (obj == null) {
			throw new IllegalArgumentException(resourceManager.getMessage(argumentNullKey, name));
		}
	}
	
	/**
	 * Custom layers are a Layer3DDataset, a Layer3DMap, or a TerrainLayer that has a grid dataset
	 * or uses the MultiTin cache type. createReaders picks their reader from the layer type, and
	 * picks readers for all other layers from the configuration file extension.
	 */
	private boolean isCustomLayer(Layer3D layer3D) {
		
		boolean isDataset = false || layer3D instanceof Layer3DDataset
				|| layer3D instanceof Layer3DMap;
		boolean isTin = false;
		if (layer3D instanceof TerrainLayer) {
			TerrainLayer terrainLayer = (TerrainLayer) layer3D;
			isTin = terrainLayer.datasetGrid != null
					|| (terrainLayer.cacheType != null && terrainLayer.cacheType
							.equals(TerrainCacheType.MultiTin));
		}
		if (!isDataset && !isTin) {
			return false;
		}
		return true;
	}
	
	/**
	 * 线程安全
	 */
	private Map getMap(String mapName) {
		if (mapName == null) {
			throw new IllegalArgumentException("mapName null");
		}
		if (this.mapContainer == null) {
			return null;
		}
		return mapContainer.get(mapName);
	}
	
	/**
	 * Recursively lists files under rootFolder that have any of the given extensions, written
	 * without the dot, and records each one's path relative to rootFolder, its size in bytes and
	 * its absolute path as url. A missing folder gives null, and a non-empty baseName keeps only
	 * files named baseName plus one of the extensions.
	 */
	private List<OfflineDataInfo> listOfflineFiles(File rootFolder, String[] filePostfix, String baseName) {
		
		if (!rootFolder.exists()) {
			return null;
		}
		Collection<File> files = FileUtils.listFiles(rootFolder, filePostfix, true);
		if (null == files) {
			return null;
		}
		if (!StringUtils.isEmpty(baseName)) {
			// One exact-name filter per extension, joined with or; baseName "city" with
			// {"sym","lsl"} accepts only "city.sym" and "city.lsl".
			IOFileFilter[] filters = new IOFileFilter[filePostfix.length];
			for (int i = 0; i < filePostfix.length; i++) {
				filters[i] = FileFilterUtils.nameFileFilter(baseName + "." + filePostfix[i]);
			}
			files = FileFilterUtils.filterList(FileFilterUtils.or(filters), files);
		}
		List<OfflineDataInfo> result = new ArrayList<>();
		for (File file : files) {
			OfflineDataInfo info = new OfflineDataInfo();
			info.path = relativePath(file, rootFolder);
			info.size = file.length();
			info.url = file.getAbsolutePath();
			result.add(info);
		}
		return result;
	}
	
	/**
	 * Removes the parent's absolute path and one leading separator. For example, parent
	 * "/cache/city" and file "/cache/city/L03/0001.cf" give "L03/0001.cf". The file must lie under
	 * the parent.
	 */
	private String relativePath(File file, File parent) {
		
		String filePath = file.getAbsolutePath();
		String parentPath = parent.getAbsolutePath();
		String relativePath = filePath.substring(parentPath.length(), filePath.length());
		if (relativePath.startsWith(File.separator)) {
			relativePath = relativePath.substring(1, relativePath.length());
		}
		return relativePath;
	}
	
	/**
	 * Takes the text between the last separator and the last dot, e.g. "/ws/city.sxw" gives
	 * "city".
	 */
	private String getFileBaseName(String fileName) {
		
		return fileName.substring(fileName.lastIndexOf(File.separator) + 1,
				fileName.lastIndexOf('.'));
	}

	/**
	 * Returns null instead of throwing for a folder, a missing file or a read error.
	 */
	public byte[] getBytesFromFile(File f) {
		if (f.isDirectory()) {
			return null;
		}
		if (!f.exists()) {
			return null;
		}
		try {
			return FileUtils.readFileToByteArray(f);
		} catch (IOException exception) {
			return null;
		}
	}
	
	/**
	 * Data-name lookup shared by getDataVersion and cleanCacheData.
	 */
	private UGORealspaceDataReader getReaderOrThrow(String dataName) throws RealspaceException {
		UGORealspaceDataReader reader = readerContainer.getReaderByDataName(dataName);
		if (reader == null) {
			throw new RealspaceException(resourceManager.getMessage(dataVersionNotExistKey, dataName));
		}
		return reader;
	}
	
	/**
	 * Builds readers in layer order. Custom layers choose a reader from their Layer3DType and
	 * dataset type, and other layers choose one from the extension of dataConfigPath. The chosen
	 * reader then gets its layer, output folder and workspace folder, is initialised, may be
	 * cleaned, gets the cache key, and is stored under both the layer name and the data name.
	 */
	private void createReaders(SceneInfo sceneInfo, Workspace ws, UGCRealspaceProviderSetting setting) {
		if (sceneInfo.layers == null) {
			return;
		}
		for (Layer3D layer : sceneInfo.layers) {
			UGORealspaceDataReader realspaceDataReader = null;
			if (this.isCustomLayer(layer)) {
				// Terrain with the MultiTin cache type gets the union reader, and other terrain
				// gets the plain terrain reader.
				if (Layer3DType.TerrainFileLayer.equals(layer.layer3DType)){
					if (((TerrainLayer) layer).cacheType != null && ((TerrainLayer) layer).cacheType.equals(TerrainCacheType.MultiTin)) {
						realspaceDataReader = new DynamicTinUnionRealspaceDataReader(ws);
					} else {
						realspaceDataReader = new TerrainRealspaceDataReader(ws);
					}
				} else if (Layer3DType.VectorLayer.equals(layer.layer3DType)) {
					realspaceDataReader = new DynamicVectorRealspaceDataReader(ws);
				} else if (Layer3DType.OSGBLayer.equals(layer.layer3DType)) {
					// OSGB layers are cast to Layer3DDataset, and the dataset type picks a reader:
					// MODEL, region types, point types, or otherwise the general vector reader.
					Layer3DDataset location = (Layer3DDataset) layer;
					Layer3DSetting layer3dSetting = location.layer3DSetting;
					if (location.dataset.type.equals(DatasetType.MODEL)) {
						realspaceDataReader = new DynamicOSGBRealspaceDataReader(ws);
					} else if (location.dataset.type.equals(DatasetType.REGION) || location.dataset.type.equals(DatasetType.REGION3D)) {
						Layer3DSettingVector locationVector = (Layer3DSettingVector) layer3dSetting;
						if (locationVector.extendedHeightField != null && !locationVector.extendedHeightField.isEmpty()) {
							
							String extendedHeightField = locationVector.extendedHeightField;
							String bottomAltitudeField = locationVector.bottomAltitudeField;
							UGCRealspaceExtraSetting objectExtraSetting = setting.getObjectExtraSetting();
							if (objectExtraSetting != null) {
								if (objectExtraSetting.extrudeHeightField != null && !objectExtraSetting.extrudeHeightField.isEmpty()) {
									extendedHeightField = objectExtraSetting.extrudeHeightField;
								}
								if (objectExtraSetting.bottomAltitudeField != null && !objectExtraSetting.bottomAltitudeField.isEmpty()) {
									bottomAltitudeField = objectExtraSetting.bottomAltitudeField;
								}
							}
							realspaceDataReader = new DynamicOSGBVectorExtrudeRealspaceDataReader(ws, extendedHeightField, bottomAltitudeField);
						} else {
							realspaceDataReader = new DynamicOSGBVectorRealspaceDataReader(ws, sceneInfo.name, layer.name, location.dataset.dataSourceName);
						}	
					} else if (location.dataset.type.equals(DatasetType.POINT) || location.dataset.type.equals(DatasetType.POINT3D)) {
						// Points with a model path field are linked to models. Non-empty fields
						// from the extra setting replace the model path field and supply the
						// rotation, scale and matrix fields, and empty fields are not set.
						Layer3DSettingVector locationVector = (Layer3DSettingVector) layer3dSetting;
						
						if (locationVector.modelPathField != null 
								&& !locationVector.modelPathField.isEmpty()) {
							String modelPathField = locationVector.modelPathField;
							UGCRealspaceExtraSetting objectExtraSetting = setting.getObjectExtraSetting();
							if (objectExtraSetting != null && objectExtraSetting.modelPathField != null && !objectExtraSetting.modelPathField.isEmpty()) {
								modelPathField = objectExtraSetting.modelPathField;
							}
							realspaceDataReader = new DynamicOSGBPoint3DLinkModelRealspaceDataReader(ws, modelPathField);
							if (objectExtraSetting != null) {
								DynamicOSGBPoint3DLinkModelRealspaceDataReader dynamicOSGBPoint3DLinkModelRealspaceDataReader = (DynamicOSGBPoint3DLinkModelRealspaceDataReader) realspaceDataReader;
								if (objectExtraSetting.rotationXField != null && !objectExtraSetting.rotationXField.isEmpty()) {
									dynamicOSGBPoint3DLinkModelRealspaceDataReader.setRotationXField(objectExtraSetting.rotationXField);
								}
								if (objectExtraSetting.rotationYField != null && !objectExtraSetting.rotationYField.isEmpty()) {
									dynamicOSGBPoint3DLinkModelRealspaceDataReader.setRotationYField(objectExtraSetting.rotationYField);
								}
								if (objectExtraSetting.rotationZField != null && !objectExtraSetting.rotationZField.isEmpty()) {
									dynamicOSGBPoint3DLinkModelRealspaceDataReader.setRotationZField(objectExtraSetting.rotationZField);
								}
								
								if (objectExtraSetting.scaleXField != null && !objectExtraSetting.scaleXField.isEmpty()) {
									dynamicOSGBPoint3DLinkModelRealspaceDataReader.setScaleXField(objectExtraSetting.scaleXField);
								}
								if (objectExtraSetting.scaleYField != null && !objectExtraSetting.scaleYField.isEmpty()) {
									dynamicOSGBPoint3DLinkModelRealspaceDataReader.setScaleYField(objectExtraSetting.scaleYField);
								}
								if (objectExtraSetting.scaleZField != null && !objectExtraSetting.scaleZField.isEmpty()) {
									dynamicOSGBPoint3DLinkModelRealspaceDataReader.setScaleZField(objectExtraSetting.scaleZField);
								}
								
								if (objectExtraSetting.matrixField != null && !objectExtraSetting.matrixField.isEmpty()) {
									dynamicOSGBPoint3DLinkModelRealspaceDataReader.setMatrixField(objectExtraSetting.matrixField);
								}
								
							}
						}else{
							realspaceDataReader = new DynamicOSGBVectorRealspaceDataReader(ws, sceneInfo.name, layer.name, location.dataset.dataSourceName);
						}
					} else {
						realspaceDataReader = new DynamicOSGBVectorRealspaceDataReader(ws, sceneInfo.name, layer.name, location.dataset.dataSourceName);
					}
				} else if (layer instanceof Layer3DMap) {
					UGC3DMapRealspaceReader mapRealspaceReader = new UGC3DMapRealspaceReader(ws);
					Map map = getMap(((Layer3DMap) layer).map);
					mapRealspaceReader.setMap(map);
					realspaceDataReader = mapRealspaceReader;
				} else{
					// Remaining custom layer types use the image reader.
					realspaceDataReader = new ImageRealspaceDataReader(ws);
				}
			} else if (layer.dataConfigPath.toLowerCase().endsWith(sciExtension)) {
				// A .sci layer is initialised first to learn whether it has been converted to
				// sci3d; if it has not, a TwoDimensionDataReader serves the layer instead.
				DynamicImageRealspaceDataReader imageRealspaceDataReader = new DynamicImageRealspaceDataReader(ws);
				imageRealspaceDataReader.setLayer(layer);
				imageRealspaceDataReader.setOutputDir(new File(this.outputDir).getAbsolutePath());
				imageRealspaceDataReader.setWorkspacePace(workspaceDir);
				imageRealspaceDataReader.init();
				if (imageRealspaceDataReader.isConvertedToSci3d()) {
					realspaceDataReader = imageRealspaceDataReader;
				} else {
					realspaceDataReader = new TwoDimensionDataReader();
				}
			} else if (layer.dataConfigPath.toLowerCase().endsWith(scvExtension)) {
				realspaceDataReader = new StaticVectorRealspaceDataReader();
			} else if (layer.dataConfigPath.toLowerCase().endsWith(scpExtension)) {
				realspaceDataReader = new SCPRealspaceDataReader();
				if (sceneInfo.clipRegions != null && sceneInfo.clipRegions.size() > 0) {
					((SCPRealspaceDataReader) realspaceDataReader).setClipRegions(sceneInfo.clipRegions);
				}
			} else if (layer.dataConfigPath.toLowerCase().endsWith(sctExtension)) {
				// A version 50 map cache is served as two-dimensional data. Any failure while
				// opening or reading the file counts as not version 50, and the TIN reader is
				// used, with its block scale read from the file's XML.
				boolean is5DMapCache = false;
				try {
					MapCacheFile mapFile = new MapCacheFile();
					mapFile.open(layer.dataConfigPath);
					if (MapCacheVersion.VERSION_50.equals(mapFile.getVersion())) {
						is5DMapCache = true;
					}
				} catch (Exception exception) {
					is5DMapCache = false;
				}
				if (is5DMapCache) {
					realspaceDataReader = new TwoDimensionDataReader();
				} else {
					StaticTinRealspaceDataReader tinRealspaceDataReader = new StaticTinRealspaceDataReader();
					tinRealspaceDataReader.setBlockscale(parseBlockScale(layer.dataConfigPath));
					realspaceDataReader = tinRealspaceDataReader;
				}
			} else if (layer.dataConfigPath.toLowerCase().endsWith(sci3dExtension)) {
				StaticImageRealspaceDataReader staticImageRealspaceDataReader = new StaticImageRealspaceDataReader();
				staticImageRealspaceDataReader.setBlockscale(parseBlockScale(layer.dataConfigPath));
				realspaceDataReader = staticImageRealspaceDataReader;
			} else {
				// Same version test for any other extension, falling back to the general static
				// reader.
				boolean is5DMapCache = false;
				try {
					MapCacheFile mapFile = new MapCacheFile();
					mapFile.open(layer.dataConfigPath);
					if (MapCacheVersion.VERSION_50.equals(mapFile.getVersion())) {
						is5DMapCache = true;
					}
				} catch (Exception exception) {
					is5DMapCache = false;
				}
				if (is5DMapCache) {
					realspaceDataReader = new TwoDimensionDataReader();
				} else {
					realspaceDataReader = new GeneralStaticRealspaceDataReader();
				}
			}
			if (realspaceDataReader == null) {
				continue;
			}
			// Dynamic readers also receive the scene type.
			if (realspaceDataReader instanceof DynamicRealspaceDataReader) {
				((DynamicRealspaceDataReader) realspaceDataReader).setScenetype(sceneInfo.sceneType);
			}
			realspaceDataReader.setLayer(layer);
			realspaceDataReader.setOutputDir(new File(this.outputDir).getAbsolutePath());
			realspaceDataReader.setWorkspacePace(workspaceDir);
			realspaceDataReader.init();
			// Extrude and point-link readers have their cache cleaned right after init. If
			// cleaning fails, the reader is disposed and createReaders returns without registering
			// it.
			if (needsCleanCache(realspaceDataReader)) {
				try {
					realspaceDataReader.cleanCacheData();
				} catch (RealspaceException exception) {
					realspaceDataReader.dispose();
					return;
				}
			}
			// A cache key from the setting is applied only when it is not null.
			if (setting.getCacheKey() != null) {
				realspaceDataReader.setCacheKey(setting.getCacheKey());
			}
			// Registration order is lookup order, so with duplicate names the earliest layer's
			// reader is found.
			readerContainer.put(layer.name, layer.dataName, realspaceDataReader);
		}
	}

	/**
	 * Reads the BlockScale attribute of the first sml:StoreType element in the configuration XML,
	 * e.g. BlockScale="4" gives 4. A missing element or an empty attribute gives -1.
	 */
	private int parseBlockScale(String path) {
		
		Document doc = XMLTool.parse(new File(path));
		doc.getDocumentElement().normalize();
		Node node = doc.getElementsByTagName("sml:StoreType").item(0);
		if (node != null && node.getNodeType() == Node.ELEMENT_NODE) {
			Element elem = (Element) node;
			String attribute = elem.getAttribute("BlockScale");
			if (attribute.isEmpty()) {
				return -1;
			}
			return Integer.parseInt(attribute);
		}
		return -1;
	}
	
	/**
	 * True only for the extrude and point-link model readers.
	 */
	private boolean needsCleanCache(UGORealspaceDataReader realspaceDataReader) {
		
		if (realspaceDataReader instanceof DynamicOSGBVectorExtrudeRealspaceDataReader
				|| realspaceDataReader instanceof DynamicOSGBPoint3DLinkModelRealspaceDataReader) {
			return true;
		}
		return false;
	}

	/**
	 * Keeps readers as entries holding a layer name and a data name; lookups scan the list in
	 * insertion order and return the first match.
	 */
	private static class DataReaderContainer implements Disposable {
	
		private List<ReaderItem> readers = new ArrayList<>();
		
		public void put(String layerName, String dataName, UGORealspaceDataReader dataReader) {
			ReaderItem item = new ReaderItem();
			item.dataName = dataName;
			item.dataReader = dataReader;
			item.layerName = layerName;
			readers.add(item);
		}
		
		public UGORealspaceDataReader getReaderByDataName(String dataName) {
			for (ReaderItem item : readers) {
				if (item.dataName.equals(dataName)) {
					return item.dataReader;
				}
			}
			return null;
		}
		
		public UGORealspaceDataReader getReaderByLayerName(String layerName) {
			for (ReaderItem item : readers) {
				if (item.layerName.equals(layerName)) {
					return item.dataReader;
				}
			}
			return null;
		}
		
		private static class ReaderItem {
			
			public String dataName;
			public String layerName;
			public UGORealspaceDataReader dataReader;
		}

		/**
		 * Disposes each reader, then empties the list so later lookups return null.
		 */
		@Override
		public void dispose() {
			for (ReaderItem item : readers) {
				item.dataReader.dispose();
			}
			readers.clear();
		}
	}
}
