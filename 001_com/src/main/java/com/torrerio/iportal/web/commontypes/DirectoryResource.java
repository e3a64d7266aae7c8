/*
 * One resource attached to a directory.
 */
package com.torrerio.iportal.web.commontypes;

/**
 * 目录对应的资源，若资源为空，表示该目录未指派任何资源
 *
 */
public class DirectoryResource {
    /**
     * 资源ID
     */
    public Integer resourceId;
    /**
     * 资源名称
     */
    public String resourceName;
    /**
     *  资源创建者
     */
    public String resourceCreator;
    /**
     * Last update time of the resource.
     */
    public Long updateTime;
}
