/*
 * Keeps users, roles and per-instance access settings in memory while mirroring them in an INI
 * file with the sections users, roles, descs, instances and main. load parses the file and
 * rebuilds the maps. After that, the public mutators other than reload take the write lock, change
 * the Ini sections and the in-memory state, and call saveIni. A user's role list is the persisted
 * side of user-role links, and each Role's users array is derived from it in memory and kept
 * current by updateRolesOfUser and updateUsersOfRole. getInstanceAuthorisations hands out copies
 * of instance settings and falls back to a volatile snapshot that each change to
 * instanceAuthorisations rebuilds, so readers of instance settings need not wait for writers.
 */
package com.torrerio.services.security.deprecated700;

import com.torrerio.services.components.commontypes.AuthorizeSetting;
import com.torrerio.services.components.commontypes.AuthorizeType;
import com.torrerio.services.rest.resources.SecurityResource;
import com.torrerio.services.security.Config;
import com.torrerio.services.security.MixedPermissions;
import com.torrerio.services.security.Role;
import com.torrerio.services.security.RolePermissions;
import com.torrerio.services.security.User;
import com.torrerio.services.util.IterableUtil;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.ResourceManager;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.shiro.authc.credential.DefaultPasswordService;
import org.apache.shiro.authc.credential.PasswordService;
import org.ini4j.Ini;
import org.ini4j.InvalidFileFormatException;
import org.ini4j.Profile;
import org.slf4j.cal10n.LocLogger;

/**
 * 安全管理类
 *
 */
public class Manager {

    /**
     * Message bundle used for the localized exception and log texts below; it is also handed to
     * the logger.
     */
    private static ResourceManager securityResources = new ResourceManager("com.torrerio.services.rest.SecurityResource");
    /**
     * Process-wide instance assigned from outside through setInstance; getInstance returns null
     * until then, and volatile makes the latest assignment visible to every thread.
     */
    private static volatile Manager instance;

    public static void setInstance(Manager instance) {
        Manager.instance = instance;
    }

    public static Manager getInstance() {
        return instance;
    }

    private static LocLogger logger = LogUtil.getLocLogger(Manager.class, securityResources);

    /**
     * The parsed INI document. Changes are made to its sections and then written back with
     * saveIni. Even reads such as getDescription and mainSection can add missing sections to it.
     */
    private Ini iniConfig;
    /**
     * Users keyed by user name; each User's password holds the same text as its users-section
     * entry, which addUser and updateUser write in encrypted form.
     */
    private Map<String, User> users;
    /**
     * Roles keyed by role name. A Role's users array is not read from the file; refreshRoleUsers
     * derives it from the users' role lists and updateRolesOfUser keeps it in step.
     */
    private Map<String, Role> roles;

    /**
     * Hashes passwords when users are added or changed and checks the old password in
     * alterUserPassword; getPasswordService exposes it.
     */
    private PasswordService passwordService = new DefaultPasswordService();
    private boolean securityEnabled;

    /**
     * Guards users, roles, instanceAuthorisations and iniConfig. The write-lock holder may also
     * take the read lock, which matters because writers call getUser, getRole and
     * getInstanceAuthorisations while holding it.
     */
    private ReentrantReadWriteLock rwLock = new ReentrantReadWriteLock();
    private Lock readLock = rwLock.readLock();
    private Lock writeLock = rwLock.writeLock();

    /**
     * Live settings keyed by instance name in the form component/interface. Outside load it is
     * changed only while the write lock is held, and each change is followed by a rebuild of the
     * snapshot.
     */
    private Map<String, AuthorizeSetting> instanceAuthorisations = new HashMap<String, AuthorizeSetting>();
    /**
     * Rewrites instance keys when components or interfaces are renamed or deleted; as an inner
     * class it works directly on this object's instanceAuthorisations and iniConfig.
     */
    private InstanceAuthorisationNameEditer nameEditer = new InstanceAuthorisationNameEditer();
    //为实现不阻塞的读，准备此副本。
    private volatile Map<String, AuthorizeSetting> instanceAuthorisationsSnapshot = new HashMap<String, AuthorizeSetting>();

    /**
     * Builds all state from the INI file, exactly as reload does.
     */
    public Manager(File iniFile) {
        load(iniFile);
    }

    /**
     * Rereads the file, rebuilds every map and then writes the file back.
     */
    public void reload(File iniFile) {
        load(iniFile);
    }

    private void load(File iniFile) {
        Ini ini = readIni(iniFile);
        // iniConfig must be set before users and roles are parsed, because parseUser and parseRole
        // fetch descriptions through descriptionSection, which reads iniConfig.
        iniConfig = ini;
        // Roles are parsed before instances because parseAuthorizeSetting and parseRoleNames keep
        // only role names already present in roles.
        roles = loadSubjects(ini, SubjectType.ROLE);
        users = loadSubjects(ini, SubjectType.USER);
        // Reads config.enabled from main; only a case-insensitive "true" enables security, and a
        // missing key gives false.
        securityEnabled = loadSecurityEnabled();

        Map<String, AuthorizeSetting> tmpInstanceAuthorisations = loadSubjects(ini, SubjectType.INSTANCES);
        // The snapshot gets its own AuthorizeSetting copies, separate from the objects held in the
        // live map.
        instanceAuthorisationsSnapshot = copySettings(tmpInstanceAuthorisations);
        instanceAuthorisations = tmpInstanceAuthorisations;

        //根据用户的角色刷新角色下的users。
        refreshRoleUsers();

        // Writes the document straight back, so sections created while parsing, such as descs or
        // main, are stored in the file.
        saveIni();
    }

    /**
     * Builds a new HashMap in which each value goes through AuthorizeSetting's copy constructor.
     * As a result, the snapshot and the maps returned by getInstanceAuthorisations do not share
     * setting objects with the live map.
     */
    private Map<String, AuthorizeSetting> copySettings(Map<String, AuthorizeSetting> settings) {
        final Map<String, AuthorizeSetting> result = new HashMap<String, AuthorizeSetting>();
        IterableUtil.iterate(settings.entrySet(), new IterableUtil.Visitor<Entry<String, AuthorizeSetting>>() {
            @Override
            public boolean visit(Entry<String, AuthorizeSetting> entry) {
                result.put(entry.getKey(), new AuthorizeSetting(entry.getValue()));
                return false;
            }
        });
        return result;
    }

    /**
     * Rebuilds each role's users array from scratch by scanning all users for the role name.
     * Example: alice with roles [ADMIN, USER] and bob with [USER] give USER the users alice and
     * bob (in users-map order) and ADMIN only alice. A role that no user names gets null rather
     * than an empty array, and role names in user definitions that are not in roles are ignored.
     */
    private void refreshRoleUsers() {
        Set<Entry<String, Role>> roleSet = roles.entrySet();
        Collection<User> allUsers = users.values();
        for (Entry<String, Role> entry : roleSet) {
            String rolename = entry.getKey();
            Role role = entry.getValue();
            List<String> roleUsers = new ArrayList<String>();
            for (User iter : allUsers) {
                if (iter.roles != null && toStringList(iter.roles).contains(rolename)) {
                    roleUsers.add(iter.name);
                }
            }
            role.users = roleUsers.isEmpty() ? null : toStringArray(roleUsers);
        }
    }

