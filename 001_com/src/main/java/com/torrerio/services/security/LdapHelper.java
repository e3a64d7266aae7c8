/*
 * Reads LDAP group membership through a system context and maps group common names to local roles
 * by a rule table. It also keeps the roles of LDAP_AUTHORIZED users in step with LDAP, removing
 * those no longer found. The context factory, root DN and rules are set first through the setters.
 * Without a factory or root DN, searches report "not configured": role lookups give null and are
 * skipped, and DN lookups give "{0}".
 */
package com.torrerio.services.security;

import com.torrerio.services.rest.resources.SecurityManageResource;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.ProductTypeUtil;
import com.torrerio.services.util.ResourceManager;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;
import javax.naming.ldap.LdapContext;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.shiro.realm.ldap.LdapContextFactory;
import org.apache.shiro.realm.ldap.LdapUtils;
import org.slf4j.cal10n.LocLogger;

/**
 * LDAP 权限查询助手类
 */
public class LdapHelper {

    private LdapContextFactory ldapContextFactory;
    private String rootDN;
    /**
     * Maps a group common name to the local roles it grants; groups with no entry grant nothing.
     */
    private Map<String, List<String>> roleRules;
    private static ResourceManager resourceManager = new ResourceManager(SecurityManageResource.class);
    private static LocLogger logger = LogUtil.getLocLogger(LdapHelper.class, resourceManager);

    public void setLdapContextFactory(LdapContextFactory ldapContextFactory) {
        this.ldapContextFactory = ldapContextFactory;
    }

    public void setRootDN(String rootDN) {
        this.rootDN = rootDN;
    }

    public void setRules(Map<String, List<String>> rules) {
        this.roleRules = rules;
    }

    /**
     * 更新用户角色，更新失败的不处理。
     */
    public boolean update() {
        // Changed roles are written back on the same User object that was read, then passed to
        // alterUser.
        for (User u : Manager.getInstance().getAllUsers()) {
            if (u.isUserGroup("LDAP_AUTHORIZED")) {
                // Only a user with no LDAP entry is removed; a lookup error keeps the user.
                if (isUserMissingInLdap(u.name)) {
                    Manager.getInstance().removeUser(u.name);
                    continue;
                }
                // A null result means LDAP is not configured or the search failed, so the user's
                // roles are left unchanged.
                Set<String> newRoles = lookUpUserRoles(u.name);
                if (newRoles == null) {
                    continue;
                }
                if (ProductTypeUtil.ProductType.iPortal.equals(ProductTypeUtil.getProductType())) {
                    // PORTAL_USER is added before comparing, so iPortal users are not rewritten
                    // just because LDAP lacks it.
                    newRoles.add("PORTAL_USER");
                }
                if (!rolesMatch(newRoles, u.roles)) {
                    u.roles = newRoles.toArray(new String[newRoles.size()]);
                    Manager.getInstance().alterUser(u.name, u);
                }
            }
        }
        // 始终返回 true
        return true;
    }

    public Set<String> getUserRoles(String uid) {
        Set<String> roles = lookUpUserRoles(uid);
        // A failed or unconfigured search yields an empty set instead of null.
        return roles == null ? new HashSet<String>() : roles;
    }

    // Returns null when LDAP is not configured or the role search fails.
    private Set<String> lookUpUserRoles(String uid) {
        // groupOfNames and groupOfUniqueNames members are DNs, matched by prefix: uid "bob" gives
        // member=uid=bob,* and so on. posixGroup memberUid holds the bare uid and is matched
        // exactly. Escaping keeps a '*' inside the uid from acting as a wildcard. setRules must
        // have run before any search that returns groups.
        String uidFilter = "uid=" + escapeFilterValue(uid) + ",";
        String roleFilter = "(|(&(objectClass=groupOfNames)(member=" + uidFilter + "*))"
                + "(&(objectClass=groupOfUniqueNames)(uniqueMember=" + uidFilter + "*))"
                + "(&(objectClass=posixGroup)(memberUid=" + escapeFilterValue(uid) + ")))";
        List<String> groups = searchRoles(roleFilter);
        if (groups == null) {
            return null;
        }
        Set<String> roles = new HashSet<>();
        for (String group : groups) {
            List<String> mappedRoles = roleRules.get(group);
            if (CollectionUtils.isNotEmpty(mappedRoles)) {
                roles.addAll(mappedRoles);
            }
        }
        return roles;
    }

    public List<String> getAllRoles() {
        // Returns every group's common name, not mapped through the rules.
        String roleFilter = "(|(objectClass=groupOfNames)(objectClass=groupOfUniqueNames)(objectClass=posixGroup))";
        List<String> roles = searchRoles(roleFilter);
        return roles == null ? new ArrayList<String>() : roles;
    }

    public String getUserDN(String uid) {
        // Returns null on a lookup error or when no entry matches, and "{0}" when LDAP is not
        // configured.
        return findUserDN(uid, false);
    }

