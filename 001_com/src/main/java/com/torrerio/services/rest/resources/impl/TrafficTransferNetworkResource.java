/*
 * Serves one named network of a transfer analyst. The root lists "solutions", "path" and "stops"
 * links. "solutions" parses the query string into a TrafficTransferAnalystParameter and asks the
 * analyst for transfer solutions between two coordinate points or two ids. "path" asks for a
 * single transfer guide between the same kind of endpoints, optionally limited to given transfer
 * lines, and "stops" hands off to TrafficStopsResource with the same analyst and network. A
 * solutions request also records its endpoints and the sibling path URL, which getCustomVariables
 * passes to the template together with the placeholder value that yields an empty result.
 */
package com.torrerio.services.rest.resources.impl;

import com.torrerio.services.components.TrafficTransferAnalyst;
import com.torrerio.services.components.commontypes.TrafficTransferAnalystParameter;
import com.torrerio.services.components.commontypes.TransferGuide;
import com.torrerio.services.components.commontypes.TransferLine;
import com.torrerio.services.components.commontypes.TransferPreference;
import com.torrerio.services.components.commontypes.TransferSolutions;
import com.torrerio.services.components.commontypes.TransferTactic;
import com.torrerio.services.rest.HttpException;
import com.torrerio.services.rest.Template;
import com.torrerio.services.rest.commontypes.ChildResourceInfo;
import com.torrerio.services.rest.commontypes.TrafficNetworkResourceContent;
import com.torrerio.services.rest.commontypes.TrafficTransferAnalystPoints;
import com.torrerio.services.rest.commontypes.TransferLinesParameter;
import com.torrerio.services.rest.resource.TrafficTransferAnalystRestResource;
import com.torrerio.services.rest.util.JsonConverter;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletConfig;
import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.core.Context;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.restlet.data.Status;

public class TrafficTransferNetworkResource extends TrafficTransferAnalystResourceBase {
    private TrafficTransferAnalyst analyst;
    private String networkName;
    private static final String solutionCountKey = "solutionCount";
    private static final String walkingRatioKey = "walkingRatio";
    private static final String pointsKey = "points";
    /**
     * Endpoints of the last solutions query on this instance, either ids or points; null until
     * handleSolutionsGetMethod gets past its endpoint count check, and the path handler never sets
     * it.
     */
    private Object lastPoints;
    /**
     * URL of the sibling "path" resource, derived from the request URI by the solutions handler;
     * null otherwise.
     */
    private String pathUrl;

    public TrafficTransferNetworkResource(TrafficTransferAnalyst pAnalysis, String pNetworkName, HttpServletRequest pRequest,
                                          ServletConfig servletConfig) {
        super(pRequest, servletConfig);
        this.analyst = pAnalysis;
        this.networkName = pNetworkName;
    }

    @GET
    @Template(name = "trafficTransferNetwork.ftl")
    public TrafficNetworkResourceContent getContent(@Context HttpServletRequest request) {
        TrafficNetworkResourceContent result = new TrafficNetworkResourceContent();
        List<ChildResourceInfo> childResources = new ArrayList<ChildResourceInfo>();
        String resourceUrl = this.getResourceURL();

        ChildResourceInfo solutionsResource = new ChildResourceInfo();
        solutionsResource.name = "solutions";
        solutionsResource.path = resourceUrl + "solutions";
        childResources.add(solutionsResource);

        ChildResourceInfo pathResource = new ChildResourceInfo();
        pathResource.name = "path";
        pathResource.path = resourceUrl + "path";
        childResources.add(pathResource);

        ChildResourceInfo stopsResource = new ChildResourceInfo();
        stopsResource.name = "stops";
        stopsResource.path = resourceUrl + "stops";
        childResources.add(stopsResource);

        result.childResourceInfos = childResources;

        result.networkName = this.networkName;
        return result;
    }

