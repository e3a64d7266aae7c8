/*
 * Builds a WCSCapabilities holding one CoverageSummary per input coverage, in input order, copying
 * title, description and identifier, and the WGS84 bounding box when it is known.
 */
package com.torrerio.services.wcs.impl;

import com.torrerio.services.protocols.wcs.BoundingBox;
import com.torrerio.services.protocols.wcs.Coverage;
import com.torrerio.services.protocols.wcs.CoverageSummary;
import com.torrerio.services.protocols.wcs.WCSCapabilities;

import java.util.ArrayList;
import java.util.List;

class GetCapabilitiesImpl {
    public WCSCapabilities execute(List<Coverage> coverageList) {
        return buildCapabilities(coverageList);
    }

    private WCSCapabilities buildCapabilities(List<Coverage> coverageList) {
        WCSCapabilities wcsCapabilities = new WCSCapabilities();

        // The summary list is always created, so an empty input gives an empty list rather than
        // null.
        wcsCapabilities.coverageSummaryList = new ArrayList<CoverageSummary>();
        for (Coverage coverage : coverageList) {
            CoverageSummary coverageSummary = new CoverageSummary();
            coverageSummary.title = coverage.title;
            coverageSummary.description = coverage.description;
            coverageSummary.identifier = coverage.identifier;

            // Coverages loaded without dataset bounds have no WGS84 box, so their summary leaves
            // it null; otherwise the new box shares the corner points and has no crs set.
            if (coverage.wgs84BoundingBox != null) {
                coverageSummary.wgs84BoundingBox = new BoundingBox();
                coverageSummary.wgs84BoundingBox.lowerCorner = coverage.wgs84BoundingBox.lowerCorner;
                coverageSummary.wgs84BoundingBox.upperCorner = coverage.wgs84BoundingBox.upperCorner;
            }
            wcsCapabilities.coverageSummaryList.add(coverageSummary);
        }
        return wcsCapabilities;
    }

}
