/*
 * Serializable value holder that describes one remote map service by its type, binding and
 * address, with value-based equality over all three public fields.
 */
package com.torrerio.services.providers.aggregation;

import java.io.Serializable;

import org.apache.commons.lang.builder.EqualsBuilder;

public class ServiceInfo implements Serializable {
    private static final long serialVersionUID = 1L;
    /**
     * Service kind; RemoteMapProviderFactory recognizes RMI, WMS and UGC regardless of case.
     */
    public String type;
    /**
     * For UGC, semicolon-separated key=value pairs such as mapName=worldMap.
     */
    public String binding;
    public String address;

    @Override
    public String toString() {

        StringBuilder ss = new StringBuilder();
        ss.append("{");
        ss.append("type:");
        ss.append(this.type);
        ss.append(", binding:");
        ss.append(this.binding);
        ss.append(", address:");
        ss.append(this.address);
        ss.append("}");
        return ss.toString();
    }


    /** 
     * @see Object#equals(Object)
     */
    @Override
    public boolean equals(Object object) {
        if (object == null) { 
            return false;
        }
        if (object == this) { 
            return true;
        }
        if (!(object instanceof ServiceInfo)) { 
            return false;
        }
        ServiceInfo rhs = (ServiceInfo)object;
        // Null fields compare equal to null, so two instances with all fields null are equal.
        return new EqualsBuilder()
                    .append(this.type, rhs.type)
                    .append(this.address, rhs.address)
                    .append(this.binding, rhs.binding)
                    .isEquals();
    }


    /** 
     * @see Object#hashCode()
     */
    @Override
    public int hashCode() {
        // Sums the hashes of the non-null fields, which keeps it consistent with equals. The sum
        // ignores which field holds a value, so swapping the type and address strings gives the
        // same hash.
        int result = 0;
        if(address != null){
            result = result + address.hashCode();
        }
        if(this.binding != null){
            result = result + binding.hashCode();
        }
        if(this.type != null){
            result = result + type.hashCode();
        }
        return result;
    }
}