    /**
     * Turns one INI section into a map keyed by entry name and returns an empty map when the
     * section is absent. Entries with a null or empty name or a null value are skipped, and in the
     * roles section the key SYSTEM_INTERFACE_VIEW is not loaded as a role.
     */
    private <T> Map<String, T> loadSubjects(Ini ini, SubjectType subjectType) {
        Map<String, T> subjects = new HashMap<String, T>();
        Profile.Section section = ini.get(sectionName(subjectType));
        if (section == null) {
            return subjects;
        }
        Set<Entry<String, String>> entrys = section.entrySet();
        for (Entry<String, String> entry : entrys) {
            String subjectName = entry.getKey();
            String subjectDefinition = entry.getValue();

            if (subjectName == null || "".equals(subjectName) || subjectDefinition == null) {
                continue;
            }
            if ("SYSTEM_INTERFACE_VIEW".equals(subjectName) && SubjectType.ROLE.equals(subjectType)) {
                continue;
            }
            T subject = parseSubject(subjectName, subjectDefinition, subjectType);
            if (subject == null) {

                continue;
            }
            subjects.put(subjectName, subject);
        }
        return subjects;
    }

    /**
     * Dispatches on subjectType and casts the result to the caller's T unchecked, so T must match:
     * User for USER, Role for ROLE, AuthorizeSetting for INSTANCES. Any other type, such as
     * DESCRIPTION, throws IllegalStateException.
     */
    private <T> T parseSubject(String name, String def, SubjectType subjectType) {
        T subject = null;
        if (SubjectType.USER.equals(subjectType)) {
            subject = (T)parseUser(name, def);
        } else if (SubjectType.ROLE.equals(subjectType)) {
            subject = (T)parseRole(name);
        } else if (SubjectType.INSTANCES.equals(subjectType)) {
            subject = (T)parseAuthorizeSetting(def);
        } else {
            throw new IllegalStateException(
                    securityResources.getMessage(SecurityResource.MANAGER_SUBJECTTYPE_UNSUPPORT, subjectType));
        }
        return subject;
    }

    /**
     * Accepts two formats. Without a semicolon, "TYPE, role, role" sets only permitted roles. With
     * one, the form is "TYPE;permitted;denied", each list comma-separated. Role names not in roles
     * are dropped, so roles must already be loaded. An empty definition or an unparseable type
     * returns the default AuthorizeSetting.
     */
    private Object parseAuthorizeSetting(String def) {
        AuthorizeSetting setting = new AuthorizeSetting();
        if (StringUtils.isEmpty(def)) {
            // 配置为空返回默认的
            return setting;
        }
        if (!def.contains(";")) {
            //不含分号的配置，以逗号分隔
            String[] strs = StringUtils.split(def, ',');
            if (strs == null || strs.length == 0) {
                return setting;
            }
            try {
                // 如果第一部分无法被解析成验证类型，则直接返回默认值
                setting.type = AuthorizeType.valueOf(StringUtils.trim(strs[0]));
            } catch (RuntimeException e) {
                logger.debug(e.getMessage(), e);
                return setting;
            }
            List<String> permittedRoles = new LinkedList<String>();
            for (int i = 1; i < strs.length; i++) {
                String roleName = StringUtils.trim(strs[i]);
                if (roles.containsKey(roleName)) {
                    permittedRoles.add(roleName);
                }
            }
            setting.permittedRoles = permittedRoles.toArray(new String[permittedRoles.size()]);
        } else {
            // Example: with roles ADMIN and USER loaded, "PRIVATE;ADMIN,X;USER" gives type
            // PRIVATE, permitted [ADMIN] and denied [USER]. String.split drops trailing empty
            // parts, so "PUBLIC;;" yields only [PUBLIC], and ";" yields an empty array, which
            // returns the default.
            String[] strs = def.split(";");
            if (strs == null || strs.length == 0) {
                return setting;
            }
            try {
                // 如果第一部分无法被解析成验证类型，则直接返回默认值
                setting.type = AuthorizeType.valueOf(StringUtils.trim(strs[0]));
            } catch (RuntimeException e) {
                logger.debug(e.getMessage(), e);
                return setting;
            }
            if (strs.length >= 2) {
                List<String> roleNames = parseRoleNames(strs[1]);
                setting.permittedRoles = roleNames.toArray(new String[roleNames.size()]);
            }
            if (strs.length >= 3) {
                List<String> roleNames = parseRoleNames(strs[2]);
                setting.deniedRoles = roleNames.toArray(new String[roleNames.size()]);
            }
        }
        return setting;
    }

    /**
     * Splits on commas, trims, and keeps in input order only the names present in roles;
     * duplicates are not removed here. An empty part, as in "PRIVATE;;USER", gives an empty list
     * because StringUtils.split returns no tokens for it.
     */
    private List<String> parseRoleNames(String str) {
        List<String> roleNames = new LinkedList<String>();
        String[] strs = StringUtils.split(str, ',');
        for (int i = 0; i < strs.length; i++) {
            String roleName = StringUtils.trim(strs[i]);
            if (roles.containsKey(roleName)) {
                roleNames.add(roleName);
            }
        }
        return roleNames;
    }

    /**
     * The definition format is "password,role,role": the first comma-separated field is the stored
     * password text, and the rest are role names taken as written, with no trimming and no
     * existence check. Example: "h,ADMIN,USER" gives password h and roles [ADMIN, USER], while "h"
     * alone gives an empty roles array. The description comes from descs under users[name].
     */
    private User parseUser(String name, String def) {
        User user = new User();
        user.name = name;

        String[] strs = def.split(",");
        user.password = strs[0];
        if (strs.length > 1) {
            String[] roles = new String[strs.length - 1];
            System.arraycopy(strs, 1, roles, 0, roles.length);
            user.roles = roles;
        } else {
            user.roles = new String[0];
        }
        user.description = getDescription(name, SubjectType.USER);
        return user;
    }

    /**
     * The role's definition value is not used: a Role gets only its name and the description
     * stored in descs under roles[name], and refreshRoleUsers fills its users later.
     */
    private Role parseRole(String name) {
        Role role = new Role();
        role.name = name;

        role.description = getDescription(role.name, SubjectType.ROLE);
        return role;
    }

    private static String[] toStringArray(Collection<String> collection) {
        String[] container = new String[collection.size()];
        collection.toArray(container);
        return container;
    }

    private static List<String> toStringList(String[] strs) {
        List<String> container = new ArrayList<String>();
        container.addAll(Arrays.asList(strs));
        return container;
    }

    /**
     * Goes through descriptionSection, which adds the descs section if it is missing, so even this
     * read can change the document. Returns null when no description is recorded.
     */
    private String getDescription(String subjectName, SubjectType type) {
        Profile.Section section = descriptionSection();
        return section.get(descriptionKey(subjectName, type));
    }

    /**
     * Example: user alice maps to the key users[alice] and role USER to roles[USER], both inside
     * the descs section.
     */
    private String descriptionKey(String subjectName, SubjectType type) {
        String sectionKey = sectionName(type);
        return new StringBuffer().append(sectionKey).append('[').append(subjectName).append(']').toString();
    }

