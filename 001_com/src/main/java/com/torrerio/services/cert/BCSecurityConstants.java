/*
 * Holds the string constants shared by the certificate and security code: role and group names,
 * realm names, resource-name prefixes and permission strings. Permission strings use ":" between
 * parts, while resource names use "^", so one kind appears in both forms, e.g. "interface:" and
 * "interface^". Constants ending in %s are String.format patterns that take one resource name;
 * String.format(PERMISSION_PATTERN_MANAGE_VIEW_INTERFACE, "i1") gives "interface:view:i1".
 * SERVICE_RESOURCE_PREFIX_LENGTH is derived from "instance^", so it equals 9, the index where a
 * name starts after that prefix.
 */
package com.torrerio.services.cert;

public final class BCSecurityConstants {
	/**
	 * The class carries only static constants and is never instantiated. The final modifier on the
	 * class also prevents subclassing.
	 */
	private BCSecurityConstants() {
	}

	/**
	 * 服务实例资源权限前缀 prefix。
	 */
	public static final String RESOURCE_PREFIX_SERVICE = "instance^";

	/**
	 * 服务资源实例前缀的长度
	 */
	public static final int SERVICE_RESOURCE_PREFIX_LENGTH = RESOURCE_PREFIX_SERVICE.length();

	/**
	 * 访问资源权限被拒绝时所返回的字符串
	 */
	public static final String PERMISSION_DENIED = "denied";
	/**
	 * 访问资源权限被拒绝前缀
	 */
	public static final String DENIED_PERMISSION_PREFEX = "denied:";

	/**
	 * 管理员
	 */
	public static final String ROLE_ADMIN = "ADMIN";

	/**
	 * 发布者
	 */
	public static final String ROLE_PUBLISHER = "PUBLISHER";

	/**
	 * 普通用户角色
	 */
	public static final String ROLE_USER = "USER";

	/**
	 * Portal用户
	 */
	public static final String ROLE_PORTAL_USER = "PORTAL_USER";

	/**
	 * Portal游客
	 */
	public static final String ROLE_PORTAL_VIEWER = "PORTAL_VIEWER";


	/**
	 * 第三方用户（数据中心用户）.
	 */
	public static final String ROLE_DATA_CENTER = "DATA_CENTER";

	/**
	 * 表示任意人员。
	 */
	public final static String ROLE_EVERYONE = "EVERYONE";

	/**
	 * 无权限角色
	 */
	public final static String ROLE_UNAUTHORIZED = "UNAUTHORIZED";
	/**
	 * 角色信息中未设置密码
	 */
	public final static String ROLE_NO_PW = "NOPASSWORD";


	/**
	 * 第三方授权登录的用户组
	 */
	public static final String GROUP_THIRD_PART_AUTHORIZED = "THIRD_PART_AUTHORIZED";

	/**
	 * LDAP登录成功来源标识
	 */
	public static final String GROUP_LDAP_AUTHORIZED = "LDAP_AUTHORIZED";

	/**
	 * 未授权访问令牌管理权限的拒绝访问的提示字符串
	 */
	public static final String PERMISSION_DENIED_TOKEN_ACCESS_WEBMANAGER = "denied:webmanager";

	/**
	 * Private action fragment that the patterns below reuse by concatenation. For example,
	 * "componentset:" + "view:%s" becomes "componentset:view:%s". Both operands are constants, so
	 * the result is a compile-time constant string.
	 */
	private static final String VIEW_PERMISSION_PATTERN = "view:%s";

	/**
	 * Edit counterpart of the view fragment, giving patterns such as "component:edit:%s".
	 */
	private static final String EDIT_PERMISSION_PATTERN = "edit:%s";


	/**
	 * 如果游客角色的用户尝试访问不是游客角色用户可见的资源，则返回该权限
	 */
	public static final String PERMISSION_GUEST_ONLY = "denied:guestonly";
	/** 可查看系统接口的权限角色 **/
	public final static String ROLE_SYSTEM_INTERFACE_VIEW = "SYSTEM_INTERFACE_VIEW";
	/**
	 * 服务发布
	 */
	public static final String PERMISSION_PUBLISH = "publish";

	public static final String INI_OBJECT_NAME_SQLITE_REALM = "sqliteRealm";

