/*
 * Blank region summary extended with a scale denominator and a per-scale count. The full
 * constructor hands the four tile counts to the summary and keeps the two scale values here.
 */
package com.torrerio.services.components.commontypes;

/**
 * 空白区域的全面信息
 */
public class BlankRegionInfo extends BlankRegionSummary {
    // region : BlankRegionInfo

    public double scaleDenominator;
    public int currentScaleCount;

    public BlankRegionInfo() {
        super();
    }

    public BlankRegionInfo(int totalCount, int markedReTileCount, int markedNormalCount, int markingCount, double scaleDenominator, int currentScaleCount) {
        super(totalCount, markedReTileCount, markedNormalCount, markingCount);
        this.scaleDenominator = scaleDenominator;
        this.currentScaleCount = currentScaleCount;
    }
    
    // endregion : BlankRegionInfo
}
