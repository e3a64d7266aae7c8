/*
 * Filters for listing directories by level, parent and resource type, with a sort field.
 */
package com.torrerio.iportal.web.commontypes;

import com.torrerio.services.components.commontypes.SearchParameter;

/**
 * 
 * <p>Title:DirectorySearchParameter</p>
 * <p>Description:目录查询参数</p>
 *
 */
public class DirectorySearchParameter extends SearchParameter {
    /**
     * ID
     */
    private static final long serialVersionUID = 1L;
    /**
     * 级数
     */
    public Integer dirLevel;
    /**
     * 上级目录Id
     */
    public Integer parentDirId;
    /**
     * 目录资源类型
     */
    public BasicDirInfo.DirectoryResourceType dirType;
    /**
     * 排序字段
     */
    public DirOrderBy orderBy;
    
    /**
     * Fields a directory listing may be sorted by: creation time, update time or sibling weight.
     */
    public enum DirOrderBy{
        CREATETIME,UPDATETIME,WEIGHT;
    }
}
