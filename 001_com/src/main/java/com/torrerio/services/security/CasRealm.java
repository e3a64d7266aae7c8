/*
 * A Shiro CAS realm that validates tickets with the SAML protocol and grants roles and permissions
 * from CAS attributes. Its settings are stored under "casRealm."-prefixed keys in the main section
 * of a shiro ini file, and the file is reloaded whenever its modification time changes. Getters,
 * authentication and authorization all call refreshIfModified first, which rebuilds the attribute
 * rule map, the CAS URLs, the ticket validator and the login URL while holding a lock.
 * Authorization maps each "attribute:value" pair to roles, then unions the permissions every
 * PermissionDAO gives for those roles and resource ids. The permission-check overrides attach
 * resource ids to the principals so the final doGetAuthorizationInfo can pass them on;
 * setIniFilePath must run before any refreshing call.
 */
package com.torrerio.services.security;

import com.torrerio.services.rest.resources.SecurityManageResource;
import com.torrerio.services.util.IterableUtil;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.ResourceManager;

import java.io.File;
import java.io.IOException;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.servlet.ServletRequest;

import org.apache.commons.lang3.StringUtils;
import org.apache.shiro.authc.AuthenticationException;
import org.apache.shiro.authc.AuthenticationInfo;
import org.apache.shiro.authc.AuthenticationToken;
import org.apache.shiro.authz.AuthorizationException;
import org.apache.shiro.authz.AuthorizationInfo;
import org.apache.shiro.authz.Permission;
import org.apache.shiro.authz.SimpleAuthorizationInfo;
import org.apache.shiro.cache.Cache;
import org.apache.shiro.subject.PrincipalCollection;
import org.apache.shiro.subject.SimplePrincipalCollection;
import org.ini4j.Ini;
import org.ini4j.InvalidFileFormatException;
import org.jasig.cas.client.validation.Saml11TicketValidator;
import org.jasig.cas.client.validation.TicketValidator;
import org.slf4j.cal10n.LocLogger;

/**
 * cas主体
 */
public class CasRealm extends org.apache.shiro.cas.CasRealm {

	private static ResourceManager resourceManager = new ResourceManager("resource.securityManageResources");

	private static LocLogger logger = LogUtil.getLocLogger(CasRealm.class, resourceManager);

	/**
	 * Starts false and is overwritten on each reload: it becomes true only when the ini value is
	 * "true", ignoring case.
	 */
	private boolean enabled = false;

	private boolean securityEnabled = true;

	/**
	 * Cached result of buildLoginURL; stays null, or keeps its previous value, while the prefix or
	 * the service is blank.
	 */
	private String loginURL = null;

	private String casLoginLogoutPrefix = null;
	/**
	 * Used both as the ini key prefix, as in "casRealm.enabled", and as the realm name passed to
	 * fromRealm when the CAS attributes are read.
	 */
	final static String realmName = "casRealm";

	private TicketValidator ticketValidator;

	private String attributeRuleMapping;

	private String attributeName = null;
	/**
	 * Volatile and replaced as a whole on each parse, so readers outside the lock see either the
	 * old map or the new one, never a partly built one.
	 */
	private volatile Map<String, List<String>> attributeRuleMap = new HashMap<String, List<String>>();
	private File iniFile;
	private Ini ini;
	private Object lock = new Object();
	/**
	 * Modification time of the file as of the last load attempt; a reload happens only when the
	 * file's current time differs from it.
	 */
	private long iniLastModified;
	private boolean reserveSystemAccount = true;
	private SecurityInfoDAO securityInfoDAO;

	/**
	 * Milliseconds, so 180000 is three minutes; passed to the SAML validator and replaced by
	 * "casRealm.tolerance" when that key parses as a long.
	 */
	private long tolerance = 180000l;
	
	public CasRealm() {
		super();
		// 将验证协议设置为saml
		this.setValidationProtocol("saml");
		// 重新设置默认的权限解析器
		this.setPermissionResolver(new DenySupportedWildcardPermissionResolver());
	}

	protected PermissionDAOs permissionDAO;
	
