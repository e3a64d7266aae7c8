/*
 * Holds the key-value map of a GET request and reads the COUNT and STARTINDEX parameters that the
 * subclass parsers share. Any value that does not parse as an integer is rejected with
 * InvalidParameterValue, and the parameter name is used as the locator.
 */
package com.torrerio.services.wfs.v_2_0.impl;

import com.torrerio.services.OGCException;
import com.torrerio.services.resource.WFSResource;
import com.torrerio.services.util.ResourceManager;

import java.math.BigInteger;
import java.util.Map;

public class GetParameterParserBase {

    protected static final String COUNT = "COUNT";
    protected static final String OUTPUTFORMAT = "OUTPUTFORMAT";
    protected static final String STARTINDEX = "STARTINDEX";
    protected static final String RESULTTYPE = "RESULTTYPE";

    protected static ResourceManager wfsResource = new ResourceManager(WFSResource.class);

    /**
     * Keys are looked up exactly as written, so the map must use the upper-case names declared
     * above.
     */
    protected Map<String, String> parameters;

    public GetParameterParserBase(Map<String, String> parameters) {
        this.parameters = parameters;
    }

    /**
     * Returns null when COUNT is absent, so that GetFeature falls back to the configured maximum.
     * Any integer is accepted: "-5" passes here, while "abc" fails.
     */
    protected BigInteger getCount() throws OGCException {
        BigInteger count = null;
        if (parameters.containsKey(COUNT)) {
            try {
                count = new BigInteger(parameters.get(COUNT));
            } catch (NumberFormatException e) {
                throw new OGCException(false, wfsResource.getMessage(WFSResource.WFSREQUEST_PARAMETERS_INVALID, new Object[] { COUNT }),
                        ExceptionCode.InvalidParameterValue.name(), COUNT, e);
            }
        }
        return count;
    }

    /**
     * Unlike getCount, this never returns null; an absent STARTINDEX gives 0.
     */
    protected BigInteger getStartIndex() throws OGCException {
        BigInteger startIndex = BigInteger.valueOf(0);
        if (parameters.containsKey(STARTINDEX)) {
            try {
                startIndex = new BigInteger(parameters.get(STARTINDEX));
            } catch (NumberFormatException e) {
                throw new OGCException(false, wfsResource.getMessage(WFSResource.WFSREQUEST_PARAMETERS_INVALID, new Object[] { STARTINDEX }),
                        ExceptionCode.InvalidParameterValue.name(), STARTINDEX, e);
            }
        }
        return startIndex;
    }
}
