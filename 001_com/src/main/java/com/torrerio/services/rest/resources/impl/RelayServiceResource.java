/*
 * Reads and updates the relay service setting, which exists only when the product type is
 * iExpress. Both paths remove repeated remote services first. GET returns the configured setting
 * after deduplication. PUT deduplicates the posted setting, stores it in the configuration, and
 * then has the relay service manager refresh from the same object.
 */
package com.torrerio.services.rest.resources.impl;

import com.torrerio.server.config.RelayServiceSetting;
import com.torrerio.server.config.RemoteService;
import com.torrerio.services.rest.HttpException;
import com.torrerio.services.util.ProductTypeUtil;

import java.util.ArrayList;
import java.util.List;

import org.restlet.Context;
import org.restlet.Request;
import org.restlet.Response;
import org.restlet.data.Method;
import org.restlet.data.Status;

/**
 * RelayService 资源的访问入口, 相关配置的获取和更新
 */
public class RelayServiceResource extends ManagerResourceBase {

    public RelayServiceResource(Context context, Request request, Response response) {
        super(context, request, response);
        setupSupportedOperations();
    }

    private void setupSupportedOperations() {
        setSupportedOperations(util.supportedOperations(Method.GET.toString(), Method.HEAD.toString(),Method.PUT.toString()));
    }

    @Override
    public boolean isResourceExist(){
        // Any other product type makes the resource absent, and through isUpdate this also
        // disables updates.
        if(ProductTypeUtil.getProductType().equals(ProductTypeUtil.ProductType.iExpress)){
            return true;
        }
        return false;
    }

    @Override
    public Object getResourceContent() {
        RelayServiceSetting relayServiceSetting = util.getServerConfiguration().getRelayServiceSetting();
        // Deduplication writes a new list into the setting object obtained from the server
        // configuration before that object is returned.
        removeDuplicateRemoteServices(relayServiceSetting);
        return relayServiceSetting;
    }

    @Override
    public void checkRequestEntityObjectValid(Object paramValidObj) {
        if(paramValidObj == null){
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST,
                    "requestEntity.null");
        }
    }

    @Override
    public final Object getRequestEntityObject() {
        return util.getRequestEntityObject(this, RelayServiceSetting.class);
    }

    @Override
    public boolean isUpdate() {
        return isResourceExist();
    }

    @Override
    public void update(Object obj) {
        RelayServiceSetting relayServiceSetting = (RelayServiceSetting)obj;
        removeDuplicateRemoteServices(relayServiceSetting);
        // The configuration is written before the relay service manager refreshes, and both
        // receive the deduplicated object.
        util.getConfiguration().updateRelayServiceSetting(relayServiceSetting);
        util.getServer().getRelayServiceManager().refreshRelayServiceInfos(relayServiceSetting);
    }

    /**
     * Keeps the first occurrence of each RemoteService as judged by equals and preserves order, so
     * [A, B, A] becomes [A, B]. A null list is replaced with an empty one.
     */
    private void removeDuplicateRemoteServices(RelayServiceSetting relayServiceSetting) {

        List<RemoteService> trimmedRemoteServices = new ArrayList<RemoteService>();
        List<RemoteService> remoteServices = relayServiceSetting.remoteServices;

        if (remoteServices != null) {
            for (RemoteService remoteService : remoteServices) {
                if(!trimmedRemoteServices.contains(remoteService)){
                    trimmedRemoteServices.add(remoteService);
                }
            }
        }
        relayServiceSetting.remoteServices = trimmedRemoteServices;
    }
}
