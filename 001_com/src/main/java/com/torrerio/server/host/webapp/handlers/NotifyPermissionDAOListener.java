/*
 * Forwards each security-info change event to a PermissionDAO delegate created through
 * SimpleEventHelper. DAOs passed to addPermissionDAO are attached as listeners on that same
 * delegate, which is where every event method sends its call.
 */
package com.torrerio.server.host.webapp.handlers;

import com.torrerio.services.event.SimpleEventHelper;
import com.torrerio.services.security.PermissionDAO;
import com.torrerio.services.security.Role;
import com.torrerio.services.security.SecurityInfoListener;
import com.torrerio.services.security.User;
import com.torrerio.services.security.UserGroup;

class NotifyPermissionDAOListener implements SecurityInfoListener {

    private PermissionDAO permissionDAO;

    {
        // The instance initializer creates the delegate at construction, so the event methods
        // never see a null field.
        permissionDAO = SimpleEventHelper.createDelegate(PermissionDAO.class);
    }

    public void userAdded(User user) {
        permissionDAO.userAdded(user);
    }

    public void userAltered(User userBefore, User userAfter) {
        permissionDAO.userAltered(userBefore, userAfter);
    }

    public void groupsAdded(UserGroup userGroup) {
        permissionDAO.groupsAdded(userGroup);
    }

    public void groupsAltered(String groupBefore, UserGroup groupAfter) {
        permissionDAO.groupsAltered(groupBefore, groupAfter);
    }

    public void roleAltered(String roleBefore, Role roleAfter) {
        permissionDAO.roleAltered(roleBefore, roleAfter);
    }

    public void roleAdded(Role role) {
        permissionDAO.roleAdded(role);
    }

    public void rolesRemoved(String[] removed) {
        permissionDAO.rolesRemoved(removed);
    }

    public void usersRemoved(String[] removed) {
        permissionDAO.usersRemoved(removed);
    }

    public void groupsRemoved(String[] removed) {
        permissionDAO.groupsRemoved(removed);
    }

    /**
     * The parameter shadows the field, so this.permissionDAO names the delegate that the new DAO
     * is attached to.
     */
    void addPermissionDAO(PermissionDAO permissionDAO) {
        SimpleEventHelper.addListener(this.permissionDAO, permissionDAO);
    }

}
