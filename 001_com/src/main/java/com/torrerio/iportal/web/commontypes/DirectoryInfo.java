package com.torrerio.iportal.web.commontypes;

import java.util.List;

/**
 * 目录信息
 * <P/>可包含子目录信息List<BasicDirInfo> ，目录资源List<DirectoryResource>
 * <P/>根据请求的需求，选择性包含其中的一项或几项。
 *
 */
public class DirectoryInfo {
    /**
     * 目录基本信息
     */
    public BasicDirInfo basicDirInfo;
    /**
     *  子目录信息集合
     */
    public List<BasicDirInfo> basicDirInfos;
    /**
     * 目录资源集合
     */
    public List<DirectoryResource> dirResources;
}
