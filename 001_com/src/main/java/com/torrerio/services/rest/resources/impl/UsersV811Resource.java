/*
 * Returns one page of users for GET requests. It builds a UserSearchParameter from the query
 * parameters, filling defaults for anything absent, and hands it to the security manager's
 * getPageUsers. The same search parameter is attached to the returned page, so the client sees the
 * paging and ordering that were applied.
 */
package com.torrerio.services.rest.resources.impl;

import com.torrerio.services.components.commontypes.Page;
import com.torrerio.services.components.commontypes.SearchParameter;
import com.torrerio.services.rest.HttpException;
import com.torrerio.services.rest.util.JsonConverter;
import com.torrerio.services.security.SubjectType;
import com.torrerio.services.security.User;
import com.torrerio.services.security.UserSearchParameter;

import java.util.Map;

import org.json.JSONException;
import org.restlet.Context;
import org.restlet.Request;
import org.restlet.Response;
import org.restlet.data.Status;

public class UsersV811Resource extends SecurityResourceBase {

    public UsersV811Resource(Context context, Request request, Response response) {
        super(context, request, response);
        supportedOperations(new String[] { "GET" });
    }
    
    @Override
    public Page<User> getResourceContent() {
        Map<String, String> parameters = getURLParameter();
        UserSearchParameter searchParameter = new UserSearchParameter();
        // With no parameters at all, the search asks for page 1 of size 10, ordered by USERNAME
        // ascending.
        searchParameter.pageSize = parameters.get("pageSize") == null ? 10 : Integer
                .valueOf(parameters.get("pageSize"));
        searchParameter.currentPage = parameters.get("currentPage") == null ? 1 : Integer.valueOf(parameters
                .get("currentPage"));
        // Both enum values go through valueOf, so orderBy and orderType must match the constant
        // names exactly, e.g. "USERNAME" and "ASC".
        searchParameter.orderBy = UserSearchParameter.UserOrderBy.valueOf(parameters.get("orderBy") == null ? UserSearchParameter.UserOrderBy.USERNAME.name()
                : parameters.get("orderBy"));
        searchParameter.orderType = SearchParameter.OrderType.valueOf(parameters.get("orderType") == null ? "ASC" : parameters
                .get("orderType"));
        try {
            // keywords must be a JSON string array such as ["adm","ops"]. Malformed JSON becomes a
            // 400 response with a fixed message.
            searchParameter.keywords = JsonConverter.parseJson(parameters.get("keywords"), String[].class);
        } catch (JSONException e) {
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, "keywords are not valid json string.");
        }
        
        Page<User> pageUsers = securityManager.getPageUsers(searchParameter);
        pageUsers.setSearchParameter(searchParameter);
        return pageUsers;
    }

    @Override
    SubjectType getSubjectType() {
        return null;
    }

    @Override
    public Object getRequestEntityObject() throws HttpException {
        // Only GET is registered, so no request body is read and null is returned.
        return null;
    }
}
