package com.torrerio.services.components;

/**
 * Tile builder that needs the Realspace component, scene and layer set before it builds.
 */
public interface RealspaceTileBuilder extends TileBuilder {
    /**
     * 设置Realspace组件
     * @param realspace
     */
    public void setRealspace(Realspace realspace);

    /**
     * 设置场景名称
     * @param sceneName
     */
    public void setSceneName(String sceneName);

    /**
     * 设置图层名称
     * @param layerName
     */
    public void setLayerName(String layerName);

}
