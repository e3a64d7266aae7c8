/*
 * Holds whether local built-in maps are registered automatically (default false) and the array of
 * local built-in instance descriptions. The copy constructor copies each array element through
 * that element type's copy constructor. equals and hashCode walk the array element by element, so
 * two settings match when the flag agrees and the arrays have equal length and pairwise equal
 * entries.
 */
package com.torrerio.server.config;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

public class IportalDefaultLocalBuildinMapSetting {
    public boolean autoRegistLocalBuildinMap = false;
    public LocalBuildinInstanceInfo[] localBuildinInstanceInfos;

    public IportalDefaultLocalBuildinMapSetting() {
    }

    public IportalDefaultLocalBuildinMapSetting(IportalDefaultLocalBuildinMapSetting other) {
        if (other != null) {
            this.autoRegistLocalBuildinMap = other.autoRegistLocalBuildinMap;
            // A null array stays null; otherwise a new array of the same length is filled, so
            // later changes to either array's slots do not affect the other.
            if (other.localBuildinInstanceInfos != null) {
                this.localBuildinInstanceInfos = new LocalBuildinInstanceInfo[other.localBuildinInstanceInfos.length];
                for (int i = 0; i < other.localBuildinInstanceInfos.length; i++) {
                    this.localBuildinInstanceInfos[i] = new LocalBuildinInstanceInfo(other.localBuildinInstanceInfos[i]);
                }
            }
        }
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (!(obj instanceof IportalDefaultLocalBuildinMapSetting)) {
            return false;
        }
        IportalDefaultLocalBuildinMapSetting temp = (IportalDefaultLocalBuildinMapSetting) obj;
        EqualsBuilder builder = new EqualsBuilder();
        builder.append(this.autoRegistLocalBuildinMap, temp.autoRegistLocalBuildinMap)
                .append(this.localBuildinInstanceInfos, temp.localBuildinInstanceInfos);
        return builder.isEquals();
    }

    @Override
    public int hashCode() {
        HashCodeBuilder builder = new HashCodeBuilder(1400000007, 1400000009);
        builder.append(this.autoRegistLocalBuildinMap).append(this.localBuildinInstanceInfos);
        return builder.toHashCode();
    }
}
