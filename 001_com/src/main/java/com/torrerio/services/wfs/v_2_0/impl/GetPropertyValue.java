/*
 * Answers a WFS 2.0 GetPropertyValue request by resolving its single query expression, ad hoc or
 * stored, with a page size and start index taken from the request and the configured maximum. The
 * matched total becomes numberMatched. Unless the result type is HITS, each feature is scanned for
 * the property named by valueReference, and that property's string value becomes one member.
 * Before that match, resolveValueReference reduces the reference to a bare local name.
 */
package com.torrerio.services.wfs.v_2_0.impl;

import com.torrerio.services.OGCException;
import com.torrerio.services.components.DataException;
import com.torrerio.services.general.ComponentsWrapper;
import com.torrerio.services.protocols.wfs.commontypes.Property;
import com.torrerio.services.protocols.wfs.v_1_0_0.FeatureMember;
import com.torrerio.services.resource.WFSResource;
import com.torrerio.services.util.ResourceManager;
import com.torrerio.services.wfs.WFSConfig;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.datatype.DatatypeConfigurationException;
import javax.xml.datatype.DatatypeFactory;
import javax.xml.datatype.XMLGregorianCalendar;

import net.opengis.wfs.v_2_0.GetPropertyValueType;
import net.opengis.wfs.v_2_0.MemberPropertyType;
import net.opengis.wfs.v_2_0.QueryType;
import net.opengis.wfs.v_2_0.ResultTypeType;
import net.opengis.wfs.v_2_0.StoredQueryType;
import net.opengis.wfs.v_2_0.ValueCollectionType;

import org.apache.commons.lang3.StringUtils;

public class GetPropertyValue {
    /**
     * Used as the locator in the exceptions this operation raises.
     */
    private static final String operationName = "GetPropertyValue";

    private static ResourceManager resourceManager = new ResourceManager(WFSResource.class);

    private GetPropertyValueType request;

    private ComponentsWrapper components;

    private WFSConfig config;

    public GetPropertyValue(GetPropertyValueType request, ComponentsWrapper components, WFSConfig config) {
        this.request = request;
        this.components = components;
        this.config = config;
    }

    /**
     * Data failures from either resolver are wrapped as NoApplicableCode; any other expression
     * type is rejected with InvalidParameterValue.
     */
    public ValueCollectionType execute() throws OGCException {

        if (request == null || request.getAbstractQueryExpression() == null) {
            throw new OGCException(false, resourceManager.getMessage(WFSResource.GETPROPERTYVALUE_PARAMETER_NULL), ExceptionCode.InvalidParameterValue.name(),
                    operationName);
        }

        int currentCount = 2000;
        // Here only a positive maxFeatures replaces the 2000 default.
        if (this.config.maxFeatures > 0) {
            currentCount = this.config.maxFeatures;
        }

        // With a cap of 2000, a count of 5000 gives 2000 and a count of 50 gives 50; a count of 0
        // or below is kept as it is, since only an upper bound is applied.
        int parameterCount = request.getCount() == null ? currentCount : Math.min(request.getCount().intValue(), currentCount);
        int startindex = request.getStartIndex() == null ? 0 : request.getStartIndex().intValue();

        int totalCount = 0;
        List<FeatureMember> features = new ArrayList<FeatureMember>();
        QueryResolver queryResolver = new QueryResolver(components, config);
        StoredQueryResolver storedResolver = new StoredQueryResolver(components, config);
        QueryResolverBase.QueryResult result = null;
        try {
            if (request.getAbstractQueryExpression().getDeclaredType().equals(QueryType.class)) {
                result = queryResolver.resolver((QueryType) request.getAbstractQueryExpression().getValue(), parameterCount, startindex);
            } else if (request.getAbstractQueryExpression().getDeclaredType().equals(StoredQueryType.class)) {
                result = storedResolver.resolver((StoredQueryType) request.getAbstractQueryExpression().getValue(), parameterCount, startindex);
            } else {
                throw new OGCException(false, resourceManager.getMessage(WFSResource.GETPROPERTYVALUE_PARAMETER_INVALID),
                        ExceptionCode.InvalidParameterValue.name(), operationName);
            }
        } catch (DataException e) {
            throw new OGCException(false, e.getMessage(), ExceptionCode.NoApplicableCode.name(), "", e);
        }
        // With a null result, numberMatched is 0 and there are no members.
        if (result != null) {
            totalCount += result.totalCount;
            if (!ResultTypeType.HITS.equals(request.getResultType())) {
                features.addAll(result.featureMembers);
            }
        }
        // valueReference is resolved only after the query has run, so a blank or bracketed
        // reference fails after the data has been read.
        return buildValueCollection(features, resolveValueReference(request.getValueReference()), totalCount);
    }

