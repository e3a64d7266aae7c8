/*
 * A flat record for one resource as listed in a group. It holds the resource's identity, type and
 * permission, display data such as name, creator, nickname, thumbnail and tags, and link and proxy
 * URLs. Most fields are set directly; only a few have accessor pairs.
 */
package com.torrerio.iportal.web.commontypes;

import java.util.List;

/**
 * A map, service, scene or data item shared into a group together with the permission the group holds on it.
 */
public class GroupResourceEntity {
    public enum GroupResourceType {
        MAP, SERVICE, SCENE, DATA
    }

    public Integer groupId;
    public Integer resourceId;
    public GroupResourceType groupResourceType;
    /**
     * Reuses the permission enum of IportalAuthorizeEntity, so the levels here are the same READ,
     * READWRITE and DELETE constants.
     */
    public IportalAuthorizeEntity.PermissionType permissionType;
    public String thumbnail;
    public String resourceName;
    public String resourceCreator;
    public String nickname;
    public SourceType sourceType;
    /**
     * Starts at 0 rather than null, so a freshly built entity reports no visits unless a count is
     * assigned.
     */
    public Integer visitCount = 0;
    /**
     * Both times are plain Long values; this class has no Date conversion helpers.
     */
    public Long createTime;
    public Long updateTime; // 最后编辑时间
    public String description;
    public String linkPage;
    public String proxiedUrl;
    public Integer serviceRootUrlId;
    public List<String> tags;
    /**
     * Like tags, this list stays null until it is assigned.
     */
    public List<MapInfo> mapInfos;

    public String getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public String getResourceCreator() {
        return resourceCreator;
    }

    public void setResourceCreator(String resourceCreator) {
        this.resourceCreator = resourceCreator;
    }

    public String getResourceName() {
        return resourceName;
    }

    public void setResourceName(String resourceName) {
        this.resourceName = resourceName;
    }

    public Integer getGroupId() {
        return groupId;
    }

    public void setGroupId(Integer groupId) {
        this.groupId = groupId;
    }

    public Integer getResourceId() {
        return resourceId;
    }

    public void setResourceId(Integer resourceId) {
        this.resourceId = resourceId;
    }

    public IportalAuthorizeEntity.PermissionType getPermissionType() {
        return permissionType;
    }

    public void setPermissionType(IportalAuthorizeEntity.PermissionType permissionType) {
        this.permissionType = permissionType;
    }

}
