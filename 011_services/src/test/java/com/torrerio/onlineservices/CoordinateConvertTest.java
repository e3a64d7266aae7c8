package com.torrerio.onlineservices;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.torrerio.data.Point2D;
import com.torrerio.data.Point2Ds;

import java.util.ArrayList;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Coordinate conversion through the portal's conversion service, here its stand-in on loopback.
 */
@RunWith(RobolectricTestRunner.class)
public class CoordinateConvertTest {
	private static CoordinateConvertStandIn service;

	@BeforeClass
	public static void startService() throws Exception {
		service = new CoordinateConvertStandIn("test-key");
		System.setProperty("onlineservices.portal.url", service.base());
	}

	@AfterClass
	public static void stopService() {
		service.stop();
	}

	@Test
	public void convertsLongitudeLatitudeToWebMercator() throws Exception {
		List<Object> results = convert("test-key", 90, 0);
		assertTrue(results.toString(), results.size() == 1 && results.get(0) instanceof Point2Ds);
		Point2Ds converted = (Point2Ds) results.get(0);
		assertEquals(1, converted.getCount());
		assertEquals(20037508.342789244 / 2, converted.getItem(0).getX(), 0.01);
		assertEquals(0, converted.getItem(0).getY(), 0.01);
	}

	@Test
	public void aRefusedRequestReachesConvertFailedWithTheServiceError() throws Exception {
		assertEquals("[Error Code 401: invalid key]", convert("other-key", 90, 0).toString());
	}

	@Test
	public void aSecondConversionGivesOnlyItsOwnPoints() throws Exception {
		CoordinateConvert convert = new CoordinateConvert(RuntimeEnvironment.getApplication());
		convert(convert, "test-key", 90, 0);
		List<Object> results = convert(convert, "test-key", 0, 0);
		assertEquals(1, ((Point2Ds) results.get(0)).getCount());
	}

	@Test
	public void anUnreachableServiceReachesConvertFailed() throws Exception {
		System.setProperty("onlineservices.portal.url", "http://127.0.0.1:1");
		try {
			List<Object> results = convert("test-key", 90, 0);
			assertTrue(results.toString(), results.size() == 1 && results.get(0) instanceof String);
		} finally {
			System.setProperty("onlineservices.portal.url", service.base());
		}
	}

	private static List<Object> convert(String key, double x, double y) throws Exception {
		return convert(new CoordinateConvert(RuntimeEnvironment.getApplication()), key, x, y);
	}

	private static List<Object> convert(CoordinateConvert convert, String key, double x, double y) throws Exception {
		final List<Object> results = new ArrayList<Object>();
		convert.setConvertCallback(new CoordinateConvert.ConvertCallback() {
			public void convertSuccesss(Point2Ds point2Ds) {
				results.add(point2Ds);
			}

			public void convertFailed(String failedInfo) {
				results.add(failedInfo);
			}
		});
		Point2Ds points = new Point2Ds();
		Point2D point = new Point2D();
		point.setX(x);
		point.setY(y);
		points.add(point);
		CoordinateConvertParameter parameter = new CoordinateConvertParameter();
		parameter.setSrcCoordinateType(CoordinateType.WGS84);
		parameter.setDestCoordinateType(CoordinateType.WEB_MERCATOR);
		parameter.setPoint2Ds(points);
		parameter.setKey(key);
		convert.convert(parameter);
		long end = System.currentTimeMillis() + 10000;
		while (results.isEmpty() && System.currentTimeMillis() < end) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		return results;
	}
}
