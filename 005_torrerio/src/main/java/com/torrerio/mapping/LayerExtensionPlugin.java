/*
 * Service interface for plugins that name themselves and build extension layers from a native
 * handle or from parameters.
 */
package com.torrerio.mapping;

import java.io.Serializable;

public interface LayerExtensionPlugin {
	String getPluginName();

	boolean canProcess(java.util.Map<String, Serializable> params);

	Layer createExtensionLayer(long layerExtensionBaseHandle, int extensionType);

	Layer creatExtensionLayer(java.util.Map<String, Serializable> params);
}
