/*
 * Carries one workspace connection info string as the parameter for deleting a service.
 */
package com.torrerio.services.rest.management;

public class DeleteServiceParameter {

	public String workspaceConnectionInfo;

}
