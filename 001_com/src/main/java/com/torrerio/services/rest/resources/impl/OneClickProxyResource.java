/*
 * For the iExpress product only, lists the services a remote server publishes and publishes
 * proxies for them. GET reads serviceurl and remotetoken from the URL parameters. POST reads the
 * same from a OneClickPostParamter body, plus optional component names. Both paths call
 * fetchRemoteServiceInfos, which requests "<serviceurl>.json" through restClient and groups the
 * returned entries by component. POST then filters that list by the requested names and passes it
 * to OneClickProxyPublisher, returning the publisher's output as customResult.
 */
package com.torrerio.services.rest.resources.impl;

import com.torrerio.iexpress.web.commontypes.RemoteService;
import com.torrerio.iexpress.web.proxy.OneClickProxyPublisher;
import com.torrerio.services.rest.HttpException;
import com.torrerio.services.rest.PostResult;
import com.torrerio.services.util.ProductTypeUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.restlet.Client;
import org.restlet.Context;
import org.restlet.Request;
import org.restlet.Response;
import org.restlet.data.Method;
import org.restlet.data.Protocol;
import org.restlet.data.Status;

public class OneClickProxyResource extends ManagerResourceBase {

    /**
     * Created in the constructor, one per resource instance, and used for every remote
     * service-list request.
     */
    private Client                              restClient;
    /**
     * Entries whose interfaceType equals one of these class names are skipped while fetching, so
     * they are neither listed by GET nor published by POST.
     */
    private static final String[]               excludedInterfaceTypes = new String[] { "com.torrerio.services.wcs.WCSServlet",
                                                                "com.torrerio.services.wps.WPSServlet",
                                                                "com.torrerio.services.handler.HandlerServlet",
                                                                "com.torrerio.geoprocessor.services.GeoprocessorServlet" };

    @Override
    public boolean isResourceExist() {
        // The resource exists only when the product type is iExpress; for any other product it is
        // reported as absent.
        return ProductTypeUtil.getProductType().equals(ProductTypeUtil.ProductType.iExpress);
    }

    @Override
    public Map<?, ?> getCustomVariableMap() {
        return super.getCustomVariableMapWithContent();
    }

    public OneClickProxyResource(Context context, Request request, Response response) {
        super(context, request, response);
        setSupportedOperations(util.supportedOperations(Method.HEAD.toString(), Method.POST.toString(),
                Method.GET.toString()));
        // The client gets its own new Context, so turning its logger off on the next line affects
        // only this client.
        restClient = new Client(new Context(), Protocol.HTTP);
        //关闭客户端日志
        restClient.getContext().getLogger().setLevel(Level.OFF);
    }

    private RemoteService buildRemoteServiceFromParams() {
        Map<?, ?> params = getURLParameter();
        // Missing parameters give a null URL or token; a null URL makes fetchRemoteServiceInfos
        // return an empty list without any request.
        String serviceurl = (String) params.get("serviceurl");
        String token = (String) params.get("remotetoken");
        RemoteService service = new RemoteService();
        service.setServiceURL(serviceurl);
        service.setToken(token);
        return service;
    }

    @Override
    public final Object getResourceContent() {
        RemoteService remoteService = buildRemoteServiceFromParams();
        // GET never fails because of the remote side: an unreachable server, an error status or
        // unparsable JSON all produce an empty or partial list.
        return fetchRemoteServiceInfos(remoteService);
    }

