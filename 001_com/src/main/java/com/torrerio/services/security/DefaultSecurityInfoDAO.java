/*
 * Fronts a pluggable Storage of users, groups, roles and service permissions: each call is
 * forwarded to it, and listeners are told only after the storage call returns. Calls that can
 * change permissions also raise a permission-modified event with null arguments. So do status
 * changes of a storage that implements StorageStateObserver. Optional features live on
 * AdvancedStorage. When the storage lacks it, group-membership and OpenID lookups, group existence
 * and lock/unlock throw NotSupportedException, while most other such calls return without effect.
 * setStorage must run before any storage-backed call, and setPasswordService must run before
 * setStorage for the password service to reach the storage.
 */
package com.torrerio.services.security;

import com.torrerio.services.components.commontypes.AuthorizeSetting;
import com.torrerio.services.components.spi.NotSupportedException;
import com.torrerio.services.event.SimpleEventHelper;
import com.torrerio.services.security.storages.AdvancedStorage;
import com.torrerio.services.security.storages.Storage;
import com.torrerio.services.security.storages.StorageStateObserver;
import com.torrerio.services.security.storages.StorageStatusListener;

import java.util.Arrays;
import java.util.Collection;
import java.util.Map;
import java.util.Set;

import org.apache.shiro.authc.credential.PasswordService;

