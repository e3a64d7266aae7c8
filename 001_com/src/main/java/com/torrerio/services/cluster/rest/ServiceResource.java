/*
 * Looks up one named service on one cluster member, for GET and HEAD. The constructor reads the
 * service name and member id from the request attributes and strips a trailing extension from
 * each. It then URL-decodes the member id, finds the member in the shared cluster and keeps a copy
 * of its matching service. getResourceContent returns that copy, and isResourceExist reports
 * whether one was found.
 */
package com.torrerio.services.cluster.rest;

import com.torrerio.services.cluster.Cluster;
import com.torrerio.services.components.commontypes.Member;
import com.torrerio.services.components.commontypes.ServiceInfo;
import com.torrerio.services.rest.resources.ResourceBaseAdapter;

import java.util.ArrayList;
import java.util.List;

import org.restlet.Context;
import org.restlet.Request;
import org.restlet.Response;
import org.restlet.data.MediaType;
import org.restlet.data.Reference;

/**
 * <p>Title: 集群成员服务资源类</p>
 * <p>Description: 集群成员服务资源类。一个服务可能属于多个成员，但在每个成员中都是可以唯一标注的</p>
 */

public class ServiceResource extends ResourceBaseAdapter {

    /**
     * Copy of the matched service, or null when nothing matched.
     */
    private ServiceInfo service;

    public ServiceResource(Context context, Request request, Response response) {
        super(context, request, response);

        List<String> operations = new ArrayList<String>();
        operations.add("GET");
        operations.add("HEAD");
        setSupportedOperations(operations);

        //根据uri指定的 成员及服务的名字，得到用户请求的服务资源
        loadService();
    }

    @Override
    public List<MediaType> getSupportedMediaTypes() {
        List<MediaType> lstMediaTypes = super.getSupportedMediaTypes();
        if (lstMediaTypes != null) {
            lstMediaTypes.remove(MediaType.TEXT_HTML);
        }
        return lstMediaTypes;
    }

    private void loadService() {
        Cluster cluster = (Cluster) getRestContext().get("cluster");

        //得到服务名字,去除最后一个“.”及其后的后缀
        String serviceName = (String) getRequest().getAttributes().get("serviceName");
        // Only the part from the last dot onward is removed: "cache.v2.json" becomes "cache.v2",
        // and a name without a dot stays as it is.
        if (serviceName.indexOf('.') != -1) {
            serviceName = serviceName.substring(0, serviceName
                    .lastIndexOf('.'));
        }

        //得到成员ID,去除最后一个“.”及其后的后缀
        String memberId = (String) getRequest().getAttributes().get("memberId");
        if (memberId != null) {
            if (memberId.indexOf('.') != -1) {
                memberId = memberId.substring(0, memberId.lastIndexOf('.'));
            }

            // Only the member id is decoded; the service name is compared exactly as it arrived in
            // the attribute.
            Member member = cluster.getMember(Reference.decode(memberId));
            //如果该成员存在
            if (member != null) {
                //逐个查找该成员上是否有指定名字的服务
                for (ServiceInfo eachService : member.services) {
                    // Null entries and unnamed services are skipped.
                    if (eachService == null || eachService.name == null) {
                        continue;
                    }

                    // The loop has no break, so if several services share the name, the copy of
                    // the last one is kept.
                    if (eachService.name.equals(serviceName)) {
                        service = eachService.copy();
                    }
                }
            } else {
                // service is also left null when memberId is absent or no name matches, and
                // isResourceExist then reports false.
                service = null;
            }
        }

    }

    @Override
    public final Object getResourceContent() {
        return service;
    }

    @Override
    public final boolean isResourceExist() {

        return (service != null);
    }


}
