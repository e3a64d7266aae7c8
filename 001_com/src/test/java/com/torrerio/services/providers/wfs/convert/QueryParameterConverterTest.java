package com.torrerio.services.providers.wfs.convert;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.torrerio.services.components.commontypes.DatasetInfo;
import com.torrerio.services.components.commontypes.Rectangle2D;
import com.torrerio.services.ogc.filter.Filter;
import com.torrerio.services.ogc.filter.FilterType;
import com.torrerio.services.ogc.filter.Literal;
import com.torrerio.services.protocols.wfs.WFSQueryParameter;
import com.torrerio.services.protocols.wfs.commontypes.FeatureType;
import com.torrerio.services.protocols.wfs.commontypes.Property;
import com.torrerio.services.protocols.wfs.commontypes.PropertyType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import javax.xml.namespace.QName;

import org.junit.Test;

public class QueryParameterConverterTest {

    private static Property property(String name, PropertyType type) {
        Property property = new Property();
        property.name = new QName(name);
        property.type = type;
        return property;
    }

    private static Map<String, Property> fields() {
        Map<String, Property> fields = new HashMap<String, Property>();
        fields.put("A", property("A", PropertyType.XSD_DOUBLE));
        fields.put("B", property("B", PropertyType.XSD_DOUBLE));
        fields.put("C", property("C", PropertyType.XSD_DOUBLE));
        return fields;
    }

    private static Filter parse(String expression) throws Exception {
        return new AttributeFilterExpressionBuilder(fields()).createPropertyExpression(expression);
    }

    @Test
    public void extentQueryKeepsTheAttributeFilter() {
        FeatureType featureType = new FeatureType();
        featureType.srs = "EPSG:4326";
        featureType.propertyList = new ArrayList<Property>();
        featureType.propertyList.add(property("the_geom", PropertyType.GML_POLYGON));
        featureType.propertyList.add(property("A", PropertyType.XSD_DOUBLE));
        Map<String, FeatureType> featureTypes = new HashMap<String, FeatureType>();
        featureTypes.put("roads", featureType);
        DatasetInfo dataset = new DatasetInfo();
        dataset.name = "roads";

        WFSQueryParameter parameter = new QueryParameterConverter(featureTypes, null, fields())
                .convert(dataset, new Rectangle2D(0, 0, 10, 10), "A > 1", null, 10);

        assertEquals(1, parameter.filters.size());
        Filter filter = parameter.filters.get(0);
        assertEquals(FilterType.And, filter.getFilterType());
        assertEquals(FilterType.Intersects, filter.getSubExpression(0).getFilterType());
        assertEquals(FilterType.PropertyIsGreaterThan, filter.getSubExpression(1).getFilterType());
        assertNull(parameter.bbox);
    }

    @Test
    public void betweenFollowedByAndTakesItsOwnBounds() throws Exception {
        Filter filter = parse("A BETWEEN 1 AND 5 AND B = 2");

        assertEquals(FilterType.And, filter.getFilterType());
        Filter between = filter.getSubExpression(0);
        assertEquals(FilterType.PropertyIsBetween, between.getFilterType());
        assertEquals("5", ((Literal) between.getSubExpression(2)).getValue());
        assertEquals(FilterType.PropertyIsEqualTo, filter.getSubExpression(1).getFilterType());
    }

    @Test
    public void negativeNumberAfterASpaceIsAValue() throws Exception {
        Filter filter = parse("A > -5");

        assertEquals(FilterType.PropertyIsGreaterThan, filter.getFilterType());
        assertEquals("-5", ((Literal) filter.getSubExpression(1)).getValue());
    }

    @Test
    public void andBindsTighterThanOr() throws Exception {
        Filter filter = parse("A = 1 OR B = 2 AND C = 3");

        assertEquals(FilterType.Or, filter.getFilterType());
        assertEquals(FilterType.And, filter.getSubExpression(1).getFilterType());
    }
}
