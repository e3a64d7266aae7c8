/*
 * Turns the URL query of a GET or HEAD request for instance access records into an
 * InstanceAccessQueryParameter. The constructor takes the record manager and the proxy node
 * manager from the server. getRequestParameter then reads, trims and checks each known parameter
 * in turn. Any bad value ends the request with HTTP 400 and a localized message. Subclasses build
 * their query from it and can use both managers, which are kept in protected fields.
 */
package com.torrerio.services.rest.resources.impl;

import com.torrerio.server.api.InstanceAccessRecordManager;
import com.torrerio.server.api.ProxyNodeManager;
import com.torrerio.server.commontypes.InstanceAccessQueryParameter;
import com.torrerio.services.rest.HttpException;
import com.torrerio.services.util.ResourceManager;

import org.apache.commons.lang.StringUtils;
import org.restlet.Context;
import org.restlet.Request;
import org.restlet.Response;
import org.restlet.data.Status;

/**
 * 获取请求记录资源基类。
 *
 */
public abstract class RequestsResourceBase extends ManagerResourceBase {
    /**
     * Static, so every subclass uses the same localized message lookup.
     */
    protected static final ResourceManager resource = ManagementResourceUtil.getResourceManager();

    /**
     * Message key whose {0} placeholder is filled with the name of the parameter that failed to
     * parse.
     */
    private static final String argumentNotInvalidNumber = "Argument.notInvalid.number";

    protected InstanceAccessRecordManager recordManager;
    protected ProxyNodeManager proxyNodeManager;

    public RequestsResourceBase(Context context, Request request, Response response) {
        super(context, request, response);

        // Only reads are allowed; other HTTP methods are not listed as supported.
        this.setSupportedOperations(util.supportedOperations("GET", "HEAD"));
        this.recordManager = util.getServer().getInstanceAccessRecordManager();
        this.proxyNodeManager = util.getServer().getProxyNodeManager();
    }

    protected InstanceAccessQueryParameter getRequestParameter() {
        // Checked before any parsing, so a server without a record manager answers 400 whatever
        // the query holds.
        if (recordManager == null) {
            throw new HttpException(400, resource.getMessage("ServerStatus.instanceAccessRecordManager.notExist"));
        }

        InstanceAccessQueryParameter parameter = new InstanceAccessQueryParameter();

        String startTimeStr = getURLParameter().get("startTime");
        // An absent or empty value leaves the field at its default value; only text that is
        // present is parsed.
        if (StringUtils.isNotEmpty(startTimeStr)) {
            try {
                parameter.startTime = Long.parseLong(startTimeStr.trim());
            } catch (NumberFormatException ex) {
                // 参数[{0}]不是有效的数字
                throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, resource.getMessage(argumentNotInvalidNumber, "startTime"), ex);
            }
        }

        String endTimeStr = getURLParameter().get("endTime");
        if (StringUtils.isNotEmpty(endTimeStr)) {
            try {
                parameter.endTime = Long.parseLong(endTimeStr.trim());
                // A parsed end time of zero or less is rejected, so endTime=0 gives a 400 rather
                // than meaning "no limit".
                if (parameter.endTime <= 0) {
                    throw new HttpException(400, resource.getMessage("ServicesAccessListsResource.getResourceContent.endTime.must.greaterThan.zero"));
                }
            } catch (NumberFormatException ex) {
                // 参数[{0}]不是有效的数字
                throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, resource.getMessage(argumentNotInvalidNumber, "endTime"), ex);
            }
        }

        // A negative start time is clamped rather than rejected, so startTime=-5 becomes 0.
        if (parameter.startTime < 0) {
            parameter.startTime = 0;
        }
        // The order check runs only when endTime is positive; startTime=100 with endTime=50 gives
        // 400, while equal values pass.
        if (parameter.endTime > 0 && parameter.endTime < parameter.startTime) {
            throw new HttpException(400, resource.getMessage("ServicesAccessListsResource.getResourceContent.endTime.must.greaterThan.startTime"));
        }

        String startRecordStr = getURLParameter().get("startRecord");
        if (StringUtils.isNotEmpty(startRecordStr)) {
            try {
                parameter.startRecord = Integer.parseInt(startRecordStr.trim());
            } catch (NumberFormatException ex) {
                // 参数[{0}]不是有效的数字
                throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, resource.getMessage(argumentNotInvalidNumber, "startRecord"), ex);
            }
        }

        String expectCountStr = getURLParameter().get("expectCount");
        if (StringUtils.isNotEmpty(expectCountStr)) {
            try {
                parameter.expectCount = Integer.parseInt(expectCountStr.trim());
            } catch (NumberFormatException ex) {
                // 参数[{0}]不是有效的数字
                throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, resource.getMessage(argumentNotInvalidNumber, "expectCount"), ex);
            }
        } else {
            // When expectCount is absent at most 2000 records are asked for; an explicit value has
            // no range check, so 0 or a negative number passes through.
            parameter.expectCount = 2000;
        }

        String userNameStr = getURLParameter().get("userName");
        if (StringUtils.isNotEmpty(userNameStr)) {
            // A value of only spaces passes isNotEmpty and is stored as an empty string after
            // trimming.
            parameter.userName = userNameStr.trim();
        }
        String proxyNode = getURLParameter().get("proxyNode");
        if (StringUtils.isNotEmpty(proxyNode)) {
            parameter.proxyNode = proxyNode.trim();
        }
        return parameter;
    }

}
