package com.torrerio.iportal.web.commontypes;

import com.torrerio.iportal.web.commontypes.GroupResourceEntity.GroupResourceType;

import java.util.List;

/**
 * 从群组中删除资源的设置
 */
public class GroupDeleteResourceSetting {

    public GroupResourceType groupResourceType;

    /**
     * Ids of the resources to remove; their kind is given by groupResourceType.
     */
    public List<Integer> resourceIds;

    public List<Integer> getResourceIds() {
        return resourceIds;
    }
}
