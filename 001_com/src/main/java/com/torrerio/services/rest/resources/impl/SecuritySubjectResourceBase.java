/*
 * Base for REST resources that address one security subject, a user, user group, role or URL rule,
 * chosen by the subclass through getSubjectType. GET, PUT and DELETE all go to processRequest with
 * the matching method, and a PUT counts as an update only when the resource already exists.
 * getRequestEntityObject parses the body into the subject's class, gives a new URL rule a
 * generated id, and for a role sent with the partialUpdate URL parameter merges the body into the
 * stored role. getCustomVariableMap adds the subject as JSON and the users, groups and roles not
 * yet linked to it; for roles it also adds the instances grouped by authorization type.
 */
package com.torrerio.services.rest.resources.impl;

import com.torrerio.services.components.commontypes.AuthorizeSetting;
import com.torrerio.services.components.commontypes.AuthorizeType;
import com.torrerio.services.rest.HttpException;
import com.torrerio.services.rest.resources.SecurityResource;
import com.torrerio.services.security.Manager;
import com.torrerio.services.security.Role;
import com.torrerio.services.security.SubjectType;
import com.torrerio.services.security.UrlRule;
import com.torrerio.services.security.User;
import com.torrerio.services.security.UserGroup;
import com.torrerio.services.util.ProductTypeUtil;
import com.torrerio.services.util.ResourceManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;
import org.restlet.Context;
import org.restlet.Request;
import org.restlet.Response;
import org.restlet.data.Method;
import org.restlet.data.Status;

/**
 * 安全管理--安全对象资源类。
 */
public abstract class SecuritySubjectResourceBase extends SecurityResourceBase {

	@Override
	public Object getRequestEntityObject() throws HttpException {
		// The target class is derived from the subject type, so this one method parses bodies for
		// all four subject kinds.
		Object obj = null;
		SubjectType subjectType = getSubjectType();
		Class resolvedType = resolveSubjectClass(subjectType);
		obj = this.getRequestEntityObject(resolvedType);
		if (obj instanceof UrlRule) {
            UrlRule urlRule = (UrlRule) obj;
            // A URL rule sent without an id gets a UUID from the security manager; an id that was
            // supplied is kept.
            if (urlRule.id == null) {
                urlRule.id = this.getSecurityManager().generateUUID();
            }
        }
		boolean isPartialUpdate = isPartialUpdate();
		// For PUT .../roles/R?partialUpdate=TRUE the stored role R merges the body through
		// partialUpdate; if no role R exists, the body is returned as sent.
		if (SubjectType.ROLE.equals(subjectType) && isPartialUpdate && obj != null) {
			String roleName = getSubjectName("roleName");
			Role sourceRole = securityManager.getRole(roleName);
			if (sourceRole != null) {
				obj = sourceRole.partialUpdate((Role) obj);
			}
		}
		return obj;
	}

    /**
     * 对象不符合要求时，抛出异常
     * 
     * @param obj
     */
    public void checkRequestEntityObjectValid(Object obj) {
        // A subject type matches at most one check, so non-null input sets at most one message; a
        // null body gets the generic message, and any message becomes 400 Bad Request.
        String errorMessage = null;
        if (obj != null) {
            SubjectType subjectType = getSubjectType();
            if (SubjectType.ROLE.equals(subjectType) && !(obj instanceof Role)) {
                errorMessage = resourceManager.getMessage(SecurityResource.SECURITYSUBJECTRESOURCEBASE_ERRORMSG1);
            }

            if (SubjectType.USERGROUP.equals(subjectType) && !(obj instanceof UserGroup)) {
                errorMessage = resourceManager.getMessage(SecurityResource.SECURITYLISTRESOURCEBASE_ERRORMSG_USREGROUP);
            }
            if (SubjectType.USER.equals(subjectType) && !(obj instanceof User)) {
                errorMessage = resourceManager.getMessage(SecurityResource.SECURITYSUBJECTRESOURCEBASE_ERRORMSG2);
            }
            if (SubjectType.URLRULE.equals(subjectType) && !(obj instanceof UrlRule)) {
                errorMessage = resourceManager.getMessage(SecurityResource.SECURITYSUBJECTRESOURCEBASE_ERRORMSG3);
            }
        } else {
            errorMessage = resourceManager.getMessage(SecurityResource.SECURITYSUBJECTRESOURCEBASE_ERRORMSG4);
        }
        if (errorMessage != null) {
            HttpException ex = new HttpException(errorMessage);
            ex.setErrorStatus(Status.CLIENT_ERROR_BAD_REQUEST);
            throw ex;
        }
    }

