/*
 * Serves REST requests for the security model (users, user groups, roles and URL rules) on top of
 * the shared Manager instance, with each subclass choosing the subject type through
 * getSubjectType. processRequest dispatches first on subject type and then on HTTP method to the
 * matching Manager call, while removeResource deletes a batch of identifiers. getSubjectName turns
 * a path attribute into a subject name, and creates of users, groups and roles must pass
 * isValidSubjectName first. Updates read the stored object before altering it, so the
 * record*Changed methods can compare old and new and write one operation-log entry saying which
 * parts changed. Every info-level operation-log entry ends with the caller's name, address and
 * URL, captured once per request in the constructor.
 */
package com.torrerio.services.rest.resources.impl;

import com.torrerio.server.common.MetaInfoContainer;
import com.torrerio.services.rest.HttpException;
import com.torrerio.services.rest.PostResult;
import com.torrerio.services.rest.RestContext;
import com.torrerio.services.rest.commontypes.RequestEntityParamInfo;
import com.torrerio.services.rest.resources.ResourceBase;
import com.torrerio.services.rest.resources.SecurityResource;
import com.torrerio.services.rest.util.JsonConverter;
import com.torrerio.services.security.CasRealm;
import com.torrerio.services.security.Manager;
import com.torrerio.services.security.Role;
import com.torrerio.services.security.ShiroUtil;
import com.torrerio.services.security.SubjectType;
import com.torrerio.services.security.UrlRule;
import com.torrerio.services.security.User;
import com.torrerio.services.security.UserGroup;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.OperationResourceManager;
import com.torrerio.services.util.ResourceManager;
import com.torrerio.services.util.log.OperationLogBasicInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.shiro.SecurityUtils;
import org.restlet.Context;
import org.restlet.Request;
import org.restlet.Response;
import org.restlet.data.CharacterSet;
import org.restlet.data.Method;
import org.restlet.data.Reference;
import org.restlet.data.Status;
import org.slf4j.cal10n.LocLogger;

/**
 * @ClassName: SecurityResourceBase
 * @Description: 用户安全基础资源类
 * 
 */
public abstract class SecurityResourceBase extends ResourceBase {
	/**
	 * Message bundle for error texts and most log texts. It is built from the same bundle name as
	 * operationResource, and the methods below use both of them.
	 */
	private static ResourceManager resourceManager = new ResourceManager("com.torrerio.services.rest.SecurityResource");
	
	/**
	 * Set once in the constructor from Manager.getInstance(). processRequest and removeResource
	 * reach it only through getSecurityManager().
	 */
	protected Manager securityManager;
	
	protected static final OperationResourceManager operationResource = new OperationResourceManager("com.torrerio.services.rest.SecurityResource");
	
	/**
	 * Operation logger bound to operationResource. Info-level entries here form the audit trail of
	 * security changes.
	 */
	private static LocLogger operationLogger = LogUtil.getOperationLocLogger(SecurityResourceBase.class, operationResource);
	
	/**
	 * Request attribute names that getSubjectName looks up to find the subject addressed by the
	 * URL path.
	 */
	protected static final String USERPARAMNAME = "userName";
	
	protected static final String USERGROUPPARAMNAME = "userGroupName";
	
	protected static final String ROLEPARAMNAME = "roleName";
	
	protected static final String URLRULEPARAMNAME = "urlRuleName";
	
	/**
	 * Query parameters read by a role list GET. If both are given, instance wins over notInstance.
	 */
	private final static String instanceParamName = "instance";
	
	private final static String notInstanceParamName = "notInstance";
	
	/**
	 * Per-request caller context, appended to every info-level operation-log line this class
	 * writes.
	 */
	private OperationLogBasicInfo operationLogInfo = new OperationLogBasicInfo();

	/**
	 * Constructor
	 * @param context
	 * @param request
	 * @param response
	 */
	public SecurityResourceBase(Context context, Request request, Response response) {
		// Captures the caller's identity, address and URL once per request. This needs a Shiro
		// subject with a non-null principal bound to the current thread, because
		// getPrincipal().toString() is called with no null check.
		super(context, request, response);
		
		securityManager = Manager.getInstance();
		//初始化操作日志的相关信息
		operationLogInfo.userName = SecurityUtils.getSubject().getPrincipal().toString();
		operationLogInfo.clientAddress = request.getClientInfo().getAddress();
		operationLogInfo.requestURL = request.getResourceRef().toString();
	}

