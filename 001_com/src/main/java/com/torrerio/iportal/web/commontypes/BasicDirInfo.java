/*
 * Serializable record of one directory node: name, resource type, icon, creator, level, parent,
 * timestamps and a weight ordering siblings.
 */
package com.torrerio.iportal.web.commontypes;

import java.io.Serializable;

/**
 * 目录基本信息
 *
 */
public class BasicDirInfo implements Serializable{

    /**
     * Fixed at 1, so serialized forms stay compatible only while the field layout is compatible.
     */
    private static final long serialVersionUID = 1L;
    /**
     * Kind of resource a directory holds.
     */
    public enum DirectoryResourceType{
        MAP,SERVICE,SCENE;
    }
    /**
     * Directory id; parentDirId refers to it, and is 0 under the root.
     */
    public Integer id;
    /**
     * 目录名
     */
    public String dirName;
    /**
     * 目录类型
     */
    public DirectoryResourceType dirType;
    /**
     * 目录图标
     */
    public String icon;
    /**
     * 目录创建者
     */
    public String dirCreator;
    /**
     *  目录描述信息
     */
    public String description;
    /**
     * 目录级数, 0为根目录
     */
    public Integer dirLevel;
    /**
     * 父目录Id,当父目录级数为0（根目录）时，父目录Id为0
     */
    public Integer parentDirId;
    /**
     * 目录创建时间
     */
    public Long createTime;
    /**
     * 目录更新时间
     */
    public Long updateTime;
    /**
     * 目录权重值，即同级目录的排序标识
     */
    public Integer weight;

}
