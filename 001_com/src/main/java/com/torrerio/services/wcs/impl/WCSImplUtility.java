/*
 * Holds the coverage catalogue behind the WCS operations and checks requests against it.
 * initialize stores the components wrapper, and loadCoverages turns every grid, image or WCS
 * dataset of each datasource into a Coverage keyed by a sequential identifier, with bounding boxes
 * in several CRSs, supported CRS and format lists, and a value range. getCapabilities,
 * describeCoverage and getCoverage read this map, check identifiers, bounds, CRS and format, and
 * then hand off to GetCapabilitiesImpl, DescribeCoverageImpl or GetCoverageImpl.
 */
package com.torrerio.services.wcs.impl;

import com.torrerio.services.OGCException;
import com.torrerio.services.components.DataException;
import com.torrerio.services.components.commontypes.DatasetGridInfo;
import com.torrerio.services.components.commontypes.DatasetImageInfo;
import com.torrerio.services.components.commontypes.DatasetInfo;
import com.torrerio.services.components.commontypes.DatasetType;
import com.torrerio.services.components.commontypes.DatasourceInfo;
import com.torrerio.services.components.commontypes.EngineType;
import com.torrerio.services.components.commontypes.Point2D;
import com.torrerio.services.components.commontypes.PrjCoordSys;
import com.torrerio.services.components.commontypes.Rectangle2D;
import com.torrerio.services.general.ComponentsWrapper;
import com.torrerio.services.protocols.wcs.BoundingBox;
import com.torrerio.services.protocols.wcs.Coverage;
import com.torrerio.services.protocols.wcs.CoverageDescription;
import com.torrerio.services.protocols.wcs.PossibleValues;
import com.torrerio.services.protocols.wcs.WCSCapabilities;
import com.torrerio.services.protocols.wcs.WCSParameter;
import com.torrerio.services.util.CoordinateConversionTool;
import com.torrerio.services.util.PrjCoordSysConversionTool;
import com.torrerio.services.util.ResourceManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class WCSImplUtility {

    /**
     * URN of the OGC CRS84 system, used as the crs of every coverage's WGS84 bounding box.
     */
    private static final String WCS_CRS = "urn:ogc:def:crs:OGC:2:84";
    private static final int WGS84_EPSG_CODE = 4326;

    // 请求参数中值的非法
    private static final String INVALID_PARAMETER_VALUE = "InvalidParameterValue";

    private static ResourceManager resourceManager = new ResourceManager("com.torrerio.services.wcs.WCS");

    private GetCapabilitiesImpl capabilitiesImpl;
    private DescribeCoverageImpl describeImpl;
    private GetCoverageImpl getCoverageImpl;

    private ComponentsWrapper components = null;
    /**
     * Keys are "0", "1", ... in load order with no gaps; getCapabilities depends on this when it
     * counts up to the map size.
     */
    private Map<String, Coverage> coverageMap = new HashMap<String, Coverage>();

    /**
     * Target system used when converting bounds that are not in WGS84.
     */
    private PrjCoordSys wgs84PrjCoordSys = PrjCoordSysConversionTool.getPrjCoordSys(WGS84_EPSG_CODE);

    public WCSImplUtility() {
        capabilitiesImpl = new GetCapabilitiesImpl();
        describeImpl = new DescribeCoverageImpl();
        getCoverageImpl = new GetCoverageImpl();
    }

    public WCSCapabilities getCapabilities() throws OGCException {
        List<Coverage> coverageList = new ArrayList<Coverage>(); // ordered by identifier
        // Reads keys "0" through size-1 instead of iterating the HashMap, so summaries come out in
        // load order, e.g. three coverages give "0", "1", "2".
        for (int i = 0; i < coverageMap.size(); i++) {
            coverageList.add(coverageMap.get(String.valueOf(i)));
        }
        return capabilitiesImpl.execute(coverageList);
    }

    public List<CoverageDescription> describeCoverage(String identifiers) throws OGCException {
        String[] ids = checkIdentifiers(identifiers, "identifiers");
        List<Coverage> coverageList = new ArrayList<Coverage>();
        // Identifiers are kept in request order and duplicates are not removed, so "0,0" yields
        // two descriptions of the same coverage.
        for (String id : ids) {
            coverageList.add(coverageMap.get(id));
        }
        return describeImpl.execute(coverageList);
    }

    /**
     * Splits a comma list and accepts it only if every entry is a key in the coverage map,
     * comparing each entry exactly, so a space after a comma makes an id unknown. A null value is
     * reported as missing. Unknown ids are joined into one message, e.g. "0,x,y" with only "0"
     * loaded reports "x,y".
     */
    private String[] checkIdentifiers(String identifier, String parameter) throws OGCException {
        if (identifier == null) {
            throw new OGCException(false, resourceManager.getMessage("MISSINGPARAMETERVALUE", parameter),
                    "MissingParameterValue", parameter);
        }

        // split drops trailing empty strings, so a value made only of commas gives a zero-length
        // array and takes the missing-value branch, while an empty string gives one empty entry
        // that fails as unknown.
        String[] identifiers = identifier.split(",");
        if (identifiers.length > 0) {

            StringBuilder sb = new StringBuilder();
            for (String id : identifiers) {
                if (!coverageMap.containsKey(id)) {
                    sb.append(',');
                    sb.append(id);
                }
            }

            if (sb.length() > 0) {
                // Drops the comma that was added before the first unknown id.
                sb.deleteCharAt(0);
                throw new OGCException(false, resourceManager.getMessage("INVALIDPARAMETERVALUE", sb.toString()),
                        INVALID_PARAMETER_VALUE, parameter);
            }
            return identifiers;
        } else {
            throw new OGCException(false, resourceManager.getMessage("MISSINGPARAMETERVALUE", parameter),
                    "MissingParameterValue", parameter);
        }

    }

    public Coverage getCoverage(WCSParameter wcsParameter) throws OGCException {
        // Exactly one identifier is accepted here; a comma list is reported as an invalid value.
        String[] ids = checkIdentifiers(wcsParameter.identifier, "identifier");
        if (ids.length != 1) {
            throw new OGCException(false, resourceManager.getMessage("INVALIDPARAMETERVALUE", wcsParameter.identifier),
                    INVALID_PARAMETER_VALUE, "identifier");
        }
        Coverage cov = coverageMap.get(ids[0]);

        // GetCoverageImpl assigns the reference list and image data to this new Coverage, not to
        // the entry stored in the map.
        Coverage coverage = new Coverage(cov);

        // The checks run in the order bounds, CRS, format, so a request that fails several of them
        // reports the bounding box first.
        checkBoundingBox(wcsParameter.boundingBox, coverage);

        // The CRS is matched ignoring case; a coverage loaded without bounds has an empty CRS
        // list, so it rejects every CRS.
        checkSupported(wcsParameter.boundingBox.crs, coverage.supportedCRSList, "BoudingBox");

        // Formats are compared against the full MIME strings from supportedFormats, so "IMAGE/PNG"
        // passes.
        checkSupported(wcsParameter.format, coverage.supportedFormatList, "Format");

        return getCoverageImpl.execute(wcsParameter, components, coverage);

    }

    /**
     * Linear search ignoring case; a null name matches nothing and is reported as an invalid value
     * for the given parameter.
     */
    private void checkSupported(String name, List<String> supportedList, String parameter) throws OGCException {

        for (String supported : supportedList) {
            if (supported.equalsIgnoreCase(name)) {
                return;
            }
        }

        throw new OGCException(false, resourceManager.getMessage("INVALIDPARAMETERVALUE", name),
                INVALID_PARAMETER_VALUE, parameter);
    }

    /**
     * Compares the request box only with coverage boxes whose crs string is exactly equal, case
     * included, and passes if there is no such box. For each match it intersects the two
     * rectangles and fails when the request box has zero or negative area or the intersection is
     * empty. For example, a request of (0,0)-(10,10) against (5,5)-(20,20) gives (5,5)-(10,10) and
     * passes. Against (11,0)-(20,10), minx 11 exceeds maxx 10, so it fails. Boxes whose edges only
     * touch pass, because the comparisons are strict.
     */
    private void checkBoundingBox(BoundingBox boundingBox, Coverage coverage) throws OGCException {
        if (coverage != null && !coverage.boundingBoxList.isEmpty()) {
            String crs = boundingBox.crs;
            for (BoundingBox covbb : coverage.boundingBoxList) {
                if (!crs.equals(covbb.crs)) {
                    continue;
                }
                BoundingBox bb = new BoundingBox(covbb);
                double minx = Math.max(boundingBox.lowerCorner.x, bb.lowerCorner.x);
                double miny = Math.max(boundingBox.lowerCorner.y, bb.lowerCorner.y);
                double maxx = Math.min(boundingBox.upperCorner.x, bb.upperCorner.x);
                double maxy = Math.min(boundingBox.upperCorner.y, bb.upperCorner.y);

                boolean hasOverlap = !((boundingBox.upperCorner.y - boundingBox.lowerCorner.y)
                        * (boundingBox.upperCorner.x - boundingBox.lowerCorner.x) <= 0)
                        && !(maxy < miny) && !(maxx < minx);
                if (!hasOverlap) {
                    throw new OGCException(
                            false,
                            resourceManager
                                    .getMessage("InvalidParameterValue.boundingBox.hasNoOverlapWithDatasetBound"),
                            INVALID_PARAMETER_VALUE, "BoundingBox");
                }
            }

        }
    }

    /**
     * Any DataException from loading, including having no datasources, becomes an OGCException.
     * The map is not cleared first, so a second call overwrites entries starting again at "0".
     */
    public boolean initialize(List<Object> components) throws OGCException {
        this.components = new ComponentsWrapper(components);
        try {
            loadCoverages();
        } catch (DataException e) {
            throw new OGCException(true, e);
        }
        return true;
    }

    /**
     * Walks each datasource and each of its datasets in order and skips types other than grid,
     * image and WCS. Only datasets with bounds get a WGS84 box and entries in the bounding box and
     * supported CRS lists.
     */
    private void loadCoverages() throws DataException {
        List<DatasourceInfo> dsInfos = components.getDatasourceInfos();
        // With no datasources available, the whole initialization fails.
        if (dsInfos == null || dsInfos.size() == 0) {
            throw new DataException("datasourceInfos is null or empty.");
        }
        int identifier = 0;
        int dsCount = dsInfos.size();
        for (int i = 0; i < dsCount; i++) {
            String dsName = dsInfos.get(i).name;
            boolean isNotOGC = !EngineType.OGC.equals(dsInfos.get(i).engineType);
            List<DatasetInfo> ldts = components.getDatasetInfos(dsName); // 数据集信息
            int ldtNum = ldts.size();
            for (int j = 0; j < ldtNum; j++) {
                DatasetInfo datasetInfo = ldts.get(j);
                if (!datasetInfo.type.equals(DatasetType.GRID) && !datasetInfo.type.equals(DatasetType.IMAGE)
                        && !datasetInfo.type.equals(DatasetType.WCS)) {
                    continue;
                }
                Coverage coverage = new Coverage();
                // Post-increment numbers the coverages "0", "1", ... across all datasources,
                // counting only datasets that pass the type filter.
                coverage.identifier = String.valueOf(identifier++);
                // GetCoverageImpl splits this name on '@' to recover the dataset and datasource
                // names.
                coverage.name = datasetInfo.name + "@" + datasetInfo.dataSourceName;
                coverage.title = datasetInfo.name;
                coverage.keywords = new ArrayList<String>();
                coverage.keywords.add(datasetInfo.name);
                coverage.keywords.add(datasetInfo.dataSourceName);

                coverage.description = datasetInfo.description;
                coverage.type = datasetInfo.type.name();

                coverage.supportedCRSList = new ArrayList<String>();

                if (datasetInfo.bounds != null) {
                    coverage.wgs84BoundingBox = new BoundingBox();
                    coverage.wgs84BoundingBox.crs = WCS_CRS;

                    int epsgCode = PrjCoordSysConversionTool.getEpsgCode(datasetInfo.prjCoordSys);
                    PrjCoordSys sys = new PrjCoordSys(datasetInfo.prjCoordSys);
                    // sys carries the resolved EPSG code and is used only as the source system for
                    // the Web Mercator conversion below.
                    sys.epsgCode = epsgCode;

                    Rectangle2D boundsRectangle2D = datasetInfo.bounds;

                    if (epsgCode == WGS84_EPSG_CODE) {
                        coverage.wgs84BoundingBox.lowerCorner = boundsRectangle2D.leftBottom;
                        coverage.wgs84BoundingBox.upperCorner = boundsRectangle2D.rightTop;
                    } else {
                        Rectangle2D wgs84Bounds = CoordinateConversionTool.convert(datasetInfo.bounds,
                                datasetInfo.prjCoordSys, wgs84PrjCoordSys);

                        coverage.wgs84BoundingBox.lowerCorner = wgs84Bounds.leftBottom;
                        coverage.wgs84BoundingBox.upperCorner = wgs84Bounds.rightTop;
                    }

                    // The CRS84 box is listed only for WGS84 datasets or non-OGC datasources, so
                    // an OGC datasource in another system advertises only its native CRS.
                    if (epsgCode == WGS84_EPSG_CODE || isNotOGC) {
                        BoundingBox wgs84BoundingBox = new BoundingBox(coverage.wgs84BoundingBox.lowerCorner.x,
                                coverage.wgs84BoundingBox.lowerCorner.y, coverage.wgs84BoundingBox.upperCorner.x,
                                coverage.wgs84BoundingBox.upperCorner.y);
                        wgs84BoundingBox.crs = WCS_CRS;
                        coverage.boundingBoxList.add(wgs84BoundingBox);
                        coverage.supportedCRSList.add(wgs84BoundingBox.crs);
                    }

                    // The native box keeps the dataset's original bounds, e.g. code 3857 gives crs
                    // "urn:ogc:def:crs:EPSG::3857"; a code that is not positive is written as 0.
                    BoundingBox boundingBox = new BoundingBox();
                    if (epsgCode > 0) {
                        boundingBox.crs = "urn:ogc:def:crs:EPSG::" + epsgCode;
                    } else {
                        boundingBox.crs = "urn:ogc:def:crs:EPSG::" + 0;
                    }

                    boundingBox.lowerCorner = new Point2D(boundsRectangle2D.leftBottom);
                    boundingBox.upperCorner = new Point2D(boundsRectangle2D.rightTop);
                    coverage.supportedCRSList.add(boundingBox.crs);
                    coverage.boundingBoxList.add(boundingBox);
                    // Traced examples for non-OGC datasources: EPSG 3857 data gives CRS84, native
                    // 3857 and an EPSG 4326 box, but no second 3857 box, and EPSG 4326 data gives
                    // CRS84, native 4326 and a converted 3857 box.
                    if (isNotOGC) {
                        if (epsgCode != WGS84_EPSG_CODE) {
                            BoundingBox wgs84BoundingBox = new BoundingBox(coverage.wgs84BoundingBox);
                            wgs84BoundingBox.crs = "urn:ogc:def:crs:EPSG::" + WGS84_EPSG_CODE;
                            coverage.boundingBoxList.add(wgs84BoundingBox);
                            coverage.supportedCRSList.add(wgs84BoundingBox.crs);
                        }
                        if (epsgCode != 3857) {
                            Rectangle2D webMercatorBounds = CoordinateConversionTool.convert(boundsRectangle2D, sys,
                                    PrjCoordSysConversionTool.getWebMercator());
                            BoundingBox bbMercator = new BoundingBox(webMercatorBounds.getLeft(),
                                    webMercatorBounds.getBottom(), webMercatorBounds.getRight(),
                                    webMercatorBounds.getTop());
                            bbMercator.crs = "urn:ogc:def:crs:EPSG::" + 3857;
                            coverage.boundingBoxList.add(bbMercator);
                            coverage.supportedCRSList.add(bbMercator.crs);
                        }

                    }
                }

                // 设置值域
                PossibleValues possibleValues = new PossibleValues();
                // Grid datasets get allowed values from their min and max plus a noValue as text;
                // image datasets accept any value; datasets of neither class keep a PossibleValues
                // with no type and no noValue.
                if (datasetInfo instanceof DatasetGridInfo) {
                    DatasetGridInfo gridInfo = (DatasetGridInfo) datasetInfo;
                    possibleValues.type = PossibleValues.ValueType.AllowedValues;
                    possibleValues.maxValue = gridInfo.maxValue;
                    possibleValues.minValue = gridInfo.minValue;

                    coverage.noValue = String.valueOf(gridInfo.noValue);
                } else if (datasetInfo instanceof DatasetImageInfo) {
                    possibleValues.type = PossibleValues.ValueType.AnyValue;
                }
                coverage.values = possibleValues;

                coverage.supportedFormatList = supportedFormats();

                coverageMap.put(coverage.identifier, coverage);
            }
        }
    }

    /**
     * Returns a new list on each call; GetCoverageImpl keeps the part after '/' and upper-cases it
     * to choose the OutputFormat.
     */
    private List<String> supportedFormats() {
        List<String> formatList = new ArrayList<String>();
        formatList.add("image/geotiff");
        formatList.add("image/tiff");
        formatList.add("image/png");
        return formatList;
    }
}