	/**
	 * @Function: isResourceExist
	 * @Description: 判断资源是否存在 
	 */
	@Override
	public boolean isResourceExist() {
		// The resource counts as existing whenever the Manager singleton is available. No
		// particular subject is checked here.
		return getSecurityManager() != null;
	}

	/**
	 * @Function: getResourceContent
	 * @Description: 获取资源内容（先不支持该操作） 
	 */
	@Override
	public Object getResourceContent() {
		return null;
	};

	/**
	 * @Function: isUpdate
	 * @Description: 判断­资源是否实现更新方法 
	 */
	public boolean isUpdate() {
		// Read-only stub. Reporting false here, together with the empty or null-returning
		// overrides below, keeps the base class's generic update and add paths from acting on
		// these resources. Writes go through processRequest instead.
		return false;
	}

	/**
	 * @Function: update
	 * @Description: 更新资源内容（该操作只用于读取值支持资源管理，所以这里为空实现）
	 * @Parameters: content 需要更新的资源实体内容，派生类将Object对象转换成相应的content类 
	 */
	public void update(Object content) throws HttpException {
	}
	
    /**
     * @Function: doDelete
     * @Description: 删除资源内容（该操作只用于读取值支持资源管理，所以这里为空实现）
     */
	public void doDelete() throws HttpException {
	}

	/**
	 * @Function: create
	 * @Description: 创建资源（该操作只用于读取值支持资源管理，所以这里为空实现） 
	 */
	public void create(Object content) throws HttpException {
	}

	/**
	 * @Function: createChild
	 * @Description: 创建新的子资源路径的URL（该操作只用于读取值支持资源管理，所以这里为空实现）
	 * @Parameters: content 需要用来创建新资源的资源实体内容，派生类将Object对象转换成相应的content类 
	 */
	public PostResult createChild(Object content) throws HttpException {
		return null;
	}
	
    /**
     * @Function: addResourceContent
     * @Description: 添加资源（该操作只用于读取值支持资源管理，所以这里为空实现） 
     */
	public void addResourceContent(Object content) {
	}

	/**
	 * @Function: getChildResourceStatus
	 * @Description: 取得指名的子资源的状态内容（该操作只用于读取值支持资源管理，所以这里为空实现）
	 * @Parameters: childResourceUrl 子资源URL 
	 */
	public Object getChildResourceStatus(String childResourceUrl) {
		return null;
	}

	/**
	 * @Function: isAddContent
	 * @Description: 判断资源是否实现对内容的修改（该操作只用于读取值支持资源管理，所以这里为空实现）
	 */
	public boolean isAddContent() {
		return false;
	}

	/**
	 * @Function: getRequestEntityParamInfo
	 * @Description: 根据不同的 Method 取得 request 的参数信息（该操作只用于读取值支持资源管理，所以这里为空实现） 
	 */
	public RequestEntityParamInfo getRequestEntityParamInfo(Method method) {
		return null;
	}

	/**
	 * Builds the template variables for the page: the root URL and context mapping from the base
	 * class, the domain metadata when it is available, and casRealmEnabled as the string "true" or
	 * "false". A missing CAS realm is reported as "false", the same as a disabled one.
	 */
	@Override
	public Map<String, Object> getCustomVariableMap() {
		Map<String, Object> variableMap = super.createRootURLAndContextNameMapping();
		// 添加 metainfo 到构建模版的变量中
		this.addMetaInfo(variableMap);
		
		// 构造并设置cas认证的参数
		CasRealm casRealm = ShiroUtil.getCasRealm();
		if(casRealm!=null){
			variableMap.put("casRealmEnabled", String.valueOf(casRealm.isEnabled()));
		}else{
			variableMap.put("casRealmEnabled", "false");
		}
		
		return variableMap;
	}
	
    /**
     * Adds metaInfo and metaCapabilities only when the rest context holds a MetaInfoContainer
     * under "metaInfocontainer". A missing context, a value of another type or any exception
     * leaves the map untouched, so the page still renders, and the exception is logged only at
     * debug level.
     */
    private void addMetaInfo(Map<String, Object> variableMap) {
        try {
            RestContext restContext = getRestContext();
            if (null == restContext) {
                return;
            }
            Object object = restContext.get("metaInfocontainer");
            if (object instanceof MetaInfoContainer) {
                MetaInfoContainer metaInfoContainer = (MetaInfoContainer) object;
                variableMap.put("metaInfo", metaInfoContainer.getTypes()); // 领域对象类型
                variableMap.put("metaCapabilities", metaInfoContainer.getMetaCapabilities()); // 能力和领域对象类型映射关系
            }
        } catch (Exception e) {
        	operationLogger.debug("Add metainfo error.", e);
        }
    }
	
