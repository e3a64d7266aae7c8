/*
 * Turns the key-value parameters of a WFS 2.0 GetFeature request into JAXB Query elements.
 * getQueryType reads each parameter and splits a value written as parenthesised groups into one
 * entry per query. It then checks that the lists agree in length and that at most one selection
 * parameter is used, and builds one QueryType per index from the values at that index. Sort,
 * projection and selection clauses come from small text parsers; FILTER text is parsed as XML,
 * given namespace declarations from fixed prefixes and the NAMESPACES parameter, and unmarshalled
 * into a FilterType.
 */
package com.torrerio.services.wfs.v_2_0.impl;

import com.torrerio.services.OGCException;
import com.torrerio.services.resource.WFSResource;
import com.torrerio.services.util.ResourceManager;
import com.torrerio.services.util.XMLTool;
import com.torrerio.services.utils.JAXBTools;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.JAXBException;
import javax.xml.namespace.QName;

import net.opengis.filter.v_2_0.BBOXType;
import net.opengis.filter.v_2_0.AbstractIdType;
import net.opengis.filter.v_2_0.FilterType;
import net.opengis.filter.v_2_0.ResourceIdType;
import net.opengis.filter.v_2_0.SortByType;
import net.opengis.filter.v_2_0.SortOrderType;
import net.opengis.filter.v_2_0.SortPropertyType;
import net.opengis.gml.v_3_2_1.DirectPositionType;
import net.opengis.gml.v_3_2_1.EnvelopeType;
import net.opengis.wfs.v_2_0.ObjectFactory;
import net.opengis.wfs.v_2_0.QueryType;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.BooleanUtils;
import org.apache.commons.lang3.EnumUtils;
import org.apache.commons.lang3.StringUtils;
import org.w3c.dom.Attr;
import org.w3c.dom.Document;

public class QueryTypeGetParameterParser {
    private static final String TYPENAMES_PARAM = "TYPENAMES";
    private static final String FILTER_PARAM = "FILTER";
    private static final String PROPERTYNAME_PARAM = "PROPERTYNAME";
    private static final String RESOURCEID_PARAM = "RESOURCEID";
    private static final String BBOX_PARAM = "BBOX";
    private static final String SORTBY_PARAM = "SORTBY";
    /**
     * Shared by all instances; supplies the localized messages for the exceptions raised here.
     */
    private static ResourceManager resourceManager = new ResourceManager(WFSResource.class);

    private ObjectFactory wfsFactory = new ObjectFactory();
    private net.opengis.filter.v_2_0.ObjectFactory filterFactory = new net.opengis.filter.v_2_0.ObjectFactory();

    /**
     * Request parameters keyed by name; looked up with containsKey, so keys must match the
     * upper-case constants exactly.
     */
    private Map<String, String> parameters;

    public QueryTypeGetParameterParser(Map<String, String> parameters) {
        this.parameters = parameters;
    }

    /**
     * Returns one Query element per query index. For example, TYPENAMES=(a:A)(b:B) with
     * FILTER=(f1)(f2) yields two queries, the first pairing a:A with f1.
     */
    public List<JAXBElement<?>> getQueryType() throws OGCException {
        String[] typeNames = getParameterValues(TYPENAMES_PARAM);
        String[] filters = getParameterValues(FILTER_PARAM);
        String[] propertyNames = getParameterValues(PROPERTYNAME_PARAM);
        String[] resourceIds = getParameterValues(RESOURCEID_PARAM);
        String[] bboxes = getParameterValues(BBOX_PARAM);
        String[] sortByes = getParameterValues(SORTBY_PARAM);
        // The query count is the longer of TYPENAMES and RESOURCEID; validateParameters checks
        // every other list against the same number.
        int queryCount = Math.max(typeNames.length, resourceIds.length);
        validateParameters(typeNames, resourceIds, filters, propertyNames, bboxes, sortByes);

        List<JAXBElement<?>> list = new ArrayList<JAXBElement<?>>();
        for (int i = 0; i < queryCount; i++) {
            QueryType queryType =
                    buildQueryType(valueAt(typeNames, i), valueAt(sortByes, i), valueAt(propertyNames, i),
                            valueAt(bboxes, i), valueAt(resourceIds, i), valueAt(filters, i));

            list.add(wfsFactory.createQuery(queryType));
        }
        return list;
    }

