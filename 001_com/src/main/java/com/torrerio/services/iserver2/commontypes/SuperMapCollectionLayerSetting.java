/*
 * Describes a map layer taken from a collection service, identified by map name, service address
 * and port, on top of the shared LayerSetting state. The no-argument constructor tags the setting
 * with the SUPERMAPCOLLECTION type. The copy constructor duplicates a source field by field.
 * equals and hashCode both start from the base class result and then add the same three fields,
 * which keeps them consistent.
 */
package com.torrerio.services.iserver2.commontypes;

import com.torrerio.services.resource.IServer2Resource;
import com.torrerio.services.util.ResourceManager;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

class SuperMapCollectionLayerSetting extends LayerSetting {

    private static final long serialVersionUID = 1L;
    private static ResourceManager resource = new ResourceManager("resource/IServer2");

    public String mapName;

    public String serviceAddress;

    public int servicePort;

    public SuperMapCollectionLayerSetting() {
        layerSettingType = LayerSettingType.SUPERMAPCOLLECTION;
    }

    /**
     * The no-argument constructor is not run here, so the type tag comes from the source rather
     * than being reset. A null source is rejected with a message from the resource manager.
     */
    public SuperMapCollectionLayerSetting(SuperMapCollectionLayerSetting other) {

        // 参数非空判断。
        if (other == null) {
            throw new IllegalArgumentException(resource.getMessage(IServer2Resource.SUPERMAPCOLLECTIONLAYERSETTING_CONSTRUCTOR_ARGUMENT_NULL));
        }

        this.layerSettingType = other.layerSettingType;
        this.mapName = other.mapName;
        this.serviceAddress = other.serviceAddress;
        this.servicePort = other.servicePort;

    }

    @Override
    public boolean equals(Object object) {

        if (object == null) {
            return false;
        }

        if (object == this) {
            return true;
        }

        if (!(object instanceof SuperMapCollectionLayerSetting)) {
            return false;
        }

        SuperMapCollectionLayerSetting scls = (SuperMapCollectionLayerSetting) object;

        return new EqualsBuilder().appendSuper(super.equals(object)).append(this.mapName, scls.mapName)
                .append(this.serviceAddress, scls.serviceAddress).append(this.servicePort, scls.servicePort).isEquals();
    }

    @Override
    public int hashCode() {
        // Both seeds are odd, as HashCodeBuilder requires, and the fields match the ones equals
        // compares.
        return new HashCodeBuilder(2837, 2839).append(super.hashCode()).append(this.mapName).append(this.serviceAddress).append(this.servicePort).toHashCode();
    }

}
