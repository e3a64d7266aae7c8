/*
 * Turns an OGC Filter Encoding 2.0 filter, bound by JAXB, into a FilterResultParameter for one
 * feature type. The result holds one of: feature ids, an SQL-like attribute condition string, a
 * geometry with a spatial query mode, or a bounding box. read picks a branch by which child the
 * filter holds. parseFilterElement then dispatches each operator element on its declared JAXB type
 * to a builder, and And/Or/Not recurse back into it, so nested conditions come out in parentheses.
 * Property references are checked against the feature type's property list through
 * resolvePropertyName and findProperty, and buildLiteral quotes literals by the property's type.
 * The only static state is read-only, so calls need no particular order.
 */
package com.torrerio.services.wfs.v_2_0.impl;

import com.torrerio.services.OGCException;
import com.torrerio.services.components.commontypes.Geometry;
import com.torrerio.services.components.commontypes.SpatialQueryMode;
import com.torrerio.services.protocols.wfs.commontypes.FeatureType;
import com.torrerio.services.protocols.wfs.commontypes.Property;
import com.torrerio.services.protocols.wfs.commontypes.PropertyType;
import com.torrerio.services.resource.WFSResource;
import com.torrerio.services.util.ResourceManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.xml.bind.JAXBElement;
import javax.xml.namespace.QName;

import net.opengis.filter.v_2_0.AbstractIdType;
import net.opengis.filter.v_2_0.BBOXType;
import net.opengis.filter.v_2_0.BinaryComparisonOpType;
import net.opengis.filter.v_2_0.BinaryLogicOpType;
import net.opengis.filter.v_2_0.BinarySpatialOpType;
import net.opengis.filter.v_2_0.ComparisonOpsType;
import net.opengis.filter.v_2_0.DistanceBufferType;
import net.opengis.filter.v_2_0.FilterType;
import net.opengis.filter.v_2_0.LiteralType;
import net.opengis.filter.v_2_0.LogicOpsType;
import net.opengis.filter.v_2_0.PropertyIsBetweenType;
import net.opengis.filter.v_2_0.PropertyIsLikeType;
import net.opengis.filter.v_2_0.PropertyIsNilType;
import net.opengis.filter.v_2_0.PropertyIsNullType;
import net.opengis.filter.v_2_0.ResourceIdType;
import net.opengis.filter.v_2_0.UnaryLogicOpType;
import net.opengis.gml.v_3_2_1.AbstractGeometryType;
import net.opengis.gml.v_3_2_1.EnvelopeType;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.EnumUtils;
import org.apache.commons.lang3.StringUtils;

public class FilterReader {
	
	/**
	 * Shared message source for the text of every OGCException thrown here; each message is looked
	 * up by a WFSResource key.
	 */
	private static ResourceManager resourceManager = new ResourceManager(WFSResource.class);
	/**
	 * Namespace of the filter encoding elements; any() uses it to tell expression children such as
	 * ValueReference or Literal apart from the GML geometry child in a spatial operator's mixed
	 * child list.
	 */
	private static final String FES_NAMESPACE = "http://www.opengis.net/fes/2.0";
	
	/**
	 * Names of binary comparison elements. parseFilterElement upper-cases an element's local name,
	 * e.g. "PropertyIsLessThan" to "PROPERTYISLESSTHAN", and looks it up here. Between, Like and
	 * Null elements have their own JAXB types and are dispatched on those, so buildComparison
	 * builds output only for the six equality and ordering members.
	 */
	private enum ComparisonOpType{
		PROPERTYISBETWEEN,              // 0
		PROPERTYISEQUALTO,             // 1
		PROPERTYISGREATERTHAN,        // 2
	    PROPERTYISGREATERTHANOREQUALTO,           // 3
		PROPERTYISLESSTHAN,             // 4
		PROPERTYISLESSTHANOREQUALTO,            // 5
		PROPERTYISLIKE,                  // 6
		PROPERTYISNOTEQUALTO,          // 7
		PROPERTYISNULL
	}
	
	/**
	 * Spatial operator element names, matched by the same upper-casing; toSpatialQueryMode maps
	 * each one to the engine's SpatialQueryMode.
	 */
	private enum SpatialOpType{
		BBOX,
		EQUALS,
		DISJOINT,
		TOUCHES,
		WITHIN,
		OVERLAPS,
		CROSSES,
		INTERSECTS,
		CONTAINS,
		DWITHIN,
		BEYOND
	}
	
