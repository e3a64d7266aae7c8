/*
 * Takes member reports sent by POST and passes them to the shared monitor. The body is parsed as a
 * Member. checkRequestEntityObjectValid rejects a null body, a null id or null services with 400
 * Bad Request and a localized message. addResourceContent then gets the monitor from
 * MonitorFactory, calls start and updates the monitor with the member.
 */
package com.torrerio.services.cluster.rest;

import com.torrerio.services.cluster.MonitorFactory;
import com.torrerio.services.cluster.api.Monitor;
import com.torrerio.services.cluster.resource.ClusterRESTResource;
import com.torrerio.services.components.commontypes.Member;
import com.torrerio.services.rest.HttpException;
import com.torrerio.services.rest.resources.ResourceBaseAdapter;
import com.torrerio.services.util.ResourceManager;

import java.util.ArrayList;
import java.util.List;

import org.restlet.Context;
import org.restlet.Request;
import org.restlet.Response;
import org.restlet.data.MediaType;
import org.restlet.data.Status;

/**
 * <p>Title: 监控器根资源类 </p>
 * <p>Description: 监控器根资源类。“POST”方法向监控器报告一个“member”。</p>
 * 
 */

public class MonitorReportsResource extends ResourceBaseAdapter {

    /**
     * Message bundle for the localized error texts, shared by all instances.
     */
    private static ResourceManager resourceMessages = new ResourceManager("com.torrerio.services.cluster.rest");

    public MonitorReportsResource(Context context, Request request, Response response) {
        super(context, request, response);
        List<String> operations = new ArrayList<String>();
        operations.add("POST");
        // POST is the only verb listed.
        setSupportedOperations(operations);
    }

    @Override
    public List<MediaType> getSupportedMediaTypes() {
        List<MediaType> lstMediaTypes = super.getSupportedMediaTypes();
        if (lstMediaTypes != null) {
            // HTML is removed from the offered media types; a null list is returned unchanged.
            lstMediaTypes.remove(MediaType.TEXT_HTML);
        }
        return lstMediaTypes;
    }

    /**
     * 向监控器添加“member”子资源
     */
    public void addResourceContent(Object entity) {
        Member member = (Member) entity;
        Monitor monitor = MonitorFactory.getInstance();

        //启动监控器
        monitor.start();
        //向监控器更新成员
        monitor.update(member);
    }

    public void checkRequestEntityObjectValid(Object entity) {
        // A missing body is checked first, before the id and services checks.
        if (entity == null) {
            String msg = MonitorReportsResource.resourceMessages.getMessage(ClusterRESTResource.MonitorReportsResourceArgumentNull.name());
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, msg);
        }

        Member member = (Member) entity;

        if (member.id == null) {
            String msg = MonitorReportsResource.resourceMessages.getMessage(
                    ClusterRESTResource.MonitorReportsResourceMemberIdNull.name());
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, msg);
        }

        // The services field must be non-null, but an empty service list passes.
        if (member.services == null) {
            String msg = MonitorReportsResource.resourceMessages.getMessage(
                    ClusterRESTResource.MonitorReportsResourceMemberServicesNull.name());
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, msg);
        }
    }

    @Override
    public Object getRequestEntityObject() {
        return getRequestEntityObject(Member.class);
    }

    public boolean isAddContent() {
        // Constant true, whatever the request.
        return true;
    }

}