	/**
	 * Both callbacks ignore the ids they receive and clear the whole authorization cache, so the
	 * next check rebuilds roles and permissions from the DAOs.
	 */
	private PermissionDAO.PermissionModifiedListener permissionModifiedListener = new PermissionDAO.PermissionModifiedListener() {
		
		@Override
		public void permissionModified(String[] users, String[] groups, String[] roles) {
			Cache cache = getAuthorizationCache();
			if (cache != null) {
				cache.clear();
			}
		}
		
		@Override
		public void permissionModified(String[] ids) {
			Cache cache = getAuthorizationCache();
			if (cache != null) {
				cache.clear();
			}
		}
	}
	;
	/**
	 * Registers the cache-clearing listener, so that permission edits made through these DAOs take
	 * effect on the next authorization.
	 */
	public void setPermissionDAOs(PermissionDAOs permissionDAOs) {
		this.permissionDAO = permissionDAOs;
		this.permissionDAO.addPermissionModiedLIstener(this.permissionModifiedListener);
	}
	
	/**
	 * 设置casRealm是否启用
	 */
	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	/**
	 * 判断casRealm是否启用
	 */
	public boolean isEnabled() {
		// Refreshing first makes the flag reflect the ini file's current contents rather than the
		// value given to the setter.
		this.refreshIfModified();
		return this.enabled;
	}

	/**
	 * 设置是否保留系统账户功能
	 */
	public void setReserveSystemAccount(boolean isReserveSystemAccount) {
		this.reserveSystemAccount = isReserveSystemAccount;
	}

	/**
	 * 获取是否保留系统账户的配置
	 */
	public boolean isReserveSystemAccount() {
		this.refreshIfModified();
		return this.reserveSystemAccount;
	}
	
	/**
	 * Each of the three URL setters rebuilds the login URL, so the result does not depend on the
	 * order in which they are called.
	 */
	public void setCasLoginLogoutPrefix(String casLoginLogoutPrefix) {
		this.casLoginLogoutPrefix = casLoginLogoutPrefix;
		buildLoginURL();
	}

	public String getCasLoginLogoutPrefix() {
		return casLoginLogoutPrefix;
	}

	@Override
	public void setCasServerUrlPrefix(String casServerUrlPrefix) {
		super.setCasServerUrlPrefix(casServerUrlPrefix);
		buildLoginURL();
	}

	@Override
	public void setCasService(String casService) {
		super.setCasService(casService);
		buildLoginURL();
	}
	
	
	
	/**
	 * @return tolerance
	 */
	public long getTolerance() {
		this.refreshIfModified();
		return tolerance;
	}

	/**
	 * @param tolerance
	 *            要设置的 tolerance
	 */
	public void setTolerance(long tolerance) {
		this.tolerance = tolerance;
	}

	/**
	 * Prefers the login/logout prefix over the server prefix and adds a slash only when one is
	 * missing; for example, "cas" and service "app" give "cas/login?service=app", and so does
	 * "cas/".
	 */
	private void buildLoginURL() {
		String serverURLPrefix = this.getCasLoginLogoutPrefix();
		if (StringUtils.isBlank(serverURLPrefix)) {
			serverURLPrefix = super.getCasServerUrlPrefix();
		}
		String service = super.getCasService();
		if (StringUtils.isNotBlank(serverURLPrefix) && StringUtils.isNotBlank(service)) {
			StringBuilder builder = new StringBuilder();
			builder.append(serverURLPrefix.trim());
			if (!serverURLPrefix.trim().endsWith("/")) {
				builder.append("/");
			}
			builder.append("login?service=");
			builder.append(service.trim());
			this.loginURL = builder.toString();
		}
	}

	/**
	 * 获取用户登陆cas服务器的url
	 */
	public String getLoginURL(ServletRequest request) {
		// Returns the same cached URL whatever request is passed.
		return this.loginURL;
	}

	/**
	 * Loading here also records the file's modification time, so the first refreshing call reloads
	 * only if the file has changed since.
	 */
	public void setIniFilePath(String iniFilePath) {
		this.iniFile = ShiroUtil.getShiroIniFile(iniFilePath);
		this.ini = loadIni();
	}