	/**
	 * Only one kind of filter child is used, checked in the order ids, logic, comparison, spatial,
	 * so a filter that has ids ignores any operators beside them. Null input, or a filter with
	 * none of these children, gives InvalidParameterValue. The result is null when the top-level
	 * operator has a JAXB type that parseFilterElement does not handle.
	 */
	public static FilterResultParameter read(FilterType filter, FeatureType feature) throws OGCException{
		FilterResultParameter returnValue = null;
		if(filter==null || feature==null){
			throw new OGCException(false,resourceManager.getMessage(WFSResource.WFSREQUEST_FILTER_INVALID),ExceptionCode.InvalidParameterValue.name(), "FILTER");
		}
		// An empty id list counts as absent, so evaluation falls through to the operator children.
		if(filter.getId()!=null && filter.getId().size()>0){
			returnValue = parseIdFilter(filter.getId(), feature.name);
		}else if(filter.getLogicOps()!=null){
			returnValue = parseFilterElement(filter.getLogicOps(), feature);
		}else if(filter.getComparisonOps()!=null){
			returnValue = parseFilterElement(filter.getComparisonOps(), feature);
		}else if(filter.getSpatialOps()!=null){
			returnValue = parseFilterElement(filter.getSpatialOps(), feature);
		}else{
			throw new OGCException(false,resourceManager.getMessage(WFSResource.WFSREQUEST_FILTER_INVALID),ExceptionCode.InvalidParameterValue.name(), "FILTER");
		}
		return returnValue;
	}
	
	/**
	 * Collects numeric feature ids from the ResourceId elements and skips other id kinds. An rid
	 * that does not name this layer, or whose fid is not an integer, becomes -1 rather than an
	 * error, so each ResourceId adds exactly one entry.
	 */
	private static FilterResultParameter parseIdFilter(List<JAXBElement<? extends AbstractIdType>> ids, QName layer) throws OGCException{
		List<Integer> parsedIds = new ArrayList<Integer>();
		for(JAXBElement<? extends AbstractIdType> idElement : ids){
			if(!idElement.getDeclaredType().equals(ResourceIdType.class)){
				//NOTE: XSD 要求resourceId是必须的子元素.这里没做判断
				continue;
			}
			int parsedId = parseResourceId((ResourceIdType)idElement.getValue(), layer);
			parsedIds.add(parsedId);
		}
		FilterResultParameter returnValue = new FilterResultParameter();
		// Unboxes into an int array; if every element was skipped, the result is an empty array,
		// not null.
		returnValue.ids = ArrayUtils.toPrimitive(parsedIds.toArray(new Integer[parsedIds.size()]));
		return returnValue;
	}
	
