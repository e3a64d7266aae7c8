/*
 * Scene search criteria added to SearchParameter: owner names, tags, resource, group and directory
 * ids, a not-in-directory flag, the current user and one sort key.
 */
package com.torrerio.iportal.web.commontypes;

import com.torrerio.services.components.commontypes.SearchParameter;
import com.torrerio.services.security.User;

import java.util.List;

/**
 * 场景查询设置参数
 */
public class SceneSearchParameter extends SearchParameter {

    /**
     * 用户名查询条件
     */
    public String[] userNames;

    /**
     * 场景标签
     */
    public String[] tags;
    
    public List<Integer> resourceIds;
    
    public List<Integer> groupIds;

    public Integer[] dirIds;
    
    /**
     * Boolean wrapper defaulting to false, so it is never null unless a caller sets it to null.
     */
    public Boolean isNotInDir = false;
    
    /**
     * 查询当前用户
     */
    public User currentUser;

    /**
     * 查询排序
     */
    public SceneOrderBy orderBy;

    /**
     * Five sort keys; orderBy holds only one of them.
     */
    public enum SceneOrderBy {
        /**
         * 按场景名称排序
         */
        NAME,
        /**
         * 按场景创建时间排序
         */
        CREATETIME,
        /**
         * 按场景更新时间排序
         */
        UPDATETIME,
        
        /**
         * 按照用户昵称
         */
        NICKNAME,
        /**
         * 按照场景访问量
         */
        VISITCOUNT
    };
}
