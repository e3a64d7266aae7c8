/*
 * Shared string constants: section names of the shiro ini file, built-in role names and their
 * default permissions, resource type tags, and keys for OAuth and pac4j login. MAIN_SECTION_NAME
 * is the section from which CasRealm reads its "casRealm."-prefixed keys. The role literals "USER"
 * and "EVERYONE" that CasRealm grants match names kept here and elsewhere, so renaming a constant
 * does not rename those literals. Each value is a compile-time constant except the two OAuth URLs.
 */
package com.torrerio.services.security;

public class Constant {

	public static final String DEFAULTSPLIT = ",";
	public static final String USERS_SECTIONNAME = "users";
	public static final String USERGROUPS_SECTIONNAME = "usergroups";
	public static final String ROLES_SECTIONNAME = "roles";
	public static final String MAIN_SECTION_NAME = "main";
	public static final String URLS_SECTIONNAME = "urls";
	public static final String URLIDS_SECTIONNAME = "urlIDs";
	public static final String INSTANCES_SECTIONNAME = "instances";
	public static final String PERMISSIONS_ECTIONNAME = "perms";
	public static final String DESCRIPTIONS_SECTIONNAME = "descs";
	public static final String NOPERMISSION_TAG = "noPermission";
	
	public static final String CONFIG_TAG = "config";
	public static final String ENABLED_TAG = "enabled";
    
	
	/**
	 * 管理员角色名
	 */
	static public final String ADMIN_ROLE_NAME = "ADMIN";

	/**
	 * 发布者角色名
	 */
	static public final String PUBLISHER_ROLE_NAME = "PUBLISHER";

	/**
	 * 发布者角色默认的权限
	 */
	static public final String PUBLISHER_PERMISSION_STRING = "publish";
	
	/**
	 * 普通用户角色名
	 */
	static public final String USER_ROLE_NAME = "USER";

	/**
	 * 门户用户角色名
	 */
	static public final String PORTAL_USER_ROLE_NAME = "PORTAL_USER";
	
	/**
	 * 普通用户的默认权限
	 */
	static public final String USER_PERMISSION = "access_services_permission";
	
	/**
	 * Role name kept next to the admin, publisher, user and portal user roles.
	 */
	static public final String SYSTEM_ROLE_NAME = "SYSTEM";
	
	static public final String SYSTEM_INTERFACE_VIEW = "SYSTEM_INTERFACE_VIEW";
	
	//资源类型 提供程序
	static public final String TYPE_PROVIDER = "provider";
	
	//资源类型 提供程序集
	static public final String TYPE_PROVIDERSET = "providerset";
	
	//资源类型 组件
	static public final String TYPE_COMPONENT = "component";
	
	//资源类型 组件集
	static public final String TYPE_COMPONENTSET = "componentset";
	
	//资源类型 接口
	static public final String TYPE_INTERFACE = "interface";
	
	//资源类型 服务
	static public final String TYPE_INSTANCE = "instance";
	
	//权限标识为 * 时，表示全部权限。
	static public final String ALLPERMISSIONS_TAG = "*";
	
	static public final String CASFILTER_URLPREFIX = "shiro-cas";
	
	static public final String DOES_NOT_EXIST_RESOURCE = "does_not_exist_resource";
	
	static public final String OAUTH_ATTRIBUTE_STATE = "oauth_attribute_state";

	static public final String OAUTH_ATTRIBUTE_TOKEN_ = "oauth_attribute_token";

	static public final String OAUTH_ATTRIBUTE_OPEN_ID = "oauth_attribute_open_id";
	
	static public final String OAUTH_ATTRIBUTE_CLIENT_ID = "oauth_attribute_client_id";
	
	static public final String OAUTH_STATE_SPLIT = "s";
	
	static public final String BUILT_IN_OAUTH_TYPE_QQ = "QQ";

	static public final String BUILT_IN_OAUTH_TYPE_WEIBO = "WEIBO";
	
	/**
	 * Both OAuth URLs are read from system properties once, when the class loads, with built-in
	 * defaults, so changing a property afterwards has no effect.
	 */
	static public final String OAUTH_URL_WEIBO = System.getProperty("OAUTH_WEIBO", "https://api.weibo.com");
	
	static public final String OAUTH_URL_QQ = System.getProperty("OAUTH_QQ", "https://graph.qq.com");
	
	static public final String KEYCLOAK_CONFIG_NAME = "keycloakConfig";
	
	static public final String PAC4J_LOGIN_REFERER = "pac4jLoginReferer";
	
	static public final String KEYCLOAK_LOGIN_URL_SUFFIX = "keycloak-login";
}
