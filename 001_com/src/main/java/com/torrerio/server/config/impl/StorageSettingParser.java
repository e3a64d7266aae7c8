/*
 * Turns a storage XML node into a StorageSetting by passing it to XMLTransformUtils with the
 * "storage" name mapped to that class.
 */
package com.torrerio.server.config.impl;

import com.torrerio.server.config.StorageSetting;
import com.torrerio.server.config.resource.ServerConfigResource;
import com.torrerio.services.util.ResourceManager;
import com.torrerio.services.util.XMLTransformUtils;

import org.w3c.dom.Node;

public class StorageSettingParser {

    private static ResourceManager resourceManager = new ResourceManager("resource/serverConfig");

    public final StorageSetting parse(Node node) {
        // A null node is rejected with a message looked up in the server config resources.
        if (node == null) {
            throw new IllegalArgumentException(resourceManager.getMessage(ServerConfigResource.ARGUMENT_NODE_NULL));
        }
        return (StorageSetting) XMLTransformUtils.fromNode(node, new String[] {"storage"},
                new Class[] {StorageSetting.class});
    }

}
