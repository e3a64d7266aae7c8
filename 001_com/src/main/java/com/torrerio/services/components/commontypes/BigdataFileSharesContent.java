/*
 * Serializable listing of shared files: a count, the names and child paths. The count starts at 0
 * and nothing here ties it to the lists' sizes.
 */
package com.torrerio.services.components.commontypes;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 大数据共享文件内容
 */
public class BigdataFileSharesContent implements Serializable {
    private static final long serialVersionUID = 1585467923348350888L;
    /**
     * 共享文件数量
     */
    public int bigdataFileCount = 0;
    /**
     * 共享文件名称列表
     */
    public List<String> bigdataFileNames = new ArrayList<>();

    /**
     * 子路径列表
     */
    public List<String> childUriList = new ArrayList<>();
}
