/*
 * Merges the permission sets that every PermissionDAO returns for one user, group, role and
 * resource combination into a single result. A DAO that throws a RuntimeException is logged at
 * debug and skipped, and a null result is ignored, so one failing DAO contributes nothing instead
 * of aborting the whole lookup.
 */
package com.torrerio.services.security;

import com.torrerio.services.rest.resources.SecurityManageResource;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.ResourceManager;

import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Set;

import org.slf4j.cal10n.LocLogger;

final class UsernameBasedRealmUtil {
    private static ResourceManager resources = new ResourceManager(
            SecurityManageResource.class);
    private static LocLogger logger = LogUtil.getLocLogger(ShiroUtil.class,	resources);
	
	private UsernameBasedRealmUtil(){}

	static Collection<String> collectPermissions(String username, Set<String> groups,
			Set<String> authorizingRoles, Set<String> resourceIds,
			PermissionDAO[] authorizationDAOs) {
		// LinkedHashSet drops duplicates across DAOs and keeps the order in which each permission
		// was first returned.
		Set<String> permissionsSet = new LinkedHashSet<String>();
		for(PermissionDAO eachDAO : authorizationDAOs) {
			Set<String> permissions;
			try {
				permissions = eachDAO.getPermission(username, groups, 
									authorizingRoles, resourceIds);
			} catch(RuntimeException e) {
				logger.debug(e.getMessage(), e);
				continue;
			}
			if(permissions!=null) {
				permissionsSet.addAll(permissions);
			}
		}
		
		return permissionsSet;
	}
}
