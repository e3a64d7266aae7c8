/*
 * Adds roles to a pac4j profile, after clearing its sensitive data and marking it remembered, from
 * the profile attribute named by the configured role attribute. The attribute's text is split into
 * role names. When the Manager's role mapper is non-null and non-empty, each name is replaced by
 * its mapped list, and names with no entry or an empty list add nothing. Otherwise the names are
 * added as they are.
 */
package com.torrerio.services.security;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.pac4j.core.authorization.generator.AuthorizationGenerator;
import org.pac4j.core.context.WebContext;
import org.pac4j.core.profile.CommonProfile;

public class RoleAuthGenerator implements AuthorizationGenerator<CommonProfile> {

    @Override
    public CommonProfile generate(final WebContext context, final CommonProfile profile) {
        profile.clearSensitiveData();
        profile.setRemembered(true);
        KeycloakConfig keycloakConfig = Manager.getInstance().getKeycloakConfig();
        String rolesText = null;
        Object roleAttributeValue = profile.getAttribute(keycloakConfig.getRoleAttribute());
        if (roleAttributeValue != null) {
            rolesText = roleAttributeValue.toString().replace("\"", "");
        }
        if (StringUtils.isEmpty(rolesText)) {
            return profile;
        }
        // 第三方角色定义分隔符: 方括号、空格（" "）、逗号（","）
        String[] roleNames = StringUtils.split(rolesText, "[ ],");
        Map<String, List<String>> roleMap = Manager.getInstance().getKeycloakRoleMapper();
        if (roleMap != null && roleMap.size() > 0) {
            for (String roleName : roleNames) {
                List<String> realRoleNames = roleMap.get(roleName);
                if (CollectionUtils.isNotEmpty(realRoleNames)) {
                    profile.addRoles(realRoleNames);
                }
            }
        } else {
            profile.addRoles(Arrays.<String>asList(roleNames));
        }
        return profile;
    }
}
