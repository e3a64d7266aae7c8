/*
 * Builds one CoverageDescription per Coverage, in input order, by copying identity fields and
 * mapping the coverage's bounding boxes, grid CRS, value range and null value into the
 * description's domain and range parts. execute calls describeCoverage for each coverage, which
 * calls fillDomain (and through it fillGridCrs) and fillRange (and through it
 * addInterpolationMethods). Keywords and the supported CRS and format lists are shared by
 * reference with the source coverage, while the bounding box entries are placed in a new list.
 */
package com.torrerio.services.wcs.impl;

import com.torrerio.services.protocols.wcs.Coverage;
import com.torrerio.services.protocols.wcs.CoverageDescription;
import com.torrerio.services.protocols.wcs.CoverageDomain;
import com.torrerio.services.protocols.wcs.Definition;
import com.torrerio.services.protocols.wcs.GridCRS;
import com.torrerio.services.protocols.wcs.RangeType;
import com.torrerio.services.protocols.wcs.SpatialDomain;

import java.util.ArrayList;
import java.util.List;

class DescribeCoverageImpl {

    public List<CoverageDescription> execute(List<Coverage> coverageList) {
        return describeCoverages(coverageList);
    }

    private List<CoverageDescription> describeCoverages(List<Coverage> coverageList) {
        List<CoverageDescription> coverageDescriptionList = new ArrayList<CoverageDescription>();
        for (Coverage coverage : coverageList) {
            coverageDescriptionList.add(describeCoverage(coverage));
        }
        return coverageDescriptionList;
    }

    private CoverageDescription describeCoverage(Coverage coverage) {
        CoverageDescription coverageDescription = new CoverageDescription();
        coverageDescription.identifier = coverage.identifier;
        coverageDescription.title = coverage.title;
        coverageDescription.description = coverage.description;
        coverageDescription.keywords = coverage.keywords;
        coverageDescription.domain = new CoverageDomain();
        fillDomain(coverageDescription.domain, coverage);

        coverageDescription.range = new RangeType();
        coverageDescription.range.identifier = coverage.identifier;
        fillRange(coverageDescription.range, coverage);

        coverageDescription.supportedCRSList = coverage.supportedCRSList;
        coverageDescription.supportedFormatList = coverage.supportedFormatList;
        return coverageDescription;
    }

    private void fillRange(RangeType range, Coverage coverage) {
        range.definition = new Definition();
        range.definition.possibleValues = coverage.values;
        // nullValueList is created only when the coverage has a noValue, so otherwise it stays
        // unset rather than empty.
        if (coverage.noValue != null) {
            range.nullValueList = new ArrayList<String>();
            range.nullValueList.add(coverage.noValue);
        }

        range.interpolationMethods = new ArrayList<String>();
        addInterpolationMethods(range.interpolationMethods);
    }

    private void addInterpolationMethods(List<String> interpolationMethods) {
        // Nearest-neighbour is the only interpolation method advertised.
        interpolationMethods.add("nearest");
    }

    private void fillDomain(CoverageDomain domain, Coverage coverage) {
        SpatialDomain spatialDomain = new SpatialDomain();
        spatialDomain.boundingBoxList = new ArrayList<>();
        // A new list means later changes to the description's list leave the coverage's list
        // alone, though the BoundingBox objects in it are shared.
        spatialDomain.boundingBoxList.addAll(coverage.boundingBoxList);
        spatialDomain.gridCRS = new GridCRS();
        fillGridCrs(spatialDomain.gridCRS, coverage);
        domain.spatialDomain = spatialDomain;
    }

    private void fillGridCrs(GridCRS gridCRS, Coverage coverage) {
        // Needs wgs84BoundingBox, which loadCoverages sets only when the dataset has bounds;
        // without it the base CRS and origin are left unset.
        if (coverage.wgs84BoundingBox != null) {
            gridCRS.gridBaseCRS = coverage.wgs84BoundingBox.crs;

            gridCRS.gridOrigin = new ArrayList<Double>();
            // The origin is the top-left corner, minimum x with maximum y, e.g. WGS84 bounds from
            // (10, 20) to (30, 40) give the origin [10, 40].
            gridCRS.gridOrigin.add(coverage.wgs84BoundingBox.lowerCorner.x);
            gridCRS.gridOrigin.add(coverage.wgs84BoundingBox.upperCorner.y);
        }
        // The offsets are always two zeros, whether or not the base CRS and origin were set above.
        gridCRS.gridOffsets = new ArrayList<Double>();
        gridCRS.gridOffsets.add(0.0);
        gridCRS.gridOffsets.add(0.0);
    }
}
