package com.torrerio.services.tilesource;

import com.torrerio.services.components.commontypes.Point2D;
import com.torrerio.services.components.commontypes.Rectangle2D;

import java.io.Serializable;

/**
 * What a tile version changed: the bounds it covers at the given scales (and their resolutions).
 */
public class VersionUpdate implements Serializable {

    private static final long serialVersionUID = 1L;

    private static final double TOLERANCE = 1e-9;

    public Rectangle2D bounds;

    public double[] scaleDenominators;

    public double[] resolutions;

    public VersionUpdate() {
    }

    public VersionUpdate(Rectangle2D bounds, double[] scaleDenominators, double[] resolutions) {
        this.bounds = bounds;
        this.scaleDenominators = scaleDenominators;
        this.resolutions = resolutions;
    }

    public VersionUpdate(VersionUpdate update) {
        this.bounds = update.bounds == null ? null : new Rectangle2D(update.bounds);
        // Arrays and bounds are copied here, unlike the three-argument constructor, which keeps
        // the caller's arrays and bounds.
        this.scaleDenominators = update.scaleDenominators == null ? null : update.scaleDenominators.clone();
        this.resolutions = update.resolutions == null ? null : update.resolutions.clone();
    }

    /**
     * Whether this update changed the tile: the tile is at one of the updated resolutions (or, when
     * none are given, scales) and overlaps the updated bounds. No resolutions and no scales stand
     * for all of them; no bounds for the whole extent.
     *
     * @param originalPoint the origin of the tile grid
     * @param tileSize the tile size in pixels
     */
    public boolean tileUpdated(Point2D originalPoint, int tileSize, Tile tile) {
        // Resolutions take precedence: when any are given, the scale denominators are not checked
        // at all.
        if (resolutions != null && resolutions.length > 0) {
            if (!contains(resolutions, tile.resolution)) {
                return false;
            }
        } else if (scaleDenominators != null && scaleDenominators.length > 0 && !contains(scaleDenominators, tile.scaleDenominator)) {
            return false;
        }
        if (bounds == null) {
            return true;
        }
        Rectangle2D tileBounds = tile.toBbox(originalPoint, tileSize);
        // Strict comparisons: a tile that only touches the bounds along an edge or corner does not
        // count as updated.
        return tileBounds.getLeft() < bounds.getRight() && bounds.getLeft() < tileBounds.getRight()
                && tileBounds.getBottom() < bounds.getTop() && bounds.getBottom() < tileBounds.getTop();
    }

    private static boolean contains(double[] values, double value) {
        for (double v : values) {
            // Relative tolerance of 1e-9 of the larger magnitude. Example: 1000 and 1000.0000005
            // differ by 5e-7, within about 1e-6, so they match. Zero matches only zero, and NaN
            // never matches.
            if (Math.abs(v - value) <= TOLERANCE * Math.max(Math.abs(v), Math.abs(value))) {
                return true;
            }
        }
        return false;
    }
}
