/*
 * Holds an export job as an id, its job info and its state, with value equality and hashing built
 * from those three fields through Apache Commons Lang builders.
 */
package com.torrerio.services.tilesource;

import com.torrerio.services.components.commontypes.TilesetExportJobInfo;
import com.torrerio.services.components.commontypes.TilesetExportJobState;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

public class TilesetExportJob {
    public String id;
    public TilesetExportJobInfo<?, ?> info;
    public TilesetExportJobState state;

    public TilesetExportJob() {
    }

    public TilesetExportJob(String id, TilesetExportJobInfo<?, ?> info, TilesetExportJobState state) {
        this.id = id;
        this.info = info;
        this.state = state;
    }

    @Override
    public boolean equals(Object obj) {
        // Identity returns true at once; otherwise both the superclass check and the field
        // comparison must pass.
        return obj == this || (this.superEquals(obj) && this.fieldsEqual(obj));
    }

    private boolean superEquals(Object obj) {
        // The superclass here is Object, so this returns true without calling Object.equals, which
        // would match identity only.
        return TilesetExportJob.class.getSuperclass().equals(Object.class) || super.equals(obj);
    }

    private boolean fieldsEqual(Object obj) {
        TilesetExportJob fellow = null;
        if (obj instanceof TilesetExportJob) {
            fellow = (TilesetExportJob)obj;
        } else {
            return false;
        }
        EqualsBuilder equalsBuilder = new EqualsBuilder();
        equalsBuilder.append(id, fellow.id);
        // A field that is null on this side is left out of the comparison, so a null info here
        // matches any info on the other job; state below works the same way.
        if (info != null) {
            equalsBuilder.append(info, fellow.info);
        }
        if (state != null) {
            equalsBuilder.append(state, fellow.state);
        }
        return equalsBuilder.isEquals();
    }

    @Override
    public int hashCode() {
        // Fixed seeds; id is always mixed in, while info and state are mixed in only when
        // non-null, the same fields that equals compares.
        HashCodeBuilder hashCodeBuilder = new HashCodeBuilder(120000031, 120000033);
        hashCodeBuilder.append(id);
        if (info != null) {
            hashCodeBuilder.append(info);
        }
        if (state != null) {
            hashCodeBuilder.append(state);
        }
        return hashCodeBuilder.toHashCode();
    }
}
