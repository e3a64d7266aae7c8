/*
 * Extends Storage with paged queries for users of groups and roles of a user, lookups for groups
 * and role existence, user locking and unlocking, and OAuth account lookup, creation and binding.
 * It also has callbacks for removed or changed users, roles and groups, removal and renaming of
 * components, providers and interfaces, and setters for two SQLite data sources. Only signatures
 * are given here.
 */
package com.torrerio.services.security.storages;

import com.torrerio.services.security.QueryResult;
import com.torrerio.services.security.SQLiteDataSource;
import com.torrerio.services.security.User;
import com.torrerio.services.security.UserGroup;

public interface AdvancedStorage extends Storage {

    QueryResult<String> getUsersOfGroups(String[] groupNames, int startPosition, int maxSize);

    UserGroup getGroup(String group);

    QueryResult<String> getRolesOfUser( 	String username, int startPosition, int maxSize) ;

    void isSameAsFormPassword(String userName, String password);

    @Override
    void setFormPasswordSavedCount(int count);

    boolean[] isRolesExist(String[] role);
    /**
     * Lock the user,until lockTime, then unlock user
     * @param username
     * @param lockTime
     */
    void lockUser(String username, Long lockTime);

    /**
     * Unlock the user immediately
     * @param username
     */
    void unlockUser(String username);

    //Get defaultUserName By open id
    String getUserNameByOpenID(String openId,String providerName);

    //add an OAuth user
    void addOAuthUser(String userName,String openId,User user);

    void bindOAuthUser(String userName,String openId,String providerName);

    /**
     * remove the lock of username
     * @param userNames
     */

    void usersRemoved(String userNames[]);

    void rolesRemoved(String roleNames[]);

    void groupsRemoved(String groupNames[]);

    void userAdded(User user);

    void userAltered(User oldUser,User newUser);

    void removeComponents(String componentNames[]);
    void removeComponentSets(String componentSetNames[]);

    void removeProviders(String providerNames[]);
    void removeProviderSets(String providerSetNames[]);

    void removeInterfaces(String interfaceNames[]);

    void renameInterface(String oldInterfaceName,String newInterfaceName);
    void renameComponent(String oldComponentName,String newComponentName);
    void renameComponentSet(String oldComponentSetName,String newComponentSetName);
    void renameProviderSet(String oldProviderSetName,String newProviderSetName);
    void renameProvider(String oldProviderName,String newProviderName);

    /**
     * Separate setters exist for security data and permission data, so the two can use different
     * SQLite sources.
     */
    void setSecurityDataSource(SQLiteDataSource securityDataSource);

    void setPermissionDataSource(SQLiteDataSource securityDataSource);

}
