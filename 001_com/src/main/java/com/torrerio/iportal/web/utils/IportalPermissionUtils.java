/*
 * Gives the requesting user DELETE permission over a resource by putting a USER entry for them in
 * front of the supplied authorization list. It does this for general entities and for data
 * entities. Each method builds a new list and does not change the input. An empty or null userId
 * is rejected with HTTP 401.
 */
package com.torrerio.iportal.web.utils;

import com.torrerio.iportal.web.commontypes.IportalAuthorizeEntity;
import com.torrerio.iportal.web.commontypes.IportalDataAuthorizeEntity;
import com.torrerio.services.rest.HttpException;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class IportalPermissionUtils {
    public List<IportalAuthorizeEntity> addDefaultPermission(final List<IportalAuthorizeEntity> items, final String userId) {
        if (StringUtils.isEmpty(userId)) {
            throw new HttpException(401, "no permission");
        }
        final List<IportalAuthorizeEntity> result = new ArrayList<IportalAuthorizeEntity>();
        // The owner entry is a USER entity named by userId with DELETE permission.
        final IportalAuthorizeEntity entity = new IportalAuthorizeEntity();
        entity.setEntityType(IportalAuthorizeEntity.EntityType.USER);
        entity.setEntityName(userId);
        entity.setPermissionType(IportalAuthorizeEntity.PermissionType.DELETE);
        // Membership is decided by the entity's equals. For example, [A, B] without the owner
        // gives [owner, A, B]; a list that already holds an equal entry is copied unchanged; a
        // null list gives [owner].
        if (items == null || !items.contains(entity)) {
            result.add(entity);
        }
        if (items != null && items.size() > 0) {
            result.addAll(items);
        }
        return result;
    }

    public List<IportalDataAuthorizeEntity> addDataDefaultPermission(final List<IportalDataAuthorizeEntity> items, final String userId) {
        if (StringUtils.isEmpty(userId)) {
            throw new HttpException(401, "no permission");
        }
        final List<IportalDataAuthorizeEntity> result = new ArrayList<IportalDataAuthorizeEntity>();
        // The data entry has the same USER and DELETE shape but is set through public fields.
        final IportalDataAuthorizeEntity entity = new IportalDataAuthorizeEntity();
        entity.entityType = IportalAuthorizeEntity.EntityType.USER;
        entity.entityName = userId;
        entity.dataPermissionType = IportalDataAuthorizeEntity.DataPermissionType.DELETE;
        // The same rule applies to data entries: the owner goes first unless an equal entry is
        // already present.
        if (items == null || !items.contains(entity)) {
            result.add(entity);
        }
        if (items != null && items.size() > 0) {
            result.addAll(items);
        }
        return result;
    }
}
