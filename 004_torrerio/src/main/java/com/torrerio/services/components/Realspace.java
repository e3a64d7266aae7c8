/*
 * Declares access to 3D scene data: scene names and info, data retrieval, data versions,
 * configuration and index bytes, availability checks, cache access and cleanup, offline paths,
 * tile revisions, layer coordinate systems and extension XML, and output of data to memory. Every
 * method except isCacheCanReuse declares the checked RealspaceException.
 */
package com.torrerio.services.components;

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

public interface Realspace {
    public List<String> getSceneNames() throws RealspaceException;

    public SceneInfo getSceneInfo(String sceneName) throws RealspaceException;

    public RealspaceDataResult getData(RealspaceDataParam retrievePara)
            throws RealspaceException;

    /**
     * This overload names the scene and layer explicitly alongside the same parameter object as
     * the one above.
     */
    public RealspaceDataResult getData(String scene, String layer,
            RealspaceDataParam retrievePara) throws RealspaceException;

    /**
     * Declared without the public keyword, like the last four methods, yet still public, as every
     * interface method is.
     */
    String getDataVersion(String dataName, int lod, int nodeId, int caption, String filter) throws RealspaceException;

    public String getDataVersion(String dataName, String time)
            throws RealspaceException;

    public byte[] getDataConfig(String param) throws RealspaceException;

    /**
     * This second overload also takes a CompressType chosen by the caller.
     */
    public byte[] getDataConfig(String param, CompressType type)
            throws RealspaceException;

    public byte[] getModelIndex(String scene) throws RealspaceException;

    public byte[] getVectorIndex(String scene) throws RealspaceException;

    public List<RealspaceDataInfo> getDataInfos() throws RealspaceException;

    public boolean isDataAvailable(String dateName) throws RealspaceException;

    public boolean isSceneAvailable(String scene) throws RealspaceException;

    public boolean isSecurityEnabled() throws RealspaceException;

    public String getCacheAccessKey() throws RealspaceException;

    public boolean cleanCacheData(String sceneName) throws RealspaceException;

    public List<OfflineDataInfo> getOfflineDataPaths(String scene, String dataName) throws RealspaceException;

    public boolean isCacheCanReuse();

    RealspaceTilesRevisionInfo getTilesRevisionInfo(String dataName, long timestamp) throws RealspaceException;

    PrjCoordSys getLayerPrj(String scene, String dataName) throws RealspaceException;

    String getLayerExtendXML(String scene, String dataName) throws RealspaceException;

    /**
     * Returns an array of results for one scene, taking a string parameter and an output parameter
     * object.
     */
    RealspaceDataResult[] outputDataToMemory(String scene, String param, Output3DDataToMemoryParam output3DDataToMemoryParam) throws RealspaceException;
}
