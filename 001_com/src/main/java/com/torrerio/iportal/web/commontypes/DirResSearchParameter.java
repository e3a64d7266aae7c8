/*
 * Filters for searching directory resources by id, name, type or group, with the caller.
 */
package com.torrerio.iportal.web.commontypes;

import com.torrerio.services.components.commontypes.SearchParameter;
import com.torrerio.services.security.User;

import java.util.List;

/**
 * <p>Title: DirResSearchParameter</p>
 *
 * <p>Description: 目录资源搜索参数</p>
 *
 */
public class DirResSearchParameter extends SearchParameter {
    
    /**
     * Ids of resources to look up.
     */
    public List<Integer> resourceIds;
    /**
     * 当前登录用户信息
     */
    public User currentUser;
    
    public String resourceName;
    
    public BasicDirInfo.DirectoryResourceType type;
    
    public List<Integer> groupIds;

}
