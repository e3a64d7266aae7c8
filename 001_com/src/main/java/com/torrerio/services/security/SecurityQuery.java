/*
 * Package-private contract for reading and maintaining user records over a Storage set through
 * setStorage. It covers the system user, lookup by name, counts, name listings with optional
 * filters, paged search, removal and refresh.
 */
package com.torrerio.services.security;

import com.torrerio.services.components.commontypes.Page;
import com.torrerio.services.security.storages.Storage;

import java.util.List;

interface SecurityQuery {
    void setStorage(Storage storage);

    User getSystemUser();

    User getUser(String userName);

    int getUsersCount();

    List<String> listUsers();

    List<String> listUsers(String searchText, List<String> roles, List<String> userGroups);

    List<User> getAllUsers();

    Page<User> getPageUsers(UserSearchParameter searchParameter);

    void removeUser(String userName);

    void refreshUsers();

    boolean existSystemUser(String[] userNames);
}
