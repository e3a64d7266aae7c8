/*
 * Maps a reporter element to a ReporterSetting through XMLTransformUtils. A null node is rejected
 * with an IllegalArgumentException whose text is looked up through ResourceManager.
 */
package com.torrerio.server.config.impl;

import com.torrerio.server.config.ReporterSetting;
import com.torrerio.server.config.resource.ServerConfigResource;
import com.torrerio.services.util.ResourceManager;
import com.torrerio.services.util.XMLTransformUtils;

import org.w3c.dom.Node;

public class ReporterSettingParser {
	
	private static ResourceManager resourceManager = new ResourceManager("resource/serverConfig");
	
	public ReporterSetting parse(Node node) {
		if (node == null) {
			throw new IllegalArgumentException(resourceManager
                    .getMessage(ServerConfigResource.ARGUMENT_NODE_NULL));
		}
		// The result is cast without a type check, so a null mapping is returned as null.
		return (ReporterSetting) XMLTransformUtils.fromNode(node,
                new String[] { "reporter" },
                new Class<?>[] { ReporterSetting.class });
	}
}
