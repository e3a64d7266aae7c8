/*
 * Holds the scale denominator, resolution and tile matrix for one scale-based export, with equals
 * and hashCode defined over all three fields.
 */
package com.torrerio.services.components.commontypes;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

/**
* <p>按比例尺导出任务的设置，包括比例尺分母、分辨率和瓦片矩阵</p>
*/

public class ScaleExportJobConfig {


	public double scaleDenominator;
	public double resolution;
	public TileMatrix tileMatrix;

    public ScaleExportJobConfig() {
            
	}
	public ScaleExportJobConfig(double inScaleDenominator,double inResolution,TileMatrix inTileMatrix){
        this.setValues(inScaleDenominator, inResolution, inTileMatrix);
	}
	/**
	 * A null config throws NullPointerException as soon as its fields are read.
	 */
	public ScaleExportJobConfig(ScaleExportJobConfig config) {
		this.setValues(config.scaleDenominator,config.resolution,config.tileMatrix);
	}
	void setValues(double inScaleDenominator,double inResolution,TileMatrix inTileMatrix){
		this.scaleDenominator = inScaleDenominator;
		this.resolution = inResolution;
		// A new TileMatrix is built from the argument, so this config does not hold the caller's
		// instance; a null argument stays null.
		this.tileMatrix = null == inTileMatrix ? null : new TileMatrix(inTileMatrix);
	}

    @Override
    public boolean equals(Object obj) {
        return ((this == obj) || (preEqual(obj) && equalTo(obj)));
    }

    private boolean preEqual(Object obj) {
        // The superclass is Object, so this is always true and equality rests on equalTo alone.
        return ScaleExportJobConfig.class.getSuperclass().equals(Object.class)
                || super.equals(obj);
    }

    private boolean equalTo(Object anObject) {//NOPMD
        if (!(anObject instanceof ScaleExportJobConfig)) {
            return false;
        }
        ScaleExportJobConfig actual = (ScaleExportJobConfig) anObject;
        EqualsBuilder builder = new EqualsBuilder();
        // EqualsBuilder compares doubles by their bit patterns, so NaN matches NaN while 0.0 and
        // -0.0 differ.
        builder.append(this.scaleDenominator, actual.scaleDenominator);
        builder.append(this.resolution, actual.resolution);
        builder.append(this.tileMatrix, actual.tileMatrix);
        return builder.isEquals();
    }

    @Override
    public int hashCode() {
        HashCodeBuilder builder = new HashCodeBuilder(120000027, 120000029);
        builder.append(this.scaleDenominator);
        builder.append(this.resolution);
        // Skipping a null tileMatrix keeps the hash consistent with equals, because two null
        // matrices compare equal.
        if (null != this.tileMatrix) {
            builder.append(this.tileMatrix);
        }

        return builder.toHashCode();
    }

}
