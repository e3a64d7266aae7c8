/*
 * Holds the string names shared by the security code: role, user and group names, realm names,
 * resource-name prefixes, and Shiro permission strings together with String.format patterns.
 * Permission strings are colon-separated, with a domain, an action such as view, edit or '*', and
 * a target filled in for %s. Resource names join a type prefix to a name with '^'. The class is
 * final and has a private constructor, so it is never instantiated.
 */
package com.torrerio.services.security;

public final class SecurityConstants {

  /** 显式允许/拒绝时使用：访问服务 **/
  public static final String RESOURCE_PREFIX_SERVICE = "instance^";
  /**
   * Computed from the prefix, so it is 9 for instance^. For example,
   * substring(SERVICE_RESOURCE_PREFIX_LENGTH) of instance^World yields World.
   */
  public static final int SERVICE_RESOURCE_PREFIX_LENGTH = RESOURCE_PREFIX_SERVICE.length();

  public static final String PERMISSION_DENIED = "denied";
  /**
   * PERMISSION_GUEST_ONLY and PERMISSION_DENIED_TOKEN_ACCESS_WEBMANAGER below both start with this
   * prefix.
   */
  public static final String DENIED_PERMISSION_PREFEX = "denied:";

  /** 用户角色 **/
  /** 管理员 **/
  public static final String ROLE_ADMIN = "ADMIN";
  /** 发布用户 **/
  public static final String ROLE_PUBLISHER = "PUBLISHER";
  /** 普通用户 **/
  public static final String ROLE_USER = "USER";
  /** 通过OAuth认证的Portal用户 */
  public static final String ROLE_PORTAL_USER = "PORTAL_USER";
  public static final String ROLE_PORTAL_VIEWER = "PORTAL_VIEWER";
  /** related to iportal data center*/
  public static final String ROLE_DATA_CENTER = "DATA_CENTER";
  /** 任何人 **/
  public static final String ROLE_EVERYONE = "EVERYONE";
  /** 未经过认证的 */
  public static final String ROLE_UNAUTHORIZED = "UNAUTHORIZED";
  /** 登录密码为空的 */
  public static final String ROLE_NO_PW = "NOPASSWORD";
  /** 已经通过第三方认证的 **/
  public static final String GROUP_THIRD_PART_AUTHORIZED = "THIRD_PART_AUTHORIZED";

  public static final String GROUP_LDAP_AUTHORIZED = "LDAP_AUTHORIZED";

  /** 预编译权限 **/
  public static final String PERMISSION_DENIED_TOKEN_ACCESS_WEBMANAGER = "denied:webmanager";
  private static final String VIEW_PERMISSION_PATTERN = "view:%s";
  private static final String EDIT_PERMISSION_PATTERN = "edit:%s";
  /**
   * SecurityAuthorizationFilter treats a subject holding this permission as unauthenticated in
   * onAccessDenied, and calls ShiroUtil.removeLogoutFlag for it before a login redirect.
   */
  public static final String PERMISSION_GUEST_ONLY = "denied:guestonly";

  public static final String ROLE_SYSTEM_INTERFACE_VIEW = "SYSTEM_INTERFACE_VIEW";
  public static final String PERMISSION_PUBLISH = "publish";

  public static final String INI_OBJECT_NAME_SQLITE_REALM = "sqliteRealm";

  /** 访问服务 **/
  public static final String PERMISSION_PREFIX_ACCESS_SERVICE = "services:access:";
  /**
   * Example: String.format(PERMISSION_PATTERN_ACCESS_SERVICE, "World") gives
   * services:access:World, which starts with PERMISSION_PREFIX_ACCESS_SERVICE.
   */
  public static final String PERMISSION_PATTERN_ACCESS_SERVICE = "services:access:%s";

  /** 管理接口 **/
  public static final String PERMISSION_PREFIX_MANAGE_INTERFACE = "interface:";
  /**
   * The '*' action in the _ALL patterns matches any action under Shiro's wildcard permission
   * syntax, so interface:*:x covers both interface:view:x and interface:edit:x.
   */
  public static final String PERMISSION_PATTERN_MANAGE_INTERFACE_ALL = "interface:*:%s";
  public static final String PERMISSION_PATTERN_MANAGE_VIEW_INTERFACE = "interface:view:%s";
  public static final String PERMISSION_PATTERN_MANAGE_EDIT_INTERFACE = "interface:edit:%s";

