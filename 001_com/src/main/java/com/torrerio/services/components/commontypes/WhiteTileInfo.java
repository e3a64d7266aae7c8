/*
 * Value holder for one tile's column and row index plus four edge thresholds, with a
 * field-by-field copy constructor; equals and hashCode use the same six fields, so equal instances
 * always hash alike.
 */
package com.torrerio.services.components.commontypes;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

public class WhiteTileInfo {

    public long colIndex;
    public long rowIndex;
    public long leftThreshold;
    public long bottomThreshold;
    public long rightThreshold;
    public long topThreshold;

    public WhiteTileInfo() {
	}

    /**
     * Copies all six fields; a null argument throws NullPointerException on the first field read.
     */
    public WhiteTileInfo(WhiteTileInfo whiteTileInfo) {
        this.colIndex = whiteTileInfo.colIndex;
        this.rowIndex = whiteTileInfo.rowIndex;
        this.leftThreshold = whiteTileInfo.leftThreshold;
        this.bottomThreshold = whiteTileInfo.bottomThreshold;
        this.rightThreshold = whiteTileInfo.rightThreshold;
        this.topThreshold = whiteTileInfo.topThreshold;
    }

	@Override
	public boolean equals(Object obj){
		if (obj == null) {
	         return false;
	      }
	      
	      // instanceof also admits subclasses, so a subclass instance compares equal on these six
	      // fields alone.
	      if (!(obj instanceof WhiteTileInfo)) {
	         return false;
	      }
	      WhiteTileInfo other = (WhiteTileInfo)obj;
	      
		  EqualsBuilder equalsBuilder = new EqualsBuilder();
		  equalsBuilder = equalsBuilder.append(this.colIndex, other.colIndex);
		  equalsBuilder = equalsBuilder.append(this.rowIndex, other.rowIndex);
		  equalsBuilder = equalsBuilder.append(this.leftThreshold, other.leftThreshold);
		  equalsBuilder = equalsBuilder.append(this.bottomThreshold, other.bottomThreshold);
		  equalsBuilder = equalsBuilder.append(this.rightThreshold, other.rightThreshold);
		  equalsBuilder = equalsBuilder.append(this.topThreshold, other.topThreshold);
		  return equalsBuilder.isEquals();
	}

	@Override
	public int hashCode(){
        // HashCodeBuilder requires both seeds to be odd; each append folds a long as (int)(value ^
        // (value >> 32)) into total = total * 12255 + that.
        HashCodeBuilder hcb = new HashCodeBuilder(12253, 12255);
        hcb = hcb.append(this.colIndex);
        hcb = hcb.append(this.rowIndex);
        hcb = hcb.append(this.leftThreshold);
        hcb = hcb.append(this.bottomThreshold);
        hcb = hcb.append(this.rightThreshold);
        hcb = hcb.append(this.topThreshold);
        return hcb.toHashCode();
	}
}