    /**
     * Maps each of the six SubjectType values shown to its INI section name; any other value
     * throws IllegalArgumentException.
     */
    private static String sectionName(SubjectType type) {
        String sectionName = null;
        if (SubjectType.USER.equals(type)) {
            sectionName = "users";
        } else if (SubjectType.ROLE.equals(type)) {
            sectionName = "roles";
        } else if (SubjectType.URLRULE.equals(type)) {
            sectionName = "urls";
        } else if (SubjectType.DESCRIPTION.equals(type)) {
            sectionName = "descs";
        } else if (SubjectType.URLID.equals(type)) {
            sectionName = "urlIDs";
        } else if (SubjectType.INSTANCES.equals(type)) {
            sectionName = "instances";
        } else {
            throw new IllegalArgumentException(
                    securityResources.getMessage(SecurityResource.MANAGER_SUBJECTTYPE_UNSUPPORT, type));
        }
        return sectionName;
    }

    /**
     * Returns a new list, so callers may change it without affecting users; its order follows
     * HashMap iteration.
     */
    public List<String> listUsers() {
        try {
            readLock.lock();
            return new ArrayList<String>(users.keySet());
        } finally {
            readLock.unlock();
        }
    }

    /**
     * Returns the stored User object itself, not a copy; the code here copies a user before
     * changing it (updateUser, updateUsersOfRole, alterUserPassword). Unknown names give null, and
     * a null name throws IllegalArgumentException.
     */
    public User getUser(String userName) {
        assertNotNull(userName, "userName");
        try {
            readLock.lock();
            return users.get(userName);
        } finally {
            readLock.unlock();
        }
    }

    /**
     * Validation and hashing happen before the lock, and the hash replaces the password in the
     * caller's own User object. Under the write lock a duplicate name is rejected, then the
     * definition and description are written, the file is stored, a copy goes into users, and the
     * name is added to the users array of each listed role that exists. Listed roles that do not
     * exist stay in the definition but link to nothing.
     */
    public void addUser(User user) {
        checkUser(user);
        user.password = passwordService.encryptPassword(user.password);
        try {
            writeLock.lock();
            User tempUser = users.get(user.name);
            if (tempUser != null) {
                throw new IllegalArgumentException(
                        securityResources.getMessage(SecurityResource.MANAGER_USER_EXISTS, user.name));
            }
            Profile.Section section = iniConfig.get(sectionName(SubjectType.USER));
            // A fresh file may have no users section; it is created on the first add.
            if (section == null) {
                section = iniConfig.add(sectionName(SubjectType.USER));
            }
            section.put(user.name, toDefinitionString(user));
            updateDescription(user.name, user.description, SubjectType.USER);
            // The file is stored before the maps change; saveIni only logs a failure, so the maps
            // are updated either way.
            saveIni();
            users.put(user.name, user.copy());
            updateRolesOfUser(user.roles, user.name, true);
        } finally {
            writeLock.unlock();
        }
    }

    /**
     * Returns the descs section, adding it to iniConfig when it is missing.
     */
    private Profile.Section descriptionSection() {
        String sectionName = sectionName(SubjectType.DESCRIPTION);
        Profile.Section section = iniConfig.get(sectionName);
        if (section == null) {
            section = iniConfig.add(sectionName);
        }
        return section;
    }

    /**
     * A null or empty description removes the key instead of storing an empty value; renames and
     * removals rely on this to clear old descriptions.
     */
    private void updateDescription(String subject, String description, SubjectType type) {
        Profile.Section section = descriptionSection();
        String subjectKey = descriptionKey(subject, type);
        if (!StringUtils.isEmpty(description)) {
            section.put(subjectKey, description);
        } else {
            section.remove(subjectKey);
        }
    }

    /**
     * Fails for unknown users and, through checkSystemUserAlter with no replacement, for any user
     * holding SYSTEM. Otherwise it removes the users entry and the description, stores the file,
     * drops the user from the map, and takes the name out of each of its roles' users arrays.
     */
    public void removeUser(String userName) {
        assertNotNull(userName, "userName");
        User oldUser = getUser(userName);
        if (oldUser == null) {
            throw new IllegalArgumentException(
                    securityResources.getMessage(SecurityResource.MANAGER_USER_NOT_EXISTS, userName));
        }
        checkSystemUserAlter(oldUser, null);
        try {
            writeLock.lock();
            Profile.Section section = iniConfig.get(sectionName(SubjectType.USER));
            section.remove(userName);
            Profile.Section descSection = descriptionSection();
            descSection.remove(descriptionKey(userName, SubjectType.USER));
            saveIni();
            users.remove(userName);
            updateRolesOfUser(oldUser.roles, userName, false);
        } finally {
            writeLock.unlock();
        }
    }

    /**
     * The new user is validated, the old name must exist, and the SYSTEM-user rules are applied
     * before the write lock is taken; updateUser then handles renaming, password hashing and
     * role-link changes.
     */
    public void alterUser(String userName, User newUser) {
        checkUser(newUser);
        User oldUser = getUser(userName);
        if (oldUser == null) {
            throw new IllegalArgumentException(
                    securityResources.getMessage(SecurityResource.MANAGER_USER_NOT_EXISTS, userName));
        }
        checkSystemUserAlter(oldUser, newUser);
        try {
            writeLock.lock();
            updateUser(userName, newUser, true);
        } finally {
            writeLock.unlock();
        }
    }

    /**
     * Applies only when the existing user holds SYSTEM. Removal (newUser null) is refused, and an
     * alteration must keep the same name and the same roles in the same order. Example: changing
     * [ADMIN, SYSTEM] to [SYSTEM, ADMIN] is refused because Arrays.equals compares by position;
     * the password and description may still change.
     */
    private static void checkSystemUserAlter(User oldUser, User newUser) {
        if (oldUser.isRole("SYSTEM")) {
            if (newUser == null) {
                throw new IllegalArgumentException(securityResources.getMessage(
                        SecurityResource.MANAGER_CHECKSYSTEMUSER_REMOVE_SYSTEMUSER, oldUser.name));
            }
            if (!StringUtils.equals(oldUser.name, newUser.name) || !Arrays.equals(oldUser.roles, newUser.roles)) {
                throw new IllegalArgumentException(securityResources.getMessage(
                        SecurityResource.MANAGER_CHECKSYSTEMUSER_ALTER_SYSTEMUSER, oldUser.name));
            }
        }
    }

    /**
     * The old password is checked against the stored hash first. The copy then gets the plain new
     * password, which updateUser hashes because it differs from the stored text. The change goes
     * through alterUser, so the SYSTEM rules and locking apply as for any alteration.
     */
    public void alterUserPassword(String userName, String newPassword, String oldPassword) {
        assertNotNull(userName, "userName");
        assertNotNull(newPassword, "newPassword");

        User oldUser = getUser(userName);
        if (oldUser == null) {
            throw new IllegalArgumentException(
                    securityResources.getMessage(SecurityResource.MANAGER_USER_NOT_EXISTS, userName));
        }
        if (!passwordService.passwordsMatch(oldPassword, oldUser.password)) {
            throw new IllegalArgumentException(
                    securityResources.getMessage(SecurityResource.MANAGER_ALTERUSERPASSWORD_ILLEGALARGUMENTEXCEPTION));
        }
        User newUser = oldUser.copy();
        newUser.password = newPassword;
        alterUser(userName, newUser);
    }

    /**
     * Returns a new list of role names in HashMap order.
     */
    public List<String> listRoles() {
        try {
            readLock.lock();
            return new ArrayList<String>(roles.keySet());
        } finally {
            readLock.unlock();
        }
    }

    /**
     * Returns a new list that holds the stored Role objects themselves, not copies and without the
     * permissions that getRole computes.
     */
    public List<Role> getAllRoles() {
        try {
            readLock.lock();
            return new ArrayList<Role>(roles.values());
        } finally {
            readLock.unlock();
        }
    }

