/*
 * Parses a string parameter into either an array of points or an array of ids, and records in
 * flags whether the value was absent, invalid, points or ids.
 */
package com.torrerio.services.rest.commontypes;

import com.torrerio.services.components.commontypes.Point2D;
import com.torrerio.services.rest.util.JsonConverter;

import org.json.JSONException;

public class TrafficTransferAnalystPoints {
    public static final String DEFAULT_VALUE = "TrafficTransferAnalystPointsnotexist";
    public boolean isExist=true;
    public boolean isInvalidValue=false;

    public Point2D[] points;
    public long[] ids;
    public boolean isID=false;
    public boolean isPoints=false;
    public TrafficTransferAnalystPoints(String trafficTransferAnalystPoints){
        if(trafficTransferAnalystPoints!=null){
            // Removing every space first lets the prefix checks below see "[{" even when the input
            // was written as "[ {".
            trafficTransferAnalystPoints=trafficTransferAnalystPoints.trim().replace(" ","");
            if(DEFAULT_VALUE.equals(trafficTransferAnalystPoints)){
                isExist=false;
            }else {
                JsonConverter jsonConverter=new JsonConverter();
                try{
                    // This test must come before the plain "[" test, which also matches it; for
                    // example "[1, 2]" becomes "[1,2]" and is read as the ids 1 and 2.
                    if(trafficTransferAnalystPoints.startsWith("[{")){
                        this.points=jsonConverter.to(trafficTransferAnalystPoints,Point2D[].class);
                        isPoints=true;
                    }else if(trafficTransferAnalystPoints.startsWith("[")){
                        this.ids=jsonConverter.to(trafficTransferAnalystPoints,long[].class);
                        isID=true;
                    }else {
                        isInvalidValue=true;
                    }
                }catch (JSONException e){
                    isInvalidValue=true;
                }
            }
        }else {
            isExist=false;
        }
    }
}
