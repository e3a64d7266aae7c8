package com.valdanix.hs.supermap.service.impl;

import static org.junit.Assert.assertEquals;

import com.valdanix.hs.common.api.Result;
import com.valdanix.hs.supermap.dto.GisLine2D;
import com.valdanix.hs.supermap.dto.GisPoint2D;
import com.valdanix.hs.supermap.dto.GisRegion2D;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.springframework.test.util.ReflectionTestUtils;

/**
 * Adds sent while the server cannot be reached (nothing listens on its address) create nothing,
 * so they answer a failure rather than a success without an id.
 */
public class AddWithoutServerTest {

    private static final String NO_SERVER = "http://127.0.0.1:1";

    private static GisPoint2D point(double x, double y) {
        GisPoint2D point = new GisPoint2D();
        point.setX(x);
        point.setY(y);
        return point;
    }

    private static List<GisPoint2D> points() {
        return Arrays.asList(point(0, 0), point(1, 0), point(1, 1), point(0, 0));
    }

    @Test
    public void pointAddFails() {
        PointEditServiceImpl service = new PointEditServiceImpl();
        ReflectionTestUtils.setField(service, "superIp", NO_SERVER);
        GisPoint2D point = point(121.5, 28.5);
        point.setXuhao(4);
        assertEquals(Result.FAIL, service.addPoint(point).getCode());
    }

    @Test
    public void lineAddFails() {
        LineEditServiceImpl service = new LineEditServiceImpl();
        ReflectionTestUtils.setField(service, "superIp", NO_SERVER);
        GisLine2D line = new GisLine2D();
        line.setXuhao(5);
        line.setPointList(points());
        assertEquals(Result.FAIL, service.addLine(line).getCode());
    }

    @Test
    public void regionAddFails() {
        RegionServiceImpl service = new RegionServiceImpl();
        ReflectionTestUtils.setField(service, "superIp", NO_SERVER);
        GisRegion2D region = new GisRegion2D();
        region.setXuhao(3);
        region.setPointList(points());
        assertEquals(Result.FAIL, service.addRegion(region).getCode());
    }
}
