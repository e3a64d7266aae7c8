/*
 * Adapts server-side admin and user queries to the Manager singleton and to SecurityUtility. The
 * methods react differently to an uninitialized Manager: addAdminUser and userExistOrNot throw
 * IllegalStateException, isAdminExistsOrNot returns false, and managerExistOrNot reports the
 * state.
 */
package com.torrerio.server.host.webapp.handlers;

import com.torrerio.services.security.Manager;
import com.torrerio.services.security.SecurityUtility;

import java.util.List;

import javax.servlet.http.HttpServletRequest;

public class DefaultServerSecurityHelper implements ServerSecurityHelper {

    @Override
    public void addAdminUser(String userName, String passWord) {
        // The Manager is looked up on every call, so a Manager initialized later is picked up.
        Manager manager = Manager.getInstance();
        if (null == manager) {
            throw new IllegalStateException("Security Manager has not be initialized yet");
        }
        else {
            manager.addAdminUser(userName, passWord);
        }
    }

    @Override
    public boolean isAdminExistsOrNot() {
        Manager manager = Manager.getInstance();
        if (null == manager) {
            // An uninitialized Manager counts as "no admin", so only managerExistOrNot tells the
            // two cases apart.
            return false;
        }
        else {
            return manager.isAdminExistsOrNot();
        }
    }

    @Override
    public boolean managerExistOrNot() {
        return Manager.getInstance() != null;
    }

    @Override
    public boolean userExistOrNot(String userName) {
        Manager manager = Manager.getInstance();
        if (null == manager) {
            throw new IllegalStateException("Security Manager has not be initialized yet");
        }
        else {
            return manager.getUser(userName) != null;
        }
    }

    @Override
    public void setInstanceName(String instanceName, HttpServletRequest httpServletRequest) {
        if (httpServletRequest == null) {
            // A null request is ignored without error.
            return;
        }
        httpServletRequest.setAttribute("com.torrerio.services.instance_name", instanceName);
    }

    public List<String> filterAccessAllowedServices(List<String> services, HttpServletRequest httpServletRequest) {
        // Delegates entirely; the filtering rules live in SecurityUtility.
        return SecurityUtility.filterAccessAllowedServices(services, httpServletRequest);
    }
}