	/**
	 * Only the first mapping is kept: "role={a:x,b:y},other={c:z}" splits on "}," into
	 * "role={a:x,b:y" and gets its "}" back, giving "role={a:x,b:y}". A blank argument keeps the
	 * previous mapping, which is then parsed again.
	 */
	public void setAttributeRuleMapping(String attributeRuleMapping) {
		if (StringUtils.isNotBlank(attributeRuleMapping)) {
			String[] attrAndRule = StringUtils.splitByWholeSeparator(attributeRuleMapping.trim(), "},");
			if (!attrAndRule[0].endsWith("}")) {
				attrAndRule[0] += "}";
			}
			this.attributeRuleMapping = attrAndRule[0];
		}
		parseAttributeRules();
	}

	/**
	 * The text before "={" becomes the attribute name, and the rest, with every "}" removed, goes
	 * to CasConfigUtils; "role={a:x}" gives name "role" and rules "a:x". A null mapping returns at
	 * once, and text without "={" sets only the name.
	 */
	private void parseAttributeRules() {
		String[] attrAndRule = StringUtils.splitByWholeSeparator(this.attributeRuleMapping, "={");
		if (attrAndRule == null) {
			return;
		}
		this.attributeName = attrAndRule[0];
		if (attrAndRule.length > 1) {
			String stringAttributeRuleMap = StringUtils.remove(attrAndRule[1], '}');
			attributeRuleMap = CasConfigUtils.parseAttributeRuleMap(attributeName, stringAttributeRuleMap);
		}
	}

	/**
	 * Answers only when one of the principals' realm names is found, ignoring case, inside this
	 * realm's name, and only when the realm is enabled and the second principal is a Map of
	 * attributes; otherwise it returns null.
	 */
	public AuthorizationInfo doGetAuthorizationInfo(PrincipalCollection principals, Set<String> resourceIds) {
		Set<String> realmNames = principals.getRealmNames();
		String realmName = this.getName();
		boolean name = false;
		for (String realm : realmNames) {
			if (StringUtils.containsIgnoreCase(realmName, realm)) {
				name = true;
				break;
			}
		}
		if (!name) {
			return null;
		}
		this.refreshIfModified();
		List<?> principalList = principals.asList();
		if (!enabled || !this.securityEnabled || principalList.size() < 2 || !(principalList.get(1) instanceof Map)) {
			return null;
		}
		SimpleAuthorizationInfo info = (SimpleAuthorizationInfo) super.doGetAuthorizationInfo(new SimplePrincipalCollection(principals));
		Collection<?> realms = principals.fromRealm(CasRealm.realmName);
		Object[] infos = realms.toArray(new Object[realms.size()]);
		final Set<String> roles = new HashSet<String>();
		// Roles are looked up under "key:value": an attribute "group" with the list ["dev","ops"]
		// checks "group:dev" and "group:ops", and a single value is converted with toString.
		final Map<String, List<String>> ruleMap = this.getAttributeRuleMap();
		Set<Map.Entry<String, Object>> entry = (infos[1] instanceof Map ? (Map<String, Object>) infos[1] : Collections
				.<String, Object>emptyMap()).entrySet();
		IterableUtil.iterate(entry, new IterableUtil.Visitor<Map.Entry<String, Object>>() {
			@SuppressWarnings("unchecked")
			@Override
			public boolean visit(Map.Entry<String, Object> entry) {
				Object obj = entry.getValue();
				if (obj instanceof List) {
					for (String value : ((List<String>) obj)) {
						List<String> temp = ruleMap.get(entry.getKey() + ":" + value);
						if (temp != null) {
							roles.addAll(temp);
						}
					}
				} else {
					List<String> temp = ruleMap.get(entry.getKey() + ":" + entry.getValue().toString());
					if (temp != null) {
						roles.addAll(temp);
					}
				}
				return false;
			}
		});
		Set<String> existRoles = info.getRoles();
		if (existRoles == null) {
			existRoles = new LinkedHashSet<String>();
		}
		existRoles.addAll(roles);
		// EVERYONE is always granted, and USER is added unless the primary principal is "GUEST" or
		// a mapped role is UNAUTHORIZED.
		existRoles.add("EVERYONE");
		String primary = String.valueOf(principals.getPrimaryPrincipal());
		if (!StringUtils.equals("GUEST",primary) && !existRoles.contains("UNAUTHORIZED")) {
			existRoles.add("USER");
		}

		info.setRoles(existRoles);
		Set<String> existPerms = info.getStringPermissions();
		if (existPerms == null) {
			existPerms = new HashSet<String>();
		}

		// Permissions from every DAO are unioned for the final role set and the requested resource
		// ids.
		PermissionDAO[] permissionDAOs = this.permissionDAO.getPermissionDAO();
		for (PermissionDAO splitDAOInfo : permissionDAOs) {
			existPerms.addAll(splitDAOInfo.getPermission("", emptyStringSet, existRoles, resourceIds));
		}
		info.setStringPermissions(existPerms);

		return info;
	}
	
