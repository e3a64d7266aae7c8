/*
 * Serves one 3D Tiles dataset described by a single config file through the realspace provider
 * interface. When the context is set, the provider reads its setting, takes the dataset name from
 * the config file name and builds a reader for that file. Tile data, the data config and the
 * vector index are all passed on to that reader. Scene- and layer-oriented calls either throw
 * UnsupportedOperationException or report nothing available. Data lookups use the reader, so
 * setProviderContext must succeed before them.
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
import com.torrerio.services.providers.util.ThreeDTilesRealspaceDataReaderImpl;
import com.torrerio.services.util.LogUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.slf4j.cal10n.LocLogger;

public class ThreeDTilesRealspaceProvider implements ProviderContextAware,RealspaceProvider{
	protected static final LocLogger locLogger = LogUtil.getLocLogger(ThreeDTilesRealspaceProvider.class);

	private ProviderContext providerContext;

	/**
	 * Built once in configure; every data, config and vector-index request goes through it.
	 */
	private ThreeDTilesRealspaceDataReaderImpl dataReader;
	/**
	 * Built lazily by getDataInfos and then reused for later calls.
	 */
	private List<RealspaceDataInfo> dataInfos;

	/**
	 * Config file name without its extension, e.g. "/data/city.json" gives "city" and "a.b.json"
	 * gives "a.b".
	 */
	private String dataName;
	private String configFile;
	@SuppressWarnings({ "rawtypes", "unchecked" })
	@Override
	public void setProviderContext(ProviderContext context) {
		if (context == null) {
			throw new IllegalArgumentException("The context argument cannot be null");
		}
		// All field setup happens in configure, so a failed configure leaves the provider without
		// context, name or reader.
		this.configure(context);
	}

	@SuppressWarnings({ "rawtypes", "unchecked" })
	private void configure(ProviderContext context){
		// A context that has no ThreeDTilesRealspaceProviderSetting registered is rejected before
		// any field is assigned.
		ThreeDTilesRealspaceProviderSetting tempsetting = context.getConfig(ThreeDTilesRealspaceProviderSetting.class);
		if (tempsetting == null) {
			throw new IllegalArgumentException("The tempsetting argument cannot be null");
		}
		this.providerContext = context;
		this.configFile = tempsetting.getConfigFile();
		String configFileName = new File(this.configFile).getName();
		// 数据名取配置文件名去掉扩展名
		this.dataName = configFileName.substring(0, configFileName.lastIndexOf("."));
		dataReader = new ThreeDTilesRealspaceDataReaderImpl(this.dataName,this.configFile);
	}

	@Override
	public List<String> getSceneNames() throws RealspaceException {
		return Collections.emptyList();
	}

	@Override
	public SceneInfo getSceneInfo(String sceneName) throws RealspaceException {
		throw new UnsupportedOperationException();
	}

	@Override
	public String getDataVersion(String dataName, int x, int y, int z,
			String extName) throws RealspaceException {
		// Tile-coordinate versions are not tracked, so callers always get null here.
		return null;
	}

	@Override
	public String getDataVersion(String dataName, String url)
			throws RealspaceException {
		throw new UnsupportedOperationException();
	}

	@Override
	public RealspaceDataResult getData(RealspaceDataParam dataParam)
			throws RealspaceException {
		// The request is passed straight to the reader; the dataName inside it is not checked
		// against this provider's name.
		return dataReader.getData(dataParam);
	}

	@Override
	public RealspaceDataResult getData(String sceneName, String layerName,
			RealspaceDataParam dataParam) throws RealspaceException {
		throw new UnsupportedOperationException();
	}

	@Override
	public RealspaceDataResult[] outputDataToMemory(String sceneName, String layerName,
			Output3DDataToMemoryParam outputParam) throws RealspaceException {
		throw new UnsupportedOperationException();
	}

	@Override
	public byte[] getDataConfig(String dataName) throws RealspaceException {
		// Defaults to no compression.
		return getDataConfig(dataName, CompressType.NONE);
	}

	@Override
	public byte[] getDataConfig(String dataName, CompressType compressType)
			throws RealspaceException {
		// The dataName argument is not used; the reader returns the config of its one dataset in
		// the requested compression.
		File geoFile = dataReader.getConfig(compressType);
		byte[] result = null;
		// A missing or null config file gives null rather than an exception; only a failed read is
		// raised, wrapped in RealspaceException.
		if (geoFile != null && geoFile.exists()) {
			try {
				result = FileUtils.readFileToByteArray(geoFile);
			} catch (IOException e) {
				throw new RealspaceException(e);
			}
		}		
		return result;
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
		// The same mutable list instance is returned on every call once built.
		if(null != dataInfos){
			return dataInfos;
		}
		dataInfos = new ArrayList<RealspaceDataInfo>();
		// Exactly one entry, naming this provider's dataset as THREEDTILES.
		RealspaceDataInfo dataInfo = new RealspaceDataInfo();
		dataInfo.dataName = this.dataName;
		dataInfo.dataType = this.getDataType();
		dataInfos.add(dataInfo);
		return dataInfos;
	}
	
	private RealspaceDataType getDataType(){
		return RealspaceDataType.THREEDTILES;
	}
	

	@Override
	public boolean isDataAvailable(String dataName) throws RealspaceException {
		// Exact, case-sensitive match against the name taken from the config file; a null argument
		// throws NullPointerException.
		if (dataName.equals(this.dataName)) {
			return true;
		} else {
			return false;
		}
	}

	@Override
	public boolean isSceneAvailable(String sceneName) throws RealspaceException {
		return false;
	}

	@Override
	public boolean isSecurityEnabled() {
		// Security is on unless the context property exists; then only the text "true", in any
		// case, keeps it on and any other value turns it off.
		if (providerContext != null && providerContext.getProperty("realspaceSecurityEnabled") != null) {
			return providerContext.getProperty("realspaceSecurityEnabled").equalsIgnoreCase("true");
		} else {
			return true;
		}
	}

	@Override
	public String getCacheAccessKey() {
		return null;
	}

	@Override
	public boolean cleanCacheData(String dataName) throws RealspaceException {
		throw new UnsupportedOperationException();
	}

	
	@Override
	public List<OfflineDataInfo> getOfflineDataPaths(String sceneName, String layerName)
			throws RealspaceException {
		throw new UnsupportedOperationException();
	}

	@Override
	public RealspaceTilesRevisionInfo getTilesRevisionInfo(String dataName, long revisionNumber)
			throws RealspaceException {
		throw new UnsupportedOperationException();
	}

	@Override
	public PrjCoordSys getLayerPrj(String sceneName, String layerName)
			throws RealspaceException {
		throw new UnsupportedOperationException();
	}

	@Override
	public String getLayerExtendXML(String sceneName, String layerName)
			throws RealspaceException {
		throw new UnsupportedOperationException();
	}

}
