/*
 * Groups provider settings under a name. The copy constructor behind copy() deep-copies each
 * non-null ProviderSetting and drops null entries. equals treats the list as a set, so order does
 * not matter. hashCode adds the name's hash to each element's hash, so its result does not depend
 * on order either.
 */
package com.torrerio.server.config;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import org.apache.commons.lang.builder.EqualsBuilder;

public class ProviderSettingSet extends NamedSetting implements Serializable{

    private static final long serialVersionUID = -7226675507412820112L;
    public List<ProviderSetting> settings;

    public final ProviderSettingSet copy() {
        return new ProviderSettingSet(this);
    }

    public ProviderSettingSet() {
    }

    public ProviderSettingSet(ProviderSettingSet serviceGroup) {
        this.name = serviceGroup.name;
        // A null settings list stays null in the copy rather than becoming empty, so equals still
        // matches the copy to its source.
        if (serviceGroup.settings != null) {
            this.settings = new ArrayList<>();
            for (ProviderSetting service : serviceGroup.settings) {
                if (service == null) {
                    continue;
                }
                this.settings.add(service.copy());
            }
        }
    }

    @Override
    public final boolean equals(Object obj) {

        if (obj == null) {
            return false;
        }

        if (!(obj instanceof ProviderSettingSet)) {
            return false;
        }
        ProviderSettingSet that = (ProviderSettingSet) obj;
        EqualsBuilder eb = new EqualsBuilder().append(this.name, that.name);
        // When both lists exist they are compared as HashSets, so [a, b] equals [b, a]. If either
        // list is null, the plain append is true only when both are null.
        if (this.settings != null && that.settings != null) {
            eb.append(new HashSet<>(this.settings), new HashSet<>(that.settings));
        } else {
            eb.append(this.settings, that.settings);
        }
        return eb.isEquals();
    }

    @Override
    public final int hashCode() {
        // Addition is commutative, so the same elements in any order produce the same hash; a null
        // name adds nothing.
        int hashcode = 0;
        if (name != null) {
            hashcode += this.name.hashCode();
        }
        if(this.settings != null){
            for(ProviderSetting _serviceSetting : settings){
                hashcode += _serviceSetting.hashCode();
            }
        }
        return hashcode;
    }
}