public class DefaultSecurityInfoDAO implements SecurityInfoDAO, ServiceBeanPermissionDAO,
        UsernamePasswordAuthorizingDAO, UsernamePasswordRealmListener {
    /**
     * Delegate made by SimpleEventHelper; addSecurityInfoListener registers subscribers on it, and
     * the mutators publish events by calling its methods.
     */
    private SecurityInfoListener securityInfoListener = SimpleEventHelper
            .createDelegate(SecurityInfoListener.class);
    /**
     * The same delegate pattern for permission-change events; setPermissionModifiedListener can
     * replace this object outright.
     */
    private PermissionDAO.PermissionModifiedListener permissionModifiedListener = SimpleEventHelper
            .createDelegate(PermissionDAO.PermissionModifiedListener.class);
    /**
     * Kept only so setStorage can pass it on; setting it later does not reach a storage that is
     * already set.
     */
    private PasswordService passwordService;

    private Storage storage;

    /**
     * @return the storage
     */
    @Override
    public Storage getStorage() {
        return storage;
    }

    /**
     * @param storage
     *            the storage to set
     */
    @Override
    public void setStorage(Storage storage) {
        // Assigned before the null check, so passing null clears the storage and skips the
        // listener and password-service steps.
        this.storage = storage;
        if (this.storage == null) {
            return;
        }
        // Storage status changes become permission-modified events, so permission listeners hear
        // of them like any other permission edit; each call registers a new listener object.
        if (this.storage instanceof StorageStateObserver) {
            ((StorageStateObserver) this.storage).addStorageListener(new StorageStatusListener() {

                @Override
                public void onStorageStatusChanged() {
                    firePermissionModified();
                }
            });
        }
        // Pushed only when setPasswordService ran earlier; the order of the two setters matters.
        if (passwordService != null) {
            this.storage.setPasswordService(passwordService);
        }
    }

    @Override
    public void dispose() {
        // Before a storage is set there is nothing to dispose; otherwise disposal is delegated and
        // the field keeps its reference.
        if (storage == null) {
            return;
        }
        storage.dispose();
    }

    public void setPasswordService(PasswordService value) {
        this.passwordService = value;
    }

    @Override
    public void addUser(User toAdd) {
        // Storage first, event second: if the storage call throws, listeners are never told.
        storage.addUser(toAdd);
        securityInfoListener.userAdded(toAdd);
    }

    @Override
    public void removeUsers(String[] names) {
        // Besides the user event, a permission-modified event follows, as it does for group
        // removal and group alteration below.
        storage.removeUsers(names);
        securityInfoListener.usersRemoved(names);
        firePermissionModified();
    }

    @Override
    public void alterUser(String name, User user) {
        // Read before alterUser so listeners get both the old and the new User; the name must
        // exist, because rolesChanged reads oldUser.roles.
        User oldUser = storage.getUser(name);
        storage.alterUser(name, user);
        securityInfoListener.userAltered(oldUser, user);
        // Permission listeners fire only when the role list differs; other edits raise just the
        // user event.
        if (rolesChanged(oldUser, user)) {
            firePermissionModified();
        }
    }

    /**
     * Order-sensitive comparison. [admin] vs [admin, viewer] differ in length, and [a, b] vs [b,
     * a] have equal length but fail Arrays.equals, so both count as changed; identical arrays give
     * false.
     */
    private boolean rolesChanged(User before, User after) {
        if (before.roles.length != after.roles.length) {
            return true;
        }
        if (!Arrays.equals(before.roles, after.roles)) {
            return true;
        }
        return false;
    }

    @Override
    public User getUser(String name) {
        return storage.getUser(name);
    }

    @Override
    public QueryResult<String> getUsersOfGroups(String[] groupNames, int startIndex, int expectCount) {
        // Without AdvancedStorage the query throws NotSupportedException rather than returning an
        // empty result.
        if (!isAdvancedStorage()) {
            throw new NotSupportedException("method getGroups by username does not be supported");
        }
        return ((AdvancedStorage) storage).getUsersOfGroups(groupNames, startIndex, expectCount);
    }

    @Override
    public QueryResult<User> getUsers(int startIndex, int expectCount) {
        return storage.getUsers(startIndex, expectCount);
    }

    @Override
    public void addUserGroup(UserGroup toAdd) {
        storage.addUserGroup(toAdd);
        securityInfoListener.groupsAdded(toAdd);
    }

    @Override
    public void removeUserGroups(String[] names) {
        storage.removeUserGroups(names);
        securityInfoListener.groupsRemoved(names);
        firePermissionModified();
    }

    @Override
    public void alterUserGroup(String name, UserGroup userGroup) {
        storage.alterUserGroup(name, userGroup);
        securityInfoListener.groupsAltered(name, userGroup);
        firePermissionModified();
    }

    @Override
    public QueryResult<UserGroup> getGroups(int startIndex, int expectCount) {
        return storage.getGroups(startIndex, expectCount);
    }

    @Override
    public void addRole(Role toAdd) {
        storage.addRole(toAdd);
        securityInfoListener.roleAdded(toAdd);
    }

    @Override
    public void alterRole(String name, Role role) {
        storage.alterRole(name, role);
        securityInfoListener.roleAltered(name, role);
    }

    @Override
    public void removeRoles(String[] names) {
        storage.removeRoles(names);
        securityInfoListener.rolesRemoved(names);
    }

    @Override
    public QueryResult<Role> getRoles(int startIndex, int expectCount) {
        return storage.getRoles(startIndex, expectCount);
    }

    @Override
    public void isSameAsFormPassword(String userName, String newPassword) {
        // Without AdvancedStorage this returns without any check, so callers see no exception.
        if (!isAdvancedStorage()) {
            return;
        }
        ((AdvancedStorage) storage).isSameAsFormPassword(userName, newPassword);
    }

    @Override
    public void setFormPasswordSavedCount(int formPasswordSavedCount) {
        if (!isAdvancedStorage()) {
            return;
        }
        ((AdvancedStorage) storage).setFormPasswordSavedCount(formPasswordSavedCount);
    }

    @Override
    public void extendedUserAdded(String extendedStorage, String username, ExtendedUserInfo info) {
        // Forwarded only when the storage itself implements the realm-listener interface;
        // otherwise the event is dropped.
        if (!(storage instanceof UsernamePasswordRealmListener)) {
            return;
        }
        ((UsernamePasswordRealmListener) storage).extendedUserAdded(extendedStorage, username, info);
    }

    @Override
    public void lockUser(String userName, Long lockedTimeMillis) {
        // Unlike most AdvancedStorage-only mutations here, locking throws on plain storages
        // instead of being ignored.
        if (isAdvancedStorage()) {
            ((AdvancedStorage) storage).lockUser(userName, lockedTimeMillis);
        } else {
            throw new NotSupportedException("method lockUser does not be supported");
        }
    }

    @Override
    public void unlockUser(String userName) {
        if (isAdvancedStorage()) {
            ((AdvancedStorage) storage).unlockUser(userName);
        } else {
            throw new NotSupportedException("method unlockUser does not be supported");
        }
    }

    @Override
    public boolean isUserExist(String name) {
        // Existence means getUser returned non-null; there is no separate storage query.
        return storage.getUser(name) != null;
    }

    @Override
    public boolean isGroupExist(String name) {
        // Throws on plain storages instead of answering false.
        if (!isAdvancedStorage()) {
            throw new NotSupportedException("method getGroups by username does not be supported");
        }
        return ((AdvancedStorage) storage).getGroup(name) != null;
    }

    @Override
    public boolean isRoleExist(String name) {
        return storage.getRole(name) != null;
    }

    @Override
    public boolean[] isRolesExist(String[] names) {
        // AdvancedStorage answers in one call; otherwise the code falls back to one getRole per
        // name.
        if (isAdvancedStorage()) {
            return ((AdvancedStorage) storage).isRolesExist(names);
        }

        // Results align with names by index: names [a, b] with only b stored give [false, true],
        // and an empty array gives an empty result.
        boolean[] results = new boolean[names.length];
        for (int i = 0; i < results.length; i++) {
            results[i] = storage.getRole(names[i]) != null;
        }
        return results;
    }

    /**
     * Gate for every optional feature; a null storage fails instanceof and so counts as not
     * advanced.
     */
    boolean isAdvancedStorage() {
        return storage instanceof AdvancedStorage;
    }

    @Override
    public void addSecurityInfoListener(SecurityInfoListener listener) {
        SimpleEventHelper.addListener(securityInfoListener, listener);
    }

    @Override
    public void removeSecurityInfoListener(SecurityInfoListener listener) {
        SimpleEventHelper.removeListener(securityInfoListener, listener);
    }

    @Override
    public String getUserNameByOpenID(String openID, String loginType) {
        if (!isAdvancedStorage()) {
            throw new NotSupportedException("method getGroups by username does not be supported");
        }
        return ((AdvancedStorage) storage).getUserNameByOpenID(openID, loginType);
    }

    @Override
    public void addOAuthUser(String openID, String oAuthName, User user) {
        // The userAdded event is sent only after an advanced storage stored the OAuth user; plain
        // storages skip both steps.
        if (!isAdvancedStorage()) {
            return;
        }

        ((AdvancedStorage) storage).addOAuthUser(openID, oAuthName, user);
        securityInfoListener.userAdded(user);
    }

    @Override
    public void bindOAuthUser(String openID, String oAuthName, String userName) {
        if (!isAdvancedStorage()) {
            return;
        }

        ((AdvancedStorage) storage).bindOAuthUser(openID, oAuthName, userName);
    }

    @Override
    public Set<String> getGroups(String username) {
        // Throws unless the storage also implements UsernamePasswordAuthorizingDAO; getRoles and
        // authenticate below return null in that case, so their callers must handle null.
        if (!(storage instanceof UsernamePasswordAuthorizingDAO)) {
            throw new NotSupportedException("method getGroups by username does not be supported");
        }
        return storage.getGroups(username);
    }

    @Override
    public Set<String> getRoles(String username, Set<String> groups) {
        if (!(storage instanceof UsernamePasswordAuthorizingDAO)) {
            return null;
        }
        return storage.getRoles(username, groups);
    }

    @Override
    public AuthenticateUsernamePasswordResult authenticate(String username, char[] password) {
        if (!(storage instanceof UsernamePasswordAuthorizingDAO)) {
            return null;
        }
        return storage.authenticate(username, password);
    }

    @Override
    public Set<String> getPublicServiceNames() {
        return storage.getPublicServiceNames();
    }

    @Override
    public Set<String> getPermission(String user, Collection<? extends String> groups,
            Collection<? extends String> roles, Set<String> resourceIds) {
        return storage.getPermission(user, groups, roles, resourceIds);
    }

    @Override
    public Map<String, RolePermissions> getRolePermissions(String[] names) {
        return storage.getRolePermissions(names);
    }

    @Override
    public void updateInstanceAuthorisation(String serviceName, AuthorizeSetting authorizeSetting) {
        storage.updateInstanceAuthorisation(serviceName, authorizeSetting);
        // Followed by a permission-modified event, as are the permission-write methods further
        // below.
        firePermissionModified();
    }

    @Override
    public Map<String, AuthorizeSetting> getInstanceAuthorisations() {
        return storage.getInstanceAuthorisations();
    }

    @Override
    public void removeComponents(String[] names) {
        // Every remove and rename method for components, providers, their sets and interfaces has
        // one shape: ignored on plain storages, otherwise delegated and followed by a
        // permission-modified event.
        if (!isAdvancedStorage()) {
            return;
        }

        ((AdvancedStorage) storage).removeComponents(names);
        firePermissionModified();
    }

    @Override
    public void removeComponentSets(String[] names) {
        if (!isAdvancedStorage()) {
            return;
        }

        ((AdvancedStorage) storage).removeComponentSets(names);
        firePermissionModified();
    }

    @Override
    public void removeProviders(String[] names) {
        if (!isAdvancedStorage()) {
            return;
        }

        ((AdvancedStorage) storage).removeProviders(names);
        firePermissionModified();
    }

    @Override
    public void removeProviderSets(String[] names) {
        if (!isAdvancedStorage()) {
            return;
        }

        ((AdvancedStorage) storage).removeProviderSets(names);
        firePermissionModified();
    }

    @Override
    public void removeInterfaces(String[] names) {
        if (!isAdvancedStorage()) {
            return;
        }

        ((AdvancedStorage) storage).removeInterfaces(names);
        firePermissionModified();
    }

    @Override
    public void renameInterface(String oldName, String newName) {
        if (!isAdvancedStorage()) {
            return;
        }

        ((AdvancedStorage) storage).renameInterface(oldName, newName);
        firePermissionModified();
    }

    @Override
    public void renameComponent(String oldName, String newName) {
        if (!isAdvancedStorage()) {
            return;
        }

        ((AdvancedStorage) storage).renameComponent(oldName, newName);
        firePermissionModified();
    }

    @Override
    public void renameComponentSet(String oldName, String newName) {
        if (!isAdvancedStorage()) {
            return;
        }

        ((AdvancedStorage) storage).renameComponentSet(oldName, newName);
        firePermissionModified();
    }

    @Override
    public void renameProviderSet(String oldName, String newName) {
        if (!isAdvancedStorage()) {
            return;
        }

        ((AdvancedStorage) storage).renameProviderSet(oldName, newName);
        firePermissionModified();
    }

    @Override
    public void renameProvider(String oldName, String newName) {
        if (!isAdvancedStorage()) {
            return;
        }

        ((AdvancedStorage) storage).renameProvider(oldName, newName);
        firePermissionModified();
    }

    @Override
    public void removeInstances(String[] names) {
        // Delegated for any storage type; no event is raised here.
        storage.removeInstances(names);
    }

    @Override
    public void renameInstance(String oldName, String newName) {
        // Renaming an instance goes to any storage type and raises a permission-modified event.
        storage.renameInstance(oldName, newName);
        firePermissionModified();
    }

    @Override
    public void setRolePermissions(String roleName, RolePermissions permission,
            ServiceBeanPermission[] permissions) {
        storage.setRolePermissions(roleName, permission, permissions);
        // One permission-modified event per call, however many ServiceBeanPermission entries are
        // passed.
        firePermissionModified();
    }

    @Override
    public void grantUser(String username, RolePermissions permission) {
        storage.grantUser(username, permission);
        firePermissionModified();
    }

    @Override
    public void insert(ServiceBeanPermission[] permissions) {
        storage.insert(permissions);
        firePermissionModified();
    }

    @Override
    public void addPermissionModifiedListener(PermissionDAO.PermissionModifiedListener listener) {
        SimpleEventHelper.addListener(permissionModifiedListener, listener);
    }

    @Override
    public void usersRemoved(String[] names) {
        // The realm-listener callbacks from here on reach only AdvancedStorage; the three removal
        // callbacks also raise a permission-modified event, while userAdded and userAltered do
        // not.
        if (!isAdvancedStorage()) {
            return;
        }

        ((AdvancedStorage) storage).usersRemoved(names);
        firePermissionModified();
    }

    @Override
    public void rolesRemoved(String[] names) {
        if (!isAdvancedStorage()) {
            return;
        }

        ((AdvancedStorage) storage).rolesRemoved(names);
        firePermissionModified();
    }

    @Override
    public void groupsRemoved(String[] names) {
        if (!isAdvancedStorage()) {
            return;
        }
        ((AdvancedStorage) storage).groupsRemoved(names);
        firePermissionModified();
    }

    @Override
    public void roleAltered(String before, Role after) {

    }

    @Override
    public void groupsAdded(UserGroup userGroup) {

    }

    @Override
    public void groupsAltered(String before, UserGroup after) {

    }

    @Override
    public void userAdded(User user) {
        if (!isAdvancedStorage()) {
            return;
        }

        ((AdvancedStorage) storage).userAdded(user);
    }

    @Override
    public void userAltered(User before, User after) {
        if (!isAdvancedStorage()) {
            return;
        }

        ((AdvancedStorage) storage).userAltered(before, after);
    }

    @Override
    public void roleAdded(Role role) {

    }

    public void setSecurityDataSource(SQLiteDataSource dataSource) {
        // Data sources are passed only to AdvancedStorage, so the storage must be set before these
        // setters or they have no effect.
        if (!isAdvancedStorage()) {
            return;
        }

        ((AdvancedStorage) storage).setSecurityDataSource(dataSource);
    }

    public void setPermissionDataSource(SQLiteDataSource dataSource) {
        if (!isAdvancedStorage()) {
            return;
        }

        ((AdvancedStorage) storage).setPermissionDataSource(dataSource);
    }

    private void firePermissionModified() {
        // All three arguments are null, so listeners learn only that something changed, with no
        // detail of what.
        permissionModifiedListener.permissionModified(null, null, null);
    }

    void setPermissionModifiedListener(PermissionDAO.PermissionModifiedListener listener) {
        // Replaces the delegate itself: firing then reaches only this listener, not those added
        // earlier through addPermissionModifiedListener.
        this.permissionModifiedListener = listener;
    }
}
