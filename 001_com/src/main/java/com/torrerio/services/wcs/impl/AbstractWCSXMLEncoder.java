/*
 * Turns WCS capabilities, coverage descriptions and coverages into XML text through a shared
 * WCSXMLEncoderUtility, then replaces the [version] and [wcs_url] placeholders in that text with
 * the values each subclass returns from getVersion and getWcsUrl; exception reports are returned
 * without this substitution.
 */
package com.torrerio.services.wcs.impl;

import com.torrerio.services.OGCException;
import com.torrerio.services.protocols.wcs.Coverage;
import com.torrerio.services.protocols.wcs.CoverageDescription;
import com.torrerio.services.protocols.wcs.WCSCapabilities;
import com.torrerio.services.wcs.WCSXMLEncoder;

import java.io.IOException;
import java.util.List;

public abstract class AbstractWCSXMLEncoder implements WCSXMLEncoder {

    /**
     * Each encoder instance has its own utility, and setBaseURL forwards to it, so the base URL is
     * set per instance.
     */
    private WCSXMLEncoderUtility encoderUtility = new WCSXMLEncoderUtility();

    @Override
    public String encode(WCSCapabilities wcsCapabilities) throws IOException {
        return encoderUtility.encode(wcsCapabilities).replace("[version]", getVersion())
                .replace("[wcs_url]", getWcsUrl());
    }

    @Override
    public String encode(List<CoverageDescription> coverageDescriptionList) throws IOException {
        return encoderUtility.encode(coverageDescriptionList).replace("[version]", getVersion())
                .replace("[wcs_url]", getWcsUrl());
    }

    @Override
    public String encode(Coverage coverage) throws IOException {
        return encoderUtility.encode(coverage).replace("[version]", getVersion()).replace("[wcs_url]", getWcsUrl());
    }

    @Override
    public String encode(OGCException ogcException) throws IOException {
        // Unlike the other encode methods, the utility's text is returned as is, with no
        // placeholder replacement.
        return encoderUtility.encode(ogcException);
    }

    @Override
    public void setBaseURL(String url) {
        encoderUtility.setBaseURL(url);
    }

    /**
     * Supplies the text that replaces [wcs_url]; String.replace throws on a null replacement, so
     * subclasses must return a value.
     */
    abstract String getWcsUrl();
}