	/**
	 * Comparison and Not operators fill only attributeFilter. Binary spatial, BBOX and distance
	 * operators return their own result objects, and And/Or recurse through parseBinaryLogic. Any
	 * other declared type returns null, which callers must allow for.
	 */
	private static FilterResultParameter parseFilterElement(JAXBElement<?> element,FeatureType feature) throws OGCException{
		FilterResultParameter returnValue=new FilterResultParameter();
		if(element.getDeclaredType().equals(BinaryComparisonOpType.class)){
			String name=element.getName().getLocalPart();
			// Locale.ENGLISH keeps the upper-casing independent of the server locale, so names
			// containing "i" map the same way everywhere.
			if(!EnumUtils.isValidEnum(ComparisonOpType.class, name.toUpperCase(Locale.ENGLISH))){
				throw new OGCException(false,resourceManager.getMessage(WFSResource.WFSREQUEST_UNSUPPORTED_COMPARISONOP, name),ExceptionCode.InvalidParameterValue.name(), "FILTER");
			}
			ComparisonOpType compOp=ComparisonOpType.valueOf(name.toUpperCase(Locale.ENGLISH));
			returnValue.attributeFilter = buildComparison((BinaryComparisonOpType)element.getValue(), compOp,feature);
		}else if(element.getDeclaredType().equals(PropertyIsBetweenType.class)){
			returnValue.attributeFilter = buildBetween((PropertyIsBetweenType)element.getValue(), feature);
		}else if(element.getDeclaredType().equals(PropertyIsLikeType.class)){
			returnValue.attributeFilter = buildLike((PropertyIsLikeType)element.getValue(), feature);
		}else if(element.getDeclaredType().equals(PropertyIsNullType.class)){
			returnValue.attributeFilter = buildIsNull((PropertyIsNullType)element.getValue(), feature);
		}else if(element.getDeclaredType().equals(PropertyIsNilType.class)){
			returnValue.attributeFilter = buildIsNil((PropertyIsNilType)element.getValue(), feature);
		}else if(element.getDeclaredType().equals(BinarySpatialOpType.class)){
			String name=element.getName().getLocalPart();
			return parseBinarySpatial((BinarySpatialOpType)element.getValue(), name, feature);
		}else if(element.getDeclaredType().equals(BBOXType.class)){
			return parseBBox((BBOXType) element.getValue());
		}else if(element.getDeclaredType().equals(DistanceBufferType.class)){
			return parseDistanceBuffer((DistanceBufferType) element.getValue(), element.getName().getLocalPart());
		} else if(element.getDeclaredType().equals(BinaryLogicOpType.class)){
			// The local name is lower-cased, e.g. "And" to "and"; parseBinaryLogic checks it and
			// also reuses it as the SQL joining keyword.
			String logicO4Recurse = element.getName().getLocalPart().toLowerCase(Locale.ENGLISH);
			return parseBinaryLogic((BinaryLogicOpType)element.getValue(), logicO4Recurse, feature);
		}else if(element.getDeclaredType().equals(UnaryLogicOpType.class)){
			returnValue.attributeFilter = buildNotFilter((UnaryLogicOpType)element.getValue(), feature);
		}else{
			// unsupported filter operator
			return returnValue=null;
		}
		return returnValue;
	}
	
	/**
	 * Expects an rid of three dot-separated parts, prefix.layer.fid. For example, "sf.roads.42"
	 * against a layer with prefix "sf" and local part "roads" gives 42, and both name parts are
	 * compared ignoring case. Any other part count, a mismatched layer or prefix, or a non-integer
	 * fid gives -1. A layer name that itself contains a dot splits into more than three parts and
	 * so also gives -1.
	 */
	private static int parseResourceId(ResourceIdType resourceID, QName layer)  throws OGCException{
		String rid = resourceID.getRid();
		String[] components = rid.split("\\.");
		if(components.length!=3){
			return -1;
		}
		//gmlns.layer.fid
		String name = components[1];
		String gmlNamespace = components[0];
		String fid = components[2];
		if(!layer.getLocalPart().equalsIgnoreCase(name)){
			return -1;
		}
		if(!layer.getPrefix().equalsIgnoreCase(gmlNamespace)){
			return -1;
		}
		int id;
		try{
			id = Integer.parseInt(fid);
		}catch(NumberFormatException e){
			return -1;
		}
		return id;
	}
	
	/**
	 * Takes the first property reference (declared as String) and the first literal among the
	 * expressions, in either order; both are required. For example, ValueReference "pop" with
	 * Literal "1000" under PropertyIsGreaterThan gives "POP > 1000" when the property is declared
	 * as POP and is numeric.
	 */
	private static String buildComparison(BinaryComparisonOpType comparison, ComparisonOpType opType,FeatureType feature) throws OGCException{
		String propertyFilter = null;
		LiteralType literalType = null;
		for(JAXBElement<?> element : comparison.getExpression()){
			if(element.getDeclaredType().equals(String.class)){
				if(propertyFilter==null){
					propertyFilter = resolvePropertyName((String)element.getValue(), feature);
				}
			}
			if(element.getDeclaredType().equals(LiteralType.class)){
				if(literalType==null){
					literalType = (LiteralType)element.getValue();
				}
			}
		}
		if (propertyFilter == null || literalType == null) {
			throw new OGCException(false, resourceManager.getMessage(WFSResource.WFSREQUEST_INVALID_COMPARISONOP),
					ExceptionCode.InvalidParameterValue.name(), "FILTER");
		}
		String literal = (buildLiteral(literalType, propertyFilter, feature));
		String filter = null;
		switch (opType) {
		case PROPERTYISEQUALTO:
			filter = propertyFilter + " = " + literal;
			break;
		case PROPERTYISGREATERTHAN:
			filter = propertyFilter + " > " + literal;
			break;
		case PROPERTYISGREATERTHANOREQUALTO:
			filter = propertyFilter + " >= " + literal;
			break;
		case PROPERTYISLESSTHAN:
			filter = propertyFilter + " < " + literal;
			break;
		case PROPERTYISLESSTHANOREQUALTO:
			filter = propertyFilter + " <= " + literal;
			break;
		case PROPERTYISNOTEQUALTO:
			filter = propertyFilter + " != " + literal;
			break;
		// Reached when a Between, Like or Null name arrives as a plain BinaryComparisonOpType
		// element.
		default:
			throw new OGCException(false, resourceManager.getMessage(WFSResource.WFSREQUEST_UNSUPPORTED_COMPARISONOP,
					opType), ExceptionCode.InvalidParameterValue.name(), "FILTER");
		}
		return filter;
	}
	