    @Path("solutions")
    @GET
    @Template(name = "trafficTransferSolutions.ftl")
    public Object handleSolutionsGetMethod(@Context HttpServletRequest request) {
        String points = request.getParameter(pointsKey);
        // The placeholder string, which templates also receive as pointsDefaultValue, is compared
        // ignoring case and returns an empty result before any parsing or validation.
        if ("TrafficTransferAnalystPointsnotexist".equalsIgnoreCase(points)) {
            return new TransferSolutions();
        }
        TrafficTransferAnalystPoints pointsParam = new TrafficTransferAnalystPoints(points);
        // TrafficTransferAnalystPoints reports a missing value and a malformed value separately,
        // and each gets its own message.
        if (!pointsParam.isExist) {
            throw new IllegalArgumentException(message.getMessage(TrafficTransferAnalystRestResource.INVALID_REQUIRED_PARAMETER,
                                                                  new Object[]{pointsKey}));
        }
        if (pointsParam.isInvalidValue) {
            throw new IllegalArgumentException(message.getMessage(TrafficTransferAnalystRestResource.INVALID_QUERY_STRING_PARAMETER,
                                                                  new Object[]{pointsKey}));
        }

        String transferTacticStr = request.getParameter("transferTactic");

        // Defaults apply when a parameter is absent or blank: the LESS_TIME tactic, no preference,
        // 10 solutions and a walking ratio of 10.
        TransferTactic transferTactic = TransferTactic.LESS_TIME;
        if (null != transferTacticStr && transferTacticStr.trim().length() > 0) {
            transferTacticStr = transferTacticStr.trim();
            try {
                // Enum.valueOf needs the exact constant name, case included, after trimming; "
                // LESS_TIME " is accepted but "less_time" is rejected.
                transferTactic = Enum.valueOf(TransferTactic.class, transferTacticStr);
            } catch (IllegalArgumentException e) {
                throw new IllegalArgumentException(message.getMessage(TrafficTransferAnalystRestResource.INVALID_QUERY_STRING_PARAMETER,
                                                                      new Object[]{"transferTactic"}), e);
            }
        }

        String transferPreferenceStr = request.getParameter("transferPreference");

        TransferPreference transferPreference = TransferPreference.NONE;
        if (null != transferPreferenceStr
                && transferPreferenceStr.trim().length() > 0) {
            transferPreferenceStr = transferPreferenceStr.trim();
            try {
                transferPreference = Enum.valueOf(TransferPreference.class,
                                                  transferPreferenceStr);
            } catch (IllegalArgumentException e) {
                throw new IllegalArgumentException(message.getMessage(TrafficTransferAnalystRestResource.INVALID_QUERY_STRING_PARAMETER,
                                                                      new Object[]{"transferPreference"}),
                        e);
            }
        }

        String solutionCountStr = request.getParameter(solutionCountKey);
        int solutionCount = 10;
        if (null != solutionCountStr
                && solutionCountStr.trim().length() > 0) {
            solutionCountStr = solutionCountStr.trim();
            try {
                solutionCount = Integer.parseInt(solutionCountStr);
            } catch (NumberFormatException e) {
                throw new IllegalArgumentException(message.getMessage(TrafficTransferAnalystRestResource.INVALID_QUERY_STRING_PARAMETER
                        , new Object[]{solutionCountKey}), e);
            }
            // Zero and negative counts are refused; no upper bound is applied here.
            if (solutionCount < 1) {
                throw new IllegalArgumentException(message.getMessage(TrafficTransferAnalystRestResource.INVALID_QUERY_STRING_PARAMETER
                        , new Object[]{solutionCountKey}));
            }
        }

        String walkingRatioStr = request.getParameter(walkingRatioKey);
        double walkingRatio = 10;
        if (null != walkingRatioStr && walkingRatioStr.trim().length() > 0) {
            walkingRatioStr = walkingRatioStr.trim();
            try {
                walkingRatio = Double.parseDouble(walkingRatioStr);

            } catch (NumberFormatException e) {
                throw new IllegalArgumentException(message.getMessage(TrafficTransferAnalystRestResource.INVALID_QUERY_STRING_PARAMETER
                        , new Object[]{walkingRatioKey}), e);
            }
            // Ratios below 1.0 are refused, so 1 is the smallest accepted value.
            if (walkingRatio < 1.0) {
                throw new IllegalArgumentException(message.getMessage(TrafficTransferAnalystRestResource.INVALID_QUERY_STRING_PARAMETER
                        , new Object[]{walkingRatioKey}));
            }
        }

        long[] evadeLines = null;
        String evadeLinesStr = request.getParameter("evadeLines");
        // Each of the four id lists stays null when absent or empty; otherwise it must be a JSON
        // array, so "[12,34]" becomes {12, 34}.
        if (!StringUtils.isEmpty(evadeLinesStr)) {
            evadeLines = getjsonConvertoArray(evadeLinesStr, evadeLines);
        }

        String evadeStopsStr = request.getParameter("evadeStops");
        long[] evadeStops = null;
        if (!StringUtils.isEmpty(evadeStopsStr)) {
            evadeStops = getjsonConvertoArray(evadeStopsStr, evadeStops);
        }

        String priorLinesStr = request.getParameter("priorLines");
        long[] priorLines = null;
        if (!StringUtils.isEmpty(priorLinesStr)) {
            priorLines = getjsonConvertoArray(priorLinesStr, priorLines);
        }

        String priorStopsStr = request.getParameter("priorStops");
        long[] priorStops = null;
        if (!StringUtils.isEmpty(priorStopsStr)) {
            priorStops = getjsonConvertoArray(priorStopsStr, priorStops);
        }

        String travelTimeStr = request.getParameter("travelTime");

        Date travelTime = null;
        if (!StringUtils.isEmpty(travelTimeStr)) {
            // Only hours and minutes come from the parameter; parseTravelTime supplies the rest
            // from the current time.
            travelTime = parseTravelTime(travelTimeStr);
        }

        TrafficTransferAnalystParameter param = new TrafficTransferAnalystParameter();
        param.solutionCount = solutionCount;
        param.transferTactic = transferTactic;
        param.transferPreference = transferPreference;
        param.walkingRatio = walkingRatio;
        param.evadeLines = evadeLines;
        param.evadeStops = evadeStops;
        param.priorLines = priorLines;
        param.priorStops = priorStops;
        param.travelTime = travelTime;


        String requestUrl = request.getRequestURI();
        // Swaps the last path segment of the request URI for "path"; ".../bus/solutions" gives
        // ".../bus/path".
        this.pathUrl = requestUrl.substring(0, requestUrl.lastIndexOf('/')) + "/path";

        TransferSolutions solutions = null;
        // Ids take priority over coordinate points. Exactly two entries are required, the first
        // used as origin and the second as destination, and lastPoints is set only after that
        // count check passes.
        if (pointsParam.isID) {
            if (pointsParam.ids.length != 2) {
                throw new IllegalArgumentException(message.getMessage(TrafficTransferAnalystRestResource.INVALID_QUERY_STRING_PARAMETER_POINTS_LENGTH_ERROR,
                                                                      new Object[0]));
            }
            this.lastPoints = pointsParam.ids;
            solutions = analyst.findTransferSolutions(this.networkName, pointsParam.ids[0], pointsParam.ids[1], param);
            return solutions;
        }
        if (pointsParam.points.length != 2) {
            throw new IllegalArgumentException(message.getMessage(TrafficTransferAnalystRestResource.INVALID_QUERY_STRING_PARAMETER_POINTS_LENGTH_ERROR,
                                                                  new Object[0]));
        }
        this.lastPoints = pointsParam.points;
        solutions = analyst.findTransferSolutions(this.networkName, pointsParam.points[0], pointsParam.points[1], param);
        return solutions;
    }

