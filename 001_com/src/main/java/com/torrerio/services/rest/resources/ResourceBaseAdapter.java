/*
 * Fills in every abstract hook of ResourceBase with a do-nothing default, so a subclass overrides
 * only what it needs. The write operations do nothing, the getters for content and for the request
 * entity return null, and the flags report that the resource exists but neither adds content nor
 * updates.
 */
package com.torrerio.services.rest.resources;

import com.torrerio.services.rest.HttpException;
import com.torrerio.services.rest.PostResult;
import com.torrerio.services.rest.commontypes.RequestEntityParamInfo;

import org.restlet.Context;
import org.restlet.Request;
import org.restlet.Response;
import org.restlet.data.Method;

public class ResourceBaseAdapter extends ResourceBase {

    public ResourceBaseAdapter(Context context, Request request, Response response) {
        super(context, request, response);
    }

    @Override
    public void addResourceContent(Object value) {

    }

    @Override
    public void create(Object value) throws HttpException {

    }

    @Override
    public PostResult createChild(Object value) throws HttpException {
        return null;
    }

    @Override
    public void doDelete() throws HttpException {
    }

    @Override
    public Object getChildResourceStatus(String childId) {
        return null;
    }

    @Override
    public Object getRequestEntityObject() throws HttpException {
        return null;
    }

    @Override
    public RequestEntityParamInfo getRequestEntityParamInfo(
            Method method) {
        return null;
    }

    @Override
    public Object getResourceContent() {
        return null;
    }

    @Override
    public boolean isAddContent() {
        return false;
    }

    /**
     * Reporting true means a subclass that does not override this is never treated as missing.
     */
    @Override
    public boolean isResourceExist() {
        return true;
    }

    @Override
    public boolean isUpdate() {
        return false;
    }

    @Override
    public void update(Object value) throws HttpException {

    }

}
