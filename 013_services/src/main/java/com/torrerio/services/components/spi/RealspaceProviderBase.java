/*
 * Gives every RealspaceProvider operation a default body that throws the unchecked
 * UnsupportedOperationException, so a subclass overrides only the operations it supports and still
 * satisfies the interface. The exception is not the checked RealspaceException that the interface
 * declares, so callers that catch only RealspaceException will not catch it. Callers can tell
 * "operation not offered by this provider" apart from "operation failed" by the exception type. No
 * state is kept, so there is no call order to follow.
 */
package com.torrerio.services.components.spi;

import com.torrerio.services.components.commontypes.CompressType;
import com.torrerio.services.components.commontypes.OfflineDataInfo;
import com.torrerio.services.components.commontypes.Output3DDataToMemoryParam;
import com.torrerio.services.components.commontypes.PrjCoordSys;
import com.torrerio.services.components.commontypes.RealspaceDataInfo;
import com.torrerio.services.components.commontypes.RealspaceDataParam;
import com.torrerio.services.components.commontypes.RealspaceDataResult;
import com.torrerio.services.components.commontypes.RealspaceException;
import com.torrerio.services.components.commontypes.RealspaceTilesRevisionInfo;
import com.torrerio.services.components.commontypes.SceneInfo;

import java.util.List;

/**
 * RealspaceProvider 基类，所有方法默认抛出 UnsupportedOperationException。
 */
public abstract class RealspaceProviderBase implements RealspaceProvider {
    /* (non-Javadoc)
     * @see com.torrerio.services.components.spi.RealspaceProvider#getSceneNames()
     */
    @Override
    public List<String> getSceneNames() throws RealspaceException {
        // A subclass that cannot list scene names leaves this in place; callers then get an
        // exception rather than an empty list, so an empty result always comes from an override.
        throw new UnsupportedOperationException();
    }

    /* (non-Javadoc)
     * @see com.torrerio.services.components.spi.RealspaceProvider#getSceneInfo(java.lang.String)
     */
    @Override
    public SceneInfo getSceneInfo(String sceneName) throws RealspaceException {
        // Thrown before sceneName is read, so a null or unknown name gives the same exception as a
        // valid one.
        throw new UnsupportedOperationException();
    }

    /* (non-Javadoc)
     * @see com.torrerio.services.components.spi.RealspaceProvider#getDataVersion(java.lang.String, int, int, int, java.lang.String)
     */
    @Override
    public String getDataVersion(String dataName,int level, int row, int col, String parameter) throws RealspaceException {
        // The tile-addressed overload; level, row, col and the key-bearing parameter are all
        // ignored here.
        throw new UnsupportedOperationException();
    }

    /* (non-Javadoc)
     * @see com.torrerio.services.components.spi.RealspaceProvider#getDataVersion(java.lang.String, java.lang.String)
     */
    @Override
    public String getDataVersion(String sceneName, String dataName) throws RealspaceException {
        // Overriding one getDataVersion overload does not cover the other; each must be overridden
        // separately.
        throw new UnsupportedOperationException();
    }
    /* (non-Javadoc)
     * @see com.torrerio.services.components.spi.RealspaceProvider#getData(com.torrerio.services.components.commontypes.RealspaceDataParam)
     */
    @Override
    public RealspaceDataResult getData(RealspaceDataParam dataParam) throws RealspaceException {
        // No result object is built, so no RealspaceDataResult is ever returned by the base class.
        throw new UnsupportedOperationException();
    }

    /* (non-Javadoc)
     * @see com.torrerio.services.components.spi.RealspaceProvider#getData(java.lang.String, java.lang.String, com.torrerio.services.components.commontypes.RealspaceDataParam)
     */
    @Override
    public RealspaceDataResult getData(String sceneName, String dataName, RealspaceDataParam dataParam) throws RealspaceException {
        // The scene- and data-qualified overload of getData, kept independent of the
        // single-argument overload above.
        throw new UnsupportedOperationException();
    }

    /* (non-Javadoc)
     * @see com.torrerio.services.components.spi.RealspaceProvider#outputDataToMemory(java.lang.String, java.lang.String, com.torrerio.services.components.commontypes.Output3DDataToMemoryParam)
     */
    @Override
    public RealspaceDataResult[] outputDataToMemory(String sceneName, String dataName,
                                                    Output3DDataToMemoryParam dataParam) throws RealspaceException {
        // Callers get the exception instead of an empty or null array.
        throw new UnsupportedOperationException();
    }

    /* (non-Javadoc)
     * @see com.torrerio.services.components.spi.RealspaceProvider#getDataConfig(java.lang.String)
     */
    @Override
    public byte[] getDataConfig(String sceneName) throws RealspaceException {
        // Overriding only the compressed variant below leaves this uncompressed variant still
        // throwing; one does not delegate to the other.
        throw new UnsupportedOperationException();
    }

