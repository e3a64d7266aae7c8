/*
 * Updates one turn weight at a network node; the turn is given by the node and by the edges it
 * goes from and to. getUpdateParams decodes those three IDs from the request path into a map under
 * "nodeID", "fromEdgeID" and "toEdgeID". updateWeight reads them back together with the dataset
 * name and weight field, takes the new weight from the request body and calls the inherited
 * analyst. A failed update is logged and answered with HTTP 400.
 */
package com.torrerio.services.rest.resources.impl;

import ch.qos.cal10n.IMessageConveyor;
import ch.qos.cal10n.MessageConveyor;

import com.torrerio.services.rest.HttpException;
import com.torrerio.services.rest.decoders.JsonDecoder;
import com.torrerio.services.util.ResourceManager;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.restlet.Context;
import org.restlet.Request;
import org.restlet.Response;
import org.restlet.data.Reference;
import org.restlet.data.Status;
import org.slf4j.cal10n.LocLogger;
import org.slf4j.cal10n.LocLoggerFactory;

public class TurnNodeWeightResource extends WeightResourceBase {
    /**
     * Localized logger built for the default locale; here it only records the warning for a failed
     * update.
     */
    private IMessageConveyor messageConveyor = new MessageConveyor(Locale.getDefault());
    private LocLoggerFactory locLoggerFactory = new LocLoggerFactory(messageConveyor);
    private LocLogger locLogger = locLoggerFactory.getLocLogger(this.getClass());

    /**
     * Same bundle name that the REST util uses; it supplies the failure message with the three
     * IDs.
     */
    private ResourceManager resourceManager = new ResourceManager("resource/NetworkanalystRestResource");

    public TurnNodeWeightResource(Context context, Request request, Response response) {
        super(context, request, response);
    }

    @Override
    protected Map getUpdateParams() {
        // Each path attribute must be JSON for a single int, such as "12". A value that does not
        // decode as an int is answered with HTTP 400 carrying the decoder's message.
        Map paraMap = new HashMap();
        String strNodeID = (String) (this.getRequest().getAttributes().get("nodeID"));

        String strPreEdgeID = (String) (this.getRequest().getAttributes().get("fromEdgeID"));
        String strNextEdgeID = (String) (this.getRequest().getAttributes().get("toEdgeID"));
        JsonDecoder decoder = new JsonDecoder();

        try {
            int nodeID = decoder.toObject(strNodeID, int.class);
            int fromEdgeID = decoder.toObject(strPreEdgeID, int.class);
            int toEdgeID = decoder.toObject(strNextEdgeID, int.class);

            paraMap.put("nodeID", nodeID);
            paraMap.put("fromEdgeID", fromEdgeID);
            paraMap.put("toEdgeID", toEdgeID);
        } catch (Exception e) {
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, e.getMessage(), e);
        }

        return paraMap;
    }

    @Override
    protected void updateWeight(Map params) {
        String datasetName = (String) params.get("networkDataName");
        datasetName = util.getRealDatasetName(datasetName);
        String weightFieldName = Reference.decode((String) params.get("weightField"));

        // Drops the text after the last '.', so "Length.json" becomes "Length"; a name without a
        // dot is used unchanged.
        if (weightFieldName.indexOf('.') != -1) {
            weightFieldName = weightFieldName.substring(0, weightFieldName.lastIndexOf('.'));
        }

        int nodeID = (Integer) params.get("nodeID");
        int fromEdgeID = (Integer) params.get("fromEdgeID");
        int toEdgeID = (Integer) params.get("toEdgeID");
        // The request entity must already be a Double; unboxing it gives the new weight.
        double newWeight = (Double) getRequestEntityObject();

        // -Double.MAX_VALUE is the analyst's failure value. The three IDs fill the same message
        // for both the log warning and the 400 response.
        if (transportationAnalyst.updateTurnNodeWeight(datasetName, nodeID, fromEdgeID, toEdgeID, weightFieldName, newWeight) == -Double.MAX_VALUE) {
            Integer[] temp = new Integer[3];
            temp[0] = nodeID;
            temp[1] = fromEdgeID;
            temp[2] = toEdgeID;
            locLogger.warn(resourceManager.getMessage("UPDATE_EDGEWEIGHT_FIAL", temp));
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST,
                    resourceManager.getMessage("UPDATE_EDGEWEIGHT_FIAL", temp));
        }
    }
}
