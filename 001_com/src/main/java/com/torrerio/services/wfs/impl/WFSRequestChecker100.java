/*
 * Validates the key-value parameters of a WFS 1.0.0 request. It fills errors with code, locator
 * and message entries and returns false at the first problem found. checkRequest checks SERVICE,
 * then dispatches on REQUEST to the GetFeature and DescribeFeatureType checks; the other known
 * requests pass unchecked. Messages come from a resource bundle shared by all instances.
 */
package com.torrerio.services.wfs.impl;

import ch.qos.cal10n.IMessageConveyor;
import ch.qos.cal10n.MessageConveyor;

import com.torrerio.services.resource.OGCResource;
import com.torrerio.services.util.ResourceManager;

import java.util.Locale;
import java.util.Map;

import org.slf4j.cal10n.LocLogger;
import org.slf4j.cal10n.LocLoggerFactory;

/**
 * 1.0.0 版本 WFS 请求参数的检查。
 * 
 *
 */

public class WFSRequestChecker100 implements WFSRequestChecker {
    private static final String CODE_KEY = "code";
    private static final String LOCATOR_KEY = "locator";
    private static final String MESSAGE_KEY = "message";
    private static final String REQUEST_GET_FEATURE = "GetFeature";
    /**
     * Static, so every checker shares one message resource and one logger factory.
     */
    private static ResourceManager resourceManager = new ResourceManager("com.torrerio.services.OGC");
    private static IMessageConveyor messageConveyor = new MessageConveyor(Locale.getDefault());
    private static LocLoggerFactory loggerFactory = new LocLoggerFactory(messageConveyor);
    LocLogger logger;

    public WFSRequestChecker100() {
        this.logger = loggerFactory.getLocLogger(getClass());
    }

    @Override
    public boolean checkRequest(Map<String, String> params, Map<String, String> errors) {
        // Keys are looked up in upper case, so parameter names must be normalized before this
        // call. A missing SERVICE is accepted.
        String request = params.get("REQUEST");
        String service = params.get("SERVICE");
        if ((null != service) && (!"WFS".equalsIgnoreCase(service))) {
            errors.put("code", "InvalidParameterValue");
            errors.put("locator", "service");
            errors.put("message", resourceManager.getMessage(OGCResource.UNKNOWNSERVICE.name(), new Object[] { service }));
            return false;
        }

        // A missing or empty REQUEST is treated like GetCapabilities and passes. All request names
        // are compared ignoring case.
        if ((("GetCapabilities".equalsIgnoreCase(request)) || ("".equalsIgnoreCase(request)) || (null == request))) {
            return true;
        } else if ("DescribeFeatureType".equalsIgnoreCase(request)) {
            return checkDescribeFeatureType(params, errors);
        } else if ("GetFeature".equalsIgnoreCase(request)) {
            return checkGetFeature(params, errors);
        } else if ((("getschema".equalsIgnoreCase(request)) || ("transaction".equalsIgnoreCase(request)))) {
            // GetSchema and Transaction pass without any parameter check here.
            return true;
        } else {
            errors.put("code", "InvalidRequest");
            errors.put("locator", "WFSRequest");
            errors.put("message", resourceManager.getMessage(OGCResource.INVALIDREQUEST.name()));
            return false;
        }

    }