    /* (non-Javadoc)
     * @see com.torrerio.services.components.spi.RealspaceProvider#getDataConfig(java.lang.String, com.torrerio.services.components.commontypes.CompressType)
     */
    @Override
    public byte[] getDataConfig(String sceneName, CompressType dataConfigCompressType) throws RealspaceException {
        // dataConfigCompressType is not examined, so every compression type gives the same
        // exception.
        throw new UnsupportedOperationException();
    }

    /**
     * 获取模型索引文件
     * @param sceneName
     * @return
     * @throws RealspaceException
     */
    @Override
    public byte[] getModelIndex(String sceneName) throws RealspaceException {
        // Providers without model index files keep this default.
        throw new UnsupportedOperationException();
    }

    /**
     * 获取矢量索引文件
     * @param sceneName
     * @return
     * @throws RealspaceException
     */
    @Override
    public byte[] getVectorIndex(String sceneName) throws RealspaceException {
        // Providers without vector index files keep this default.
        throw new UnsupportedOperationException();
    }


    /* (non-Javadoc)
     * @see com.torrerio.services.components.spi.RealspaceProvider#getDataInfos()
     */
    @Override
    public List<RealspaceDataInfo> getDataInfos() throws RealspaceException {
        // Callers get the exception instead of an empty list.
        throw new UnsupportedOperationException();
    }

    /* (non-Javadoc)
     * @see com.torrerio.services.components.spi.RealspaceProvider#isDataAvailable(java.lang.String)
     */
    @Override
    public boolean isDataAvailable(String dataName) throws RealspaceException {
        // The exception is thrown instead of returning false, so a caller that needs a yes/no
        // answer must handle it.
        throw new UnsupportedOperationException();
    }

    /* (non-Javadoc)
     * @see com.torrerio.services.components.spi.RealspaceProvider#isSceneAvailable(java.lang.String)
     */
    @Override
    public boolean isSceneAvailable(String sceneName) throws RealspaceException {
        // As with isDataAvailable, the result is never false by default; the exception is thrown
        // instead.
        throw new UnsupportedOperationException();
    }

    /* (non-Javadoc)
     * @see com.torrerio.services.components.spi.RealspaceProvider#isSecurityEnabled()
     */
    @Override
    public boolean isSecurityEnabled() {
        // This method declares no checked exception, so the unchecked exception is the only
        // failure a caller sees from it.
        throw new UnsupportedOperationException();
    }

    /* (non-Javadoc)
     * @see com.torrerio.services.components.spi.RealspaceProvider#getCacheAccessKey()
     */
    @Override
    public String getCacheAccessKey() {
        // Like isSecurityEnabled, this method declares no checked exception; null is never
        // returned by default.
        throw new UnsupportedOperationException();
    }

    /* (non-Javadoc)
     * @see com.torrerio.services.components.spi.RealspaceProvider#cleanCacheData(java.lang.String)
     */
    @Override
    public boolean cleanCacheData(String key) throws RealspaceException {
        // The key is not checked, so no cache is cleaned and no boolean is returned.
        throw new UnsupportedOperationException();
    }

    /* (non-Javadoc)
     * @see com.torrerio.services.components.spi.RealspaceProvider#getOfflineDataPaths(java.lang.String, java.lang.String)
     */
    @Override
    public List<OfflineDataInfo> getOfflineDataPaths(String sceneName, String token) throws RealspaceException {
        // Both string arguments are ignored, so their order does not affect the exception thrown.
        throw new UnsupportedOperationException();
    }

    /* (non-Javadoc)
     * @see com.torrerio.services.components.spi.RealspaceProvider#getTilesRevisionInfo(java.lang.String, long)
     */
    @Override
    public RealspaceTilesRevisionInfo getTilesRevisionInfo(String sceneName, long version) throws RealspaceException {
        // The version argument is ignored; there is no default revision info for any scene.
        throw new UnsupportedOperationException();
    }

    /* (non-Javadoc)
     * @see com.torrerio.services.components.spi.RealspaceProvider#getLayerPrj(java.lang.String, java.lang.String)
     */
    @Override
    public PrjCoordSys getLayerPrj(String sceneName, String layerName) throws RealspaceException {
        // No coordinate system is returned for any scene or layer.
        throw new UnsupportedOperationException();
    }

    /**
     * Like the other defaults, reading a layer's extended XML throws until a subclass overrides
     * it.
     */
    @Override
    public String getLayerExtendXML(String sceneName, String layerName) throws RealspaceException {
        throw new UnsupportedOperationException();
    }
}
