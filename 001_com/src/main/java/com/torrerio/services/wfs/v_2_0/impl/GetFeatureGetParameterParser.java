/*
 * Turns the key-value parameters of a GET GetFeature request into a GetFeatureType. Count and
 * start index come from the base class, and the output format and result type are checked before
 * they are stored. The query expression is built by either the ad hoc parser or the stored query
 * parser.
 */
package com.torrerio.services.wfs.v_2_0.impl;

import com.torrerio.services.OGCException;
import com.torrerio.services.resource.WFSResource;

import java.util.Locale;
import java.util.Map;

import net.opengis.wfs.v_2_0.GetFeatureType;
import net.opengis.wfs.v_2_0.ResultTypeType;

import org.apache.commons.lang3.EnumUtils;

public class GetFeatureGetParameterParser extends GetParameterParserBase {

    public GetFeatureGetParameterParser(Map<String, String> parameters) {
        super(parameters);
    }

    /**
     * TYPENAMES or RESOURCEID take precedence over STOREDQUERY_ID; when none of them is present,
     * no query expression is set here.
     */
    public GetFeatureType parser() throws OGCException {
        GetFeatureType request = new GetFeatureType();
        request.setCount(getCount());
        request.setStartIndex(getStartIndex());
        if (parameters.containsKey(OUTPUTFORMAT)) {
            // The format is stored only after OutputFormatChecker has been run on it against the
            // DESCRBEFEATURETYPE_OUTPUTFORMAT_VALUES list.
            new OutputFormatChecker(Constants.DESCRBEFEATURETYPE_OUTPUTFORMAT_VALUES).check(parameters.get(OUTPUTFORMAT));
            request.setOutputFormat(parameters.get(OUTPUTFORMAT));
        }
        if (parameters.containsKey(RESULTTYPE)) {
            // The English locale makes "hits" match HITS whatever the default locale is; unknown
            // values raise InvalidParameterValue with RESULTTYPE as the locator.
            if (!EnumUtils.isValidEnum(ResultTypeType.class, parameters.get(RESULTTYPE).toUpperCase(Locale.ENGLISH))) {
                throw new OGCException(false, wfsResource.getMessage(WFSResource.WFSREQUEST_PARAMETERS_INVALID, new Object[] { RESULTTYPE }),
                        ExceptionCode.InvalidParameterValue.name(), RESULTTYPE);
            }
            request.setResultType(EnumUtils.getEnum(ResultTypeType.class, parameters.get(RESULTTYPE).toUpperCase(Locale.ENGLISH)));
        }

        if (parameters.containsKey("TYPENAMES")
                || parameters.containsKey("RESOURCEID")) {
            request.setAbstractQueryExpression(new QueryTypeGetParameterParser(parameters).getQueryType());
        } else if (parameters.containsKey("STOREDQUERY_ID")) {
            request.setAbstractQueryExpression(new StoredQueryTypeGetParameterParser(parameters).getStoredQueryType());
        }
        return request;
    }
}
