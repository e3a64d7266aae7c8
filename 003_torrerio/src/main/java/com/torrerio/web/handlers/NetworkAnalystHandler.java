/*
 * Handles network-analysis web requests. `service` reads a method name, an encoded `params` string
 * and an optional `jsonp` name, either from thread-local storage or from the request. It takes the
 * parameter section out of the command section and dispatches on the lowercased method to one of
 * five analysis methods. Each analysis method pulls its tagged arguments out with XMLTool, decodes
 * them into typed parameter objects with Decoder, and calls a newly built remote client. A
 * non-null result is encoded with Encoder and written, wrapped in a callback when a valid `jsonp`
 * name is given; a null result leaves the body unwritten.
 */
package com.torrerio.web.handlers;

import com.torrerio.server.components.NetworkAnalystServiceSAC;
import com.torrerio.server.components.utility.Decoder;
import com.torrerio.services.commontypes.Encoder;
import com.torrerio.services.INetworkAnalystService;
import com.torrerio.services.commontypes.NetworkAnalystResult;
import com.torrerio.services.commontypes.PathParam;
import com.torrerio.services.commontypes.Point2D;
import com.torrerio.services.commontypes.ProximityParam;
import com.torrerio.services.commontypes.ServiceAreaParam;
import com.torrerio.services.commontypes.ServiceAreaResult;
import com.torrerio.services.commontypes.TSPPathParam;
import com.torrerio.services.utility.XMLTool;
import com.torrerio.web.handlers.utility.RequestManeger;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Inherits hostAddress, port and getValue from BaseHandler; hostAddress and port reach the remote
 * client through getNetworkAnalystService.
 */
public class NetworkAnalystHandler extends BaseHandler {
	/**
	 * Kept per request thread; when isJSONP is true, method, params and jsonp are read from here
	 * instead of from the request.
	 */
	public static final ThreadLocal<HashMap> parameterMap = ThreadLocal.withInitial(HashMap::new);
	public static final ThreadLocal<Boolean> isJSONP = new ThreadLocal<Boolean>();
    /**
     * Decodes the pathParam tag into a PathParam and throws if the decode yields null, before any
     * client is built. A failing service call is only printed, so the caller gets null and service
     * writes nothing.
     */
    protected NetworkAnalystResult findPath(String params, HttpServletRequest req) throws Exception {
        NetworkAnalystResult result = null;
        // parsing params to retrieve the PathParam object
        String tagName = "pathParam";
        String paramString = XMLTool.getNodeText(params, tagName);
        PathParam pathParam = (PathParam) Decoder.decode(paramString, PathParam.class.getName());
        if (pathParam == null) {
            throw new IllegalArgumentException("Argument pathParam('" + paramString + "') is illegal in findPath.");
        }
        INetworkAnalystService service = getNetworkAnalystService();
        try {
            // A null client from getNetworkAnalystService makes this call throw inside the try, so
            // that case also ends with a null result.
            result = service.findPath(pathParam);
        } catch (Exception e) {
            System.out.println("Exception happened in findPathByPoint, the cause is:" + e.getCause());
        }
        return result;
    }

    /**
     * Needs two tags, decoded in order: point2D, then proximityParam. A bad point2D is reported
     * first even when proximityParam is also bad.
     */
    protected NetworkAnalystResult closestFacilityByPoint2D(String params, HttpServletRequest req) {
        String tagName = "point2D";
        String paramString = XMLTool.getNodeText(params, tagName);
        Point2D point2D = (Point2D) Decoder.decode(paramString, Point2D.class.getName());
        if (point2D == null) {
            throw new IllegalArgumentException("Argument point2D('" + paramString
                    + "') is illegal in closestFacilityByPoint2D.");
        }

        tagName = "proximityParam";
        paramString = XMLTool.getNodeText(params, tagName);
        ProximityParam proximityParam = (ProximityParam) Decoder
                .decode(paramString, ProximityParam.class.getName());
        if (proximityParam == null) {
            throw new IllegalArgumentException("Argument proximityParam('" + paramString
                    + "') is illegal in closestFacilityByPoint2D");
        }

        INetworkAnalystService service = getNetworkAnalystService();
        NetworkAnalystResult result = null;
        try {
            result = service.closestFacility(point2D, proximityParam);
        } catch (Exception e) {
            System.out.println("Exception happened in find closestFacilityByPoint2D. the cause is:" + e.getCause());
        }
        return result;
    }