    private boolean checkGetFeature(Map<String, String> params, Map<String, String> errors) {
        String fmt = params.get("OUTPUTFORMAT");
        // Only GML2 output is accepted, and a missing OUTPUTFORMAT passes.
        if ((null != fmt) && (!"GML2".equalsIgnoreCase(fmt))) {
            errors.put("code", "InvalidFormat");
            errors.put("locator", "GetFeature");
            errors.put("message", resourceManager.getMessage(OGCResource.INVALIDOUTPUTFORMAT.name()));
            return false;
        }
        String typeNames = params.get("TYPENAME");
        String bboxStr = params.get("BBOX");
        String featureId = params.get("FEATUREID");
        String maxFeatures = params.get("MAXFEATURES");
        // FEATUREID takes precedence: when it is present, TYPENAME, BBOX and MAXFEATURES are not
        // checked at all.
        if (null == featureId) {
            if (typeNames == null) {
                errors.put("code", "InvalidTyepName");
                errors.put("locator", "GetFeature");
                errors.put("message", resourceManager.getMessage(OGCResource.INVALIDTYPENAME.name()));
                return false;
            }
            String[] vals = typeNames.split(",");
            for (String val : vals) {
                // Each type name must split into exactly two parts on ':'. Example: "ws:roads"
                // passes, while "roads" and "a:b:c" fail. "ws:" also fails because split drops the
                // trailing empty part.
                if (val.split(":").length != 2) {
                    errors.put("code", "InvalidTyepName");
                    errors.put("locator", "GetFeature");
                    errors.put("message", resourceManager.getMessage(OGCResource.INVALIDTYPENAME.name()));
                    return false;
                }
            }
            if (bboxStr != null) {
                String[] st = bboxStr.split(",");
                // Example: "0,0,10,10" passes, "0,0,10" fails on the count and "0,0,x,10" fails on
                // parsing. The four values only have to parse as doubles.
                if ((st == null) || (st.length != 4)) {
                    errors.put("code", "InvalidBBOX");
                    errors.put("locator", "GetFeature");
                    errors.put("message", resourceManager.getMessage(OGCResource.INVALIDBBOX.name()));
                    return false;
                }
                try {
                    double minx = Double.parseDouble(st[0]);
                    double miny = Double.parseDouble(st[1]);
                    double maxx = Double.parseDouble(st[2]);
                    double maxy = Double.parseDouble(st[3]);
                } catch (NumberFormatException e) {
                    errors.put("code", "InvalidBBOX");
                    errors.put("locator", "GetFeature");
                    errors.put("message", resourceManager.getMessage(OGCResource.INVALIDBBOX.name()));
                    return false;
                }
            }
            try {
                if (maxFeatures != null) {
                    // The value must be a positive integer: "0" and "-5" fail. "abc" fails through
                    // NumberFormatException with the same message and is also logged as a warning.
                    int maxFeatureCount = Integer.valueOf(maxFeatures).intValue();
                    if (maxFeatureCount <= 0) {
                        errors.put("code", "InvalidMaxFeatures");
                        errors.put("locator", "GetFeature");
                        errors.put("message", resourceManager.getMessage(OGCResource.INVALIDMAXFEATURES_NEGATIVE.name()));
                        return false;
                    }
                }
            } catch (NumberFormatException e) {
                String message = resourceManager.getMessage(OGCResource.INVALIDMAXFEATURES_NEGATIVE.name());
                errors.put("code", "InvalidMaxFeatures");
                errors.put("locator", "GetFeature");
                errors.put("message", message);
                this.logger.warn(message);
                return false;
            }
        } else {
            String[] vals = featureId.split(",");
            for (int i = 0; i < vals.length; i++) {
                // The dot is escaped because split takes a regex. Each ID needs exactly three
                // parts, as in "World.Countries.12", which matches the IDs TransactionImpl returns
                // for inserts; "Countries.12" fails.
                String[] nodes2 = vals[i].split("\\.");
                if (nodes2.length != 3) {
                    errors.put("code", "InvalidFeatureID");
                    errors.put("locator", "GetFeature");
                    errors.put("message", resourceManager.getMessage(OGCResource.INVALIDFEATUREID.name()));
                    return false;
                }
            }
        }

        return true;
    }

    private boolean checkDescribeFeatureType(Map<String, String> params, Map<String, String> errors) {
        String fmt = params.get("OUTPUTFORMAT");
        String typeNames = params.get("TYPENAME");
        // Only XMLSCHEMA or no format is accepted. TYPENAME is optional, but each name given must
        // have the two-part prefix:name form.
        if ((null != fmt) && (!"XMLSCHEMA".equalsIgnoreCase(fmt))) {
            errors.put("code", "InvalidFormat");
            errors.put("locator", "DescribeFeatureType");
            errors.put("message", resourceManager.getMessage(OGCResource.INVALIDOUTPUTFORMAT.name()));
            return false;
        }
        if ((typeNames != null) && (typeNames.length() > 0)) {
            String[] vals = typeNames.split(",");
            for (String val : vals) {
                if (val.split(":").length != 2) {
                    errors.put("code", "InvalidTyepName");
                    errors.put("locator", "DescribeFeatureType");
                    errors.put("message", resourceManager.getMessage(OGCResource.INVALIDTYPENAME.name()));
                    return false;
                }
            }
        }
        return true;
    }

    @Override
    public String getVersion() {
        return "1.0.0";
    }
}