    /**
     * Reads the role and a copy of the instance settings under the read lock, then outside it
     * copies the role and fills permissions from those settings. Unknown names give null. Writers
     * call this while holding the write lock, which works because the write holder may also take
     * the read lock.
     */
    public Role getRole(String roleName) {
        Role role = null;
        Map<String, AuthorizeSetting> tmpInstanceAuthorisations = null;
        try {
            readLock.lock();
            role = roles.get(roleName);
            tmpInstanceAuthorisations = getInstanceAuthorisations();
        } finally {
            readLock.unlock();
        }
        if (role != null) {
            role = role.copy();
            role.permissions = buildRolePermissions(roleName, tmpInstanceAuthorisations);
        }
        return role;
    }

    /**
     * Returns null for a role name not in roles; otherwise it derives permissions from a copy of
     * the instance settings, as getRole does.
     */
    public RolePermissions getRolePermissions(String roleName) {
        if (roles.get(roleName) == null) {
            return null;
        }
        Map<String, AuthorizeSetting> tmpInstanceAuthorisations = null;
        try {
            readLock.lock();
            tmpInstanceAuthorisations = getInstanceAuthorisations();
        } finally {
            readLock.unlock();
        }
        return buildRolePermissions(roleName, tmpInstanceAuthorisations);
    }

    private RolePermissions buildRolePermissions(String roleName, Map<String, AuthorizeSetting> tmpInstanceAuthorisations) {
        RolePermissions result = new RolePermissions();
        result.instanceAccessPermissions = buildMixedPermissions(roleName, tmpInstanceAuthorisations);
        return result;
    }

    /**
     * ADMIN gets a freshly constructed MixedPermissions with no per-instance computation. For
     * other roles, each AUTHENTICATED instance that lists the role as denied goes to denied. A
     * PRIVATE instance goes to denied if the role is in deniedRoles, else to permitted if it is in
     * permittedRoles. PUBLIC instances land in neither array. Example: USER with a PRIVATE
     * instance listing USER as both permitted and denied gets denied only.
     */
    private MixedPermissions buildMixedPermissions(String roleName, Map<String, AuthorizeSetting> tmpInstanceAuthorisations) {
        if ("ADMIN".equals(roleName)) {
            return new MixedPermissions();
        }
        List<String> permitted = new ArrayList<String>();
        List<String> denied = new ArrayList<String>();
        List<String> allUser = new ArrayList<String>();
        for (Entry<String, AuthorizeSetting> entry : tmpInstanceAuthorisations.entrySet()) {
            String instanceURI = entry.getKey();
            AuthorizeSetting setting = entry.getValue();
            if (setting != null) {
                switch (setting.type) {
                    case PUBLIC:
                        allUser.add(instanceURI);
                        break;
                    case AUTHENTICATED:
                        if (containsName(roleName, setting.deniedRoles)) {
                            denied.add(instanceURI);
                        } else {
                            allUser.add(instanceURI);
                        }
                        break;
                    case PRIVATE:
                        if (containsName(roleName, setting.deniedRoles)) {
                            denied.add(instanceURI);
                        }
                        if (containsName(roleName, setting.permittedRoles)) {
                            if (!denied.contains(instanceURI)) {
                                permitted.add(instanceURI);
                            }
                        }
                        break;
                    default:
                        break;
                }
            }
        }
        MixedPermissions result = new MixedPermissions();
        result.permitted = permitted.toArray(new String[permitted.size()]);
        result.denied = denied.toArray(new String[denied.size()]);
        return result;
    }

    /**
     * Null-safe membership test; a null array holds no names.
     */
    private static boolean containsName(String name, String[] strs) {
        return strs != null && Arrays.asList(strs).contains(name);
    }

    /**
     * Rejects null roles, null names, the name SYSTEM and names already present. Under the write
     * lock the role copy goes into roles, and each listed user gets the role added to its
     * definition through updateUser, which stores the file. Finally the description is written and
     * stored.
     */
    public void addRole(Role role) {
        checkRole(role);
        if (getRole(role.name) != null) {
            throw new IllegalArgumentException(
                    securityResources.getMessage(SecurityResource.MANAGER_ROLE_EXISTS, role.name));
        }
        try {
            writeLock.lock();
            roles.put(role.name, role.copy());
            updateUsersOfRole(role.users, role.name, true);
            updateDescription(role.name, role.description, SubjectType.ROLE);
            saveIni();
        } finally {
            writeLock.unlock();
        }
    }

    /**
     * Used when the role side changes. For each existing user named, builds a copy with the role
     * added or removed through a set, so duplicates collapse and role order may change. The copy
     * goes to updateUser with updateRoles false, so updateUser does not propagate back into roles
     * and loop. Unknown user names are skipped, and a null array does nothing.
     */
    private void updateUsersOfRole(String[] users, String rolename, boolean addOrRemove) {
        if (users == null) {
            return;
        }
        for (String userName : users) {
            User user = getUser(userName);
            if (user != null) {
                User userCopy = user.copy();
                Set<String> roleset = new HashSet<String>();
                if (userCopy.roles != null) {
                    roleset.addAll(Arrays.asList(userCopy.roles));
                }
                if (addOrRemove) {
                    roleset.add(rolename);
                } else {
                    roleset.remove(rolename);
                }
                userCopy.roles = toStringArray(roleset);
                updateUser(userName, userCopy, false);
            }
        }
    }

    /**
     * Diffs oldLinks against newLinks and applies only the difference. Example: old [A, B] and new
     * [B, C] give add [C] and remove [A], leaving B alone; a null side counts as empty. When
     * updateRoleLink is true, source is a role and the links are users; otherwise source is a user
     * and the links are roles.
     */
    private void updateUserRoleLinks(String source, String[] newLinks, String[] oldLinks, boolean updateRoleLink) {
        if (oldLinks == null && newLinks == null) {
            return;
        }
        List<String> addLinks = new ArrayList<String>();
        List<String> removeLinks = new ArrayList<String>();
        List<String> oldLinkList = oldLinks == null ? new ArrayList<String>() : toStringList(oldLinks);
        List<String> newLinkList = newLinks == null ? new ArrayList<String>() : toStringList(newLinks);
        if (oldLinks == null) {
            addLinks.addAll(newLinkList);
        } else if (newLinks == null) {
            removeLinks.addAll(oldLinkList);
        } else {
            List<String> containerList = new ArrayList<String>();
            containerList.addAll(oldLinkList);
            containerList.addAll(newLinkList);
            for (String linkIter : containerList) {
                if (!oldLinkList.contains(linkIter)) {
                    addLinks.add(linkIter);
                }
                if (!newLinkList.contains(linkIter)) {
                    removeLinks.add(linkIter);
                }
            }
        }
        if (updateRoleLink) {
            updateUsersOfRole(toStringArray(addLinks), source, true);
            updateUsersOfRole(toStringArray(removeLinks), source, false);
        } else {
            updateRolesOfUser(toStringArray(addLinks), source, true);
            updateRolesOfUser(toStringArray(removeLinks), source, false);
        }
    }

