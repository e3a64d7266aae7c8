/*
 * Implements the WCS operations by forwarding each call to its own WCSImplUtility, which holds the
 * loaded coverages. Until initialize runs, that utility's coverage map is empty, so capabilities
 * list no coverages and every identifier is rejected.
 */
package com.torrerio.services.wcs.impl;

import com.torrerio.services.OGCException;
import com.torrerio.services.protocols.wcs.Coverage;
import com.torrerio.services.protocols.wcs.CoverageDescription;
import com.torrerio.services.protocols.wcs.WCS;
import com.torrerio.services.protocols.wcs.WCSCapabilities;
import com.torrerio.services.protocols.wcs.WCSParameter;

import java.util.List;

public class WCSBaseImpl implements WCS {
    private WCSImplUtility implUtility = new WCSImplUtility();

    @Override
    public WCSCapabilities getCapabilities() throws OGCException {
        return implUtility.getCapabilities();
    }

    @Override
    public List<CoverageDescription> describeCoverage(String identifiers) throws OGCException {
        return implUtility.describeCoverage(identifiers);
    }

    @Override
    public Coverage getCoverage(WCSParameter wcsParameter) throws OGCException {
        return implUtility.getCoverage(wcsParameter);
    }

    @Override
    public boolean initialize(List<Object> components) throws OGCException {
        return implUtility.initialize(components);
    }

    @Override
    public String getVersion() {
        // The base class reports no version; WCSImpl111 and WCSImpl112 override this with their
        // version strings.
        return null;
    }
}