	/**
	 * Prefix without the name slot. The pattern below only appends %s, so formatting it with "s1"
	 * gives "services:access:s1", which starts with this prefix.
	 */
	public static final String PERMISSION_PREFIX_ACCESS_SERVICE = "services:access:";
	/**
	 * 服务 Permission 的 pattern
	 */
	public static final String PERMISSION_PATTERN_ACCESS_SERVICE = PERMISSION_PREFIX_ACCESS_SERVICE + "%s";


	/**
	 * Permission family for interfaces. The ALL pattern puts "*" in the action slot, where the
	 * view and edit patterns name the action, e.g. "interface:*:i1" versus "interface:edit:i1".
	 */
	public static final String PERMISSION_PREFIX_MANAGE_INTERFACE = "interface:";
	/**
	 * 接口资源可访问权限 Permission 的 pattern
	 */
	public static final String PERMISSION_PATTERN_MANAGE_INTERFACE_ALL = "interface:*:%s";
	/**
	 * 接口资源可见权限 Permission 的 pattern
	 */
	public static final String PERMISSION_PATTERN_MANAGE_VIEW_INTERFACE = "interface:view:%s";
	/**
	 * 接口资源可编辑权限 Permission 的 pattern
	 */
	public static final String PERMISSION_PATTERN_MANAGE_EDIT_INTERFACE = "interface:edit:%s";

	/**
	 * Same three-part layout as the interface family. The view and edit patterns here are built
	 * from the private fragments above.
	 */
	public static final String PERMISSION_PREFIX_MANAGE_COMPONENTSET = "componentset:";
	/**
	 * 组件集资源可访问权限 Permission 的 pattern
	 */
	public static final String PERMISSION_PATTERN_MANAGE_COMPONENTSET_ALL = "componentset:*:%s";
	/**
	 * 组件集可见权限 Permission
	 */
	public static final String PERMISSION_PATTERN_MANAGE_VIEW_COMPONENTSET =
			"componentset:" + VIEW_PERMISSION_PATTERN;
	/**
	 * 组件集可编辑权限 Permission
	 */
	public static final String PERMISSION_PATTERN_MANAGE_EDIT_COMPONENTSET =
			"componentset:" + EDIT_PERMISSION_PATTERN;

	/**
	 * The component family also has PREFIX_MANAGE_COMPONENT_ALL, which is the ALL pattern without
	 * its %s. So "component:*:" + "c1" equals
	 * String.format(PERMISSION_PATTERN_MANAGE_COMPONENT_ALL, "c1").
	 */
	public static final String PERMISSION_PREFIX_MANAGE_COMPONENT = "component:";
	/**
	 * 组件资源可访问权限前缀
	 */
	public static final String PERMISSION_PREFIX_MANAGE_COMPONENT_ALL = "component:*:";
	/**
	 * 组件资源可访问权限 Permission 的 pattern
	 */
	public static final String PERMISSION_PATTERN_MANAGE_COMPONENT_ALL = "component:*:%s";
	/**
	 * 组件可见权限 Permission
	 */
	public static final String PERMISSION_PATTERN_MANAGE_VIEW_COMPONENT =
			"component:" + VIEW_PERMISSION_PATTERN;
	/**
	 * 组件可编辑权限 Permission
	 */
	public static final String PERMISSION_PATTERN_MANAGE_EDIT_COMPONENT =
			"component:" + EDIT_PERMISSION_PATTERN;

	/**
	 * These PROVIERSET constants produce the same strings as the PROVIDERSET constants further
	 * down. Both view patterns are "providerset:view:%s" and both ALL patterns are
	 * "providerset:*:%s".
	 */
	public static final String PERMISSION_PREFIX_MANAGE_PROVIERSET = "providerset:";
	/**
	 * 服务提供者集资源可访问权限 Permission 的 pattern
	 */
	public static final String PERMISSION_PATTERN_MANAGE_PROVIERSET_ALL = "providerset:*:%s";
	/**
	 * 服务提供者集可见权限 Permission
	 */
	public static final String PERMISSION_PATTERN_MANAGE_VIEW_PROVIERSET =
			"providerset:" + VIEW_PERMISSION_PATTERN;
	/**
	 * 服务提供者集可编辑权限 Permission
	 */
	public static final String PERMISSION_PATTERN_MANAGE_EDIT_PROVIERSET =
			"providerset:" + EDIT_PERMISSION_PATTERN;

