/*
 * Validates a requested output format against a list fixed at construction. When no entry matches,
 * it raises an OGCException with InvalidParameterValue for OUTPUTFORMAT.
 */
package com.torrerio.services.wfs.v_2_0.impl;

import com.torrerio.services.OGCException;
import com.torrerio.services.resource.WFSResource;
import com.torrerio.services.util.ResourceManager;

import org.apache.commons.lang3.StringUtils;

public class OutputFormatChecker {

    private static final String outputFormatKey = "OUTPUTFORMAT";

    private String[] supportedFormats;

    private static ResourceManager resourceManager = new ResourceManager(WFSResource.class);

    public OutputFormatChecker(String[] supportedFormats) {
        // The array is cloned, so later changes to the caller's array cannot alter the accepted
        // list.
        this.supportedFormats = supportedFormats.clone();
    }

    public void check(String outputFormat) throws OGCException {
        // Null, empty or whitespace-only input returns without error.
        if (StringUtils.isBlank(outputFormat)) {
            return;
        }
        for (String supportedFormat : this.supportedFormats) {
            // Spaces are removed and case is ignored, so "application/gml+xml;version=3.2" matches
            // "application/gml+xml; version=3.2".
            if (outputFormat.replace(" ", "").equalsIgnoreCase(supportedFormat.replace(" ", ""))) {
                return;
            }
        }
        throw new OGCException(false, resourceManager.getMessage(WFSResource.WFSREQUEST_PARAMETERS_INVALID,
                new Object[]{outputFormatKey}), ExceptionCode.InvalidParameterValue.name(), outputFormatKey);
    }

}
