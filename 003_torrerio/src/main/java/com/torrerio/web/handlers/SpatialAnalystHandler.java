/*
 * Handles spatial-analysis web requests. `service` takes the method name, params and jsonp from
 * thread-local storage or from the request, digs into the command's parameter section and
 * dispatches on the lowercased method. The targets are buffer, distance, spatial-operation or
 * overlay analysis. Each analysis method reads its tagged arguments with the inherited
 * getValueFromParams, decodes them with Decoder, and calls a new SpatialAnalystServiceSAC built
 * from hostAddress and port. Geometry and overlay results are encoded with Encoder, while the
 * distance becomes text through String.valueOf, and the text is written, wrapped in a jsonp
 * callback when the name is valid.
 */
package com.torrerio.web.handlers;

import com.torrerio.server.components.SpatialAnalystServiceSAC;
import com.torrerio.server.components.utility.Decoder;
import com.torrerio.services.commontypes.Encoder;
import com.torrerio.services.ISpatialAnalystService;
import com.torrerio.services.commontypes.BufferAnalystParam;
import com.torrerio.services.commontypes.Geometry;
import com.torrerio.services.commontypes.OverlayParam;
import com.torrerio.services.commontypes.OverlayResult;
import com.torrerio.services.commontypes.SpatialOperationParam;
import com.torrerio.web.handlers.utility.RequestManeger;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class SpatialAnalystHandler extends BaseHandler {

	/**
	 * Kept per request thread; read in place of request parameters only while isJSONP is true.
	 */
	public static final ThreadLocal<HashMap> parameterMap = ThreadLocal.withInitial(HashMap::new);
	public static final ThreadLocal<Boolean> isJSONP = new ThreadLocal<Boolean>();

	public void service(HttpServletRequest request, HttpServletResponse response) {
		// A null from receive yields an empty body and an early return.
		HttpServletRequest req = RequestManeger.receive(request, "SpatialAnalystHandler");
		if (req == null) {
			try {
				PrintWriter writer = response.getWriter();
				writer.write("");
				writer.close();
				return;
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		String methodName = null;
		String params = null;
		String jsonp = null;
		String result = null;
		// An unset isJSONP reads as null, which Boolean.TRUE.equals treats as false, so the
		// request parameters are used.
		if (Boolean.TRUE.equals(isJSONP.get())) {
			methodName = (String) parameterMap.get().get("method");
			params = (String) parameterMap.get().get("params");
			jsonp = (String) parameterMap.get().get("jsonp");
		} else {
			methodName = req.getParameter("method");
			params = req.getParameter("params");
			jsonp = req.getParameter("jsonp");
		}
		// Checked before the try, so these IllegalArgumentExceptions leave service uncaught.
		if (methodName == null || methodName.length() == 0) {
			throw new IllegalArgumentException("Argument method can not be empty.");
		}
		if (params == null || params.length() == 0) {
			throw new IllegalArgumentException("Argument params can not be empty.");
		}
		// A nested lookup: the value under 'command', then the value under 'parameter' within it.
		// It runs outside the try, so anything getValue throws is not caught here.
		String param_value = getValue(getValue(params, "command"), "parameter");
		try {
			if (methodName == null || methodName.length() == 0) {
				throw new IllegalArgumentException("method can not be empty.");
			}
			// Lowercased before the exact equals checks, so 'BufferAnalyst' and 'bufferanalyst'
			// both reach bufferAnalyst.
			methodName = methodName.toLowerCase();
			if (methodName.equals("bufferanalyst")) {
				result = Encoder.encode(bufferAnalyst(param_value));

			} else if (methodName.equals("distance")) {
				// distance returns a double, so this result is never null. A failed service call
				// gives -1, and the body then reads -1.0.
				result = String.valueOf(distance(param_value));
			} else if (methodName.equals("spatialoperate")) {
				result = Encoder.encode(spatialOperate(param_value));
			} else if (methodName.equals("overlayanalyst")) {
				result = Encoder.encode(overlayAnalyst(param_value));
			} else {
				// Unsupported methods leave result null, so the block below writes nothing.
				System.out.println("method(" + methodName + ") not supported yet.");
			}
		} catch (Exception e) {
			// An IllegalArgumentException from a failed decode lands here, leaving result null so
			// no body is written.
			System.out.println("Error happened in " + methodName + " SpatialAnalystHandler request handling:"
					+ e.getMessage());
		}

		if (result != null) {
			try {
				PrintWriter writer = response.getWriter();
				// only a plain identifier is accepted as the JSONP callback name
				if (jsonp != null && jsonp.length() > 0 && jsonp.matches("[\\w$.]+")) {
					// For example, jsonp 'app.cb' produces app.cb(<result>); a name containing
					// parentheses or spaces fails the pattern and the bare result is written.
					writer.write(jsonp + "(" + result + ")");
				} else {
					writer.write(result);
				}
				writer.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * The only method here that checks the client for null before using it. A failing service call
	 * is printed and null is returned.
	 */
	private OverlayResult overlayAnalyst(String param) {
		OverlayResult result = null;
		String xmlParamName = "overlayParam";
		String xml = getValueFromParams(param, xmlParamName);
		OverlayParam overlayParam = null;
		overlayParam = (OverlayParam) Decoder.decode(xml, OverlayParam.class.getName());

		if (overlayParam == null) {
			throw new IllegalArgumentException("Argument overlayParam(" + xml + ") is illegal in overlayAnalyst");
		}
		ISpatialAnalystService analystService = getSpatialAnalystService();
		if (analystService != null) {
			try {
				result = analystService.overlayAnalyst(overlayParam);
			} catch (Exception e) {
				System.out.println("Exception happened in overlayAnalyst, the cause is:" + e.getCause());
			}
		}
		return result;
	}

	/**
	 * Builds a new client per call. Construction failures are not caught here and pass to the
	 * caller.
	 */
	protected ISpatialAnalystService getSpatialAnalystService() {
		return new SpatialAnalystServiceSAC(hostAddress, port);
	}

	/**
	 * Decodes bufferParam first and geometry second. The client is built between the two decodes,
	 * so it exists even when geometry is then rejected.
	 */
	protected Geometry bufferAnalyst(String xml) {
		Geometry geo = null;
		String param_name = "bufferParam";
		String bufferParam = getValueFromParams(xml, param_name);
		BufferAnalystParam buffParam = (BufferAnalystParam) Decoder.decode(bufferParam,
				BufferAnalystParam.class.getName());
		if (buffParam == null) {
			throw new IllegalArgumentException("Argument bufferParam('" + bufferParam + "') is illegal in bufferAnalyst.");
		}
		ISpatialAnalystService analystService = getSpatialAnalystService();

		String geoName = "geometry";
		String geoStr = getValueFromParams(xml, geoName);
		Geometry geometry = (Geometry) Decoder.decode(geoStr, Geometry.class.getName());
		if (geometry == null) {
			throw new IllegalArgumentException("Argument geometry('" + geoStr + "') is illegal in bufferAnalyst.");
		}
		try {
			geo = analystService.buffer(geometry, buffParam);
		} catch (Exception e) {
			System.out.println("Exception happened in buffer analyst. The cause is:" + e.getCause());
		}
		return geo;
	}

	/**
	 * Needs three tagged arguments: spatialOperationParam, sourceGeometry and operatorGeoemtry.
	 * Each is decoded and rejected on null in that order before the client is built.
	 */
	protected Geometry spatialOperate(String xml) {
		Geometry geometry = null;
		String param_name = "spatialOperationParam";
		String spatialOperationParam = getValueFromParams(xml, param_name);
		SpatialOperationParam spatialParam = (SpatialOperationParam) Decoder.decode(spatialOperationParam,
				SpatialOperationParam.class.getName());
		if (spatialParam == null) {
			throw new IllegalArgumentException("Argument spatialOperationParam('" + spatialOperationParam
					+ "') is illegal in spatialOperate.");
		}

		// new source Geometry
		String geoStr = "sourceGeometry";
		String sourceGeoStr = getValueFromParams(xml, geoStr);
		Geometry sourceGeometry = (Geometry) Decoder.decode(sourceGeoStr, Geometry.class.getName());
		if (sourceGeometry == null) {
			throw new IllegalArgumentException("Argument sourceGeometry(" + sourceGeoStr
					+ ") is illegal in spatialOperate.");
		}

		// new operator Geometry
		String oGeoStr = "operatorGeoemtry";
		String operatorGeoStr = getValueFromParams(xml, oGeoStr);
		Geometry operatorGeometry = (Geometry) Decoder.decode(operatorGeoStr, Geometry.class.getName());
		if (operatorGeometry == null) {
			throw new IllegalArgumentException("Argument operatorGeoemtry(" + operatorGeoStr
					+ ") is illegal in spatialOperate.");
		}

		ISpatialAnalystService analystService = getSpatialAnalystService();
		try {
			geometry = analystService.spatialOperate(sourceGeometry, operatorGeometry, spatialParam);
		} catch (Exception e) {
			System.out.println("Exception happened in spatialOperate. The cause is:" + e.getCause());
		}
		return geometry;
	}

	/**
	 * Starts at -1, which is returned when the service call throws. It reads the same two geometry
	 * tags as spatialOperate but takes no operation parameter.
	 */
	protected double distance(String xml) {
		double distance = -1;
		// new source Geometry
		String geoStr = "sourceGeometry";
		String sourceGeoStr = getValueFromParams(xml, geoStr);
		Geometry sourceGeometry = (Geometry) Decoder.decode(sourceGeoStr, Geometry.class.getName());
		if (sourceGeometry == null) {
			throw new IllegalArgumentException("Argument sourceGeometry(" + sourceGeoStr + ") is illegal in distance.");
		}

		// new operator Geometry
		String oGeoStr = "operatorGeoemtry";
		String operatorGeoStr = getValueFromParams(xml, oGeoStr);
		Geometry operatorGeometry = (Geometry) Decoder.decode(operatorGeoStr, Geometry.class.getName());
		if (operatorGeometry == null) {
			throw new IllegalArgumentException("Argument operatorGeoemtry(" + operatorGeoStr
					+ ") is illegal in distance.");
		}

		ISpatialAnalystService analystService = getSpatialAnalystService();
		try {
			distance = analystService.distance(sourceGeometry, operatorGeometry);
		} catch (Exception e) {
			System.out.println("Exception happened in distance. The cause is:" + e.getCause());
		}
		return distance;
	}

}
