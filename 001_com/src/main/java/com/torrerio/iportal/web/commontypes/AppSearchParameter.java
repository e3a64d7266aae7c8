/*
 * Search filters for apps: creator names, tags, app type, the caller (null when anonymous) and the
 * sort field.
 */
package com.torrerio.iportal.web.commontypes;

import com.torrerio.services.components.commontypes.SearchParameter;
import com.torrerio.services.security.User;

public class AppSearchParameter extends SearchParameter {
    /**
     * 应用创建者用户名集合，如果不为null，则查询这些用户中有的应用
     */
    public String[] userNames;
    
    /**
     * 应用标签
     */
    public String[] tags;
    /**
     * 应用类型
     */
    public IportalApp.AppType type;
    
    /**
     * 当前用户信息，匿名用户为null
     */
    public User currentUser;

    /**
     * 根据什么字段进行排序
     */
    public AppOrderBy orderBy;

    /**
     * Fields an app search may be sorted by.
     */
    public enum AppOrderBy {
        APPNAME, USERNAME, CREATETIME, NICKNAME
    }
}