	/**
	 * Writes the inclusive range as two comparisons. For example, POP between 10 and 20 gives "POP
	 * >= 10 and POP <= 20". The expression must be a property reference and both boundaries must
	 * be literals, or InvalidParameterValue is thrown; buildLiteral quotes each boundary
	 * separately.
	 */
	private static  String buildBetween(PropertyIsBetweenType between, FeatureType feature) throws OGCException{
		String propertyFilter = null;
		LiteralType lowerBoundaryLiteral = null;
		LiteralType upperBoundaryLiteral = null;
		
		if(between.getExpression().getDeclaredType().equals(String.class)){
			propertyFilter = resolvePropertyName((String)between.getExpression().getValue(), feature);
		}
		
		if(between.getLowerBoundary()!=null){
			if(between.getLowerBoundary().getExpression().getDeclaredType().equals(LiteralType.class)){
				lowerBoundaryLiteral = (LiteralType)between.getLowerBoundary().getExpression().getValue();
			}
		}
		
		if(between.getUpperBoundary()!=null){
			if(between.getUpperBoundary().getExpression().getDeclaredType().equals(LiteralType.class)){
				upperBoundaryLiteral = (LiteralType)between.getUpperBoundary().getExpression().getValue();
			}
		}
		
		if(propertyFilter==null || lowerBoundaryLiteral==null || upperBoundaryLiteral==null){
			throw new OGCException(false,resourceManager.getMessage(WFSResource.WFSREQUEST_INVALID_COMPARISONOP),ExceptionCode.InvalidParameterValue.name(), "FILTER");
		}
		
		String leftValue = (buildLiteral(lowerBoundaryLiteral, propertyFilter, feature));
		String rightValue = (buildLiteral(upperBoundaryLiteral, propertyFilter, feature));
		
		return propertyFilter +" >= "+leftValue+" and "+propertyFilter+" <= "+rightValue;
	}


	/**
	 * Converts an OGC like pattern into SQL like syntax. The request's singleChar and wildCard are
	 * replaced by "_" and "%", with escapeChar passed to the project's replace helper. For
	 * example, wildCard "*" and singleChar "?" turn the literal "Ro?e*" into "NAME like 'Ro_e%'".
	 * Both wildcard attributes must be non-blank. Only the literal's first content item is read,
	 * as a String.
	 */
	private static String buildLike(PropertyIsLikeType like, FeatureType feature)
			throws OGCException {
		String propertyFilter = null;
		String literal = null;
		if (StringUtils.isBlank(like.getSingleChar()) || StringUtils.isBlank(like.getWildCard())) {
			throw new OGCException(false, resourceManager.getMessage(WFSResource.WFSREQUEST_INVALID_COMPARISONOP),
					ExceptionCode.InvalidParameterValue.name(), "FILTER");
		}
		for (JAXBElement<?> element : like.getExpression()) {
			if (element.getDeclaredType().equals(String.class)) {
				if (propertyFilter == null) {
					propertyFilter = resolvePropertyName((String) element.getValue(), feature);
				}
			}
			if (element.getDeclaredType().equals(LiteralType.class)) {
				if (literal == null) {
					LiteralType literalType = (LiteralType) element.getValue();
					literal = (String) literalType.getContent().get(0);
				}
			}
		}
		if (propertyFilter == null || literal == null) {
			throw new OGCException(false, resourceManager.getMessage(WFSResource.WFSREQUEST_INVALID_COMPARISONOP),
					ExceptionCode.InvalidParameterValue.name(), "FILTER");
		}
		StringBuffer buffer = new StringBuffer(literal);
		com.torrerio.services.ogc.StringUtils.replace(buffer, like.getSingleChar(), "_", like.getEscapeChar());
		com.torrerio.services.ogc.StringUtils.replace(buffer, like.getWildCard(), "%", like.getEscapeChar());
		// double single quotes so the pattern cannot leave the SQL string literal
		return propertyFilter + " like '" + buffer.toString().replace("'", "''") + "'";
	}