    /**
     * Unlike the other methods, eventID is plain text parsed as an int. For example, '42' becomes
     * 42, while '4a' makes Integer.parseInt throw NumberFormatException, which service catches and
     * prints.
     */
    protected NetworkAnalystResult closestfacilityByEventID(String params, HttpServletRequest req) {
        String tagName = "eventID";
        String paramString = XMLTool.getNodeText(params, tagName);
        // Only a missing tag (null) is rejected here; an empty string passes and then fails in
        // parseInt.
        if (paramString == null) {
            throw new IllegalArgumentException("Argument eventID('" + paramString
                    + "') is illegal in closestFacilityByEventID.");
        }
        int eventID = Integer.parseInt(paramString);
        tagName = "proximityParam";
        paramString = XMLTool.getNodeText(params, tagName);
        ProximityParam proximityParam = (ProximityParam) Decoder
                .decode(paramString, ProximityParam.class.getName());
        if (proximityParam == null) {
            throw new IllegalArgumentException("Argument proximityParam('" + paramString
                    + "') is illegal in closestFacilityByEventID");
        }

        INetworkAnalystService service = getNetworkAnalystService();
        NetworkAnalystResult result = null;
        try {
            result = service.closestFacility(eventID, proximityParam);
        } catch (Exception e) {
            System.out.println("Exception happened in find closestFacilityByEventID. the cause is:" + e.getCause());
        }
        return result;
    }

    /**
     * Returns a ServiceAreaResult rather than a NetworkAnalystResult, so service encodes it in a
     * branch of its own.
     */
    protected ServiceAreaResult serviceArea(String params, HttpServletRequest req) {
        ServiceAreaResult result = null;
        String tagName = "serviceAreaParam";
        String paramString = XMLTool.getNodeText(params, tagName);
        ServiceAreaParam serviceAreaParam = (ServiceAreaParam) Decoder.decode(paramString,
                ServiceAreaParam.class.getName());
        if (serviceAreaParam == null) {
            throw new IllegalArgumentException("Argument serviceAreaParam(" + paramString
                    + ") is illegal in serviceArea analyst.");
        }
        INetworkAnalystService service = getNetworkAnalystService();
        try {
            result = service.serviceArea(serviceAreaParam);
        } catch (Exception e) {
            System.out.println("Exception happened in serviceArea. the cause is:" + e.getCause());
        }
        return result;
    }

    /**
     * Same pattern as findPath, with the single argument read from the tspPathParam tag.
     */
    protected NetworkAnalystResult findTSPPath(String params, HttpServletRequest req) {
        NetworkAnalystResult result = null;
        String tagName = "tspPathParam";
        String paramString = XMLTool.getNodeText(params, tagName);
        TSPPathParam tspPathParam = (TSPPathParam) Decoder.decode(paramString,
                TSPPathParam.class.getName());
        if (tspPathParam == null) {
            throw new IllegalArgumentException("Argument tspPathParam(" + paramString + ") is illegal in findTSPPath.");
        }
        INetworkAnalystService service = getNetworkAnalystService();
        try {
            result = service.findTSPPath(tspPathParam);
        } catch (Exception e) {
            System.out.println("Exception happened in findTSPPath. the cause is:" + e.getCause());
        }
        return result;
    }

