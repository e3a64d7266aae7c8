package com.torrerio.server.components.utility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import com.torrerio.services.commontypes.Geometry;
import com.torrerio.services.commontypes.InterpolationParameter;
import com.torrerio.services.commontypes.JoinType;
import com.torrerio.services.commontypes.Point2D;
import com.torrerio.services.commontypes.QueryParam;
import com.torrerio.services.commontypes.Rect2D;
import com.torrerio.services.commontypes.SuperMapLayerSetting;
import com.torrerio.services.commontypes.SuperMapLayerType;

import org.junit.Test;

public class DecoderTest {

    @Test
    public void decodesTheJsonOfARequestIntoCommontypes() {
        QueryParam queryParam = (QueryParam) Decoder.decode("{\"expectCount\":5,\"queryLayerParams\":"
                + "[{\"name\":\"Cities@World\",\"sqlParam\":{\"whereClause\":\"SmID &lt; 10\"}}]}",
                QueryParam.class.getName());
        assertEquals(5, queryParam.expectCount);
        assertEquals("Cities@World", queryParam.queryLayerParams[0].name);
        assertEquals("SmID < 10", queryParam.queryLayerParams[0].sqlParam.whereClause);

        Rect2D bounds = (Rect2D) Decoder.decode("{\"leftBottom\":{\"x\":-180,\"y\":-90},"
                + "\"rightTop\":{\"x\":180,\"y\":90}}", Rect2D.class.getName());
        assertEquals(360.0, bounds.getWidth(), 0);

        Point2D[] points = (Point2D[]) Decoder.decode("[{\"x\":1,\"y\":2},{\"x\":3,\"y\":4}]",
                Point2D.class.getName() + "-array");
        assertEquals(2, points.length);
        assertEquals(4.0, points[1].y, 0);

        Geometry line = (Geometry) Decoder.decode("{\"id\":7,\"parts\":[2],\"point2Ds\":[{\"x\":0,\"y\":0},"
                + "{\"x\":3,\"y\":4}]}", Geometry.class.getName());
        assertEquals(7, line.id);
        assertEquals(2, line.parts[0]);
        assertEquals(4.0, line.point2Ds[1].y, 0);
    }

    @Test
    public void decodesAGeometryWithoutPoints() {
        Geometry empty = (Geometry) Decoder.decode("{\"id\":7,\"parts\":null,\"point2Ds\":null}", Geometry.class.getName());
        assertEquals(7, empty.id);
        assertNull(empty.point2Ds);
    }

    @Test
    public void decodesTheJoinItemsAndTheTypeOfALayerSetting() {
        SuperMapLayerSetting setting = (SuperMapLayerSetting) Decoder.decode("{\"opaqueRate\":50,\"joinItems\":"
                + "[{\"foreignTableName\":\"A\",\"joinFilter\":\"a.id=b.id\",\"joinType\":0},"
                + "{\"foreignTableName\":\"B\",\"joinFilter\":\"b.id=c.id\",\"joinType\":1}],"
                + "\"superMapLayerType\":2}", SuperMapLayerSetting.class.getName());
        assertEquals(50, setting.opaqueRate);
        assertEquals(SuperMapLayerType.IMAGE, setting.superMapLayerType);
        assertEquals(2, setting.joinItems.length);
        assertEquals("B", setting.joinItems[1].foreignTableName);
        assertEquals(JoinType.LEFTJOIN, setting.joinItems[1].joinType);
    }

    @Test
    public void decodesTheExpectedCountOfAnInterpolation() {
        InterpolationParameter param = (InterpolationParameter) Decoder.decode("{\"resolution\":0,\"searchMode\":1,"
                + "\"searchRadius\":10,\"expectedCount\":5,\"bounds\":null,\"interpolationAlgorithmType\":1}",
                InterpolationParameter.class.getName());
        assertEquals(5, param.expectedCount);
    }

    /** The commontypes gathered from the server tell a refused argument in their bundle's text. */
    @Test
    public void aRefusedArgumentIsToldInTheTextOfTheBundle() {
        try {
            new Rect2D((Rect2D) null);
            fail();
        } catch (IllegalArgumentException e) {
            assertEquals("Rect2d constructorbyrect2d argument null", e.getMessage());
        }
    }
}