	/**
	 * Renders as "<property> is null"; the expression is cast as a property reference.
	 */
	private static String buildIsNull(PropertyIsNullType isNull, FeatureType feature) throws OGCException {
		String propertyFilter = resolvePropertyName((String) isNull.getExpression().getValue(), feature);
		return propertyFilter + " is null";
	}

	/**
	 * PropertyIsNil produces exactly the same condition as PropertyIsNull; no nil reason is read.
	 */
	private static String buildIsNil(PropertyIsNilType isNil, FeatureType feature) throws OGCException {
		String propertyFilter = resolvePropertyName((String) isNil.getExpression().getValue(), feature);
		return propertyFilter + " is null";
	}

	/**
	 * Joins the children's conditions with the operator keyword, each wrapped in parentheses. For
	 * example, And(a, Or(b, c)) gives "(a) and ((b) or (c))". Spatial children are accepted only
	 * under And; their geometry, mode and bbox are lifted into the result, and a later child
	 * replaces an earlier one. Children with an empty condition add nothing, and if no child
	 * contributes, the condition is the empty string.
	 */
	private static FilterResultParameter parseBinaryLogic(BinaryLogicOpType logic, String subElement, FeatureType feature)
			throws OGCException {
		if (!subElement.equalsIgnoreCase("and") && !subElement.equalsIgnoreCase("or")) {
			throw new OGCException(false, resourceManager.getMessage(WFSResource.WFSREQUEST_UNSUPPORTED_LOGICOP,
					subElement), ExceptionCode.InvalidParameterValue.name(), "FILTER");
		}
		FilterResultParameter result = new FilterResultParameter();
		List<String> attributeFilters = new ArrayList<String>();
		for (JAXBElement<?> element : logic.getOps()) {
			if (subElement.equalsIgnoreCase("or")
					&& !ComparisonOpsType.class.isAssignableFrom(element.getDeclaredType())
					&& !LogicOpsType.class.isAssignableFrom(element.getDeclaredType())) {
				// a Or (b Or c Or d)
				throw new OGCException(false, resourceManager.getMessage(WFSResource.WFSREQUEST_INVALID_LOGICOP),
						ExceptionCode.InvalidParameterValue.name(), "FILTER");
			}
			FilterResultParameter filter = parseFilterElement(element, feature);
			// spatial filter in logical filter (Not/And/or),need model support
			if (filter.geometry != null && filter.spatialQueryMode != null) {
				result.geometry = filter.geometry;
				result.spatialQueryMode = filter.spatialQueryMode;
			}
			if (filter.bbox != null) {
				result.bbox = filter.bbox;
			}
			if (StringUtils.isNotEmpty(filter.attributeFilter))
				attributeFilters.add("(" + filter.attributeFilter + ")");
		}
		// The lower-cased keyword padded with spaces, e.g. " or ".
		result.attributeFilter = StringUtils.join(attributeFilters, " " + subElement.toLowerCase(Locale.ENGLISH) + " ");
		return result;
	}

