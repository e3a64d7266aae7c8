/*
 * Exposes one MVT tile dataset to the realspace service. setProviderContext must run first. It
 * reads the config file path from the context and names the dataset after that file's base name.
 * It also builds the data reader to which getData, getDataConfig and getVectorIndex delegate.
 * Scene-related calls report no scenes or throw UnsupportedOperationException. getDataInfos
 * describes the single dataset.
 */
package com.torrerio.services.providers;

import com.torrerio.services.components.commontypes.CompressType;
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
import com.torrerio.services.components.spi.ProviderContext;
import com.torrerio.services.components.spi.ProviderContextAware;
import com.torrerio.services.components.spi.RealspaceProvider;
import com.torrerio.services.providers.util.MVTTileRealspaceDataReaderImpl;
import com.torrerio.services.util.LogUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.slf4j.cal10n.LocLogger;

public class MVTTileRealspaceProvider implements ProviderContextAware, RealspaceProvider{
	
	protected static final LocLogger locLogger = LogUtil.getLocLogger(MVTTileRealspaceProvider.class);
	private ProviderContext providerContext;
	/**
	 * Created in initFromContext and null until then, so the delegating methods need the context
	 * set first.
	 */
	private MVTTileRealspaceDataReaderImpl dataReader;
	/**
	 * Built on the first call to getDataInfos and reused after that.
	 */
	private List<RealspaceDataInfo> dataInfos;
	/**
	 * The config file name without its last extension, and the only name that isDataAvailable
	 * accepts.
	 */
	private String dataName;
	private String configFile;
	
	@Override
	public void setProviderContext(ProviderContext providerContext) {
		if (providerContext == null) {
			throw new IllegalArgumentException("The context argument cannot be null");
		}
		initFromContext(providerContext);
	}
	
	private void initFromContext(ProviderContext providerContext) {
		// The setting is read as a ThreeDTilesRealspaceProviderSetting, which is the type that
		// carries the config file path here.
		ThreeDTilesRealspaceProviderSetting tempsetting = providerContext.getConfig(ThreeDTilesRealspaceProviderSetting.class);
		if (tempsetting == null) {
			throw new IllegalArgumentException("The tempsetting argument cannot be null");
		}
		this.providerContext = providerContext;
		configFile = tempsetting.getConfigFile();
		String fileName = new File(configFile).getName();
		// A config file named tiles.mvt.json gives the data name tiles.mvt. A file name with no
		// dot makes lastIndexOf return -1, and substring then throws
		// StringIndexOutOfBoundsException.
		dataName = fileName.substring(0, fileName.lastIndexOf("."));
		dataReader = new MVTTileRealspaceDataReaderImpl(dataName,configFile);
	}
	
	@Override
	public List<String> getSceneNames() throws RealspaceException {
		// No scenes are listed, and isSceneAvailable answers false for any name.
		return Collections.emptyList();
	}

	@Override
	public SceneInfo getSceneInfo(String sceneName) throws RealspaceException {
		throw new UnsupportedOperationException();
	}

	@Override
	public String getDataVersion(String dataName, int xIndex, int yIndex, int level, String fileExtension) throws RealspaceException {
		// Returns null for every argument.
		return null;
	}

	@Override
	public String getDataVersion(String dataName, String relativePath) throws RealspaceException {
		throw new UnsupportedOperationException();
	}

	@Override
	public RealspaceDataResult getData(RealspaceDataParam dataParam) throws RealspaceException {
		return dataReader.getData(dataParam);
	}

	@Override
	public RealspaceDataResult getData(String sceneName, String layerName, RealspaceDataParam dataParam) throws RealspaceException {
		throw new UnsupportedOperationException();
	}

	@Override
	public RealspaceDataResult[] outputDataToMemory(String sceneName, String layerName, Output3DDataToMemoryParam outputParam) throws RealspaceException {
		throw new UnsupportedOperationException();
	}

	@Override
	public byte[] getDataConfig(String dataName) throws RealspaceException {
		// Delegates with CompressType.NONE, though the two-argument form passes neither argument
		// on.
		return getDataConfig(dataName, CompressType.NONE);
	}

	@Override
	public byte[] getDataConfig(String dataName, CompressType compressType) throws RealspaceException {
		// Neither dataName nor compressType reaches the reader; it is passed null.
		return dataReader.getByteConfig(null);
	}

	@Override
	public byte[] getModelIndex(String dataName) throws RealspaceException {
		throw new UnsupportedOperationException();
	}

	@Override
	public byte[] getVectorIndex(String dataName) throws RealspaceException {
		return dataReader.getVectorIndex();
	}

	@Override
	public List<RealspaceDataInfo> getDataInfos() throws RealspaceException {
		// Later calls return this same list, so changes a caller makes to it persist.
		if (dataInfos != null) {
			return dataInfos;
		}
		dataInfos = new ArrayList<>();
		RealspaceDataInfo dataInfo = new RealspaceDataInfo();
		dataInfo.dataName = dataName;
		dataInfo.dataType = getDataType();
		dataInfos.add(dataInfo);
		return dataInfos;
	}

	private RealspaceDataType getDataType() {
		return RealspaceDataType.MVTTile;
	}

	@Override
	public boolean isDataAvailable(String dataName) throws RealspaceException {
		// The match against the single configured data name is case-sensitive, and a null argument
		// throws NullPointerException.
		if (dataName.equals(this.dataName)) {
			return true;
		}
		return false;
	}

	@Override
	public boolean isSceneAvailable(String sceneName) throws RealspaceException {
		return false;
	}

	@Override
	public boolean isSecurityEnabled() {
		// Security defaults to on. A missing context or a missing property leaves it on. If the
		// realspaceSecurityEnabled property is present, only "true" (in any case) keeps it on, and
		// any other value turns it off.
		if (providerContext != null && providerContext.getProperty("realspaceSecurityEnabled") != null) {
			return providerContext.getProperty("realspaceSecurityEnabled").equalsIgnoreCase("true");
		}
		return true;
	}

	@Override
	public String getCacheAccessKey() {
		// No cache access key is offered.
		return null;
	}

	@Override
	public boolean cleanCacheData(String dataName) throws RealspaceException {
		throw new UnsupportedOperationException();
	}

	@Override
	public List<OfflineDataInfo> getOfflineDataPaths(String sceneName, String layerName) throws RealspaceException {
		throw new UnsupportedOperationException();
	}

	@Override
	public RealspaceTilesRevisionInfo getTilesRevisionInfo(String dataName, long revisionNumber) throws RealspaceException {
		throw new UnsupportedOperationException();
	}

	@Override
	public PrjCoordSys getLayerPrj(String sceneName, String layerName) throws RealspaceException {
		throw new UnsupportedOperationException();
	}

	@Override
	public String getLayerExtendXML(String sceneName, String layerName) throws RealspaceException {
		throw new UnsupportedOperationException();
	}

}