    /**
     * Keeps the in-memory users arrays of roles in step with a user's role list. Each existing
     * role's users are rebuilt through a set, so order may change and the last removal leaves an
     * empty array rather than null. Nothing is written to the INI here: membership is persisted in
     * the users section and rebuilt by refreshRoleUsers on load.
     */
    private void updateRolesOfUser(String[] roles, String username, boolean addOrRemove) {
        if (roles == null) {
            return;
        }
        for (String roleName : roles) {
            Role role = getRole(roleName);
            if (role != null) {
                Role roleCopy = role.copy();
                Set<String> userset = new HashSet<String>();
                if (roleCopy.users != null) {
                    userset.addAll(Arrays.asList(roleCopy.users));
                }
                if (addOrRemove) {
                    userset.add(username);
                } else {
                    userset.remove(username);
                }
                roleCopy.users = toStringArray(userset);
                this.roles.put(roleName, roleCopy);
            }
        }
    }

    /**
     * Built-in role names are rejected first, then unknown names. Under the write lock the role
     * leaves the map, each of its users has it removed from their definition, and the roles entry
     * and description are deleted before the file is stored.
     */
    public void removeRole(String roleName) {
        assertNotNull(roleName, "roleName");
        checkNotDefaultRole(roleName);
        Role oldRole = getRole(roleName);
        if (oldRole == null) {
            throw new IllegalArgumentException(
                    securityResources.getMessage(SecurityResource.MANAGER_ROLE_NOT_EXISTS, roleName));
        }
        try {
            writeLock.lock();
            roles.remove(roleName);
            updateUsersOfRole(oldRole.users, roleName, false);
            Profile.Section section = iniConfig.get(sectionName(SubjectType.ROLE));
            Profile.Section descSection = descriptionSection();
            section.remove(roleName);
            descSection.remove(descriptionKey(roleName, SubjectType.ROLE));
            saveIni();
        } finally {
            writeLock.unlock();
        }
    }

    /**
     * Runs before the existence check, so a built-in name is refused here even if no such role is
     * loaded.
     */
    private static void checkNotDefaultRole(String roleName) {
        if ("ADMIN".equals(roleName) ||
                "PUBLISHER".equals(roleName) ||
                "PORTAL_USER".equals(roleName) ||
                "USER".equals(roleName)) {
            // 内置角色都不可以删除
            throw new IllegalArgumentException(
                    securityResources.getMessage(SecurityResource.MANAGER_REMOVE_ROLE_ASSERTNOT_DEFAULT, roleName));
        }
    }

    /**
     * The users check runs on the requested users array before the role's existence is checked;
     * updateRole does the work under the write lock.
     */
    public void alterRole(String roleName, Role role) {
        checkRole(role);
        checkSystemUserRole(roleName, role.users);
        Role oldRole = getRole(roleName);
        if (oldRole == null) {
            throw new IllegalArgumentException(
                    securityResources.getMessage(SecurityResource.MANAGER_ROLE_NOT_EXISTS, roleName));
        }
        try {
            writeLock.lock();
            updateRole(roleName, role);
        } finally {
            writeLock.unlock();
        }
    }

    /**
     * isRemoveSystemUser is set when any non-empty name in users belongs to an existing user that
     * currently holds SYSTEM. ADMIN (compared case-insensitively) must list at least one such
     * user, and every other role must list none. Example: changing ADMIN's users to [bob], where
     * bob lacks SYSTEM, fails, and so does adding the user created by addAdminUser to USER.
     */
    private void checkSystemUserRole(String roleName, String[] users) {
        boolean isRemoveSystemUser = false;
        if (users != null && users.length > 0) {
            for (int i = 0; i < users.length; i++) {
                if (!StringUtils.isEmpty(users[i])) {
                    User tempUser = getUser(users[i]);
                    if (tempUser != null && tempUser.isRole("SYSTEM")) {
                        isRemoveSystemUser = true;
                    }
                }
            }
        }
        if (("ADMIN").equalsIgnoreCase(roleName) && !isRemoveSystemUser) {
            throw new IllegalArgumentException(
                    securityResources.getMessage(SecurityResource.MANAGER_CHECKUSERROLE_ALTERROLE_SYSTEMUSER));
        }
        if (!("ADMIN").equalsIgnoreCase(roleName) && isRemoveSystemUser) {
            throw new IllegalArgumentException(
                    securityResources.getMessage(SecurityResource.MANAGER_CHECKUSERROLE_ALTERROLE_SYSTEMUSER));
        }
    }

    /**
     * The caller must make sure username exists, since getUser's result is copied without a null
     * check. The password is hashed only when it differs from the stored text, so passing back the
     * unchanged stored hash keeps it as is. The hash replaces newUser.password in the caller's
     * object.
     */
    private void updateUser(String username, User newUser, boolean updateRoles) {
        User oldUser = getUser(username).copy();

        if (!oldUser.password.equals(newUser.password)) {//密码变化了才去encrypt。
            // 加密，如果密文密码跟旧的密码相同，不需要加密
            newUser.password = passwordService.encryptPassword(newUser.password);
        }
        Profile.Section section = iniConfig.get(sectionName(SubjectType.USER));
        boolean renamed = !username.equals(newUser.name);
        // On rename the old key leaves the map, the users section and descs before the new entry
        // is written, so the two names never both remain.
        if (renamed) {
            users.remove(username);
            section.remove(username);
            updateDescription(username, null, SubjectType.USER);
        }
        users.put(newUser.name, newUser.copy());
        section.put(newUser.name, toDefinitionString(newUser));
        updateDescription(newUser.name, newUser.description, SubjectType.USER);
        saveIni();
        // updateRoles is false when updateUsersOfRole calls in, because the role side is already
        // changed. On rename the old name leaves every old role and the new name joins every new
        // role, since a diff of role lists alone would miss the changed user name.
        if (updateRoles) {
            if (renamed) {
                updateRolesOfUser(oldUser.roles, username, false);
                updateRolesOfUser(newUser.roles, newUser.name, true);
            } else {
                updateUserRoleLinks(username, newUser.roles, oldUser.roles, false);
            }
        }
    }

    /**
     * Role-user links are diffed and applied to users first. Next, the permissions that getRole
     * computed for the old role are diffed against the requested ones and written to instance
     * settings. Last, the role copy and its description are stored. Null permissions on either
     * side count as empty.
     */
    private void updateRole(String rolename, Role newRole) {
        Role oldRole = getRole(rolename).copy();
        updateUserRoleLinks(rolename, newRole.users, oldRole.users, true);
        MixedPermissions oldMixedPermissions =
                oldRole.permissions != null && oldRole.permissions.instanceAccessPermissions != null ?
                        oldRole.permissions.instanceAccessPermissions : new MixedPermissions();
        MixedPermissions newMixedPermissions =
                newRole.permissions != null && newRole.permissions.instanceAccessPermissions != null ?
                        newRole.permissions.instanceAccessPermissions : new MixedPermissions();
        updatePermissions(rolename, oldMixedPermissions, newMixedPermissions);
        roles.put(newRole.name, newRole.copy());
        updateDescription(newRole.name, newRole.description, SubjectType.ROLE);
        saveIni();
    }

