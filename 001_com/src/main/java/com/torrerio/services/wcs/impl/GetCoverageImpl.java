/*
 * Fills one coverage for a GetCoverage request: it splits the coverage name into dataset and
 * datasource names, looks up the dataset, builds a SimpleMapParameter from the request bounds,
 * CRS, format and size, and then asks the components wrapper for either an output URL or the image
 * itself. The result is written into the passed coverage, which is then returned.
 */
package com.torrerio.services.wcs.impl;

import com.torrerio.services.components.DataException;
import com.torrerio.services.components.commontypes.DatasetInfo;
import com.torrerio.services.components.commontypes.OutputFormat;
import com.torrerio.services.components.commontypes.Point;
import com.torrerio.services.components.commontypes.PrjCoordSys;
import com.torrerio.services.components.commontypes.Rectangle;
import com.torrerio.services.components.commontypes.Rectangle2D;
import com.torrerio.services.components.commontypes.SimpleMapParameter;
import com.torrerio.services.general.ComponentsWrapper;
import com.torrerio.services.protocols.wcs.BoundingBox;
import com.torrerio.services.protocols.wcs.Coverage;
import com.torrerio.services.protocols.wcs.Reference;
import com.torrerio.services.protocols.wcs.WCSParameter;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.PrjCoordSysConversionTool;
import com.torrerio.services.util.ResourceManager;

import java.util.ArrayList;

import org.slf4j.cal10n.LocLogger;

class GetCoverageImpl {
    private static ResourceManager resourceManager = new ResourceManager("com.torrerio.services.wcs.WCS");
    private static LocLogger logger = LogUtil.getLocLogger(GetCoverageImpl.class, resourceManager);

    public Coverage execute(WCSParameter wcsParameter, ComponentsWrapper components, Coverage coverage) {
        return fillCoverage(wcsParameter, components, coverage);
    }

    private Coverage fillCoverage(WCSParameter wcsParameter, ComponentsWrapper components, Coverage coverage) {
        // loadCoverages builds names as dataset@datasource, so names[0] is the dataset and
        // names[1] the datasource; a name that splits into anything other than two parts skips all
        // rendering and comes back unchanged.
        String[] names = coverage.name.split("@");
        if (names != null && names.length == 2) {
            String dsName = names[0];
            String dtName = names[1];
            coverage.referenceList = new ArrayList<Reference>();

            Rectangle2D rectangle2D = toRectangle2D(wcsParameter.boundingBox);
            String format = wcsParameter.format;
            // Keeps only the MIME subtype, e.g. "image/geotiff" becomes "geotiff"; a format
            // without '/' is kept whole because indexOf returns -1.
            format = format.substring(format.indexOf('/') + 1);

            DatasetInfo datasetInfo = null;
            try {
                // If the lookup fails, a warning is logged and the method returns null instead of
                // the coverage.
                datasetInfo = components.getDatasetInfo(dtName, dsName);
            } catch (DataException e) {
                logger.warn(resourceManager.getMessage("GETCOVERAGEFAILD"));
                return null;
            }

            PrjCoordSys destPrjCoorsSys = PrjCoordSysConversionTool.decode(wcsParameter.boundingBox.crs);
            SimpleMapParameter mapParameter = new SimpleMapParameter();
            // Dynamic projection is switched on only when the request CRS decodes and its EPSG
            // code differs from the dataset's; an undecodable CRS leaves prjCoordSys null.
            if (destPrjCoorsSys != null && destPrjCoorsSys.epsgCode != datasetInfo.prjCoordSys.epsgCode) {
                mapParameter.dynamicProjection = true;
            }
            mapParameter.prjCoordSys = destPrjCoorsSys;
            mapParameter.datasourceName = dtName;
            mapParameter.datasetName = dsName;
            mapParameter.bounds = rectangle2D;
            // valueOf throws IllegalArgumentException when the upper-cased subtype, e.g.
            // "GEOTIFF", names no OutputFormat constant.
            mapParameter.format = OutputFormat.valueOf(format.toUpperCase());

            // The viewer spans (0, 0) to (width, height) and is set only when both sizes are
            // positive.
            if (wcsParameter.width > 0 && wcsParameter.height > 0) {
                mapParameter.viewer = new Rectangle();
                mapParameter.viewer.leftTop = new Point(0, 0);
                mapParameter.viewer.rightBottom = new Point(wcsParameter.width, wcsParameter.height);
            }
            // With store set, the coverage gets a single link in its reference list and no
            // coverageData; otherwise the image data is embedded and the reference list stays
            // empty.
            if (wcsParameter.store) {
                Reference outuputURLReference = new Reference();
                outuputURLReference.href = components.outputURL(mapParameter);
                coverage.referenceList.add(outuputURLReference);
            } else {
                coverage.coverageData = components.outputImage(mapParameter);
            }

        }
        return coverage;
    }

    private Rectangle2D toRectangle2D(BoundingBox boundingBox) {
        return new Rectangle2D(boundingBox.lowerCorner, boundingBox.upperCorner);
    }
}