    /**
     * Each argument is the value for one query index and may be null. RESOURCEID, BBOX and FILTER
     * all set the selection clause, so a later one would replace an earlier one, which is why
     * validateParameters allows at most one of them.
     */
    private QueryType buildQueryType(String typeNames, String sortBy, String propertyName,
                                     String bboxes, String resourceId, String filter) throws OGCException {
        QueryType queryType = new QueryType();

        if (StringUtils.isNotBlank(typeNames)) {
            queryType.setTypeNames(splitTypeNames(typeNames));
        }
        if (StringUtils.isNotBlank(sortBy)) {
            queryType.setAbstractSortingClause(filterFactory.createAbstractSortingClause(parseSortBy(sortBy)));
        }
        if (StringUtils.isNotBlank(resourceId)) {
            queryType.setAbstractSelectionClause(filterFactory.createFilter(parseResourceIds(resourceId)));
        }
        if (StringUtils.isNotBlank(propertyName)) {
            queryType.setAbstractProjectionClause(parsePropertyNames(propertyName));
        }
        if (StringUtils.isNotBlank(bboxes)) {
            queryType.setAbstractSelectionClause(filterFactory.createFilter(parseBoundingBox(bboxes)));
        }
        if (StringUtils.isNotBlank(filter)) {
            queryType.setAbstractSelectionClause(filterFactory.createFilter(parseFilter(filter)));
        }
        return queryType;
    }

    /**
     * Returns null for a missing list or for an index past its end, and buildQueryType then treats
     * that part as absent.
     */
    private String valueAt(String[] values, int index) {
        if (ArrayUtils.isEmpty(values) || values.length <= index) {
            return null;
        }

        return values[index];
    }

    /**
     * A missing key gives an empty array. Any '(' in the value switches to group splitting;
     * otherwise the whole value, even a blank one, is a single entry.
     */
    private String[] getParameterValues(String key) {
        if (!parameters.containsKey(key)) {
            return new String[0];
        }

        String parameter = parameters.get(key);
        if (parameter.indexOf('(') > -1) {
            return splitParenthesized(parameter);
        }

        return new String[] { parameter };
    }

    /**
     * Throws MissingParameterValue when both TYPENAMES and RESOURCEID are absent,
     * OperationNotSupported when more than one selection parameter is given, and
     * InvalidParameterValue for any list whose length differs from the query count.
     */
    private void validateParameters(String[] typeNames, String[] resourceIds, String[] filters,
                                    String[] propertyNames, String[] bboxes, String[] sortBys) throws OGCException {
        if (ArrayUtils.isEmpty(typeNames) && ArrayUtils.isEmpty(resourceIds)) {
            throw new OGCException(false,
                    resourceManager.getMessage(WFSResource.WFSREQUEST_PARAMETERS_INVALID, TYPENAMES_PARAM),
                    "MissingParameterValue", TYPENAMES_PARAM);
        }
        // Counts the selection parameters given; RESOURCEID plus BBOX gives 2 and is rejected.
        int paramCount =
                BooleanUtils.toInteger(ArrayUtils.isNotEmpty(resourceIds))
                        + BooleanUtils.toInteger(ArrayUtils.isNotEmpty(bboxes))
                        + BooleanUtils.toInteger(ArrayUtils.isNotEmpty(filters));
        if (paramCount > 1) {
            throw new OGCException(false,
                    resourceManager.getMessage(WFSResource.WFSREQUEST_PARAMETERS_INVALID, RESOURCEID_PARAM),
                    "OperationNotSupported", RESOURCEID_PARAM);
        }

        // Each list that is present needs exactly one entry per query, so two type names need two
        // filters, not one.
        int expectCount = Math.max(typeNames.length, resourceIds.length);
        if (ArrayUtils.isNotEmpty(filters) && filters.length != expectCount) {
            throw new OGCException(false,
                    resourceManager.getMessage(WFSResource.WFSREQUEST_PARAMETERS_INVALID, FILTER_PARAM),
                    ExceptionCode.InvalidParameterValue.name(), FILTER_PARAM);
        }
        if (ArrayUtils.isNotEmpty(propertyNames) && propertyNames.length != expectCount) {
            throw new OGCException(false,
                    resourceManager.getMessage(WFSResource.WFSREQUEST_PARAMETERS_INVALID, PROPERTYNAME_PARAM),
                    ExceptionCode.InvalidParameterValue.name(), PROPERTYNAME_PARAM);
        }
        if (ArrayUtils.isNotEmpty(resourceIds) && resourceIds.length != expectCount) {
            throw new OGCException(false,
                    resourceManager.getMessage(WFSResource.WFSREQUEST_PARAMETERS_INVALID, RESOURCEID_PARAM),
                    ExceptionCode.InvalidParameterValue.name(), RESOURCEID_PARAM);
        }
        if (ArrayUtils.isNotEmpty(bboxes) && bboxes.length != expectCount) {
            throw new OGCException(false,
                    resourceManager.getMessage(WFSResource.WFSREQUEST_PARAMETERS_INVALID, BBOX_PARAM),
                    ExceptionCode.InvalidParameterValue.name(), BBOX_PARAM);
        }
        if (ArrayUtils.isNotEmpty(sortBys) && sortBys.length != expectCount) {
            throw new OGCException(false,
                    resourceManager.getMessage(WFSResource.WFSREQUEST_PARAMETERS_INVALID, SORTBY_PARAM),
                    ExceptionCode.InvalidParameterValue.name(), SORTBY_PARAM);
        }
    }

