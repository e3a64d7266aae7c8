package com.torrerio.iportal.web.commontypes;

/**
 * <p>Title: DirWeightSetting</p>
 *
 * <p>Description: 调整目录的权重 请求参数</p>
 *
 */
public class DirWeightSetting {
    /**
     * 目录Id或者资源Id
     */
    public Integer dirId;
    /**
     * 目录权重值
     */
    public Integer weight;
    /**
     * 原始目录的Id
     */
    public Integer originalDirId;
    /**
     * 目录或者资源是改动前还是改动后
     */
    public enum DirReplaceType{
        /**
         * Lower-case constant names, because they are matched against request values.
         */
        before,after;
    }
    public DirReplaceType type;
    /**
     * 目录或者资源的修改时间
     */
    public Long updateTime;
}