    /**
     * Gathers every instance that appears in any of the four diffs and edits a copy of that
     * instance's setting, adding or removing the role in permittedRoles and deniedRoles. The
     * settings come from getInstanceAuthorisations, which under the write lock copies the live
     * map, so nothing live changes until updateInstanceAuthorisation stores the result.
     */
    private void updatePermissions(String rolename, MixedPermissions oldMixedPermissions, MixedPermissions newMixedPermissions) {
        StringArrayCompartor permittedComparator =
                new StringArrayCompartor(oldMixedPermissions.permitted, newMixedPermissions.permitted);
        permittedComparator.executeCompare();
        List<String> permittedAdded = permittedComparator.getAdded();
        List<String> permittedRemoved = permittedComparator.getRemoved();
        StringArrayCompartor deniedComparator =
                new StringArrayCompartor(oldMixedPermissions.denied, newMixedPermissions.denied);
        deniedComparator.executeCompare();
        List<String> deniedAdded = deniedComparator.getAdded();
        List<String> deniedRemoved = deniedComparator.getRemoved();

        Set<String> containerSet = new HashSet<String>();
        containerSet.addAll(permittedAdded);
        containerSet.addAll(permittedRemoved);
        containerSet.addAll(deniedAdded);
        containerSet.addAll(deniedRemoved);
        Iterator<String> instanceIterator = containerSet.iterator();
        Map<String, AuthorizeSetting> tmpInstanceAuthorisations = getInstanceAuthorisations();
        while (instanceIterator.hasNext()) {
            String instanceName = instanceIterator.next();
            AuthorizeSetting authorizeSetting = tmpInstanceAuthorisations.get(instanceName);

            if (authorizeSetting == null) {
                authorizeSetting = new AuthorizeSetting();
            }
            List<String> permittedRoles = new ArrayList<String>(Arrays.asList(authorizeSetting.permittedRoles));
            List<String> deniedRoles = new ArrayList<String>(Arrays.asList(authorizeSetting.deniedRoles));

            if (permittedAdded.contains(instanceName) && !permittedRoles.contains(rolename)) {
                permittedRoles.add(rolename);
            }
            if (permittedRemoved.contains(instanceName)) {
                permittedRoles.remove(rolename);
            }

            if (deniedAdded.contains(instanceName) && !deniedRoles.contains(rolename)) {
                deniedRoles.add(rolename);
            }
            if (deniedRemoved.contains(instanceName)) {
                deniedRoles.remove(rolename);
            }

            authorizeSetting.permittedRoles = permittedRoles.toArray(new String[permittedRoles.size()]);
            authorizeSetting.deniedRoles = deniedRoles.toArray(new String[deniedRoles.size()]);
            // buildMixedPermissions ignores deniedRoles on PUBLIC instances, so a PUBLIC instance
            // that gains a denied role becomes AUTHENTICATED for the denial to take effect.
            // Example: denying USER on a PUBLIC instance stores AUTHENTICATED;;USER.
            if (authorizeSetting.type == AuthorizeType.PUBLIC &&
                    (authorizeSetting.deniedRoles != null && authorizeSetting.deniedRoles.length > 0)) {
                authorizeSetting.type = AuthorizeType.AUTHENTICATED;
            }
            updateInstanceAuthorisation(instanceName, authorizeSetting);
        }
    }

    /**
     * Diffs two string arrays, treating null as empty. Call executeCompare once before getAdded or
     * getRemoved: the instance initializer creates the result lists empty, and a second call would
     * append the same items again.
     */
    static class StringArrayCompartor {
        List<String> beforeList;
        List<String> afterList;
        List<String> addedItems;
        List<String> removedItems;

        {
            addedItems = new ArrayList<String>();
            removedItems = new ArrayList<String>();
        }

        StringArrayCompartor(String[] beford, String[] after) {
            beforeList = beford != null ? Arrays.asList(beford) : new ArrayList<String>();
            afterList = after != null ? Arrays.asList(after) : new ArrayList<String>();
        }

        /**
         * Example: before [a, b] and after [b, c] give added [c] and removed [a]. Items are
         * checked over the concatenated list, so an item repeated in after but missing from
         * before, as in [c, c], is added twice. An empty before puts every after item into added.
         */
        public void executeCompare() {
            if (CollectionUtils.isEmpty(beforeList)) {
                addedItems.addAll(afterList);
            } else if (CollectionUtils.isEmpty(afterList)) {
                removedItems.addAll(beforeList);
            } else {
                List<String> bigger = new ArrayList<String>();
                bigger.addAll(beforeList);
                bigger.addAll(afterList);
                for (String iter : bigger) {
                    if (!beforeList.contains(iter)) {
                        addedItems.add(iter);
                    }
                    if (!afterList.contains(iter)) {
                        removedItems.add(iter);
                    }
                }
            }
        }

        /**
         * Returns the internal list itself, not a copy.
         */
        List<String> getAdded() {
            return addedItems;
        }

        List<String> getRemoved() {
            return removedItems;
        }
    }

    /**
     * Returns the value read at load or last set through setSecurityEnabled.
     */
    public boolean isSecurityEnabled() {
        return securityEnabled;
    }

    /**
     * Writes two keys in main: config holds the Config class's canonical name and config.enabled
     * the flag, which loadSecurityEnabled reads back on the next load.
     */
    public void setSecurityEnabled(boolean securityEnabled) {
        try {
            writeLock.lock();
            this.securityEnabled = securityEnabled;
            Profile.Section mainSection = mainSection();
            mainSection.put("config", Config.class.getCanonicalName());
            mainSection.put("config.enabled", securityEnabled);
            saveIni();
        } finally {
            writeLock.unlock();
        }
    }

    /**
     * True when getSystemUser finds a user.
     */
    public boolean isAdminExistsOrNot() {
        return getSystemUser() != null;
    }

    /**
     * Looks for a user whose roles contain SYSTEM or system. With several such users, the first in
     * HashMap order is returned, and the stored object itself is handed out.
     */
    public User getSystemUser() {
        try {
            readLock.lock();
            for (User user : users.values()) {
                if (user.roles != null && (toStringList(user.roles).contains("SYSTEM") ||
                        toStringList(user.roles).contains("SYSTEM".toLowerCase()))) {
                    return user;
                }
            }
            return null;
        } finally {
            readLock.unlock();
        }
    }

    /**
     * addUser hashes the plain password and fails if the name exists. The roles ADMIN and SYSTEM
     * make this the kind of user that getSystemUser and checkSystemUserRole look for.
     */
    public void addAdminUser(String name, String password) {
        User user = new User();
        user.name = name;
        user.password = password;
        user.roles = new String[]{"ADMIN", "SYSTEM"};
        addUser(user);
    }

    /**
     * 读取配置
     */
    private static Ini readIni(File file) {
        // Failures are logged at warn with the file path and at debug with the stack trace. The
        // Ini object is returned anyway, so load goes on with whatever it holds instead of
        // throwing.
        Ini iniConfig = null;
        try {
            iniConfig = new Ini();
            // 设置读取配置文件时，忽略注释行，
            // 这样，读取配置文件后，再次提交该配置文件时，忽略旧的配置文件里标注的注释行
            iniConfig.getConfig().setComment(false);
            // Binding the file here lets saveIni call store without a path.
            iniConfig.setFile(file);
            iniConfig.load();
        } catch (InvalidFileFormatException e) {
            logger.warn(securityResources.getMessage(
                    SecurityResource.MANAGER_LOADINI_SHIRO_CONFIGFILE_FORMATEXCEPTION, file.getAbsolutePath(),
                    e.getMessage()));
            logger.debug(e.getMessage(), e);
        } catch (IOException e) {
            logger.warn(securityResources.getMessage(
                    SecurityResource.MANAGER_LOADINI_SHIRO_CONFIGFILE_IOEXCEPTION, file.getAbsolutePath(),
                    e.getMessage()));
            logger.debug(e.getMessage(), e);
        }
        return iniConfig;
    }

