/*
 * Wraps a list of TMS tile sets, copying the list both when it is stored and when it is read, so
 * callers never hold the internal list.
 */
package com.torrerio.services.components.commontypes;

import com.google.common.collect.Lists;

import java.io.Serializable;
import java.util.List;

import org.apache.commons.lang.builder.HashCodeBuilder;
import org.apache.commons.lang3.builder.EqualsBuilder;

/**
 * <br> 文件名称：TMSTileSets.java <br> <br> 文件描述：Tms图幅信息 <br> <br>
 */
public class TMSTileSets implements Serializable {

    private static final long serialVersionUID = 7430542293391215899L;
    private List<TMSTileSet> tileSets;

    public TMSTileSets() {

    }

    public TMSTileSets(List<TMSTileSet> tileSets) {
        // Copies into a new ArrayList; the TMSTileSet elements themselves are shared, not cloned.
        this.tileSets = Lists.newArrayList(tileSets);
    }

    public List<TMSTileSet> getTileSets() {
        // Each call returns a new list, so adding or removing entries in it leaves this object
        // unchanged.
        return Lists.newArrayList(tileSets);
    }

    @Override
    public int hashCode() {
        return new HashCodeBuilder(1303220935, 1303220937).append(tileSets).toHashCode();
    }

    @Override
    public boolean equals(Object obj) {
        if (null == obj) {
            return false;
        }

        if (obj == this) {
            return true;
        }

        if (obj.getClass() != getClass()) {
            return false;
        }

        TMSTileSets another = (TMSTileSets) obj;
        EqualsBuilder builder = new EqualsBuilder();

        // Lists compare element by element in order, so the same tile sets in a different order
        // are unequal.
        return builder.append(this.tileSets, another.tileSets).isEquals();
    }

}
