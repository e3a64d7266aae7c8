package com.torrerio.services.dataflow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import com.alibaba.fastjson.JSON;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

/**
 * A subscription's filter as SubscribeWebSocketContainer builds it from the subscribe request's
 * parameters: broadcast features outside its geometry are not sent, the excluded fields are taken
 * off the ones inside.
 */
public class DataFlowFeatureFilterTest {

    /**
     * A Point feature with id car and the properties name and speed; only its coordinates vary.
     */
    private static FeatureInfo broadcast(double x, double y) {
        FeatureInfo featureInfo = new FeatureInfo();
        featureInfo.geoJsonFeature = FeatureInfo.getGeoJsonFeature(JSON.parseObject("{\"type\":\"Feature\",\"id\":\"car\","
                + "\"geometry\":{\"type\":\"Point\",\"coordinates\":[" + x + "," + y + "]},"
                + "\"properties\":{\"name\":\"car\",\"speed\":\"30\"}}"));
        return featureInfo;
    }

    @Test
    public void keepsFeaturesInsideTheGeometryWithoutTheExcludedFields() {
        Map<String, String> params = new HashMap<String, String>();
        // A closed square ring from 0 to 10 on both axes; the first and last positions are the
        // same.
        params.put("geometry", "{\"type\":\"Polygon\",\"coordinates\":[[[0,0],[10,0],[10,10],[0,10],[0,0]]]}");
        params.put("excludeField", "speed");
        DataFlowFeatureFilter filter = new DataFlowFeatureFilter(params);

        // (5, 5) lies inside the square, so the feature is kept, minus speed.
        FeatureInfo inside = filter.filter(broadcast(5, 5));
        Map<String, Object> properties = inside.getGeoJsonFeature(false).properties;
        assertEquals("car", properties.get("name"));
        assertFalse(properties.containsKey("speed"));

        // x = 15 is past the square's edge at 10, so the feature is dropped and null is returned.
        assertNull(filter.filter(broadcast(15, 5)));
    }
}