    // On a lookup error, returns null, or "{0}" when keepOnError is set.
    private String findUserDN(String uid, boolean keepOnError) {
        String userDN = null;
        if (ldapContextFactory == null || StringUtils.isBlank(rootDN)) {
            // "{0}" is non-empty, so isUserMissingInLdap treats an unconfigured LDAP as "user
            // present".
            return "{0}";
        }

        LdapContext context = null;
        try {
            context = ldapContextFactory.getSystemLdapContext();

            SearchControls searchCtl = new SearchControls();
            searchCtl.setSearchScope(SearchControls.SUBTREE_SCOPE);

            String uidFilter = buildUidFilter(uid);
            NamingEnumeration answer = context.search(rootDN, uidFilter, searchCtl);
            // Only the first match of the subtree search is used.
            if (answer != null && answer.hasMore()) {
                SearchResult userResult = (SearchResult) answer.next();
                userDN = userResult.getNameInNamespace();
            }
        } catch (NamingException e) {
            logger.debug(e.getMessage(), e);
            if (keepOnError) {
                userDN = "{0}";
            }
        } finally {
            // The context is closed on success and on failure.
            LdapUtils.closeContext(context);
        }
        return userDN;
    }

    private List<String> searchRoles(String roleFilter) {
        List<String> resultList = new ArrayList<>();
        // Yields null when LDAP is not configured or the search fails.
        if (ldapContextFactory == null || StringUtils.isBlank(rootDN)) {
            return null;
        }

        LdapContext context = null;
        try {
            context = ldapContextFactory.getSystemLdapContext();

            SearchControls searchCtl = new SearchControls();
            searchCtl.setSearchScope(SearchControls.SUBTREE_SCOPE);

            NamingEnumeration answer = context.search(rootDN, roleFilter, searchCtl);
            if (answer == null) {
                // An absent result counts as "no groups", unlike an exception, which yields null.
                return resultList;
            }

            while (answer.hasMore()) {
                SearchResult groupResult = (SearchResult) answer.next();
                String cn = getCommonName(groupResult);
                if (StringUtils.isNotBlank(cn)) {
                    // Blank names are skipped and the rest are trimmed, which also drops the space
                    // left after the colon split in getCommonName.
                    resultList.add(StringUtils.trim(cn));
                }
            }
        } catch (NamingException e) {
            logger.debug(e.getMessage(), e);
            resultList = null;
        } finally {
            LdapUtils.closeContext(context);
        }
        return resultList;
    }

    private static String buildUidFilter(String uid) {
        return "(uid=" + escapeFilterValue(uid) + ")";
    }

    // 转义 LDAP 过滤器中的特殊字符
    private static String escapeFilterValue(String value) {
        // Each backslash, '*', '(', ')' and NUL becomes a backslash plus two hex digits. For
        // example, "a*b" becomes "a\2ab". Characters are handled one at a time, so the added
        // backslashes are never escaped again.
        if (value == null) {
            return null;
        }
        StringBuilder escaped = new StringBuilder(value.length());
        for (int i = 0; i < value.length(); i++) {
            char ch = value.charAt(i);
            switch (ch) {
                case '\\':
                    escaped.append("\\5c");
                    break;
                case '*':
                    escaped.append("\\2a");
                    break;
                case '(':
                    escaped.append("\\28");
                    break;
                case ')':
                    escaped.append("\\29");
                    break;
                case '\0':
                    escaped.append("\\00");
                    break;
                default:
                    escaped.append(ch);
            }
        }
        return escaped.toString();
    }

    private boolean isUserMissingInLdap(String uid) {
        // True only when a configured LDAP answered without error and found no entry, since errors
        // and missing configuration both return "{0}".
        return StringUtils.isEmpty(findUserDN(uid, true));
    }

    /**
     * 判断两个数组的值内容是否一样
     */
    private static boolean rolesMatch(Set<String> newRoles, String[] userRoles) {
        // Two empty inputs match. If only one side is empty, or the sizes differ, they do not
        // match. With equal sizes, every stored role must appear in the new set.
        if (CollectionUtils.isEmpty(newRoles) && ArrayUtils.isEmpty(userRoles)) {
            return true;
        }
        // 都有值的情况下才判断，否则 userRoles 没有则判为 false
        if (ArrayUtils.isNotEmpty(userRoles) && null != newRoles && userRoles.length == newRoles.size()) {
            for (int i = 0; i < userRoles.length; i++) {
                if (!newRoles.contains(userRoles[i])) {
                    return false;
                }
            }
            return true;
        } else {
            return false;
        }
    }


    private static String getCommonName(SearchResult result) {
        Attributes attrs = result.getAttributes();
        if (attrs == null) {
            return null;
        }
        Attribute cnAttribute = attrs.get("cn");
        if (cnAttribute == null) {
            return null;
        }
        //[cn]: ipsgroup:Directory Administrators
        String cnAttributeStr = String.valueOf(cnAttribute);
        if (StringUtils.contains(cnAttributeStr, ':')) {
            return StringUtils.split(cnAttributeStr, ':')[1];
        }
        return cnAttributeStr;
    }
}