    /**
     * Reports a null argument as IllegalArgumentException, with the parameter name in the message.
     */
    private static void assertNotNull(Object object, String objectName) {
        if (object == null) {
            throw new IllegalArgumentException(
                    securityResources.getMessage(SecurityResource.MANAGER_ASSERTNOTNULL_PARAM_NULL, objectName));
        }
    }

    /**
     * A write failure is logged but not rethrown, so callers go on and their in-memory changes
     * stand even when the file was not written.
     */
    private void saveIni() {
        try {
            iniConfig.store();
        } catch (IOException e) {
            logger.warn(securityResources.getMessage(SecurityResource.MANAGER_STOREINI_IOEXCEPTION));
            logger.debug(e.getMessage(), e);
        }
    }

    /**
     * Only a user name and password are required; roles and description may be null.
     */
    private void checkUser(User user) {
        assertNotNull(user, "user");
        if (user.name == null) {
            throw new IllegalArgumentException(
                    securityResources.getMessage(SecurityResource.MANAGER_CHECKUSER_USER_NAME_NULL));
        }
        if (user.password == null) {
            throw new IllegalArgumentException(
                    securityResources.getMessage(SecurityResource.MANAGER_CHECKUSER_USER_PASSWORD_NULL));
        }
    }

    /**
     * SYSTEM cannot be used as a role name here, even though users carry it in their role lists.
     */
    private void checkRole(Role role) {
        assertNotNull(role, "role");
        if (role.name == null) {
            throw new IllegalArgumentException(
                    securityResources.getMessage(SecurityResource.MANAGER_CHECKROLE_ROLE_NAME_NULL));
        }
        if ("SYSTEM".equals(role.name)) {
            throw new IllegalArgumentException(
                    securityResources.getMessage(SecurityResource.MANAGER_CHECKROLE_ROLE_NOT_SYSTEM));
        }
    }

    /**
     * For a User, builds the users-section value "password,role,role" in the same form parseUser
     * reads, so a user round-trips. Role subjects throw, a String array is joined with commas
     * while skipping null elements, and any other type throws.
     */
    private String toDefinitionString(Object subject) {
        StringBuilder definition = new StringBuilder();
        if (subject instanceof User) {
            User user = (User)subject;
            definition.append(user.password);
            if (user.roles != null && user.roles.length > 0) {
                for (String role : user.roles) {
                    definition.append(",");
                    definition.append(role);
                }
            }
        } else if (subject instanceof Role) {
            throw new IllegalArgumentException("process Role DefinitionString function has moved to rolePermissionUtils.addRole or alterRole.");
        } else if (subject.getClass().isArray() && String.class.equals(subject.getClass().getComponentType())) {
            String[] strArray = (String[])subject;
            for (int i = 0; i < strArray.length; i++) {
                String str = strArray[i];
                if (str != null) {
                    definition.append(str);
                    if (i != strArray.length - 1) {
                        definition.append(",");
                    }
                }
            }
        } else {
            throw new IllegalArgumentException(
                    securityResources.getMessage(SecurityResource.MANAGER_SUBJECTTYPE_UNSUPPORT, subject.getClass()));
        }
        return definition.toString();
    }

    /**
     * Returns a random UUID string and uses no state of this class.
     */
    public String generateUUID() {
        return UUID.randomUUID().toString();
    }

    /**
     * @return 安全策略是否应该启用
     */
    private boolean loadSecurityEnabled() {
        // Goes through mainSection, so a missing main section is created and the result is false.
        Profile.Section section = mainSection();
        return "true".equalsIgnoreCase(section.get("config.enabled"));
    }

    /**
     * Returns main, creating it when absent; the document is not stored here.
     */
    private Profile.Section mainSection() {
        Profile.Section section = iniConfig.get("main");
        if (section == null) {
            section = iniConfig.add("main");
        }
        return section;
    }

    /**
     * Collects the names of roles whose containInstance accepts the name, in HashMap order.
     */
    public List<String> listRolesByInstance(String instanceName) {
        List<String> resultList = new ArrayList<String>();
        for (Role rolei : roles.values()) {
            if (rolei.containInstance(instanceName)) {
                resultList.add(rolei.name);
            }
        }
        return resultList;
    }

    /**
     * Returns the complement of listRolesByInstance, leaving out ADMIN.
     */
    public List<String> listRolesByNotInstance(String instanceName) {
        List<String> resultList = new ArrayList<String>();
        for (Role rolei : roles.values()) {
            if (!rolei.containInstance(instanceName)) {
                if (!rolei.name.equals("ADMIN")) {
                    resultList.add(rolei.name);
                }
            }
        }
        return resultList;
    }

    /**
     * The parameter named role is the instance's setting. A copy of it is stored, so the caller's
     * object is not kept, or a default setting when null. The copy is normalized, replaces the
     * live entry, the snapshot is rebuilt, and the INI entry is written as TYPE;permitted;denied.
     */
    public void updateInstanceAuthorisation(String instanceName, AuthorizeSetting role) {
        writeLock.lock();
        try {
            role = role == null ? new AuthorizeSetting() : new AuthorizeSetting(role);
            normalizeSetting(role);

            //no-concurrent map
            instanceAuthorisations.put(instanceName, role);
            instanceAuthorisationsSnapshot = copySettings(instanceAuthorisations);

            instanceSection().put(instanceName, toSettingString(role));
            saveIni();
        } finally {
            writeLock.unlock();
        }
    }

    /**
     * Null arrays become empty. Each list keeps the first occurrence of each role name that exists
     * in roles, in input order, and ADMIN is never kept as denied. Example: permitted [USER, X,
     * USER] with X unknown becomes [USER]; denied [ADMIN, USER] becomes [USER], with a debug log.
     */
    private void normalizeSetting(AuthorizeSetting setting) {
        if (setting.permittedRoles == null) {
            setting.permittedRoles = new String[0];
        }
        if (setting.deniedRoles == null) {
            setting.deniedRoles = new String[0];
        }
        //清理不存在的角色和重复的角色
        List<String> validPermittedRoles = new LinkedList<String>();
        for (String roleName : setting.permittedRoles) {
            if (roles.containsKey(roleName) && !validPermittedRoles.contains(roleName)) {
                validPermittedRoles.add(roleName);
            }
        }
        setting.permittedRoles = validPermittedRoles.toArray(new String[validPermittedRoles.size()]);

        List<String> validDeniedRoles = new LinkedList<String>();
        for (String roleName : setting.deniedRoles) {
            if (roles.containsKey(roleName) && !validDeniedRoles.contains(roleName)) {
                if ("ADMIN".equals(roleName)) {
                    logger.debug(securityResources.getMessage(SecurityResource.MANAGER_ADMIN_CANNOTDENIED));
                } else {
                    validDeniedRoles.add(roleName);
                }
            }
        }
        setting.deniedRoles = validDeniedRoles.toArray(new String[validDeniedRoles.size()]);
    }

    /**
     * Returns the instances section, creating it when absent.
     */
    private Profile.Section instanceSection() {
        Profile.Section section = iniConfig.get(sectionName(SubjectType.INSTANCES));
        if (section == null) {
            section = iniConfig.add(sectionName(SubjectType.INSTANCES));
        }
        return section;
    }

