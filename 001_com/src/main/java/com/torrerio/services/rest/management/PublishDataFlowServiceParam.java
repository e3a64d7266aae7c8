/*
 * Carries the name of the data flow service to publish.
 */
package com.torrerio.services.rest.management;

public class PublishDataFlowServiceParam {
    public String serviceName;
}