    @Override
    public Object getResourceContent() {
        return processRequest(Method.GET, false);
    }

    @Override
    public boolean isUpdate() {
        // A PUT on an existing subject is an update; on a missing subject it is not.
        return this.isResourceExist();
    }

    @Override
    public void update(Object content) throws HttpException {
        // The content argument is not passed on; processRequest gets only the method and a false
        // flag.
        processRequest(Method.PUT, false);
    }

    @Override
    public void doDelete() throws HttpException {
        processRequest(Method.DELETE, false);
    }

    private static final String PARTIAL_UPDATE_KEY = "partialUpdate";

    /**
     * 将资源内容及可用的用户、用户组、角色和实例授权信息放入Map中，用于在模板中显示
     */
    @Override
    public Map<String, Object> getCustomVariableMap() {
        Map ret = super.getCustomVariableMap();
        Manager manager = getSecurityManager();

        // Without a security manager or without content, only the inherited variables are
        // returned.
        if (manager == null) {
            return ret;
        }
        // getResourceContent runs processRequest with GET, so building the page repeats the GET
        // lookup.
        Object value = getResourceContent();
        if (value == null) {
            return ret;
        }
        ret.put("content", getJsonValue(value));
        if (value instanceof User) {
            ret.put("userGroups", getJsonValue((manager.getAllUserGroup())));
            // Each unused list is the full name list minus the names already linked: groups [a, b,
            // c] with the user in [b] gives [a, c].
            ret.put("unusedUserGroups", getUnusedJsonValue(manager.listUserGroups(), ((User) value).userGroups));
            ret.put("unusedRoles", getUnusedJsonValue(manager.listRoles(), ((User) value).roles));
        } else if (value instanceof UserGroup) {
            ret.put("unusedUsers", getUnusedJsonValue(manager.listUsers(), ((UserGroup) value).users));
            ret.put("unusedRoles", getUnusedJsonValue(manager.listRoles(), ((UserGroup) value).roles));
        } else if (value instanceof Role) {
            String[] existUsers = ((Role) value).users;
            // 门户中筛选可添加的用户时，过滤掉该角色下不可添加的用户
            if(ProductTypeUtil.isPortal()){
            	List<String> noAuthUsers = getPortalRoleExcludedUsers(((Role)value).name);
            	if(CollectionUtils.isNotEmpty(noAuthUsers)){
                    existUsers = ArrayUtils.addAll(existUsers, noAuthUsers.toArray(new String[0]));
            	}
            }
            ret.put("unusedUsers", getUnusedJsonValue(manager.listUsers(), existUsers));
            ret.put("unusedUserGroups", getUnusedJsonValue(manager.listUserGroups(), ((Role) value).userGroups));
            ret.put("systemUser", manager.getSystemUser().name);
            List<String> privateInstances = new ArrayList<String>();
            List<String> authenticatedInstances = new ArrayList<String>();
            List<String> publicInstances = new ArrayList<String>();
            // Instances are sorted into private, authenticated and public lists by authorization
            // type; null settings and other types are skipped.
            Map<String, AuthorizeSetting> setting = manager.getInstanceAuthorisations();
            for (Map.Entry entry : setting.entrySet()) {
                AuthorizeSetting as = (AuthorizeSetting) entry.getValue();
                if (as == null) {
                    continue;
                }
                if (AuthorizeType.PRIVATE.equals(as.type)) {
                    privateInstances.add((String) entry.getKey());
                } else if (AuthorizeType.AUTHENTICATED.equals(as.type)) {
                    authenticatedInstances.add((String) entry.getKey());
                } else if (AuthorizeType.PUBLIC.equals(as.type)) {
                    publicInstances.add((String) entry.getKey());
                }
            }
            ret.put("privateInstances", getJsonValue(privateInstances));
            ret.put("authenticatedInstances", getJsonValue(authenticatedInstances));
            ret.put("publicInstances", getJsonValue(publicInstances));
        }
        return ret;
    }

