/*
 * Imports users, roles and permissions from a shiro.ini-style file into the security DAOs.
 * importFromIni checks for a [properties] section: without one, the file is treated as the legacy
 * format and importFromLegacy runs; with version "701" it throws; with any other version nothing
 * is imported. The legacy path adds the four reserved roles, copies the file's other roles, users
 * and instance authorisations through a Manager, and inserts one batch of permissions. That batch
 * holds fixed grants for the reserved roles plus entries parsed from [roles] by
 * parseRoleDefinition and addPermissions. Three-part resource permissions are translated by
 * per-type importers in a static map; other entries are stored as raw Shiro strings.
 */
package com.torrerio.server.host.webapp.handlers;

import com.torrerio.services.components.commontypes.AuthorizeType;
import com.torrerio.services.rest.resources.SecurityManageResource;
import com.torrerio.services.security.SecurityInfoDAO;
import com.torrerio.services.security.ServiceBeanPermission;
import com.torrerio.services.security.ServiceBeanPermissionDAO;
import com.torrerio.services.components.commontypes.AuthorizeSetting;
import com.torrerio.services.security.Role;
import com.torrerio.services.security.User;
import com.torrerio.services.security.deprecated700.Manager;
import com.torrerio.services.util.ResourceManager;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;
import org.ini4j.Ini;
import org.ini4j.InvalidFileFormatException;
import org.ini4j.Profile;

public class SecurityInfoImporter {
    /**
     * The code shown here returns IMPORT700 after a legacy import and NONE when a versioned file
     * is left untouched.
     */
    public enum ImportType {
        INIT(), IMPORT700(), IMPORT701(), NONE
    }

    private static ResourceManager resourceManager = new ResourceManager(SecurityManageResource.class);


    /**
     * Read and parse errors from ini4j propagate to the caller; a [properties] section without a
     * version key also ends in NONE.
     */
    public static ImportType importFromIni(File targetShiroFile, SecurityInfoDAO securityInfoDAO,
                                           ServiceBeanPermissionDAO permissionDAO) throws InvalidFileFormatException,
            IOException {

        Ini ini = new Ini(targetShiroFile);
        Profile.Section section = ini.get("properties");
        if (section == null) {
            return importFromLegacy(targetShiroFile, securityInfoDAO, permissionDAO);
        } else {
            String version = section.get("version");
            if ("701".equals(version)) {
                throw new IllegalStateException("TODO");
            }
        }
        return ImportType.NONE;
    }

