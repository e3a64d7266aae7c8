/*
 * Builds a WFS 2.0 GetPropertyValue request object from the key-value GET parameters held by the
 * base class. Paging, value reference and output format are read first. The optional result type
 * comes next, and the query expression comes last. The query expression is handed to the query
 * parser or the stored-query parser, depending on which keys are present. A missing required value
 * or an invalid one stops parsing with an OGCException that carries InvalidParameterValue and the
 * name of the parameter at fault.
 */
package com.torrerio.services.wfs.v_2_0.impl;

import com.torrerio.services.OGCException;
import com.torrerio.services.resource.WFSResource;

import java.util.Locale;
import java.util.Map;

import javax.xml.bind.JAXBElement;

import net.opengis.wfs.v_2_0.GetPropertyValueType;
import net.opengis.wfs.v_2_0.QueryType;
import net.opengis.wfs.v_2_0.ResultTypeType;
import net.opengis.wfs.v_2_0.StoredQueryType;

import org.apache.commons.lang3.EnumUtils;

public class GetPropertyValueGetParameterParser extends GetParameterParserBase {

    private static final String valueReferenceKey = "VALUEREFERENCE";

    public GetPropertyValueGetParameterParser(Map<String, String> parameters) {
        super(parameters);
    }

    /**
     * The setters run in this order, so a missing VALUEREFERENCE or a rejected OUTPUTFORMAT is
     * reported before a bad RESULTTYPE is ever looked at.
     */
    public GetPropertyValueType parser() throws OGCException {
        GetPropertyValueType getPropertyValueType = new GetPropertyValueType();
        getPropertyValueType.setCount(getCount());
        getPropertyValueType.setStartIndex(getStartIndex());
        getPropertyValueType.setValueReference(getValueReference());
        getPropertyValueType.setOutputFormat(getOutputFormat());
        if (parameters.containsKey("RESULTTYPE")) {
            // The value is upper-cased with a fixed English locale before it is matched against
            // the enum constant names, so "hits" is tried as "HITS" whatever the server's default
            // locale is.
            boolean isValid = EnumUtils.isValidEnum(ResultTypeType.class,
                    parameters.get("RESULTTYPE").toUpperCase(Locale.ENGLISH));
            if (isValid) {
                getPropertyValueType.setResultType(EnumUtils.getEnum(ResultTypeType.class,
                        parameters.get("RESULTTYPE").toUpperCase(Locale.ENGLISH)));
            } else {
                throw new OGCException(false, wfsResource.getMessage(WFSResource.WFSREQUEST_PARAMETERS_INVALID,
                        new Object[]{"RESULTTYPE"}), ExceptionCode.InvalidParameterValue.name(), "RESULTTYPE");
            }
        }
        // TYPENAMES or RESOURCEID takes priority over STOREDQUERY_ID when both kinds are sent. If
        // none of these keys is present, no query expression is set. Only the first element of the
        // parsed list is used.
        if (parameters.containsKey("TYPENAMES") || parameters.containsKey("RESOURCEID")) {
            QueryTypeGetParameterParser queryTypeGetParameterParser = new QueryTypeGetParameterParser(parameters);
            JAXBElement<QueryType> queryType = (JAXBElement<QueryType>) queryTypeGetParameterParser.getQueryType().get(0);
            getPropertyValueType.setAbstractQueryExpression((JAXBElement) queryType);
        } else if (parameters.containsKey("STOREDQUERY_ID")) {
            StoredQueryTypeGetParameterParser storedQueryTypeGetParameterParser = new StoredQueryTypeGetParameterParser(
                    parameters);
            JAXBElement<StoredQueryType> storedQueryType = (JAXBElement<StoredQueryType>) storedQueryTypeGetParameterParser.getStoredQueryType().get(0);
            getPropertyValueType.setAbstractQueryExpression((JAXBElement) storedQueryType);
        }
        return getPropertyValueType;
    }

    /**
     * A missing key throws InvalidParameterValue. A value that is present but empty is returned
     * unchanged.
     */
    private String getValueReference() throws OGCException {
        if (parameters.containsKey(valueReferenceKey)) {
            return parameters.get(valueReferenceKey);
        } else {
            throw new OGCException(false, wfsResource.getMessage(WFSResource.WFSREQUEST_PARAMETERS_INVALID,
                    new Object[]{valueReferenceKey}), ExceptionCode.InvalidParameterValue.name(), valueReferenceKey);
        }

    }

    /**
     * An unsupported value makes check throw before anything is assigned. A blank value passes the
     * check and is returned as given. When the parameter is absent, GML 3.2 is used.
     */
    private String getOutputFormat() throws OGCException {
        String retValue = null;
        if (parameters.containsKey("OUTPUTFORMAT")) {
            OutputFormatChecker outputFormatChecker = new OutputFormatChecker(Constants.DESCRBEFEATURETYPE_OUTPUTFORMAT_VALUES);
            outputFormatChecker.check(parameters.get("OUTPUTFORMAT"));
            retValue = parameters.get("OUTPUTFORMAT");
        } else {
            retValue = "application/gml+xml; version=3.2";
        }

        return retValue;
    }

}