	/**
	 * Likewise, the PROVIER patterns equal the PROVIDER ones below, such as "provider:edit:%s" in
	 * both.
	 */
	public static final String PERMISSION_PREFIX_MANAGE_PROVIER = "provider:";
	/**
	 * 服务提供者资源可访问权限 Permission 的 pattern
	 */
	public static final String PERMISSION_PATTERN_MANAGE_PROVIER_ALL = "provider:*:%s";
	/**
	 * 服务提供者可见权限 Permission
	 */
	public static final String PERMISSION_PATTERN_MANAGE_VIEW_PROVIER =
			"provider:" + VIEW_PERMISSION_PATTERN;
	/**
	 * 服务提供者可编辑权限 Permission
	 */
	public static final String PERMISSION_PATTERN_MANAGE_EDIT_PROVIER =
			"provider:" + EDIT_PERMISSION_PATTERN;

	/**
	 * Colon form of the instance prefix, distinct from the resource form "instance^". Unlike the
	 * families above, it has no %s pattern, only prefixes.
	 */
	public static final String PERMISSION_PREFIX_MANAGE_INSTANCE = "instance:";

	/**
	 * Concatenates to "instance:view:". Appending a name, as in "instance:view:" + "m1", gives
	 * "instance:view:m1".
	 */
	public static final String PERMISSION_PREFIX_MANAGE_VIEW_INSTANCE = PERMISSION_PREFIX_MANAGE_INSTANCE + "view:";

	/**
	 * 游客角色用户名
	 */
	public static final String USER_GUEST = "GUEST";


	/**
	 * portal 开启单点登录时用来登录跳转的用户的用户名。注意： 免密登录的用户名只能是此用户名，不能进行修改。
	 */
	public static final String USER_SUPERMAP_CLOUD = "supermap_cloud";

	/**
	 * 资源(接口、组件集、组件、提供者集、提供者) 名称分隔符。
	 */
	public static final String RESOURCE_NAME_SPLITER = "^";

	/**
	 * 服务接口资源权限前缀 prefix。
	 */
	public static final String RESOURCE_PREFIX_INTERFACE = "interface^";
	/**
	 * 服务组件资源权限前缀 prefix。
	 */
	public static final String RESOURCE_PREFIX_COMPONENT = "component^";
	/**
	 * 服务组件集资源权限前缀 prefix。
	 */
	public static final String RESOURCE_PREFIX_COMPONENT_SET = "componentset^";
	/**
	 * 服务提供者资源权限前缀 prefix。
	 */
	public static final String RESOURCE_PREFIX_PROVIDER = "provider^";
	/**
	 * 服务提供者集资源权限前缀 prefix。
	 */
	public static final String RESOURCE_PREFIX_PROVIDER_SET = "providerset^";
	/**
	 * 服务提供者集可见权限 Permission
	 */
	public final static String PERMISSION_PATTERN_MANAGE_VIEW_PROVIDERSET = "providerset:view:%s";
	/**
	 * 服务提供者集可编辑权限 Permission
	 */
	public final static String PERMISSION_PATTERN_MANAGE_EDIT_PROVIDERSET = "providerset:edit:%s";
	/**
	 * 服务提供者集资源可访问权限 Permission 的 pattern
	 */
	public static final String PERMISSION_PATTERN_MANAGE_PROVIDERSET_ALL = "providerset:*:%s";
	/**
	 * 服务提供者可见权限 Permission
	 */
	public static final String PERMISSION_PATTERN_MANAGE_VIEW_PROVIDER = "provider:view:%s";
	/**
	 * 服务提供者可编辑权限 Permission
	 */
	public final static String PERMISSION_PATTERN_MANAGE_EDIT_PROVIDER = "provider:edit:%s";
	/**
	 * 服务提供者资源可访问权限 Permission 的 pattern
	 */
	public final static String PERMISSION_PATTERN_MANAGE_PROVIDER_ALL = "provider:*:%s";
	/**
	 *扩展存储Realm
	 */
	public final static String EXTENDED_STORAGE_REALM = "com.torrerio.services.security.extendeduserstoragerealm";

	/**
	 * 用户名密码Realm
	 */
	public final static String USERNAME_PW_REALM = "usernamepasswordrealm";
	/**
	 * 内置token realm
	 */
	public final static String BUILT_IN_TOKEN_REALM = "builtintokenrealm";



	/**
	 *
	 * 用于在登录时识别、提取扩展存储中的userInfo 分隔符
	 */
	public final static String SEPRARATOR_OF_EXTENDED_STORAGE_AND_USERNAME = "*&^~";

}