    /**
     * Produces the semicolon format that parseAuthorizeSetting reads back; a null type is written
     * as PUBLIC, and an empty list leaves its field empty. The only caller normalizes first, so
     * every role passes the roles check and the comma placement by index yields a plain list.
     * Example: PRIVATE with permitted [A, B] and no denied gives "PRIVATE;A,B;".
     */
    private String toSettingString(AuthorizeSetting setting) {
        StringBuilder result = new StringBuilder();
        result.append((setting.type == null ? AuthorizeType.PUBLIC : setting.type).toString()).append(";");
        if (setting.permittedRoles != null) {
            for (int i = 0; i < setting.permittedRoles.length; i++) {
                if (roles.containsKey(setting.permittedRoles[i])) {
                    if (i == 0) {
                        result.append(setting.permittedRoles[i]);
                    } else {
                        result.append(',').append(setting.permittedRoles[i]);
                    }
                }
            }
        }
        result.append(";");
        if (setting.deniedRoles != null) {
            for (int i = 0; i < setting.deniedRoles.length; i++) {
                if (roles.containsKey(setting.deniedRoles[i])) {
                    if (i == 0) {
                        result.append(setting.deniedRoles[i]);
                    } else {
                        result.append(',').append(setting.deniedRoles[i]);
                    }
                }
            }
        }
        return result.toString();
    }

    /**
     * An absent name leaves memory and the section unchanged, but the file is stored in either
     * case.
     */
    public void deleteInstanceAuthorisation(String instanceName) {
        writeLock.lock();
        try {
            if (instanceAuthorisations.containsKey(instanceName)) {
                instanceAuthorisations.remove(instanceName);
                instanceAuthorisationsSnapshot = copySettings(instanceAuthorisations);
                instanceSection().remove(instanceName);
            }
            saveIni();
        } finally {
            writeLock.unlock();
        }
    }

    /**
     * nameEditer rewrites the live map and the instances section, and the snapshot is rebuilt
     * afterwards because the editor does not touch it.
     */
    public void renameComponent(String oldComName, String newComName) {
        writeLock.lock();
        try {
            nameEditer.update(new ComponentNameDecider(oldComName, newComName), false);
            instanceAuthorisationsSnapshot = copySettings(instanceAuthorisations);
        } finally {
            writeLock.unlock();
        }
    }

    public void renameInterface(String oldInterfaceName, String newInterfaceName) {
        writeLock.lock();
        try {
            nameEditer.update(new InterfaceNameDecider(oldInterfaceName, newInterfaceName), false);
            instanceAuthorisationsSnapshot = copySettings(instanceAuthorisations);
        } finally {
            writeLock.unlock();
        }
    }

    /**
     * The decider still computes a new name, but update with delete true only removes entries, so
     * that name is never stored.
     */
    public void deleteComponent(String oldComName) {
        writeLock.lock();
        try {
            nameEditer.update(new ComponentNameDecider(oldComName, null), true);
            instanceAuthorisationsSnapshot = copySettings(instanceAuthorisations);
        } finally {
            writeLock.unlock();
        }
    }

    public void deleteInterface(String oldInterfaceName) {
        writeLock.lock();
        try {
            nameEditer.update(new InterfaceNameDecider(oldInterfaceName, null), true);
            instanceAuthorisationsSnapshot = copySettings(instanceAuthorisations);
        } finally {
            writeLock.unlock();
        }
    }

    /**
     * Returns the new key for a matching instance name, or null to leave the name unchanged.
     */
    private static interface InstanceAuthorisationNameEditingDecider {
        String getNewName(String iter);
    }

    /**
     * Matches keys that start with the component name followed by a slash. Example: renaming comp
     * to app turns comp/login into app/login, while compx/login is untouched because the slash is
     * part of the prefix.
     */
    private static class ComponentNameDecider implements InstanceAuthorisationNameEditingDecider {
        private String oldPrefix;
        private String newPrefix;

        public ComponentNameDecider(String oldComName, String newComName) {
            oldPrefix = oldComName + '/';
            newPrefix = (newComName == null ? "todelete" : newComName) + '/';
        }

        @Override
        public String getNewName(String iter) {
            return iter.startsWith(oldPrefix) ? iter.replace(oldPrefix, newPrefix) : null;
        }

    }

    /**
     * Matches keys that end with a slash plus the interface name. Example: renaming login to
     * signin turns comp/login into comp/signin, while comp/xlogin is untouched.
     */
    private static class InterfaceNameDecider implements InstanceAuthorisationNameEditingDecider {
        private String oldSuffix;
        private String newSuffix;

        public InterfaceNameDecider(String oldInterfaceName, String newInterfaceName) {
            oldSuffix = '/' + oldInterfaceName;
            newSuffix = '/' + (newInterfaceName == null ? "todelete" : newInterfaceName);
        }

        @Override
        public String getNewName(String iter) {
            return iter.endsWith(oldSuffix) ? iter.replace(oldSuffix, newSuffix) : null;
        }
    }

    private class InstanceAuthorisationNameEditer {

        /**
         * The map is changed only after all matches are collected, so its key set is never
         * modified while being walked. The instances section is then matched against its own keys,
         * so an entry present in only one of the map and the file is still renamed or removed
         * there. With delete true, matching entries are only removed. The caller rebuilds the
         * snapshot afterwards.
         */
        public void update(final InstanceAuthorisationNameEditingDecider decider, boolean delete) {
            final Map<String, String> renames = new HashMap<String, String>();
            // record the oldName/newName pairs
            IterableUtil.iterate(instanceAuthorisations.keySet(), new IterableUtil.Visitor<String>() {
                @Override
                public boolean visit(String iter) {
                    String newName = decider.getNewName(iter);
                    if (newName != null) {
                        renames.put(iter, newName);
                    }
                    return false;
                }
            });
            // delete old key-value pairs and add new key-value pairs
            IterableUtil.iterate(renames.entrySet(), new IterableUtil.Visitor<Entry<String, String>>() {
                @Override
                public boolean visit(Entry<String, String> iter) {
                    String oldName = iter.getKey();
                    String newName = iter.getValue();
                    AuthorizeSetting old = instanceAuthorisations.remove(oldName);
                    if (old != null && !delete) {
                        instanceAuthorisations.put(newName, old);
                    }
                    return false;
                }
            });

            // update ini.
            Profile.Section section = instanceSection();
            Set<String> keys = section.keySet();
            // to avoid concurrentmodification occurring.
            String[] singleInstas = keys.toArray(new String[keys.size()]);
            for (String singleInsta : singleInstas) {
                String newName = decider.getNewName(singleInsta);
                if (newName != null) {
                    String oldValue = section.remove(singleInsta);
                    if (!delete) {
                        section.put(newName, oldValue);
                    }
                }
            }
            saveIni();
        }
    }

    /**
     * Never waits for the lock. tryLock succeeds when no other thread holds the write lock, and
     * also for the write-lock holder itself, and then the live map is copied. While another thread
     * writes, the volatile snapshot from the last completed change is copied instead. Either way
     * the caller gets its own map and setting copies.
     */
    public Map<String, AuthorizeSetting> getInstanceAuthorisations() {
        Map<String, AuthorizeSetting> result = null;
        if (readLock.tryLock()) {
            try {
                result = copySettings(instanceAuthorisations);
            } finally {
                readLock.unlock();
            }
        } else {
            result = copySettings(instanceAuthorisationsSnapshot);
        }
        return result;
    }

    /**
     * Hands out the same hasher used here, so callers can check passwords against the stored
     * hashes with matching settings.
     */
    public PasswordService getPasswordService() {
        return passwordService;
    }
}
