package com.torrerio.services.components.commontypes;

import com.torrerio.services.util.ResourceManager;

import java.io.Serializable;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

/**
 * Drawing style of a point (marker), line or fill.
 */
public class Style implements Serializable {

    private static final long serialVersionUID = 1L;

    private static final ResourceManager RESOURCE = ResourceManager.getCommontypesResource();

    public double fillGradientAngle;

    /**
     * Defaults: white back, red fore, black line colour, opaque rate 100, line width 0.01, marker
     * size 1, marker symbol -1.
     */
    public Color fillBackColor = new Color(255, 255, 255);

    public boolean fillBackOpaque;

    public double fillGradientOffsetRatioX;

    public double fillGradientOffsetRatioY;

    public Color fillForeColor = new Color(255, 0, 0);

    public FillGradientMode fillGradientMode;

    public int fillOpaqueRate = 100;

    public int fillSymbolID;

    public Color lineColor = new Color(0, 0, 0);

    public int lineSymbolID;

    public double lineWidth = 0.01;

    public double markerAngle;

    public double markerSize = 1;

    /**
     * Starts at -1, unlike the other symbol ids, which start at 0.
     */
    public int markerSymbolID = -1;

    public double markerWidth;

    public double markerHeight;

    public Style() {
    }

    /**
     * Gives each colour its own Color copy, so changing the copy's colours leaves the source
     * untouched; null colours stay null. A null style raises IllegalArgumentException.
     */
    public Style(Style style) {
        if (style == null) {
            throw new IllegalArgumentException(RESOURCE.getMessage("constructor.argument.null", Style.class.getName()));
        }
        this.fillGradientAngle = style.fillGradientAngle;
        this.fillBackColor = style.fillBackColor == null ? null : new Color(style.fillBackColor);
        this.fillBackOpaque = style.fillBackOpaque;
        this.fillGradientOffsetRatioX = style.fillGradientOffsetRatioX;
        this.fillGradientOffsetRatioY = style.fillGradientOffsetRatioY;
        this.fillForeColor = style.fillForeColor == null ? null : new Color(style.fillForeColor);
        this.fillGradientMode = style.fillGradientMode;
        this.fillOpaqueRate = style.fillOpaqueRate;
        this.fillSymbolID = style.fillSymbolID;
        this.lineColor = style.lineColor == null ? null : new Color(style.lineColor);
        this.lineSymbolID = style.lineSymbolID;
        this.lineWidth = style.lineWidth;
        this.markerAngle = style.markerAngle;
        this.markerSize = style.markerSize;
        this.markerSymbolID = style.markerSymbolID;
        this.markerWidth = style.markerWidth;
        this.markerHeight = style.markerHeight;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof Style)) {
            return false;
        }
        Style target = (Style) obj;
        // Compares all seventeen fields; doubles match by bit pattern.
        return new EqualsBuilder().append(fillGradientAngle, target.fillGradientAngle).append(fillBackColor, target.fillBackColor)
                .append(fillBackOpaque, target.fillBackOpaque).append(fillGradientOffsetRatioX, target.fillGradientOffsetRatioX)
                .append(fillGradientOffsetRatioY, target.fillGradientOffsetRatioY).append(fillForeColor, target.fillForeColor)
                .append(fillGradientMode, target.fillGradientMode).append(fillOpaqueRate, target.fillOpaqueRate)
                .append(fillSymbolID, target.fillSymbolID).append(lineColor, target.lineColor).append(lineSymbolID, target.lineSymbolID)
                .append(lineWidth, target.lineWidth).append(markerAngle, target.markerAngle).append(markerSize, target.markerSize)
                .append(markerSymbolID, target.markerSymbolID).append(markerWidth, target.markerWidth)
                .append(markerHeight, target.markerHeight).isEquals();
    }

    @Override
    public int hashCode() {
        // Hashes only nine of the fields equals compares; equal styles still hash equal, but any
        // field added here must also be compared in equals.
        return new HashCodeBuilder(1113, 1115).append(fillBackColor).append(fillForeColor).append(fillGradientMode).append(fillSymbolID)
                .append(lineColor).append(lineSymbolID).append(lineWidth).append(markerSize).append(markerSymbolID).toHashCode();
    }
}
