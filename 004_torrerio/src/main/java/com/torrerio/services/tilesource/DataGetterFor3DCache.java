/*
 * Supplies raw tile or vertex bytes, looked up by path name or by level, column and row, plus
 * configuration bytes.
 */
package com.torrerio.services.tilesource;

/**
 * 第三方瓦片集数据获取接口
 * 
 */
public interface DataGetterFor3DCache {
    /**
     * 
     * @param tileName
     *            文件夹路径（切片或者顶点数据）
     * @return 返回切片或者顶点的二进制数据
     */
    public byte[] getTileData(String tileName);

    public byte[] getTileData(int level, int col, int row);

    public byte[] getConfigBytes();
}
