/*
 * Holds the saved state of a tile traversal: the overall tile total and completed count, the scale
 * levels already finished, those still waiting, and the level being traversed. The copy
 * constructor builds new lists of new TraverseScaleInfo copies, so the copy shares no list with
 * its source, and it treats a null list in the source as empty.
 */
package com.torrerio.services.geocdn.tiledelivery;

import java.util.ArrayList;
import java.util.List;

public class TraverseProgress {
    public long total;

    public long completed;

    public List<TraverseScaleInfo> completedScales = new ArrayList<TraverseScaleInfo>();

    public List<TraverseScaleInfo> unCompletedScales = new ArrayList<TraverseScaleInfo>();

    public TraversingScale traversingScale;

    public TraverseProgress() {
    }

    public TraverseProgress(TraverseProgress traverseProgress) {
        this.total = traverseProgress.total;
        this.completed = traverseProgress.completed;
        for (int i = 0; traverseProgress.completedScales != null && i < traverseProgress.completedScales.size(); i++) {
            // Copying through the TraverseScaleInfo constructor keeps only the base fields, so a
            // TraversingScale in these lists loses completed and nextIndex.
            this.completedScales.add(new TraverseScaleInfo(traverseProgress.completedScales.get(i)));
        }
        for (int i = 0; traverseProgress.unCompletedScales != null && i < traverseProgress.unCompletedScales.size(); i++) {
            this.unCompletedScales.add(new TraverseScaleInfo(traverseProgress.unCompletedScales.get(i)));
        }
        if (traverseProgress.traversingScale != null) {
            this.traversingScale = traverseProgress.traversingScale.copy();
        }
    }
}