	static final private Set<String> emptyStringSet = Collections.emptySet();

	private Map<String, List<String>> getAttributeRuleMap() {
		this.refreshIfModified();
		return this.attributeRuleMap;
	}

	public void setSecurityInfoDAO(SecurityInfoDAO securityInfoDAO) {
		this.securityInfoDAO = securityInfoDAO;
	}

	public SecurityInfoDAO getSecurityInfoDAO() {
		return this.securityInfoDAO;
	}

	/**
	 * Double-checked: a cheap comparison outside the lock, then a recheck inside it, so that
	 * concurrent callers reload the file once. Nested calls such as getTolerance inside
	 * createTicketValidator see matching times and do not reload again.
	 */
	private void refreshIfModified() {
		if (this.iniLastModified != this.iniFile.lastModified()) {
			synchronized (this.lock) {
				if (this.iniLastModified != this.iniFile.lastModified()) {
					this.ini = loadIni();
					this.securityEnabled = Manager.getInstance().isSecurityEnabled();
					this.enabled = getBooleanValue("enabled");
					// A missing key leaves system accounts reserved; only an explicit "false"
					// turns them off.
					this.reserveSystemAccount = !"false".equalsIgnoreCase(getStringValue("reserveSystemAccount"));
					this.tolerance = getLongValue("tolerance", this.tolerance);
					setAttributeRuleMapping(getStringValue("attributeRuleMapping"));
					// The super setters are used to avoid rebuilding the login URL twice; the
					// validator is created afterwards because it reads these URLs and the new
					// tolerance.
					super.setCasServerUrlPrefix(getStringValue("casServerUrlPrefix"));
					super.setCasService(getStringValue("casService"));
					this.ticketValidator = this.createTicketValidator();
					buildLoginURL();
				}
			}
		}
	}

	/**
	 * The time is recorded before parsing, so an unreadable file is not retried until it changes
	 * again; on failure the method returns null after logging a warning.
	 */
	private Ini loadIni() {
		Ini result = null;
		try {
			this.iniLastModified = this.iniFile.lastModified();
			result = new Ini(this.iniFile);
		} catch (InvalidFileFormatException e) {
			LocLogger log = logger;
			String msg = resourceManager.getMessage(
					SecurityManageResource.MANAGER_LOADINI_SHIRO_CONFIGFILE_FORMATEXCEPTION,
					new Object[] { this.iniFile.getAbsolutePath(), e.getMessage() });
			log.warn(msg);
			logger.debug(e.getMessage(), e);
		} catch (IOException e) {
			LocLogger log = logger;
			String msg = resourceManager.getMessage(SecurityManageResource.MANAGER_LOADINI_SHIRO_CONFIGFILE_IOEXCEPTION,
					new Object[] { this.iniFile.getAbsolutePath(), e.getMessage() });
			log.warn(msg);
			logger.debug(e.getMessage(), e);
		}
		return result;
	}

