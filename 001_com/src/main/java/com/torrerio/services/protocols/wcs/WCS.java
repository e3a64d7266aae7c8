package com.torrerio.services.protocols.wcs;

import com.torrerio.services.OGCException;

import java.util.List;

/**
 * A Web Coverage Service of one version: WCSServlet creates the implementations named in
 * WCSConfig.properties (wcsImpls) and hands each request to the one whose version matches.
 */
public interface WCS {
    WCSCapabilities getCapabilities() throws OGCException;

    List<CoverageDescription> describeCoverage(String identifiers) throws OGCException;

    Coverage getCoverage(WCSParameter wcsParameter) throws OGCException;

    /**
     * Returns whether setup with the given components succeeded.
     */
    boolean initialize(List<Object> components) throws OGCException;

    /**
     * Compared with the request version to choose which implementation serves it.
     */
    String getVersion();
}
