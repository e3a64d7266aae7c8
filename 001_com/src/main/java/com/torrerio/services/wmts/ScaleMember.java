package com.torrerio.services.wmts;

/**
 * Scale与pixelSize对象
 * 
 */
public class ScaleMember {
    private double scaleDenominator;
    private double pixelSize;

    /**
     * Pairs a scale denominator with its pixel size, meaning map units per pixel.
     */
    public ScaleMember(double scaleDenominator, double pixelSize) {
        this.scaleDenominator = scaleDenominator;
        this.pixelSize = pixelSize;
    }

    /**
     * @param scaleDenominator
     *            the scaleDenominator to set
     */
    public final void setScaleDenominator(double scaleDenominator) {
        this.scaleDenominator = scaleDenominator;
    }

    /**
     * @return the scaleDenominator
     */
    public final double getScaleDenominator() {
        return scaleDenominator;
    }

    /**
     * @param pixelSize
     *            the pixelSize to set
     */
    public final void setPixelSize(double pixelSize) {
        this.pixelSize = pixelSize;
    }

    /**
     * @return the pixelSize
     */
    public final double getPixelSize() {
        return pixelSize;
    }

}