    /**
     * Collects the text inside each parenthesis pair with a non-greedy match and ignores text
     * outside the pairs, so (a:A)(b:B) gives a:A and b:B. A group ends at its first ')', so nested
     * parentheses are cut there.
     */
    private String[] splitParenthesized(String parameter) {
        if (StringUtils.isBlank(parameter)) {
            return new String[0];
        }

        List<String> temp = new ArrayList<String>();
        Matcher m = Pattern.compile("\\((.*?)\\)").matcher(parameter);
        while (m.find()) {
            temp.add(m.group(1));
        }
        return temp.toArray(new String[temp.size()]);
    }

    /**
     * Splits on commas without trimming, so "a:A, b:B" keeps the leading space in the second name.
     */
    private List<String> splitTypeNames(String typeNames) {
        if (StringUtils.isBlank(typeNames)) {
            return null;
        }
        String[] tokens = typeNames.split(",");
        List<String> list = new ArrayList<String>();
        for (String token : tokens) {
            list.add(token);
        }
        return list;
    }

    /**
     * Each comma-separated name becomes a QName. ns:POP gives local part POP with prefix ns and an
     * empty namespace URI, while POP alone gives a plain QName; with more colons only the first
     * two parts are used.
     */
    private List<Object> parsePropertyNames(String propertyNamesValue) {
        if (StringUtils.isBlank(propertyNamesValue)) {
            return null;
        }
        String[] propertyNames = propertyNamesValue.split(",");
        List<Object> list = new ArrayList<Object>();
        for (String propertyName : propertyNames) {
            QName qname= null;
            if (StringUtils.indexOf(propertyName, ':') > -1) {
                String[] temp = StringUtils.split(propertyName, ':');
                qname = new QName("", temp[1], temp[0]);
            } else {
                qname = new QName(propertyName);
            }
            list.add(qname);
        }
        return list;
    }

    /**
     * Each comma-separated entry is a property name, optionally followed by a space and an order.
     * StringUtils.split collapses repeated spaces, so "NAME  DESC" gives NAME and DESC, and an
     * entry with no space defaults to ASC.
     */
    private SortByType parseSortBy(String sortBys) throws OGCException {
        if (StringUtils.isBlank(sortBys)) {
            return null;
        }
        SortByType sortByType = filterFactory.createSortByType();
        String[] temp = StringUtils.split(sortBys, ',');
        List<SortPropertyType> list = new ArrayList<SortPropertyType>();
        for (String sortBy : temp) {
            SortPropertyType spt = filterFactory.createSortPropertyType();
            if (StringUtils.indexOf(sortBy, ' ') > -1) {
                String[] sort = StringUtils.split(sortBy, ' ');
                String order = sort[1];
                // The order word must equal a SortOrderType constant name exactly, case included;
                // anything else raises InvalidParameterValue.
                if (!EnumUtils.isValidEnum(SortOrderType.class, order)) {
                    throw new OGCException(
                            false,
                            resourceManager.getMessage(WFSResource.WFSREQUEST_PARAMETERS_INVALID,
                                    "RESULTTYPE"),
                            ExceptionCode.InvalidParameterValue.name(),
                            "RESULTTYPE");
                } else {
                    spt.setSortOrder(SortOrderType.valueOf(order));
                }
                spt.setValueReference(sort[0]);
            } else {
                spt.setSortOrder(SortOrderType.ASC);
                spt.setValueReference(sortBy);
            }

            list.add(spt);
        }
        sortByType.setSortProperty(list);
        return sortByType;
    }

    /**
     * Every comma-separated id becomes a ResourceId in one filter, so A.1,A.2 gives two rids.
     */
    private FilterType parseResourceIds(String resourceIds) {
        if (StringUtils.isBlank(resourceIds)) {
            return null;
        }
        String[] ids = resourceIds.split(",");
        List<JAXBElement<? extends AbstractIdType>> list = new ArrayList<JAXBElement<? extends AbstractIdType>>();
        for (String id : ids) {
            ResourceIdType resourceIdType = filterFactory.createResourceIdType();
            resourceIdType.setRid(id);
            JAXBElement<ResourceIdType> idElement = filterFactory.createResourceId(resourceIdType);
            list.add(idElement);
        }
        FilterType filterType = new FilterType();
        filterType.setId(list);
        return filterType;
    }

