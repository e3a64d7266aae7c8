/*
 * Event passed to creation listeners with a native handle and extension type. A listener may set
 * the extension object to use for that handle.
 */
package com.torrerio.mapping;

public class LayerExtensionBaseCreatedEvent {
	private long m_handle = 0;
	
	private int m_extensionType = 0;

    private LayerExtensionBase m_layerExtension = null;

    public LayerExtensionBaseCreatedEvent(long handle, int extensionType) {
        m_handle = handle;
        m_extensionType = extensionType;
    }

    public long getHandle() {
        return m_handle;
    }
    
    public int getExtensionType() {
    		return m_extensionType;
    }

    public LayerExtensionBase getLayerExtensionBase() {
        return m_layerExtension;
    }

    /**
     * A non-null value set here is used by createUGCInstance instead of building a plugin or
     * default instance.
     */
    public void setLayerExtensionBase(LayerExtensionBase layerExtension) {
        m_layerExtension = layerExtension;
    }
   
}