    /**
     * Builds a new client on every call from the inherited hostAddress and port. If construction
     * throws, the message is printed and null is returned.
     */
    protected INetworkAnalystService getNetworkAnalystService() {
        NetworkAnalystServiceSAC sac = null;
        try {
            sac = new NetworkAnalystServiceSAC(hostAddress, port);
        } catch (Exception e) {
            System.out.println("Exception happened in getNetworkAnalystService, the cause is:" + e.getMessage());
        }
        return sac;
    }
	@Override
	public void service(HttpServletRequest request, HttpServletResponse response) {
		// When receive yields null, an empty body is written and the method returns without
		// reading any parameters.
		HttpServletRequest req = RequestManeger.receive(request,"NetworkAnalystHandler");
		if(req == null){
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
        // isJSONP has no initial value, so on a thread that never set it get() returns null and
        // Boolean.TRUE.equals sends control to the request-parameter branch.
        if (Boolean.TRUE.equals(isJSONP.get())) {
            methodName = (String) parameterMap.get().get("method");
            params = (String) parameterMap.get().get("params");
            jsonp = (String) parameterMap.get().get("jsonp");
        } else {
            methodName = req.getParameter("method");
            params = req.getParameter("params");
            jsonp = req.getParameter("jsonp");
        }

        // These checks sit before the try below, so an empty method or params makes
        // IllegalArgumentException leave service rather than being printed.
        if (methodName == null || methodName.length() == 0) {
            throw new IllegalArgumentException("method can not be empty.");
        }
        // After lowercasing, 'FindPath' becomes 'findpath'. The mixed-case literals in the later
        // branches still match because every branch uses equalsIgnoreCase.
        methodName = methodName.toLowerCase();
        if (params == null || params.length() == 0) {
            throw new IllegalArgumentException("Argument params can not be empty.");
        }

        // 提取出parameter
        String commandStr = getValue(params, "command");
        if (commandStr == null || commandStr.length() == 0) {
            throw new IllegalArgumentException("Argument params(" + params + ") is illegal in datahandler.");
        }
        String paramString = getValue(commandStr, "parameter");
        try {
            // Each branch encodes only a non-null result, so a failed analysis leaves result null
            // and nothing is written.
            if (methodName.equalsIgnoreCase("closestfacilitybypoint2d")) {
                NetworkAnalystResult netAnalyzResult = closestFacilityByPoint2D(paramString, req);
                if (netAnalyzResult != null) {
                    result = Encoder.encode(netAnalyzResult);
                }
            } else if (methodName.equalsIgnoreCase("closestfacilitybyeventid")) {
                NetworkAnalystResult netAnalyzResult = closestfacilityByEventID(paramString, req);
                if (netAnalyzResult != null) {
                    result = Encoder.encode(netAnalyzResult);
                }
            } else if (methodName.equalsIgnoreCase("findpath")) {
                NetworkAnalystResult netAnalyzResult = findPath(paramString, req);
                if (netAnalyzResult != null) {
                    result = Encoder.encode(netAnalyzResult);
                }
            } else if (methodName.equalsIgnoreCase("serviceArea")) {
                ServiceAreaResult serviceAreaResult = serviceArea(paramString, req);
                if (serviceAreaResult != null) {
                    result = Encoder.encode(serviceAreaResult);
                }
            } else if (methodName.equalsIgnoreCase("findTSPPath")) {
                NetworkAnalystResult netAnalyzResult = findTSPPath(paramString, req);
                if (netAnalyzResult != null) {
                    result = Encoder.encode(netAnalyzResult);
                }
            } else {
                // An unknown method is only printed; result stays null and the response body is
                // left empty.
                System.out.println("method(" + methodName + ") is not supported in NetwotkAnalystHandler.");
            }

            if (result != null) {
    			
    			PrintWriter writer = response.getWriter();
    			// only a plain identifier is accepted as the JSONP callback name
    			if(jsonp!=null&&jsonp.length()>0&&jsonp.matches("[\\w$.]+"))
    			{
    				// With jsonp 'cb.done' the body becomes cb.done(<encoded result>). A name such
    				// as 'cb(1)' fails the pattern, so the bare result is written.
    				writer.write(jsonp+"("+result+")");
    			}
    			else
    			{
    				writer.write(result);
    			}
    			writer.close();
                
            }
        } catch (Exception e) {
            // Decode errors, NumberFormatException and write failures all end here; only the
            // message is printed and nothing more is written.
            System.out.println("Error happened in " + methodName + " request handling:" + e.getMessage());
        }
	}
}