    private ValueCollectionType buildValueCollection(List<FeatureMember> features, String valueReference, int totalCount) throws OGCException {

        List<MemberPropertyType> members = new ArrayList<MemberPropertyType>();
        for (FeatureMember featureMember : features) {
            for (Property property : featureMember.propertyList) {
                // The match is case-insensitive, and only the first matching property of each
                // feature becomes a member.
                if (!property.name.getLocalPart().equalsIgnoreCase(valueReference)) {
                    continue;
                }
                MemberPropertyType member = new MemberPropertyType();
                List<Object> content = new ArrayList<Object>();
                content.add(property.value.toString());
                member.setContent((List) content);
                members.add(member);
                break;
            }
        }
        ValueCollectionType collection = new ValueCollectionType();
        collection.setNumberMatched(String.valueOf(totalCount));
        // numberReturned counts features, not members, so a feature that lacks the property still
        // counts.
        collection.setNumberReturned(BigInteger.valueOf(features.size()));
        collection.setMember(members);
        GregorianCalendar gregorian = new GregorianCalendar();
        gregorian.setTime(new Date());
        XMLGregorianCalendar calendar = null;
        try {
            calendar = DatatypeFactory.newInstance().newXMLGregorianCalendar(gregorian);
        } catch (DatatypeConfigurationException e) {
            throw new OGCException(false, e.getMessage(), ExceptionCode.NoApplicableCode.name(), "", e);
        }
        collection.setTimeStamp(calendar);
        return collection;
    }

    /**
     * Worked through: "ns:roads/valueOf(ns:Name)" becomes "valueOf(ns:Name)" after the last slash,
     * then "ns:Name", then "Name". Blank references and references containing "[" are rejected.
     */
    private String resolveValueReference(String propertyName) throws OGCException {
        if (StringUtils.isBlank(propertyName)) {
            throw new OGCException(false, resourceManager.getMessage(WFSResource.WFSREQUEST_PARAMETERS_INVALID, new Object[] { "valueReference" }),
                    ExceptionCode.InvalidParameterValue.name(), operationName);
        }

        // valueReference 参数不允许有[
        if (propertyName.indexOf('[') > -1) {
            throw new OGCException(false, resourceManager.getMessage(WFSResource.WFSREQUEST_PARAMETERS_INVALID, new Object[] { "valueReference" }),
                    ExceptionCode.InvalidParameterValue.name(), operationName);
        }

        // The slash is cut before valueOf is read, so a slash inside the parentheses cuts into the
        // argument.
        if (propertyName.indexOf('/') > -1) {
            propertyName = propertyName.substring(propertyName.lastIndexOf('/') + 1);
        }

        // valueReference=valueOf(Spcname)
        if (propertyName.indexOf("valueOf") > -1) {
            // The pattern is non-greedy, and only its first match is used; when it does not match,
            // the name is kept unchanged.
            Pattern p = Pattern.compile("valueOf\\((.*?)\\)");
            Matcher m = p.matcher(propertyName);
            if (m.find()) {
                propertyName = m.group(1);
            }
        }
        // Keeps the text after the last colon, dropping any namespace prefix.
        if (propertyName.indexOf(':') > -1) {
            String[] temp = propertyName.split(":");
            propertyName = temp[temp.length - 1];
        }
        return propertyName;
    }
}
