package com.torrerio.services.components.spi;

/**
 * Picks, among the resolutions of a tiled map's levels, the one a requested resolution stands
 * for. Two resolutions match when they differ by less than the tolerance relative to the larger
 * of them, so the test holds alike for degrees and for metres.
 */
public class ResolutionSelector {

    private final double tolerance;

    public ResolutionSelector(double tolerance) {
        this.tolerance = tolerance;
    }

    /**
     * @return the index of the matching resolution closest to the requested one, or -1 when none
     *         matches (or the list is empty)
     */
    public int select(double[] resolutions, double resolution) {
        // A null list gives -1. An empty list gives -1 too, because the loop never runs.
        if (resolutions == null) {
            return -1;
        }
        int selected = -1;
        double selectedDifference = Double.MAX_VALUE;
        for (int i = 0; i < resolutions.length; i++) {
            // A NaN request fails both comparisons below, so it also gives -1.
            double difference = Math.abs(resolutions[i] - resolution);
            // The limit is relative to the larger value. With tolerance 0.01, a request of 10.05
            // matches 10 (difference 0.05, limit 0.1005) but not 5.
            double limit = tolerance * Math.max(Math.abs(resolutions[i]), Math.abs(resolution));
            // The strict < keeps the lower index when two levels are equally close.
            if (difference <= limit && difference < selectedDifference) {
                selected = i;
                selectedDifference = difference;
            }
        }
        return selected;
    }
}