    private static ImportType importFromLegacy(File targetShiroFile, SecurityInfoDAO securityInfoDAO,
                                               ServiceBeanPermissionDAO permissionDAO) {
        // Reserved roles are added here with names only and added again after the file's roles,
        // that time with descriptions for all but SYSTEM.
        addDefaultRoles(securityInfoDAO);

        Manager manager = new Manager(targetShiroFile);
        for (Role role : manager.getAllRoles()) {
            com.torrerio.services.security.Role newRole = new com.torrerio.services.security.Role();
            newRole.name = role.name;
            newRole.description = role.description;
            // The match is case-sensitive, so a file role named "admin" is imported as an ordinary
            // role while "ADMIN" is skipped.
            if (!reservedRoles.contains(newRole.name)) {
                securityInfoDAO.addRole(newRole);
            }
        }
        com.torrerio.services.security.Role role;
        role = new com.torrerio.services.security.Role();
        role.name = "ADMIN";
        role.description = resourceManager.getMessage(SecurityManageResource.ROLE_DESCRIPTION_ADMIN);
        securityInfoDAO.addRole(role);
        role = new com.torrerio.services.security.Role();
        role.name = "SYSTEM";
        securityInfoDAO.addRole(role);
        role = new com.torrerio.services.security.Role();
        role.name = "PORTAL_USER";
        role.description = resourceManager.getMessage(SecurityManageResource.ROLE_DESCRIPTION_PORTAL_USER);
        securityInfoDAO.addRole(role);
        role = new com.torrerio.services.security.Role();
        role.name = "PUBLISHER";
        role.description = resourceManager.getMessage(SecurityManageResource.ROLE_DESCRIPTION_PUBLISHER);
        securityInfoDAO.addRole(role);

        // Insertion order is kept, and a permission equal to one already added is dropped, so the
        // file cannot duplicate the fixed grants.
        Set<ServiceBeanPermission> insertPermissions = new LinkedHashSet<ServiceBeanPermission>();
        try {
            // 处理不可删除的系统角色的权限信息
            String[] adminPermissionStrings =
                    StringUtils.split(
                            "interface:*,instance:*,component:*,componentset:*,provider:*,providerset:*",
                            ',');
            // PUBLISHER gets the publish permission plus one Shiro wildcard per resource type,
            // e.g. "interface:*" and "providerset:*"; ADMIN and SYSTEM each get "*".
            insertPermissions.add(new ServiceBeanPermission().role("PUBLISHER").publish());
            for (String permissionString : adminPermissionStrings) {
                insertPermissions.add(new ServiceBeanPermission().role("PUBLISHER")
                        .shiroPermission(permissionString));
            }
            insertPermissions.add(new ServiceBeanPermission().role("ADMIN").shiroPermission("*"));
            insertPermissions.add(new ServiceBeanPermission().role("SYSTEM").shiroPermission("*"));

            // 处理可删除角色的权限信息
            loadRolePermissions(insertPermissions, targetShiroFile);
        } catch (InvalidFileFormatException e) {
            throw new IllegalStateException(e);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        // All permissions go to the DAO in a single insert, after every role has been added.
        permissionDAO.insert(insertPermissions.toArray(new ServiceBeanPermission[insertPermissions.size()]));

        // Users are copied field by field; the password and roles values are taken from the legacy
        // user unchanged.
        for (String username : manager.listUsers()) {
            User user = manager.getUser(username);
            com.torrerio.services.security.User newUser = new com.torrerio.services.security.User();
            newUser.description = user.description;
            newUser.name = user.name;
            newUser.password = user.password;
            newUser.roles = user.roles;
            securityInfoDAO.addUser(newUser);
        }


        Map<String, AuthorizeSetting> instanceAuthorisations = manager.getInstanceAuthorisations();
        for (Map.Entry<String, AuthorizeSetting> entry : instanceAuthorisations.entrySet()) {
            AuthorizeSetting oldSetting = entry.getValue();
            com.torrerio.services.components.commontypes.AuthorizeSetting newSetting =
                    new com.torrerio.services.components.commontypes.AuthorizeSetting();
            newSetting.deniedRoles = oldSetting.deniedRoles;
            newSetting.permittedRoles = oldSetting.permittedRoles;
            // Types are matched by enum constant name; valueOf throws IllegalArgumentException if
            // the old name has no AuthorizeType counterpart, which aborts the import partway
            // through.
            newSetting.type = AuthorizeType.valueOf(oldSetting.type.name());
            permissionDAO.updateInstanceAuthorisation(entry.getKey(), newSetting);
        }
        return ImportType.IMPORT700;
    }

    private static void loadRolePermissions(Set<ServiceBeanPermission> insertPermissions, File file)
            throws InvalidFileFormatException, IOException {
        Ini ini = new Ini(file);
        Profile.Section section = ini.get("roles");
        // Every [roles] entry is processed, reserved roles included, so a reserved role listed in
        // the file still gains the permissions written there.
        for (Map.Entry<String, String> entry : section.entrySet()) {
            String role = entry.getKey();
            String[][] arrays = parseRoleDefinition(entry.getValue());
            String[] includes = arrays[0];
            String[] excludes = arrays[1];
            addPermissions(insertPermissions, role, includes, true);
            addPermissions(insertPermissions, role, excludes, false);
        }
    }

    private static void addPermissions(Set<ServiceBeanPermission> insertPermissions, String role, String[] permissions,
                                       boolean include) {
        // Each entry yields at most one permission; excludes pass include=false, which selects the
        // deny variants or the "denied:" prefix.
        for (String permission : permissions) {
            ServiceBeanPermission serviceBeanPermission = new ServiceBeanPermission().role(role);
            // The permission object is created before this check, and a skipped entry simply
            // discards it.
            if (StringUtils.isEmpty(permission)) {
                continue;
            }
            permission = StringUtils.remove(permission, '"');
            if ("publish".equals(permission)) {
                serviceBeanPermission.publish();
            } else {
                // StringUtils.split drops empty tokens, so "a::b" gives two parts; a one-part
                // entry such as "component" is dropped.
                String[] subParts700 = StringUtils.split(permission, ":");
                if (ArrayUtils.isEmpty(subParts700) || subParts700.length == 1) {
                    continue;
                }
                // Example: "component:read:map1" has three parts and a non-wildcard third, so the
                // "component" importer calls allowComponent("map1"), or denyComponent when
                // excluded; an unknown first part such as "foo:x:y" is skipped. Other entries,
                // e.g. "interface:*:*" or "component:read", are stored as raw Shiro strings, with
                // "denied:" prepended when excluded.
                if (subParts700.length == 3 && !"*".equals(subParts700[2])) {
                    RolePermissionImporter700 importer = rolePermissionImporters.get(subParts700[0]);
                    if (importer == null) {
                        continue;
                    }
                    importer.apply(subParts700, serviceBeanPermission, include);
                } else {
                    // 可在此严格检查 permission
                    serviceBeanPermission.shiroPermission(include ? permission : "denied:" + permission);
                }
            }
            insertPermissions.add(serviceBeanPermission);
        }
    }

    /**
     * One strategy per first permission segment: apply gets the split parts, sets the allow or
     * deny target on the given permission and returns it.
     */
    private static abstract class RolePermissionImporter700 {
        abstract ServiceBeanPermission apply(String[] subParts, ServiceBeanPermission permission, boolean include);
    }

    /**
     * Keyed by the first segment of a permission; filled once by the static initialiser below when
     * the class loads.
     */
    private static final Map<String, RolePermissionImporter700> rolePermissionImporters =
            new HashMap<String, RolePermissionImporter700>();

    static {
        rolePermissionImporters.put("component", new RolePermissionImporter700() {
            @Override
            ServiceBeanPermission apply(String[] subParts, ServiceBeanPermission permission, boolean include) {
                return include ? permission.allowComponent(subParts[2]) : permission.denyComponent(subParts[2]);
            }
        });
        rolePermissionImporters.put("provider", new RolePermissionImporter700() {
            @Override
            ServiceBeanPermission apply(String[] subParts, ServiceBeanPermission permission, boolean include) {
                return include ? permission.allowProvider(subParts[2]) : permission.denyProvider(subParts[2]);
            }
        });
        rolePermissionImporters.put("componentset", new RolePermissionImporter700() {
            @Override
            ServiceBeanPermission apply(String[] subParts, ServiceBeanPermission permission, boolean include) {
                return include ? permission.allowComponentSet(subParts[2]) : permission.denyComponentSet(subParts[2]);
            }
        });
        rolePermissionImporters.put("providerset", new RolePermissionImporter700() {
            @Override
            ServiceBeanPermission apply(String[] subParts, ServiceBeanPermission permission, boolean include) {
                return include ? permission.allowProviderSet(subParts[2]) : permission.denyProviderSet(subParts[2]);
            }
        });
        rolePermissionImporters.put("interface", new RolePermissionImporter700() {
            @Override
            ServiceBeanPermission apply(String[] subParts, ServiceBeanPermission permission, boolean include) {
                // For interfaces, a second segment of "*" grants or denies full access, and any
                // other value, e.g. "view", maps to view-only access.
                if ("*".equals(subParts[1])) {
                    return include ? permission.allowInterface(subParts[2]) : permission.denyInterface(subParts[2]);
                }
                return include ? permission.allowViewInterface(subParts[2]) : permission.denyViewInterface(subParts[2]);
            }
        });

    }

    private static final Set<String> blankNames = new LinkedHashSet<String>();

    static {
        blankNames.add("");
    }

    /**
     * A LinkedHashSet, so addDefaultRoles adds the reserved roles in this declared order.
     */
    private static final Set<String> reservedRoles = new LinkedHashSet<String>();

    static {
        reservedRoles.add("ADMIN");
        reservedRoles.add("SYSTEM");
        reservedRoles.add("PORTAL_USER");
        reservedRoles.add("PUBLISHER");
    }

    // return array contains two sub array, [0] include array, [1] exclude array ;
    private static String[][] parseRoleDefinition(String value) {
        // Examples: "a,b;c" gives [a,b] and [c]; ";c,d" gives [] and [c,d]; "a,b" gives [a,b] and
        // []; a blank value or ";" gives two empty arrays; "a;b;c" throws.
        String[][] pair = { ArrayUtils.EMPTY_STRING_ARRAY, ArrayUtils.EMPTY_STRING_ARRAY };
        if (StringUtils.isBlank(value)) {
            return pair;
        }
        String trimmed = value.trim();
        if (trimmed.startsWith(";")) {
            if (trimmed.length() == 1) {
                return pair;
            }
            pair[0] = ArrayUtils.EMPTY_STRING_ARRAY;
            pair[1] = StringUtils.split(trimmed.substring(1), ',');
        } else {
            // Empty tokens are dropped, so "a,b;" splits into one part and has no excludes.
            String[] arrays = StringUtils.split(trimmed, ';');
            if (arrays.length == 0) {
                return pair;
            }
            if (arrays.length > 2) {
                throw new IllegalStateException("invalid permission define of role:" + value);
            }
            pair[0] = StringUtils.split(arrays[0], ',');
            pair[1] = arrays.length == 1 ? ArrayUtils.EMPTY_STRING_ARRAY : StringUtils.split(arrays[1], ',');
        }
        return pair;
    }

    private static void addDefaultRoles(SecurityInfoDAO securityInfoDAO) {
        for (String roleName : reservedRoles) {
            com.torrerio.services.security.Role role = new com.torrerio.services.security.Role();
            role.name = roleName;
            securityInfoDAO.addRole(role);
        }
    }

}
