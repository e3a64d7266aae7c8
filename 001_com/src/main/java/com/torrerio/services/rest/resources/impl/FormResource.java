/*
 * Serves a named transportation-analysis form page, and supplies the template variables that page
 * needs. The form name comes from the request's "formName" attribute with any extension removed.
 * Before any data is gathered, the network dataset named in the URL is checked against the
 * supported list. The weight and turn-weight names of that dataset are collected. Sibling
 * operation URLs are built by cutting the remaining URL at "/forms/" and appending each
 * operation's path.
 */
package com.torrerio.services.rest.resources.impl;

import com.torrerio.services.components.TransportationAnalyst;
import com.torrerio.services.rest.HttpException;
import com.torrerio.services.rest.resources.ResourceBaseAdapter;
import com.torrerio.services.util.ResourceManager;

import java.util.HashMap;
import java.util.Map;

import org.restlet.Context;
import org.restlet.Request;
import org.restlet.Response;
import org.restlet.data.Status;

public class FormResource extends ResourceBaseAdapter {

    /**
     * Built from this resource in the constructor; it resolves the analyst, the dataset name and
     * the supported dataset names for this request.
     */
    private TransportationAnalystRESTUtil restUtil;
    private ResourceManager resourceManager = new ResourceManager(
            "resource/NetworkanalystRestResource");

    public FormResource(Context context, Request request, Response response) {
        super(context, request, response);
        restUtil = new TransportationAnalystRESTUtil(this);
        setSupportedOperations(this.restUtil.toList("GET", "HEAD"));
    }

    @SuppressWarnings({"rawtypes", "unchecked"})
    @Override
    public Object getResourceContent() {
        // Everything from the first dot on is dropped, so "path.html" becomes "path"; a name
        // without a dot is returned as it is, and a missing attribute yields null.
        String formName = (String) getRequest().getAttributes().get("formName");
        if (formName != null && formName.indexOf('.') != -1) {
            formName = formName.substring(0, formName.indexOf('.')).trim();
        }
        return formName;
    }

    @Override
    public Map getCustomVariableMap() {
        Map<String, Object> objects = new HashMap<String, Object>();
        TransportationAnalyst ta = restUtil.getTransportationAnalyst();
        String networkDataName = restUtil.getNetworkDataName();

        // Rejects an unknown dataset with 404 before any weight names are requested from the
        // analyst.
        if (!restUtil.getSupportNetworkDatasetNames().contains(networkDataName)) {
            throw new HttpException(Status.CLIENT_ERROR_NOT_FOUND, resourceManager.getMessage(
                    "FormResource.getCustomVariableMap.networkDataset_not_Exist",
                    networkDataName));
        }

        String[] turnWeightNames = ta.getTurnWeightNames(networkDataName);
        String[] weightName = ta.getWeightNames(networkDataName);


        // Each URL keeps the text before "/forms/", so ".../RoadNet/forms/path" yields
        // ".../RoadNet/path". If "/forms/" is absent, indexOf returns -1 and substring throws
        // StringIndexOutOfBoundsException.
        String remainingURL = getRemainingURL();
        String pathurl = remainingURL.substring(0, remainingURL.indexOf("/forms/")) + "/path";
        String closestFacilityUrl = remainingURL.substring(0, remainingURL.indexOf("/forms/"))
                + "/closestfacility";
        String tspPathUrl = remainingURL.substring(0, remainingURL.indexOf("/forms/"))
                + "/tsppath";
        String mtspPathUrl = remainingURL.substring(0, remainingURL.indexOf("/forms/"))
                + "/mtsppath";
        String serviceAreaUrl = remainingURL.substring(0, remainingURL.indexOf("/forms/"))
                + "/servicearea";
        String weightMatrixUrl = remainingURL.substring(0, remainingURL.indexOf("/forms/"))
                + "/weightmatrix";
        String edgeWeightRootURL = remainingURL.substring(0, remainingURL.indexOf("/forms/"))
                + "/edgeweight";
        String turnNodeWeightRootURL = remainingURL.substring(0, remainingURL.indexOf("/forms/"))
                + "/turnnodeweight";


        objects.put("pathUrl", pathurl);
        objects.put("closestfacilityUrl", closestFacilityUrl);
        objects.put("tspPathUrl", tspPathUrl);
        objects.put("mtspPathUrl", mtspPathUrl);
        objects.put("serviceAreaUrl", serviceAreaUrl);
        objects.put("weightMatrixUrl", weightMatrixUrl);
        objects.put("edgeWeightRootURL", edgeWeightRootURL);
        objects.put("turnNodeWeightRootURL", turnNodeWeightRootURL);
        // The name arrays are passed as returned by the analyst, so the template receives whatever
        // the analyst gives, null included.
        objects.put("turnWeightNames", turnWeightNames);
        objects.put("weightNames", weightName);


        // The location URL is derived from the same "/forms/" prefix as the other operation URLs.
        String localtionURL = remainingURL.substring(0, remainingURL.indexOf("/forms/"))
                + "/location";
        objects.put("locationURL", localtionURL);
        return objects;
    }
}