	/**
	 * Negates a comparison or logic operand as "not (...)". A spatial operand is rejected because
	 * only a string can be negated here. A child whose condition is blank, such as an And holding
	 * only spatial tests, is also rejected, as is a Not with no operand.
	 */
	private static String buildNotFilter(UnaryLogicOpType not, FeatureType feature) throws OGCException {
		if (not.getSpatialOps() != null) {
			throw new OGCException(false, resourceManager.getMessage(WFSResource.WFSREQUEST_INVALID_LOGICOP),
					ExceptionCode.InvalidParameterValue.name(), "FILTER");
		}

		if (not.getComparisonOps() != null) {
			FilterResultParameter result = parseFilterElement(not.getComparisonOps(), feature);
			if (StringUtils.isBlank(result.attributeFilter)) {
				throw new OGCException(false, resourceManager.getMessage(WFSResource.WFSREQUEST_INVALID_LOGICOP),
						ExceptionCode.InvalidParameterValue.name(), "FILTER");
			}
			return "not (" + result.attributeFilter + ")";
		} else if (not.getLogicOps() != null) {
			FilterResultParameter result = parseFilterElement(not.getLogicOps(), feature);
			if (StringUtils.isBlank(result.attributeFilter)) {
				throw new OGCException(false, resourceManager.getMessage(WFSResource.WFSREQUEST_INVALID_LOGICOP),
						ExceptionCode.InvalidParameterValue.name(), "FILTER");
			}
			return "not (" + result.attributeFilter + ")";
		}
		throw new OGCException(false, resourceManager.getMessage(WFSResource.WFSREQUEST_INVALID_LOGICOP),
				ExceptionCode.InvalidParameterValue.name(), "FILTER");
	}

	/**
	 * Checks the operator name, checks any ValueReference, converts the geometry child and maps
	 * the operator to a query mode. No attributeFilter is set, so the geometry and mode alone
	 * carry the test.
	 */
	private static FilterResultParameter parseBinarySpatial(BinarySpatialOpType spatial, String subElement,
			FeatureType feature) throws OGCException {
		FilterResultParameter returnValue = new FilterResultParameter();
		if (!EnumUtils.isValidEnum(SpatialOpType.class, subElement.toUpperCase(Locale.ENGLISH))) {
			throw new OGCException(false, resourceManager.getMessage(WFSResource.WFSREQUEST_UNSUPPORTED_SPATIALOP,
					subElement), ExceptionCode.InvalidParameterValue.name(), "FILTER");
		}
		SpatialOpType opType = SpatialOpType.valueOf(subElement.toUpperCase(Locale.ENGLISH));
		String valueRef = valueReference(spatial.getExpressionOrAny());
		// The referenced property must be a GML geometry type; a spatial test on a plain attribute
		// is rejected. The reference is optional and is checked only when present.
		if (valueRef != null) {
			String property = resolvePropertyName(valueRef, feature);
			Property prop = findProperty(property, feature);
			if (!prop.type.isGMLType()) {
				throw new OGCException(false, resourceManager.getMessage(WFSResource.WFSREQUEST_INVALID_SPATIALOP),
						ExceptionCode.InvalidParameterValue.name(), "FILTER");
			}
		}
		returnValue.geometry = parseGeometry(any(spatial.getExpressionOrAny()));
		returnValue.spatialQueryMode = toSpatialQueryMode(opType);
		return returnValue;
	}

	/**
	 * Handles DWithin and Beyond. Geometry and mode are set as for binary spatial operators, and
	 * the distance goes into attributeFilter as "Distance=<value>", e.g. 500 gives
	 * "Distance=500.0". The distance's unit and any ValueReference are not read here.
	 */
	@SuppressWarnings("unchecked")
	private static FilterResultParameter parseDistanceBuffer(DistanceBufferType distanceBuffer, String subElement)
			throws OGCException {
		FilterResultParameter returnValue = new FilterResultParameter();
		if (!EnumUtils.isValidEnum(SpatialOpType.class, subElement.toUpperCase(Locale.ENGLISH))) {
			throw new OGCException(false, resourceManager.getMessage(WFSResource.WFSREQUEST_UNSUPPORTED_SPATIALOP,
					subElement), ExceptionCode.InvalidParameterValue.name(), "FILTER");
		}
		SpatialOpType opType = SpatialOpType.valueOf(subElement.toUpperCase(Locale.ENGLISH));
		returnValue.geometry = parseGeometry(any(distanceBuffer.getExpressionOrAny()));
		returnValue.spatialQueryMode = toSpatialQueryMode(opType);
		returnValue.attributeFilter = "Distance=" + Double.toString(distanceBuffer.getDistance().getValue());
		return returnValue;
	}