    private Date parseTravelTime(String travelTimeStr) {
        // StringUtils.split drops empty tokens, so "8:30" and "8::30" both give ["8", "30"], while
        // "8" or "8:30:00" fail the length check.
        String[] dateStrParts = StringUtils.split(travelTimeStr,":");

        if(dateStrParts.length!=2){
            throw new IllegalArgumentException(" error format of parameter travelTime,the valied format should be hours:minutes");
        }

        // A non-numeric part throws NumberFormatException uncaught here. Calendar is lenient by
        // default, so "25:00" rolls over to 01:00 of the next day.
        int hour = Integer.parseInt(dateStrParts[0]);
        int minutes = Integer.parseInt(dateStrParts[1]);
        // The date, time zone, seconds and milliseconds are those of the current moment; only the
        // hour of day and the minute are replaced.
        Calendar travleTimeCal = Calendar.getInstance();
        travleTimeCal.set(Calendar.HOUR_OF_DAY, hour);
        travleTimeCal.set(Calendar.MINUTE, minutes);
        Date travleTime =travleTimeCal.getTime();
        return travleTime;

    }

    /**
     * Parses a JSON array of numbers into long[] through JsonConverter; the incoming param value
     * is overwritten, never read.
     */
    public long[] getjsonConvertoArray(String paramStr, long[] param) {
        JsonConverter jsoncov = new JsonConverter();
        JSONArray jsonArray = null;
        try {
            jsonArray = new JSONArray(paramStr);
            param = (long[]) jsoncov.toArray(jsonArray, long.class);
        } catch (JSONException e) {
            // Malformed JSON becomes a 400 Bad Request rather than the IllegalArgumentException
            // used for the other parameters.
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, "param evadeLines must be jsonarray ", e);
        }
        return param;
    }

    @Path("path")
    @GET
    @Template(name = "trafficTransferPath.ftl")
    public Object handlePathGetMethod(@Context HttpServletRequest request) {
        String points = request.getParameter(pointsKey);
        // Same placeholder handling as the solutions handler, returning an empty guide instead.
        if ("TrafficTransferAnalystPointsnotexist".equalsIgnoreCase(points)) {
            return new TransferGuide();
        }
        TrafficTransferAnalystPoints pointsParam = new TrafficTransferAnalystPoints(points);
        if (!pointsParam.isExist) {
            throw new IllegalArgumentException(message.getMessage(TrafficTransferAnalystRestResource.INVALID_REQUIRED_PARAMETER,
                                                                  new Object[]{pointsKey}));
        }
        if (pointsParam.isInvalidValue) {
            throw new IllegalArgumentException(message.getMessage(TrafficTransferAnalystRestResource.INVALID_QUERY_STRING_PARAMETER,
                                                                  new Object[]{pointsKey}));
        }

        TransferLinesParameter transferLinesParam = null;
        TransferLine[] transferLines = null;
        String transferLinesStr = request.getParameter("transferLines");
        // transferLines is optional: when given it is parsed by TransferLinesParameter and
        // converted to TransferLine[], and when absent null goes to the analyst.
        if (null != transferLinesStr && transferLinesStr.trim().length() > 0) {
            transferLinesParam = new TransferLinesParameter(transferLinesStr);
            if (transferLinesParam.isInvalidValue) {
                throw new IllegalArgumentException(message.getMessage(TrafficTransferAnalystRestResource.INVALID_QUERY_STRING_PARAMETER,
                                                                      new Object[]{"transferLines"}));
            }
            transferLines = transferLinesParam.toCommonType();
        }

        TransferGuide guide = null;
        // Unlike the solutions handler, this branch leaves lastPoints and pathUrl unchanged.
        if (pointsParam.isID) {
            if (pointsParam.ids.length != 2) {
                throw new IllegalArgumentException(message.getMessage(TrafficTransferAnalystRestResource.INVALID_QUERY_STRING_PARAMETER_POINTS_LENGTH_ERROR,
                                                                      new Object[0]));
            }
            guide = analyst.findTransferPath(this.networkName, pointsParam.ids[0], pointsParam.ids[1], transferLines);
            return guide;
        }

        if (pointsParam.points.length != 2) {
            throw new IllegalArgumentException(message.getMessage(TrafficTransferAnalystRestResource.INVALID_QUERY_STRING_PARAMETER_POINTS_LENGTH_ERROR
                    , new Object[0]));
        }
        guide = analyst.findTransferPath(this.networkName, pointsParam.points[0], pointsParam.points[1], transferLines);

        return guide;
    }


    @Path("stops")
    public TrafficStopsResource getStopsContent(@Context HttpServletRequest request) {
        // A new child resource is built per request, carrying this network's analyst and name.
        return new TrafficStopsResource(this.analyst, this.networkName, request, this.getServletConfig());
    }

    @Override
    public Map<String, Object> getCustomVariables() {
        Map<String, Object> result = new HashMap<String, Object>();
        // Serializes whatever endpoints the solutions handler last stored on this instance, so the
        // template can reuse them.
        result.put("jsonPoints", new JsonConverter().toFormatedObject(this.lastPoints).toString());
        result.put("pointsDefaultValue", "TrafficTransferAnalystPointsnotexist");
        result.put("pathUrl", this.pathUrl);
        return result;
    }


}
