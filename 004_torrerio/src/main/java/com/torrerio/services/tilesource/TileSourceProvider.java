package com.torrerio.services.tilesource;

/**
 * 瓦片数据源Provider需要提供的服务：<br>
 * 1. 建立和释放 TileSource；<br>
 * 2. 根据瓦片集名称获取 Tileset；<br>
 * 3. 根据瓦片集元数据获取 Tileset<br>
 * 
 * 
 * @param <T>
 *            TileSource 源信息
 */
public interface TileSourceProvider<T> {

    /**
     * 检测 TileSource 是否可用
     * 
     * @return boolean
     */
    public boolean isConnected();

    /**
     * 连接 TileSource
     * 
     * @param tilesourceInfo
     *            (requested) TileSource 元信息
     * @return boolean
     */
    public boolean connect(T tilesourceInfo);

    /**
     * 释放 TileSource
     * 
     * @return boolean
     */
    public boolean disConnect();

    /**
     * 获取所有瓦片集
     * 
     * @return Tileset[]
     */
    Tileset<?, ?>[] getTilesets();

    /**
     * Refreshes the provider's state. TileSource forwards to it without a null check.
     */
    public void refresh();

    /**
     * 根据瓦片集元信息，获取瓦片集
     * 
     * @param expectMetaData
     *            (required) 元信息
     * @param createIfNotExist
     *            (required) 当瓦片集不存在时，是否默认新建
     * @return 瓦片集
     */
    Tileset<?, ?> getTileset(MetaData expectMetaData, boolean createIfNotExist);

    /**
     * 根据 TilesetName获取瓦片集
     * 
     * @param tilesetName
     *            (required)瓦片集名称
     * @return 瓦片集
     */
    Tileset<?, ?> getTileset(String tilesetName);

    /**
     * 向 TileSourceProvider添加用于请求可用的远程服务资源的监听器
     * 
     * @param remoteTileSourceAvailableListener
     *            可用服务资源监听器
     */
    void addAvailableListener(RemoteTileSourceAvailableListener remoteTileSourceAvailableListener);

    /**
     * 向 TileSourceProvider删除用于请求可用的远程服务资源的监听器
     * 
     * @param remoteTileSourceAvailableListener
     *            可用服务资源监听器
     */
    void removeAvailableListener(RemoteTileSourceAvailableListener remoteTileSourceAvailableListener);

}