	/**
	 * @Function: processRequest
	 * @Description: 处理前台页面发送的各种http请求 
	 */
	protected Object processRequest(Method method, boolean isListResource){
        // Returns the body for GET and POST. PUT, DELETE and any other method return null. Both
        // the subject name from the path and the entity cast are computed before the method check,
        // so for GET and DELETE the cast entity is simply unused.
        Object resource = null;
        Manager securityManager = this.getSecurityManager();
        SubjectType subjectType = this.getSubjectType();
        Object entityObject = this.getRequestEntityObject();
        if(SubjectType.USER.equals(subjectType)){
            String userName = this.getSubjectName(USERPARAMNAME);
            User user = (User)entityObject;
            if(Method.GET.equals(method)){
                //根据请求的参数判断是要获取单个资源还是多个资源
                if(!isListResource){
                    resource = securityManager.getUser(userName);
                }else{
                    // A user list GET returns rows rather than User objects. Each row is a
                    // String[5] of name, comma-joined groups, comma-joined roles, isLocked and
                    // expirationTime. The group and role cells stay "" when the user has none.
                    List<User> users = securityManager.getAllUsers();
                    List<Object[]> securityInfos = new ArrayList<Object[]>();
                    for(User item : users){
                    		String[] securityInfo = new String[]{
                                item.name,
                                "",
                                "",
                                String.valueOf(item.isLocked),
                                String.valueOf(item.expirationTime)
                            };
                         //去除系统内置用户组
                        if(ArrayUtils.isNotEmpty(item.userGroups)){
                            // removeElement drops only the first "LDAP_AUTHORIZED" entry before
                            // joining. For example, groups {"g1","LDAP_AUTHORIZED","g2"} become
                            // "g1,g2".
                            securityInfo[1] = StringUtils.join(ArrayUtils.removeElement(item.userGroups, "LDAP_AUTHORIZED"), ",");
                        }
                        //去除系统内置角色
                        if(ArrayUtils.isNotEmpty(item.roles)){
                            // Hides the built-in "SYSTEM" role in the same way. For example, roles
                            // {"SYSTEM","admin"} become "admin".
                            securityInfo[2] = StringUtils.join(ArrayUtils.removeElement(item.roles, "SYSTEM"), ",");
                        }
                        securityInfos.add(securityInfo);
                    }
                    resource = securityInfos;
                }
            }
            else if(Method.PUT.equals(method)){
            	// The stored user is read before alterUser so that recordUserChanged can compare
            	// the old and new password, groups and roles. Reading it after the alter would
            	// compare the new state with itself.
            	User oldUser = securityManager.getUser(userName);
        		securityManager.alterUser(userName, user);
            	recordUserChanged(user, oldUser);
            }
            else if(Method.DELETE.equals(method)){
                securityManager.removeUser(userName);
            }
            else if(Method.POST.equals(method)){
            		// Names are checked before addUser, so an invalid name gives HTTP 400 and
            		// nothing is created.
            		if(!isValidSubjectName(user.name)) {
            			throw new HttpException(400, resourceManager.getMessage(SecurityResource.USERNAME_INVALID));
            		}
                securityManager.addUser(user);
                PostResult postResult = new PostResult();
                postResult.childID = user.name;
                // The child URL is the current remaining URL plus the new name. For example,
                // remaining "/users" and name "alice" give "/users/alice".
                postResult.childUrl = getRemainingURL() + "/" + user.name;
                resource = postResult;
                operationLogger.info(resourceManager.getMessage(SecurityResource.SECURITYRESOURCEBASE_USER_POST_SUCCEED, user.name) + operationLogInfo);
            }
        }else if(SubjectType.USERGROUP.equals(subjectType)){
            String groupName = this.getSubjectName(USERGROUPPARAMNAME);
            UserGroup userGroup = (UserGroup) entityObject;
            if (Method.GET.equals(method)) {
                if (isListResource) {
                    resource = securityManager.getAllUserGroup();
                } else {
                    resource = securityManager.getUserGroup(groupName);
                }
            } else if (Method.PUT.equals(method)) {
            	// As with users, the old group is read before the alter so that the log can tell
            	// changes to roles apart from changes to members.
            	UserGroup oldUserGroup = securityManager.getUserGroup(groupName);
                securityManager.alterUserGroup(groupName ,  userGroup);
                recordUserGroupChanged(userGroup, oldUserGroup);
            } else if (Method.DELETE.equals(method)) {
                securityManager.removeUserGroup(groupName);
                operationLogger.info(resourceManager.getMessage(SecurityResource.SECURITYRESOURCEBASE_USERGROUP_DELETE_SUCCEED, groupName) + operationLogInfo);
            } else if (Method.POST.equals(method)) {
            		if(!isValidSubjectName(userGroup.name)) {
            			throw new HttpException(400, resourceManager.getMessage(SecurityResource.GROUPNAME_INVALID));
            		}
                securityManager.addUserGroup(userGroup);
                PostResult postResult = new PostResult();
                postResult.childID = userGroup.name;
                postResult.childUrl = getRemainingURL() + "/" + userGroup.name;
                resource = postResult;
                operationLogger.info(resourceManager.getMessage(SecurityResource.SECURITYRESOURCEBASE_USERGROUP_POST_SUCCEED, userGroup.name) + operationLogInfo);
            }
        }else if(SubjectType.ROLE.equals(subjectType)){
            String roleName = this.getSubjectName(ROLEPARAMNAME);
            Role role = (Role) entityObject;
            if (Method.GET.equals(method)) {
                if (isListResource) {
                    // For a role list, ?instance=X returns listRolesByInstance(X). Otherwise
                    // ?notInstance=Y returns listRolesByNotInstance(Y), and with neither parameter
                    // all roles are returned.
                    String instance = getURLParameter().get(instanceParamName);
                    String notInstance = getURLParameter().get(notInstanceParamName);
                    if(null != instance){
                        resource = securityManager.listRolesByInstance(instance);
                    }
                    else if(null != notInstance){
                        resource = securityManager.listRolesByNotInstance(notInstance);
                    }
                    else{
                        resource = securityManager.getAllRoles();
                    }
                } else {
                    resource = securityManager.getRole(roleName);
                }
            } else if (Method.PUT.equals(method)) {
            	// The old role is captured before alterRole for recordRolesChanged, in the same
            	// order as for users and groups.
            	Role oldRole = securityManager.getRole(roleName);
                securityManager.alterRole(roleName,role);
                recordRolesChanged(role, oldRole);
            } else if (Method.DELETE.equals(method)) {
                securityManager.removeRole(roleName);
            } else if (Method.POST.equals(method)) {
            		if(!isValidSubjectName(role.name)) {
            			throw new HttpException(400, resourceManager.getMessage(SecurityResource.ROLENAME_INVALID));
            		}
                securityManager.addRole(role);
                PostResult postResult = new PostResult();
                postResult.childID = role.name;
                postResult.childUrl = getRemainingURL() + "/" + role.name;
                resource = postResult;
                operationLogger.info(resourceManager.getMessage(SecurityResource.SECURITYRESOURCEBASE_ROLE_POST_SUCCEED,role.name) + operationLogInfo);
            }
        }
        else if(SubjectType.URLRULE.equals(subjectType)){
            String urlRuleId = this.getSubjectName(URLRULEPARAMNAME);
            UrlRule urlRule = (UrlRule)entityObject;
            if(Method.GET.equals(method)){
                if(isListResource){
                     resource = securityManager.listUrlRules();
                }else{
                    resource = securityManager.getUrlRule(urlRuleId);
                }
            }
            else if(Method.PUT.equals(method)){
                // On PUT the id from the URL path overwrites any id in the body, so the path
                // decides which rule is stored under which id.
                urlRule.id = urlRuleId;
                securityManager.alterUrlRule(urlRuleId, urlRule);
            }
            else if(Method.DELETE.equals(method)){
                securityManager.removeUrlRule(urlRuleId);
            }
            else if(Method.POST.equals(method)){
                // URL rules skip isValidSubjectName, and the child ID and URL come from the id
                // carried in the posted entity.
                securityManager.addUrlRule(urlRule);
                PostResult postResult = new PostResult();
                postResult.childID = urlRule.id;
                postResult.childUrl = getRemainingURL() + "/" + urlRule.id;
                resource = postResult;
            }
        }
        else{
            // A subject type outside the four handled ones is reported as HTTP 500.
            throw new HttpException(500, "subject " + subjectType + " does not exist");
        }
		return resource;
	}
	
	
	/**
	 * @Function: removeResource
	 * @Description: 移除指定的权限信息资源
	 * @Parameters: object 资源对象
	 */
	@SuppressWarnings("unchecked")
	protected void removeResource(Object object){
        // The body must be a list of identifier strings. Each identifier is removed in list order,
        // so a failure partway through leaves the earlier removals in place.
        List<String> subjectIdentifiers = (List<String>)object;
        Manager securityManager = this.getSecurityManager();
        SubjectType subjectType = this.getSubjectType();
        try{
            if(SubjectType.USER.equals(subjectType)){
            	// If the list contains the system user's name, the whole batch is rejected with
            	// 400 before any user is removed.
            	User systemUser = securityManager.getSystemUser();
            	if(subjectIdentifiers.contains(systemUser.name)){
            		throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, resourceManager.getMessage(SecurityResource.MANAGER_CHECKSYSTEMUSER_REMOVE_SYSTEMUSER, systemUser.name));
            	}
                for(String subjectIdentifier : subjectIdentifiers){
                    securityManager.removeUser(subjectIdentifier);
                    operationLogger.info(resourceManager.getMessage(SecurityResource.SECURITYRESOURCEBASE_REMOVE_USER_SUCCEED, subjectIdentifier) + operationLogInfo);
                }
            }
            else if(SubjectType.USERGROUP.equals(subjectType)){
                for(String subjectIdentifier : subjectIdentifiers){
                    securityManager.removeUserGroup(subjectIdentifier);
                    operationLogger.info(resourceManager.getMessage(SecurityResource.SECURITYRESOURCEBASE_USERGROUP_DELETE_SUCCEED, subjectIdentifier) + operationLogInfo);
                }
            }
            else if(SubjectType.ROLE.equals(subjectType)){
                for(String subjectIdentifier : subjectIdentifiers){
                    securityManager.removeRole(subjectIdentifier);
                    operationLogger.info(resourceManager.getMessage(SecurityResource.SECURITYRESOURCEBASE_REMOVE_ROLE_SUCCEED, subjectIdentifier) + operationLogInfo);
                }
            }
            else if(SubjectType.URLRULE.equals(subjectType)){
                for(String subjectIdentifier : subjectIdentifiers){
                    securityManager.removeUrlRule(subjectIdentifier);
                    operationLogger.info(resourceManager.getMessage(SecurityResource.SECURITYRESOURCEBASE_REMOVE_URLRULE_SUCCEED, subjectIdentifier) + operationLogInfo);
                }
            }
            else{
                throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, "subject " + subjectType + " does not exist");
            }
        }catch(IllegalArgumentException ex){
        	// The Manager signals protected deletions through IllegalArgumentException. When the
        	// message marks a built-in role, the second space-separated word, with "。" removed, is
        	// logged as the role name. For example, a message "p r1。" logs "r1".
        	if(ex.getMessage().contains("不能删除系统内置角色")) {
        		operationLogger.info(resourceManager.getMessage(SecurityResource.SECURITYRESOURCEBASE_REMOVE_ROLE_FAILED, ex.getMessage().split(" ")[1].replace("。", "")) + operationLogInfo);
        	}
        	// Refusals to delete a built-in user group are logged with their message unchanged.
        	if(ex.getMessage().contains("Not allowed to delete system built-in userGroup")) {
        		operationLogger.info(ex.getMessage() + operationLogInfo);
        	}
            // Every IllegalArgumentException, logged or not, reaches the client as HTTP 400
            // carrying the Manager's message.
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, ex.getMessage(), ex);
        }
	}
	
	/**
	 * @Function: getSubjectName
	 * @Description: 从前台页面发送的http请求URI中获取具体的主体名称，即userName，userGroupName，roleName，urlRuleName
	 * @Parameters: subParamName 主体名称字符串，即userName，userGroupName，roleName，urlRuleName
     * @Return: String 从http请求uri中解析出的url参数值（即具体的主体名称）
	 */
	protected String getSubjectName(String subParamName){
		// Returns null when the attribute is missing or is not a String.
		Object subNameObject = getRequest().getAttributes().get(subParamName);
		if (subNameObject instanceof String) {
			String subjectName = (String) subNameObject;
			
			//防止当参考URL中含“.”时被restlet框架看成扩展名而去掉其后边内容
			int lastDotPosition = subjectName.lastIndexOf('.');
			// Everything from the last dot onward is dropped, so only the part before the final
			// dot is kept. For example, "john.json" becomes "john" and "a.b.c" becomes "a.b".
			if (lastDotPosition != -1) {
				subjectName = subjectName.substring(0, lastDotPosition);
			}
			// Decoding runs after the dot is stripped, so an encoded dot survives. For example,
			// "a%2Eb" has no literal dot and decodes to "a.b", and "alice%20b.json" becomes "alice
			// b".
			subjectName = Reference.decode(subjectName, CharacterSet.UTF_8);
			return subjectName;
        }
		return null;
	}
	
	/**
	 * @Function: resolveSubjectClass
	 * @Description: 根据规则实体名称，取得相应名称的类型
	 * @Parameters: subjectType 规则实体名称
	 */
	protected Class<?> resolveSubjectClass(SubjectType subjectType){
        // Maps a subject type to the entity class that a request body is converted into. An
        // unknown type gives HTTP 500, matching processRequest.
        if(SubjectType.USER.equals(subjectType)){
            return User.class;
        }else if(SubjectType.ROLE.equals(subjectType)){
            return Role.class;
        }else if(SubjectType.USERGROUP.equals(subjectType)){
            return UserGroup.class;
        }else if(SubjectType.URLRULE.equals(subjectType)){
            return UrlRule.class;
        }else
            throw new HttpException(500, "subject " + subjectType + " does not exist");
    }
	
	/**
	 * @Function: getSecurityManager
	 * @Description: 完成获取用户安全管理器的任务
	 */
	protected Manager getSecurityManager(){
		return this.securityManager;
	}
	
	/**
	 * @Function: getSubjectType
	 * @Description: 抽象方法，获取主体类型，具体调用在子类实现
	 */
	abstract SubjectType getSubjectType();
	
	/**
	 * @Function: supportedOperations
	 * @Description: 设置资源支持的操作
	 * @Parameters: httpOperationKeys 
	 * @Exsamples: 可能为POST，PUT，GET，DELETE 
	 */
	protected void supportedOperations(String... httpOperationKeys){
		// Varargs convenience that wraps the keys in a fixed-size list before handing them to the
		// base class.
		setSupportedOperations(Arrays.asList(httpOperationKeys));
	}
	
    /**
      * @Function: getJsonValue
      * @Description: 将对象以json值返回
      * @param obj
      * @return String 资源对象的json串
      *         
      */
	protected String getJsonValue(Object obj){
        // Returns null when the input is null or when the converter yields null. Otherwise it
        // returns the converter result's toString().
        Object result = null;
        JsonConverter converter = new JsonConverter();
        if (null != obj) {
            result = converter.toFormatedObject(obj);
        }
        if (null != result) {
    		return result.toString();
        }
		return null;
	}
	
	/**
	 * @Function: recordUserGroupChanged
	 * @Description: 记录更新用户组权限的操作日志
	 * @Parameters: currentUserGroup 修改后的用户组
	 * @Parameters: oldUserGroup 修改前的用户组
	 */
	protected void recordUserGroupChanged(UserGroup currentUserGroup, UserGroup oldUserGroup) {
		//判断前端传过来的用户组和其在数据库保存的原信息，是否有变化
		boolean rolesEqual = Arrays.equals(currentUserGroup.roles, oldUserGroup.roles);
		// Arrays.equals is order-sensitive, so members reordered without being added or removed
		// still count as a change. Two null arrays compare equal.
		boolean usersEqual = Arrays.equals(currentUserGroup.users, oldUserGroup.users);
		
		// The four combinations of rolesEqual and usersEqual each pick their own message key. When
		// nothing differs, the generic update message is logged.
		if(rolesEqual && !usersEqual) { //只修改了User
			operationLogger.info(operationResource.getMessage(SecurityResource.SECURITYRESOURCEBASE_USERGROUP_USERS_PUT_SUCCEED, oldUserGroup.name) + operationLogInfo);
		}else if(!rolesEqual && usersEqual) { //只修改了role
			operationLogger.info(operationResource.getMessage(SecurityResource.SECURITYRESOURCEBASE_USERGROUP_ROLES_PUT_SUCCEED, oldUserGroup.name) + operationLogInfo);
		}else if(!usersEqual && !rolesEqual) {
			operationLogger.info(operationResource.getMessage(SecurityResource.SECURITYRESOURCEBASE_USERGROUP_ROLES_USERS_PUT_SUCCEED, oldUserGroup.name) + operationLogInfo);
		}else {
			operationLogger.info(operationResource.getMessage(SecurityResource.SECURITYRESOURCEBASE_USERGROUP_PUT_SUCCEED, oldUserGroup.name) + operationLogInfo);
		}
	}
	
	/**
	 * @Function: recordUserChanged
	 * @Description: 记录修改用户的权限的操作日志
	 * @Parameters: currentUser 修改后的用户
	 * @Parameters: oldUser 修改前的用户
	 */
	protected void recordUserChanged(User currentUser, User oldUser) {
		// The stored user's password must be non-null, since equals is called on it. The group and
		// role arrays use the null-tolerant Arrays.equals.
		boolean passwordEqual = oldUser.password.equals(currentUser.password);
		boolean userGroupEqual = Arrays.equals(currentUser.userGroups, oldUser.userGroups);
		boolean roleEqual = Arrays.equals(currentUser.roles, oldUser.roles);
		
		// Each of the seven combinations with at least one change picks a specific message key.
		// For example, a changed password with the same groups and roles logs the password-only
		// message.
		if(!passwordEqual && userGroupEqual && roleEqual) { //只修改了password
			operationLogger.info(operationResource.getMessage(SecurityResource.SECURITYRESOURCEBASE_USER_PASSWORD_PUT_SUCCEED, oldUser.name) + operationLogInfo);
		}else if(passwordEqual && !userGroupEqual && roleEqual){ //只修改了userGroup
			operationLogger.info(operationResource.getMessage(SecurityResource.SECURITYRESOURCEBASE_USER_GROUPS_PUT_SUCCEED, oldUser.name) + operationLogInfo);
		}else if(passwordEqual && userGroupEqual && !roleEqual) { //只修改了role
			operationLogger.info(operationResource.getMessage(SecurityResource.SECURITYRESOURCEBASE_USER_ROLES_PUT_SUCCEED, oldUser.name) + operationLogInfo);
		}else if(!passwordEqual && !userGroupEqual && roleEqual) {
			operationLogger.info(operationResource.getMessage(SecurityResource.SECURITYRESOURCEBASE_USER_PASSWORD_GROUPS_PUT_SUCCEED, oldUser.name) + operationLogInfo);
		}else if(!passwordEqual && userGroupEqual && !roleEqual) {
			operationLogger.info(operationResource.getMessage(SecurityResource.SECURITYRESOURCEBASE_USER_PASSWORD_ROLES_PUT_SUCCEED, oldUser.name) + operationLogInfo);
		}else if(passwordEqual && !userGroupEqual && !roleEqual) {
			operationLogger.info(operationResource.getMessage(SecurityResource.SECURITYRESOURCEBASE_USER_GROUPS_ROLES_PUT_SUCCEED, oldUser.name) + operationLogInfo);
		}else if(!passwordEqual && !userGroupEqual && !roleEqual) {
			operationLogger.info(operationResource.getMessage(SecurityResource.SECURITYRESOURCEBASE_USER_PASSWORD_GROUPS_ROLES_PUT_SUCCEED, oldUser.name) + operationLogInfo);
		}else {
			// Reached only when password, groups and roles all match, so the generic user-updated
			// message is logged.
			operationLogger.info(operationResource.getMessage(SecurityResource.SECURITYRESOURCEBASE_USER_PUT_SUCCEED, oldUser.name) + operationLogInfo);
		}
	}
	
	/**
	 * @Function: recordRolesChanged
	 * @Description: 记录修改角色权限的操作日志
	 * @Parameters: currentRole 修改后的角色
	 * @Parameters: oldRole 修改前的角色
	 */
	protected void recordRolesChanged(Role currentRole, Role oldRole) {
		boolean userGroupEqual = Arrays.equals(currentRole.userGroups, oldRole.userGroups);
		boolean userEqual = Arrays.equals(currentRole.users, oldRole.users);
		// The permissions count as equal when both are null, or when the new ones are non-null and
		// equal the old ones. A null new value against a non-null old one stays unequal.
		boolean permissionEqual = false;
		if(currentRole.permissions == null && oldRole.permissions == null) {
			permissionEqual = true;
		}else if(currentRole.permissions != null) {//参考Permission的equal方法
			permissionEqual = currentRole.permissions.equals(oldRole.permissions);
		}
		// As for users, each of the seven change combinations of groups, users and permissions
		// picks its own key. Note that this method uses resourceManager, while the user and group
		// recorders use operationResource.
		if(!userGroupEqual && userEqual && permissionEqual) { //只修改userGroup
			operationLogger.info(resourceManager.getMessage(SecurityResource.SECURITYRESOURCEBASE_ROLES_USERGROUPS_PUT_SUCCEED, oldRole.name) + operationLogInfo);
		}else if(userGroupEqual && !userEqual && permissionEqual) { //只修改user
			operationLogger.info(resourceManager.getMessage(SecurityResource.SECURITYRESOURCEBASE_ROLES_USER_PUT_SUCCEED, oldRole.name) + operationLogInfo);
		}else if(userGroupEqual && userEqual && !permissionEqual) { //只修改permission
			operationLogger.info(resourceManager.getMessage(SecurityResource.SECURITYRESOURCEBASE_ROLES_PERMISSIONS_PUT_SUCCEED, oldRole.name) + operationLogInfo);
		}else if(!userGroupEqual && !userEqual && permissionEqual) { //只不修改permission
			operationLogger.info(resourceManager.getMessage(SecurityResource.SECURITYRESOURCEBASE_ROLES_USERS_AND_USERGROUPS_PUT_SUCCEED, oldRole.name) + operationLogInfo);
		}else if(!userGroupEqual && userEqual && !permissionEqual) { //只不修改user
			operationLogger.info(resourceManager.getMessage(SecurityResource.SECURITYRESOURCEBASE_ROLES_USERGROUPS_AND_PERMISSIONS_PUT_SUCCEED, oldRole.name) + operationLogInfo);
		}else if(userGroupEqual && !userEqual && !permissionEqual) { //只不修改userGroup
			operationLogger.info(resourceManager.getMessage(SecurityResource.SECURITYRESOURCEBASE_ROLES_USERS_AND_PERMISSIONS_PUT_SUCCEED, oldRole.name) + operationLogInfo);
		}else if(!userGroupEqual && !userEqual && !permissionEqual) {
			operationLogger.info(resourceManager.getMessage(SecurityResource.SECURITYRESOURCEBASE_ROLES_USERS_AND_PERMISSIONS_AND_USERGROUPS_PUT_SUCCEED, oldRole.name) + operationLogInfo);
		}else {
			// None of the three parts changed, so the plain role-updated message is logged.
			operationLogger.info(resourceManager.getMessage(SecurityResource.SECURITYRESOURCEBASE_ROLE_PUT_SUCCEED, oldRole.name) + operationLogInfo);
		}
	}
	
	/**
	 * @Function: isValidSubjectName
	 * @Description: 判断创建用户或创建角色或创建用户组的名称是否合法：
	 * 4~18 个字符 ，可使用字母、数字、下划线，需以字母开头
	 */
	private Boolean isValidSubjectName(String source) {
		// A valid name has 4 to 18 characters, starts with an ASCII letter, and contains only
		// ASCII letters, digits and underscores. matches() applies each pattern to the whole
		// string. The patterns are compiled again on every call.
		Pattern numbersAndLettersAndUnderLine = Pattern.compile("^[A-Za-z0-9_]+");
		Pattern hasLetters = Pattern.compile("\\S*[A-Za-z]+\\S*");
		Pattern length = Pattern.compile("\\S{4,18}");
		boolean hasLetter;
		// Only the first character is tested, so the letter rule means "starts with a letter". An
		// empty name throws from substring before any pattern runs. For example, "1abc" fails
		// here.
		if(!hasLetters.matcher(source.substring(0, 1)).matches()) {
			hasLetter = false;
		}else {
			hasLetter = true;
		}
		boolean isNumbersAndLettersAndUnderLine;
		// matches() makes the ^ anchor redundant: the whole name must use letters, digits or
		// underscores. For example, "ab-c1" fails.
		if(numbersAndLettersAndUnderLine.matcher(source).matches()) {
			isNumbersAndLettersAndUnderLine = true;
		}else {
			isNumbersAndLettersAndUnderLine = false;
		}
		boolean rightLength;
		// Counts non-space characters across the whole string. For example, "abc" (3) and a
		// 19-character name both fail, while "ab_1" passes every check.
		if(length.matcher(source).matches()) {
			rightLength = true;
		}else {
			rightLength = false;
		}
		if(isNumbersAndLettersAndUnderLine && hasLetter && rightLength) {
			return true;
		}else {
			return false;
		}
	}
}