	/**
	 * Accepts only a GML Envelope, converted into a rectangle in bbox. Geometry and
	 * spatialQueryMode stay null, and any ValueReference is ignored.
	 */
	private static FilterResultParameter parseBBox(BBOXType bbox) throws OGCException {
		FilterResultParameter returnValue = new FilterResultParameter();
		Object obj = any(bbox.getExpressionOrAny());
		if (!(obj instanceof JAXBElement<?>)) {
			throw new OGCException(false, resourceManager.getMessage(WFSResource.WFSREQUEST_INVALID_SPATIALOP),
					ExceptionCode.InvalidParameterValue.name(), "FILTER");
		}
		JAXBElement<?> element = (JAXBElement<?>) obj;
		if (!element.getDeclaredType().equals(EnvelopeType.class)) {
			throw new OGCException(false, resourceManager.getMessage(WFSResource.WFSREQUEST_INVALID_SPATIALOP),
					ExceptionCode.InvalidParameterValue.name(), "FILTER");
		}
		EnvelopeType envelope = (EnvelopeType) element.getValue();
		GML321Converter gml32Converter = new GML321Converter();
		returnValue.bbox = gml32Converter.getEnvelope(envelope);
		return returnValue;
	}
	
	@SuppressWarnings("unchecked")
	/**
	 * The ValueReference among a spatial operator's expression and geometry children (the served
	 * filter 2.0 binding holds both in one list); null when there is none.
	 */
	private static String valueReference(List<Object> expressionOrAny) {
		// Returns the first match, with its value cast as a String.
		for (Object item : expressionOrAny) {
			if (item instanceof JAXBElement<?> && "ValueReference".equals(((JAXBElement<?>) item).getName().getLocalPart())) {
				return (String) ((JAXBElement<?>) item).getValue();
			}
		}
		return null;
	}

	/**
	 * The geometry child of a spatial operator: the first child that is not an expression of the
	 * filter namespace; null when there is none.
	 */
	private static Object any(List<Object> expressionOrAny) {
		// A child that is not a JAXBElement, such as raw xs:any content, is returned as well;
		// parseGeometry and parseBBox then reject it because they require a JAXBElement.
		for (Object item : expressionOrAny) {
			if (!(item instanceof JAXBElement<?>) || !FES_NAMESPACE.equals(((JAXBElement<?>) item).getName().getNamespaceURI())) {
				return item;
			}
		}
		return null;
	}

	/**
	 * An Envelope goes through its own converter overload. Any declared subtype of
	 * AbstractGeometryType, such as a point or polygon, goes through the general one. Null or any
	 * other type gives InvalidParameterValue.
	 */
	private static Geometry parseGeometry(Object obj) throws OGCException{
		Geometry result = null;
		if(!(obj instanceof JAXBElement<?>)){
			throw new OGCException(false,resourceManager.getMessage(WFSResource.WFSREQUEST_INVALID_SPATIALOP),ExceptionCode.InvalidParameterValue.name(), "FILTER");
		}
		JAXBElement<?> element = (JAXBElement<?>)obj;
		GML321Converter gml32Converter = new GML321Converter();
		if(element.getDeclaredType().equals(EnvelopeType.class)){
			result = gml32Converter.getGeometry((EnvelopeType) element.getValue());
		}else if(AbstractGeometryType.class.isAssignableFrom(element.getDeclaredType())){
			result = gml32Converter.getGeometry((AbstractGeometryType) element.getValue());
		}else{
			throw new OGCException(false,resourceManager.getMessage(WFSResource.WFSREQUEST_INVALID_SPATIALOP),ExceptionCode.InvalidParameterValue.name(), "FILTER");
		}
		return result;
	}
	