    @Override
    public void checkRequestEntityObjectValid(Object paramValidObj) {
        // Only null is rejected; the fields are not validated, so a null serviceUrl leads to an
        // empty list being handed to the publisher.
        if (paramValidObj == null) {
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST,
                    "requestEntity.null");
        }
    }

    /**
     * POST body: the remote service URL, an optional token, and the component names to publish; a
     * null or empty name array means all components.
     */
    public static class OneClickPostParamter {
        public String   serviceUrl;
        public String   remoteToken;
        public String[] toPublishServices;
    }

    @Override
    public final Object getRequestEntityObject() {
        return util.getRequestEntityObject(this, OneClickPostParamter.class);
    }

    @Override
    public PostResult createChild(Object paramObj) {
        OneClickPostParamter params = (OneClickPostParamter) paramObj;
        RemoteService remoteService = new RemoteService();
        remoteService.setServiceURL(params.serviceUrl);
        remoteService.setToken(params.remoteToken);
        String[] serviceNames = params.toPublishServices;
        // The service list is fetched again here from the remote server instead of being taken
        // from the client, so only components the server currently reports can be published.
        List<OneClickProxyPublisher.RemoteServiceInfo> serviceInfos = fetchRemoteServiceInfos(remoteService);
        List<OneClickProxyPublisher.RemoteServiceInfo> publishingServices = null;
        if (ArrayUtils.isEmpty(serviceNames)) {
            publishingServices = serviceInfos;
        } else {
            publishingServices = new ArrayList<OneClickProxyPublisher.RemoteServiceInfo>();
            for (OneClickProxyPublisher.RemoteServiceInfo componentInfo : serviceInfos) {
                // Matching is on componentName, and requested names absent from the remote list
                // are ignored; for example, remote components A, B and C with toPublishServices
                // ["B","X"] publish only B.
                if (!(ArrayUtils.contains(serviceNames, componentInfo.componentName))) {
                    continue;
                }
                publishingServices.add(componentInfo);
            }
        }
        OneClickProxyPublisher publisher = new OneClickProxyPublisher(util.getConfiguration(), remoteService);
        List<?> proxedServiceInfos = publisher.publish(publishingServices);
        PostResult result = new PostResult();
        // Only customResult is set; childID and childUrl stay unset.
        result.customResult = proxedServiceInfos;
        return result;
    }

    private List<OneClickProxyPublisher.RemoteServiceInfo> fetchRemoteServiceInfos(RemoteService remoteService) {

        List<OneClickProxyPublisher.RemoteServiceInfo> servliceInfos = new ArrayList<OneClickProxyPublisher.RemoteServiceInfo>();

        // A null service or a blank URL returns an empty list without contacting the remote
        // server.
        if (remoteService == null || StringUtils.isBlank(remoteService.getServiceURL())) {
            return servliceInfos;
        }
        String allServiceInfoURL = remoteService.getServiceURL();
        allServiceInfoURL += ".json";
        if (StringUtils.isNotBlank(remoteService.getToken())) {
            allServiceInfoURL += "?token=";
            allServiceInfoURL += remoteService.getToken();
        }

        Request request = new Request(Method.GET, allServiceInfoURL);
        Response response = restClient.handle(request);
        // An error status or a blank body yields an empty list instead of an exception.
        if (response.getStatus().isError()) {
            return servliceInfos;
        }
        String serviceInfoJson = response.getEntityAsText();
        if (StringUtils.isBlank(serviceInfoJson)) {
            return servliceInfos;
        }

        try {
            // The body must be a JSON array of objects with name, interfaceType, componentType and
            // url; a JSONException returns whatever components were collected before the bad
            // entry.
            JSONArray jsonArray = new JSONArray(serviceInfoJson);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject serviceInfo = jsonArray.getJSONObject(i);
                String name = serviceInfo.getString("name");
                // The name is split on "/": "world/rest" gives component "world" and interface
                // "rest".
                String componentName = name.split("/")[0];
                String interfaceName = name.split("/")[1];
                String interfaceType = serviceInfo.getString("interfaceType");
                if(ArrayUtils.contains(excludedInterfaceTypes ,interfaceType)){
                    continue;
                }
                // The first entry for a component creates it and takes componentType from that
                // entry; later entries for the same component append an interface name, type and
                // URL, keeping the three lists aligned by index.
                if (findComponentInfo(servliceInfos,componentName) == null) {
                    OneClickProxyPublisher.RemoteServiceInfo existingComponent = new OneClickProxyPublisher.RemoteServiceInfo();
                    existingComponent.componentName = componentName;
                    existingComponent.componentType = serviceInfo.getString("componentType");
                    servliceInfos.add(existingComponent);
                }
                OneClickProxyPublisher.RemoteServiceInfo existingComponent = findComponentInfo(servliceInfos,componentName);
                existingComponent.interfaceNames.add(interfaceName);
                existingComponent.interfaceTypes.add(interfaceType);
                existingComponent.servicesURL.add(serviceInfo.getString("url"));
            }
            return servliceInfos;
        } catch (JSONException e) {
            return servliceInfos;
        }
    }

    /**
     * Linear search comparing names with the null-tolerant StringUtils.equals; returns the first
     * match, or null when none matches.
     */
    private OneClickProxyPublisher.RemoteServiceInfo findComponentInfo(List<OneClickProxyPublisher.RemoteServiceInfo> servliceInfos, String componentName){
        for (OneClickProxyPublisher.RemoteServiceInfo remoteServiceInfo : servliceInfos) {
            if (StringUtils.equals(remoteServiceInfo.componentName,componentName )) {
                return remoteServiceInfo;
            }
        }
        return null;
    }
}