    /**
     * Reads the first four comma-separated numbers as lower x, lower y, upper x and upper y, and
     * ignores any further values; -10,-5,10,5 gives corners (-10,-5) and (10,5). Fewer than four
     * values raises ArrayIndexOutOfBoundsException, and a non-number raises NumberFormatException.
     */
    private FilterType parseBoundingBox(String bboxes) {
        if (StringUtils.isBlank(bboxes)) {
            return null;
        }
        String[] way = bboxes.split(",");
        BBOXType bboxType = filterFactory.createBBOXType();
        EnvelopeType envelopeType = new EnvelopeType();
        DirectPositionType lowerCorner = new DirectPositionType();
        List<Double> lowerValue = new ArrayList<Double>();
        lowerValue.add(Double.parseDouble(way[0]));
        lowerValue.add(Double.parseDouble(way[1]));
        lowerCorner.setValue(lowerValue);
        envelopeType.setLowerCorner(lowerCorner);

        DirectPositionType upperCorner = new DirectPositionType();
        List<Double> upperValue = new ArrayList<Double>();
        upperValue.add(Double.parseDouble(way[2]));
        upperValue.add(Double.parseDouble(way[3]));
        upperCorner.setValue(upperValue);
        envelopeType.setUpperCorner(upperCorner);

        net.opengis.gml.v_3_2_1.ObjectFactory f = new net.opengis.gml.v_3_2_1.ObjectFactory();
        // The envelope is the only operand added to the BBOX; no property reference goes with it.
        bboxType.getExpressionOrAny().add(f.createEnvelope(envelopeType));

        JAXBElement<BBOXType> bboxElement = filterFactory.createBBOX(bboxType);
        FilterType filterType = new FilterType();
        filterType.setSpatialOps(bboxElement);
        return filterType;
    }

    /**
     * Starts with fixed wfs, fes, gml and ows prefixes; NAMESPACES entries are put afterwards, so
     * they can replace those.
     */
    private FilterType parseFilter(String filter) throws OGCException {
        Map<String, String> map = new HashMap<String, String>();
        map.put("wfs", "http://www.opengis.net/wfs/2.0");
        map.put("fes", "http://www.opengis.net/fes/2.0");
        map.put("gml", "http://www.opengis.net/gml/3.2");
        map.put("ows", "http://www.opengis.net/ows/1.1");
        // A NAMESPACES group such as xmlns(ex,URI) maps prefix ex to URI; a group with no comma
        // sets the default namespace.
        if (parameters.containsKey("NAMESPACES")) {
            String[] uris = splitParenthesized(parameters.get("NAMESPACES"));
            for (String uri : uris) {
                if (StringUtils.indexOf(uri, ',') > -1) {
                    String[] temp = StringUtils.split(uri, ',');
                    map.put(temp[0], temp[1]);
                } else {
                    map.put("", uri);
                }
            }
        }
        // Parses the filter text into a DOM so the namespace attributes can be added before
        // unmarshalling.
        Document document = XMLTool.parse(CommonUtil.getStream(filter));
        Iterator<Entry<String, String>> it = map.entrySet().iterator();
        while (it.hasNext()) {
            Entry<String, String> entry = it.next();
            // Every mapping is written as an xmlns attribute on the filter's root element, so
            // prefixes in the filter text resolve without being declared there. An empty key gives
            // the default "xmlns" form.
            Attr temp = document.createAttribute(StringUtils.isEmpty(entry.getKey()) ? "xmlns"
                    : StringUtils.join(new String[] { "xmlns", entry.getKey() }, ':'));
            temp.setTextContent(entry.getValue());
            // setNamedItem replaces an attribute of the same name, so a declaration already on the
            // filter root takes the map's value.
            document.getFirstChild().getAttributes().setNamedItem(temp);
        }

        // Serialized again so the added declarations are part of the text JAXB reads.
        String queryTypeXml = XMLTool.toXML(document);
        InputStream is = null;
        try {
            is = CommonUtil.getStream(queryTypeXml);
            JAXBTools tools = new JAXBTools();
            // Unmarshals with the wfs200 context; the root element must map to a FilterType for
            // the cast to succeed.
            JAXBElement<?> filterElement = (JAXBElement<?>) tools.unMarshal(is, "wfs200");
            return (FilterType) filterElement.getValue();
        } catch (JAXBException e) {
            // A JAXBException becomes an OGCException with code NoApplicableCode and locator
            // Filter.
            throw new OGCException(false, e.getMessage(), ExceptionCode.NoApplicableCode.name(), "Filter", e);
        } finally {
            // The stream is closed whether or not unmarshalling succeeds.
            IOUtils.closeQuietly(is);
        }
    }
}
