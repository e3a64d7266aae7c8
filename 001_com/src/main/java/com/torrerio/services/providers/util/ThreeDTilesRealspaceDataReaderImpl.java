/*
 * Reads 3D Tiles data by path through the shared helpers of AbstractRealspaceDataReader: getData
 * delegates to getDataUtil, getConfig delegates to getConfigUtil, and relative paths resolve
 * against the config file's folder. Index lookup returns null. Most other reader operations,
 * including init, setLayer, setOutputDir and dispose, throw UnsupportedOperationException. The
 * calls that do work are the constructor, the cache-key and data-name accessors, getData,
 * getConfig and getRelativeDataByConfig.
 */
package com.torrerio.services.providers.util;

import com.torrerio.services.components.commontypes.CompressType;
import com.torrerio.services.components.commontypes.Layer3D;
import com.torrerio.services.components.commontypes.Output3DDataToMemoryParam;
import com.torrerio.services.components.commontypes.PrjCoordSys;
import com.torrerio.services.components.commontypes.RealspaceDataParam;
import com.torrerio.services.components.commontypes.RealspaceDataResult;
import com.torrerio.services.components.commontypes.RealspaceException;
import com.torrerio.services.components.commontypes.RealspaceTilesRevisionInfo;

import java.io.File;

public class ThreeDTilesRealspaceDataReaderImpl extends AbstractRealspaceDataReader implements
        RealspaceDataReader, VectorIndexGetter {

    /**
     * The layer name and cache key are passed to the base constructor.
     */
    public ThreeDTilesRealspaceDataReaderImpl(String layerName, String cacheKey) {
        super(layerName, cacheKey);
    }

    @Override
    public void setCacheKey(String cacheKey) {
        super.setCacheKey(cacheKey);
    }

    @Override
    public String getCacheKey() {
        return super.getCacheKey();
    }

    @Override
    public String getDataName() {
        return super.getDataName();
    }

    @Override
    protected RealspaceDataResult getDataByIndex(RealspaceDataParam dataParam) throws RealspaceException {
        // Index lookups here always yield null.
        return null;
    }


    @Override
    public RealspaceDataResult getData(RealspaceDataParam dataParam) throws RealspaceException {
        // Every request goes through the base getDataUtil helper rather than through this class's
        // getDataByIndex.
        return super.getDataUtil(dataParam);
    }


    @Override
    protected File getRelativeDataByConfig(String configPath, String relativePath) {
        // Resolves against the config file's folder, so config "/cache/tiles/root.scp" with
        // relative path "0/1.b3dm" gives "/cache/tiles/0/1.b3dm".
        File configFile = new File(configPath);
        File configPathFile = configFile.getParentFile();
        return new File(configPathFile, relativePath);
    }

    @Override
    public PrjCoordSys getLayerPrj() {
        throw new UnsupportedOperationException();
    }

    @Override
    public byte[] getVectorIndex() throws RealspaceException {
        throw new UnsupportedOperationException();
    }

    @Override
    public File getConfig(CompressType compressType) throws RealspaceException {
        return super.getConfigUtil(compressType);
    }

    @Override
    public void setOutputDir(String outPutDir) {
        // Like init, setLayer and dispose, this throws, so generic lifecycle code that calls it
        // fails for this reader.
        throw new UnsupportedOperationException();
    }

    @Override
    public void dispose() {
        throw new UnsupportedOperationException();
    }

    @Override
    public String getVersion(RealspaceDataParam param) throws RealspaceException {
        throw new UnsupportedOperationException();
    }

    @Override
    public RealspaceDataResult[] outputDataToMemory(Output3DDataToMemoryParam param) throws RealspaceException {
        throw new UnsupportedOperationException();
    }

    @Override
    public boolean cleanCacheData() throws RealspaceException {
        throw new UnsupportedOperationException();
    }

    @Override
    public void setLayer(Layer3D layer) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void setWorkspacePace(String workspacePath) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void init() {
        throw new UnsupportedOperationException();
    }

    @Override
    public RealspaceTilesRevisionInfo getTilesRevisionInfo(long revisionNumber) {
        throw new UnsupportedOperationException();
    }
}