	/**
	 * Reduces a qualified or path reference to its last segment split on "/" or ":". For example,
	 * "app:roads/app:name" splits into app, roads, app, name and resolves "name". That segment is
	 * then matched ignoring case and returned as declared on the feature type. Only the exact
	 * whole input "gml:boundedBy" is rejected up front, and a feature type without properties is
	 * rejected before lookup.
	 */
	private static  String resolvePropertyName(String parameterPropertyName, FeatureType feature) throws OGCException{
		//propertyName应该为简单name.
		String[] components = parameterPropertyName.split("[/:]");
		String propertyName = components[components.length-1];
		if(feature==null || feature.propertyList==null || feature.propertyList.isEmpty()){
			throw new OGCException(false,resourceManager.getMessage(WFSResource.WFSREQUEST_INVALID_PROPERTYNAME, parameterPropertyName),ExceptionCode.InvalidParameterValue.name(), "FILTER");
		}
		if (parameterPropertyName.equalsIgnoreCase("gml:boundedBy")) {
        	throw new OGCException(false,resourceManager.getMessage(WFSResource.WFSREQUEST_INVALID_PROPERTYNAME,"gml:boundedBy"),ExceptionCode.InvalidParameterValue.name(), "FILTER");
        }
		Property property = findProperty(propertyName, feature);
		
		return property.name.getLocalPart();
	}
	
	/**
	 * Linear search ignoring case, so the first declared property wins when two names differ only
	 * by case; an unknown name gives InvalidParameterValue.
	 */
	private static Property findProperty(String propertyName,FeatureType feature) throws OGCException{
		Property property = null;
		for (Property p : feature.propertyList) {
            if (propertyName.equalsIgnoreCase(p.name.getLocalPart())) {
                property = p;
                break;
            }
        }
        if(property==null){
			throw new OGCException(false,resourceManager.getMessage(WFSResource.WFSREQUEST_INVALID_PROPERTYNAME,propertyName),ExceptionCode.InvalidParameterValue.name(), "FILTER");
        }
        return property;
	}
	
	/**
	 * BBOX and Intersects both give INTERSECT; DWithin shares a mode with Within, and Beyond
	 * shares DISJOINT with Disjoint, while parseDistanceBuffer carries the distance separately. A
	 * member without a case would yield null.
	 */
	private static SpatialQueryMode toSpatialQueryMode(SpatialOpType op) {
		SpatialQueryMode mode = null;
		switch (op) {
		case EQUALS:
			mode = SpatialQueryMode.IDENTITY;
			break;
		case DISJOINT:
			mode = SpatialQueryMode.DISJOINT;
			break;
		case TOUCHES:
			mode = SpatialQueryMode.TOUCH;
			break;
		case WITHIN:
			mode = SpatialQueryMode.CONTAIN;
			break;
		case CONTAINS:
		    mode = SpatialQueryMode.WITHIN;
			break;
		case DWITHIN:
			mode = SpatialQueryMode.CONTAIN;
			break;
		case BEYOND:
			mode = SpatialQueryMode.DISJOINT;
			break;
		case OVERLAPS:
			mode = SpatialQueryMode.OVERLAP;
			break;
		case INTERSECTS:
			mode = SpatialQueryMode.INTERSECT;
			break;
		case CROSSES:
			mode = SpatialQueryMode.CROSS;
			break;
		case BBOX:
			mode = SpatialQueryMode.INTERSECT;
			break;
		default:	
			break;
		}
		return mode;
	}
	
	/**
	 * Quotes the literal's first content item unless it parses as a number and the property is not
	 * a string. For an XSD_STRING property, "42" becomes '42'. For a numeric property, 42 stays
	 * bare. Non-numeric text such as O'Neil becomes 'O''Neil' for any property type. A blank value
	 * is rejected.
	 */
	private static String buildLiteral(LiteralType literal, String propertyFilter, FeatureType feature) throws OGCException {
		String value = (String) literal.getContent().get(0);
		if (StringUtils.isBlank(value)) {
			throw new OGCException(false, resourceManager.getMessage(WFSResource.WFSREQUEST_INVALID_COMPARISONOP),
					ExceptionCode.InvalidParameterValue.name(), "FILTER");
		}
		Property property = findProperty(propertyFilter, feature);
		if (PropertyType.XSD_STRING.getEnum().equals(property.type.getEnum()) || !isNumber(value)) {
			// double single quotes so the value cannot leave the SQL string literal
			value = "'" + value.replace("'", "''") + "'";
		}
		return value;
	}

	/**
	 * Double.parseDouble also accepts forms such as "1e3", "2.5f" or a number with surrounding
	 * spaces, so buildLiteral leaves those unquoted too.
	 */
	private static boolean isNumber(String value) {
		try {
			Double.parseDouble(value);
			return true;
		} catch (NumberFormatException e) {
			return false;
		}
	}
}