	public String getAttributeName() {
		this.refreshIfModified();
		return this.attributeName;
	}

	/**
	 * A blank or unparsable value returns the default; the refresh passes the current tolerance,
	 * so a bad value keeps the previous one.
	 */
	private long getLongValue(String subKey, long defaultValue) {
		try {
			String value = getStringValue(subKey);
			if (StringUtils.isNotBlank(value)) {
				return Long.parseLong(value);
			}
		} catch (NumberFormatException e) {
			// 吃掉，返回默认值
		}
		return defaultValue;
	}

	private boolean getBooleanValue(String subKey) {
		return "true".equalsIgnoreCase(getStringValue(subKey));
	}

	/**
	 * Reads "casRealm.<subKey>" from the main section of the last loaded ini.
	 */
	private String getStringValue(String subKey) {
		return this.ini.get(Constant.MAIN_SECTION_NAME).get(realmName + "." + subKey);
	}

	/**
	 * While this realm or security is disabled, it returns null, so this realm supplies no
	 * account.
	 */
	@Override
	protected AuthenticationInfo doGetAuthenticationInfo(AuthenticationToken token) throws AuthenticationException {
		this.refreshIfModified();
		if (!this.enabled || !this.securityEnabled) {
			return null;
		}
		return super.doGetAuthenticationInfo(token);
	}

	/**
	 * Lazily creates the validator and caches it; each reload replaces it, so changes to the URLs
	 * or the tolerance reach later validations.
	 */
	protected TicketValidator ensureTicketValidator() {
		if (this.ticketValidator == null) {
			this.ticketValidator = this.createTicketValidator();
		}
		return this.ticketValidator;
	}

	@Override
	protected TicketValidator createTicketValidator() {
		TicketValidator temp = super.createTicketValidator();
		// With the saml protocol set in the constructor, the validator gets the configured
		// tolerance, and renew is turned off.
		if (temp instanceof Saml11TicketValidator) {
			((Saml11TicketValidator) temp).setTolerance(getTolerance());
			((Saml11TicketValidator) temp).setRenew(false);
		}
		return temp;
	}

	/**
	 * Each permission-check override wraps the principals with the resource ids taken from the
	 * permissions before delegating, so the ids reach the two-argument doGetAuthorizationInfo.
	 */
	@Override
	public void checkPermission(PrincipalCollection principal, Permission permission) {
		principal = ResourceIdentifiedPermissionAuthorizingRealm.withResourceIds(principal, permission);
		super.checkPermission(principal, permission);
	}

	@Override
	public void checkPermissions(PrincipalCollection principal, Collection<Permission> permissions)
			throws AuthorizationException {
		principal = ResourceIdentifiedPermissionAuthorizingRealm.withResourceIds(principal, permissions);
		super.checkPermissions(principal, permissions);
	}

	@Override
	public boolean[] isPermitted(PrincipalCollection principals, List<Permission> permissions) {
		principals = ResourceIdentifiedPermissionAuthorizingRealm.withResourceIds(principals, permissions);
		return super.isPermitted(principals, permissions);
	}

	@Override
	public boolean isPermitted(PrincipalCollection principals, Permission permission) {
		principals = ResourceIdentifiedPermissionAuthorizingRealm.withResourceIds(principals, permission);
		return super.isPermitted(principals, permission);
	}

	@Override
	public boolean isPermittedAll(PrincipalCollection principal, Collection<Permission> permissions) {
		principal = ResourceIdentifiedPermissionAuthorizingRealm.withResourceIds(principal, permissions);
		return super.isPermittedAll(principal, permissions);
	}

	/**
	 * Uses an empty id set unless the principals carry resource ids.
	 */
	@Override
	final protected AuthorizationInfo doGetAuthorizationInfo(PrincipalCollection principals) {
		Set<String> resourceIds = Collections.emptySet();
		if (principals instanceof ResourceIdentifiedPrincipalCollection) {
			resourceIds = ((ResourceIdentifiedPrincipalCollection) principals).getResourceIds();
		}
		return doGetAuthorizationInfo(principals, resourceIds);
	}
}