  /** 管理配置 **/
  public static final String PERMISSION_PREFIX_MANAGE_COMPONENTSET = "componentset:";
  public static final String PERMISSION_PATTERN_MANAGE_COMPONENTSET_ALL = "componentset:*:%s";
  public static final String PERMISSION_PATTERN_MANAGE_VIEW_COMPONENTSET = "componentset:view:%s";
  public static final String PERMISSION_PATTERN_MANAGE_EDIT_COMPONENTSET = "componentset:edit:%s";

  /** 管理组件 **/
  public static final String PERMISSION_PREFIX_MANAGE_COMPONENT = "component:";
  /**
   * This has no %s, so a component name is appended to it directly, giving for example
   * component:*:World.
   */
  public static final String PERMISSION_PREFIX_MANAGE_COMPONENT_ALL = "component:*:";
  public static final String PERMISSION_PATTERN_MANAGE_COMPONENT_ALL = "component:*:%s";
  public static final String PERMISSION_PATTERN_MANAGE_VIEW_COMPONENT = "component:view:%s";
  public static final String PERMISSION_PATTERN_MANAGE_EDIT_COMPONENT = "component:edit:%s";

  /** 管理 ProviderSet **/
  public static final String PERMISSION_PREFIX_MANAGE_PROVIERSET = "providerset:";
  public static final String PERMISSION_PATTERN_MANAGE_PROVIERSET_ALL = "providerset:*:%s";
  public static final String PERMISSION_PATTERN_MANAGE_VIEW_PROVIERSET = "providerset:view:%s";
  public static final String PERMISSION_PATTERN_MANAGE_EDIT_PROVIERSET = "providerset:edit:%s";

  /** 管理 Provider **/
  public static final String PERMISSION_PREFIX_MANAGE_PROVIER = "provider:";
  public static final String PERMISSION_PATTERN_MANAGE_PROVIER_ALL = "provider:*:%s";
  public static final String PERMISSION_PATTERN_MANAGE_VIEW_PROVIER = "provider:view:%s";
  public static final String PERMISSION_PATTERN_MANAGE_EDIT_PROVIER = "provider:edit:%s";

  /** 实例管理 **/
  public static final String PERMISSION_PREFIX_MANAGE_INSTANCE = "instance:";
  public static final String PERMISSION_PREFIX_MANAGE_VIEW_INSTANCE = "instance:view:";

  /** 未登录用户资源名称 **/
  public static final String USER_GUEST = "GUEST";


  public static final String USER_SUPERMAP_CLOUD = "supermap_cloud";

  /** 资源名称 **/
  public static final String RESOURCE_NAME_SPLITER = "^";
  /**
   * This and the following prefixes, like RESOURCE_PREFIX_SERVICE, end with RESOURCE_NAME_SPLITER,
   * so a full resource name reads, for example, interface^World.
   */
  public static final String RESOURCE_PREFIX_INTERFACE = "interface^";
  public static final String RESOURCE_PREFIX_COMPONENT = "component^";
  public static final String RESOURCE_PREFIX_COMPONENT_SET = "componentset^";
  public static final String RESOURCE_PREFIX_PROVIDER = "provider^";
  public static final String RESOURCE_PREFIX_PROVIDER_SET = "providerset^";

  public static final String ROLE_SYSTEM = "SYSTEM";

  /**
   * These hold the same strings as the PROVIERSET and PROVIER patterns above, so either spelling
   * produces identical permissions.
   */
  public static final String PERMISSION_PATTERN_MANAGE_VIEW_PROVIDERSET = "providerset:view:%s";
  public static final String PERMISSION_PATTERN_MANAGE_EDIT_PROVIDERSET = "providerset:edit:%s";
  public static final String PERMISSION_PATTERN_MANAGE_PROVIDERSET_ALL = "providerset:*:%s";
  public static final String PERMISSION_PATTERN_MANAGE_VIEW_PROVIDER = "provider:view:%s";
  public static final String PERMISSION_PATTERN_MANAGE_EDIT_PROVIDER = "provider:edit:%s";
  public static final String PERMISSION_PATTERN_MANAGE_PROVIDER_ALL = "provider:*:%s";

  /** Realm 名称 **/
  public static final String EXTENDED_STORAGE_REALM = "com.torrerio.services.security.extendeduserstoragerealm";
  public static final String USERNAME_PW_REALM = "usernamepasswordrealm";
  public static final String BUILT_IN_TOKEN_REALM = "builtintokenrealm";
  /**
   * Contains '*' and '^', both regex metacharacters, so String.split given this value reads it as
   * a pattern rather than as literal text.
   */
  public static final String SEPRARATOR_OF_EXTENDED_STORAGE_AND_USERNAME = "*&^~";

  /**
   * 构造函数
   */
  private SecurityConstants() {

  }
}
