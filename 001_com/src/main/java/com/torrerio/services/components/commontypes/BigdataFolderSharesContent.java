/*
 * Serializable listing of shared subfolders: a count, folder names and child paths. All start at 0
 * or empty, and the count is set independently of the lists.
 */
package com.torrerio.services.components.commontypes;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 大数据共享文件夹内容
 */
public class BigdataFolderSharesContent implements Serializable {

    private static final long serialVersionUID = -7870552614550147358L;
    /**
     * 共享子文件夹数量
     */
    public int bigdataFolderCount = 0;

    /**
     * 共享文件夹名称列表
     */
    public List<String> bigdataFolderNames = new ArrayList<>();

    /**
     * 子路径列表
     */
    public List<String> childUriList = new ArrayList<>();
}