    protected List<String> getPortalRoleExcludedUsers(String roleName) {
        Manager securityManager = this.getSecurityManager();
        List<String> all = null;
        // For NOPASSWORD every user is excluded. Otherwise the role names in all are passed as the
        // second argument of listUsers: ADMIN and PORTAL_VIEWER use every role except NOPASSWORD,
        // PORTAL_USER uses ADMIN, PORTAL_USER and PORTAL_VIEWER, and any other role uses ADMIN and
        // PORTAL_VIEWER.
        if (StringUtils.equals(roleName, "NOPASSWORD")) {
            return securityManager.listUsers();
        }
        if (StringUtils.equals(roleName, "PORTAL_VIEWER") || StringUtils.equals(roleName, "ADMIN")) {
            all = securityManager.listRoles();
            all.remove("NOPASSWORD");
        } else if (StringUtils.equals(roleName, "PORTAL_USER")) {
            all = Arrays.asList("ADMIN", "PORTAL_USER", "PORTAL_VIEWER");
        } else if (StringUtils.equals(roleName, "ADMIN") || StringUtils.equals(roleName, "PORTAL_USER")
            || StringUtils.equals(roleName, "PORTAL_VIEWER")) {
        } else {
            all = Arrays.asList("ADMIN", "PORTAL_VIEWER");
        }
        return securityManager.listUsers(null, all, null);
    }

    private String getUnusedJsonValue(List<String> total, String[] exclude) {
        // total is modified in place; an empty or null exclude leaves it unchanged, and a null
        // total is passed to getJsonValue as null.
        if (null != total && ArrayUtils.isNotEmpty(exclude)) {
            total.removeAll(Arrays.asList(exclude));
        }
        return getJsonValue(total);
    }

    /**
     * URL参数partialUpdate为true（忽略大小写）时表示部分更新
     * 
     * @return
     */
    public boolean isPartialUpdate() {
        String partialUpdateValue = this.getURLParameter().get(PARTIAL_UPDATE_KEY);
        // Absence or any value other than "true" in any case means a full update.
        return "true".equalsIgnoreCase(partialUpdateValue);
    }

    /**
     * 获取roleName和userName
     * 
     * @param request
     * @param subjectName 为roleName和userName
     * @return
     */
    protected String getResourceName(Request request, String subjectName) {
        String result = null;
        if (request != null) {
            // Everything from the last dot on is removed: "alice.json" becomes "alice" and
            // "a.b.rjson" becomes "a.b"; a blank name or one without a dot passes unchanged.
            result = (String)(request.getAttributes().get(subjectName));
            // 去掉名称末尾的后缀名
            if (StringUtils.isNotBlank(result) && result.lastIndexOf('.') != -1) {
                result = result.substring(0, result.lastIndexOf('.'));
            }
        }
        return result;
    }

    /**
     * 构造函数
     * 
     * @param context
     * @param request
     * @param response
     */
    public SecuritySubjectResourceBase(Context context, Request request, Response response) {
        super(context, request, response);
        // GET, PUT and DELETE are registered, each handled through processRequest.
        supportedOperations(Method.GET.toString(), Method.PUT.toString(), Method.DELETE.toString());
    }

    /**
     * Message bundle for the Bad Request errors raised by checkRequestEntityObjectValid.
     */
    private static ResourceManager resourceManager = new ResourceManager(
            "com.torrerio.services.rest.SecurityResource");
}
