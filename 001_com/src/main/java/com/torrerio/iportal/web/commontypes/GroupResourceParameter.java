package com.torrerio.iportal.web.commontypes;

import com.torrerio.iportal.web.commontypes.GroupResourceEntity.GroupResourceType;
import com.torrerio.services.components.commontypes.SearchParameter;
import com.torrerio.services.security.User;

import java.util.List;

/**
 * 群组资源查询参数
 */
public class GroupResourceParameter extends SearchParameter {

    private static final long serialVersionUID = 1L;

    /**
     * Fields a group resource search can be sorted by.
     */
    public enum ResourceOrderBy {
        RESOURCENAME, RESOURCECREATOR, CREATETIME, UPDATETIME, VISITCOUNT
    }

    public Integer groupId;

    public GroupResourceType groupResourceType;

    public String resourceCreator;

    public List<Integer> resourceIds;

    public String[] tags;

    /**
     * Left null unless set, since it is an object reference.
     */
    public ResourceOrderBy orderBy;

    public User currentUser;
}
