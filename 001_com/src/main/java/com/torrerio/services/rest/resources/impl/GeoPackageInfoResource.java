/*
 * Answers GET requests about a GeoPackage file named by the filePath URL parameter. Depending on
 * the expected parameter, it reports either the distinct SRIDs of the feature tables or whether
 * the file holds features, tiles, both or neither. Each helper opens its own GeoPackage and closes
 * it in finally. I/O failures are logged at debug level and turned into an empty or partial answer
 * rather than an error.
 */
package com.torrerio.services.rest.resources.impl;

import ch.qos.cal10n.IMessageConveyor;
import ch.qos.cal10n.MessageConveyor;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.geotools.geopkg.FeatureEntry;
import org.geotools.geopkg.GeoPackage;
import org.geotools.geopkg.TileEntry;
import org.restlet.Context;
import org.restlet.Request;
import org.restlet.Response;
import org.slf4j.cal10n.LocLogger;
import org.slf4j.cal10n.LocLoggerFactory;

/**
 * 获取GeoPackage文件信息（坐标系、内容类型）的资源
 *
 */
public class GeoPackageInfoResource extends ManagerResourceBase {
    /**
     * Values of the expected parameter are compared ignoring case, e.g. "PRJCOORDSYS" selects the
     * SRID list.
     */
    private static final String     prjCoordSysKey  = "prjcoordsys";
    private static final String     typeKey         = "type";

    private IMessageConveyor        messageConveyor = new MessageConveyor(Locale.getDefault());
    private LocLoggerFactory        loggerFactory   = new LocLoggerFactory(messageConveyor);
    private LocLogger               logger          = loggerFactory.getLocLogger(this.getClass());

    public GeoPackageInfoResource(Context context, Request request, Response response) {
        super(context, request, response);
        buildBaseVariableMap();
    }

    /**
     * Registers GET as the only operation this resource declares.
     */
    private void buildBaseVariableMap() {
        List<String> supportedMethods = new ArrayList<String>();
        supportedMethods.add("GET");
        this.setSupportedOperations(supportedMethods);
    }

    @Override
    public Object getResourceContent() {
        List<String> result = new ArrayList<String>();
        Map<String, String> param = getURLParameter();
        // Missing parameters, a blank filePath or an unrecognised expected value all return an
        // empty list rather than an error.
        if (null == param || 0 == param.size()) {
            return result;
        }
        String fileUrl = param.get("filePath");
        if (StringUtils.isBlank(fileUrl)) {
            return result;
        }
        String queryCondition = param.get("expected");
        // The two keys differ, so at most one branch adds; the type query yields a one-element
        // list such as ["Features"].
        if (prjCoordSysKey.equalsIgnoreCase(queryCondition)) {
            result.addAll(listSrids(fileUrl));
        }
        if (typeKey.equalsIgnoreCase(queryCondition)) {
            result.add(describeContent(fileUrl));
        }
        return result;
    }

    @Override
    public final boolean isResourceExist() {
        return true;
    }

    private List<String> listSrids(String fileUrl) {
        List<String> result = new ArrayList<String>();
        GeoPackage geoPackage = null;
        try {
            geoPackage = new GeoPackage(new File(fileUrl));
            List<FeatureEntry> features = geoPackage.features();
            for (FeatureEntry entry: features) {
                String id = String.valueOf(entry.getSrid());
                // The contains check drops duplicates while keeping first-seen order: tables in
                // 4326, 4326 and 3857 give ["4326", "3857"].
                if (!result.contains(id)) {
                    result.add(id);
                }
            }
        } catch (IOException e) {
            logger.debug(e.getMessage(), e);
            // Returns whatever SRIDs were gathered before the failure; finally still closes the
            // file.
            return result;
        } finally {
            if (null != geoPackage) {
                geoPackage.close();
            }
        }
        return result;
    }

    private String describeContent(String fileUrl) {
        GeoPackage geoPackage = null;
        try {
            geoPackage = new GeoPackage(new File(fileUrl));
            List<FeatureEntry> featureEntries = null;
            try {
                // A failure in either listing becomes an empty list, so a file whose tile listing
                // fails but that has features still reports "Features".
                featureEntries = geoPackage.features();
            } catch (IOException e) {
                logger.debug(e.getMessage(), e);
                featureEntries = new ArrayList<FeatureEntry>();
            }
            List<TileEntry> tileEntries = null;
            try {
                tileEntries = geoPackage.tiles();
            } catch (IOException e) {
                logger.debug(e.getMessage(), e);
                tileEntries = new ArrayList<TileEntry>();
            }
            if (featureEntries.size() > 0 && tileEntries.size() > 0) {
                return "FeaturesAndTiles";
            } else {
                if (featureEntries.size() > 0) {
                    return "Features";
                } else if (tileEntries.size() > 0) {
                    return "Tiles";
                } else {
                    return "";
                }
            }
        } catch (IOException e) {
            // The outer catch covers opening the file itself; a file that cannot be opened reports
            // "".
            logger.debug(e.getMessage(), e);
            return "";
        } finally {
            if (null != geoPackage) {
                geoPackage.close();
            }
        }
    }
}
