/*
 * Declares user existence checks, admin creation, and two operations given the current
 * HttpServletRequest: setting an instance name and filtering a list of service names.
 */
package com.torrerio.server.host.webapp.handlers;

import java.util.List;

import javax.servlet.http.HttpServletRequest;

public interface ServerSecurityHelper {
    boolean userExistOrNot(String userName);

    boolean isAdminExistsOrNot();

    boolean managerExistOrNot();

    void addAdminUser(String userName, String password);

    void setInstanceName(String instanceName,HttpServletRequest request);

    List<String> filterAccessAllowedServices(List<String> serviceNames,HttpServletRequest request);
}
