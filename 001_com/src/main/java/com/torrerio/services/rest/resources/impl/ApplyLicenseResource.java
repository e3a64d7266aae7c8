/*
 * Handles RJSON license applications. A read returns an empty JSON object. An update turns the
 * request body into an IExpressServerInfo whose address is checked; a blank, non-http,
 * self-referring or bad-IP address ends in an HTTP 400 error. The address is then probed, and only
 * if it answers true is it written to the server configuration and set as the license server. The
 * template model gains a prompt when a system property marks the license server as unreachable.
 */
package com.torrerio.services.rest.resources.impl;

import com.torrerio.server.config.ConfigWriter;
import com.torrerio.server.config.IExpressServerInfo;
import com.torrerio.server.config.impl.MobileConfigWriter;
import com.torrerio.services.rest.HttpException;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.ServerLicenseChecker;

import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.json.JSONObject;
import org.restlet.Context;
import org.restlet.Request;
import org.restlet.Response;
import org.restlet.data.Status;
import org.slf4j.cal10n.LocLogger;

/**
 * RJSON格式的申请许可请求交由该类的实例进行处理。
 */
public class ApplyLicenseResource extends ManagerResourceBase {
    private static final LocLogger logger = LogUtil.getLocLogger(ApplyLicenseResource.class);
    private static final String licenseServerNotAccessedKey = "iExpress.licenseServer.notAccessed";
    private final MobileConfigWriter mobileConfigWriter = MobileConfigWriter.getInstance();
    private ConfigWriter configWriter;
    private String requireLicenseMessage;
    private String rootRefUrl;

    /**
     * 创建ApplyLicenseResource类的实例。
     *
     * @param context  Restlet的Context
     * @param request  Restlet的Request
     * @param response Restlet的Response
     */
    public ApplyLicenseResource(Context context, Request request, Response response) {
        super(context, request, response);
        setSupportedOperations(util.supportedOperations("GET", "PUT"));
        configWriter = util.getServerConfiguration().getWriter();
        String licenseServerNotAccessed = System.getProperty(licenseServerNotAccessedKey);
        // The prompt is set only when the property exists and parses as true; otherwise it stays
        // null and getCustomVariableMap adds nothing.
        if (licenseServerNotAccessed != null && Boolean.parseBoolean(licenseServerNotAccessed)) {
            requireLicenseMessage = "许可服务器不可达，是否重新申请许可?";
        }
        String rootRefString = request.getRootRef().toString();
        rootRefUrl = rootRefString.substring(0, rootRefString.lastIndexOf('/') + 1);
	}

    /**
     * 获取RJSON格式的资源表述。
     *
     * @return RJSON格式的资源表述
     */
    @Override
    public Object getResourceContent() {
        return new JSONObject();
    }

    /**
     * 判断请求的资源是否存在。
     *
     * @return 若请求的资源存在，则返回true，否则返回false
     */
    @Override
    public final boolean isResourceExist() {
        return true;
    }

    /**
     * 对请求中的RJSON格式的数据以及对应的对象进行校验。若校验不通过，则进入异常处理流程。
     *
     * @param obj 与请求中数据对应的对象
     */
    public final void checkRequestEntityObjectValid(Object obj) {
        if (obj == null) {
            throwBadRequest("许可服务器对象不能为空");
            return;
        }
        if (!(obj instanceof IExpressServerInfo)) {
            throwBadRequest("许可服务器对象类型不正确");
            return;
        }
        IExpressServerInfo expressServerInfoObj = (IExpressServerInfo) obj;
        String address = expressServerInfoObj.address;
        // Each failed check throws through throwBadRequest, so later checks only see an address
        // that passed the earlier ones.
        if (StringUtils.isBlank(address)) {
            throwBadRequest("许可服务器地址不能为空");
        }
        // address需为http(s)协议格式
        if (!address.startsWith("http") || !address.contains(":")) {
            throwBadRequest("许可服务器地址格式不正确");
        }
        // 排除自己申请的场景
        if (StringUtils.equals(address, rootRefUrl)) {
            throwBadRequest("不能向自己申请许可");
        }

        int indexOfHttp = address.indexOf("http://") + 7;
        int index = address.lastIndexOf(':');
        String ipAddress = address.substring(indexOfHttp, index);

        if (!util.checkIPValid(ipAddress)) {
            throwBadRequest("许可服务器地址格式不正确");
        }
    }

    /**
     * 将请求中的RJSON格式的数据转成对应的对象。
     *
     * @return 与请求中数据对应的对象
     */
    @Override
    public final Object getRequestEntityObject() {
        return util.getRequestEntityObject(this, IExpressServerInfo.class);
    }

    /**
     * 将对象中的信息写入到配置模块中。
     *
     * @param obj 待写入信息的对象
     */
    @Override
    public void update(Object obj) {
        IExpressServerInfo expressServerInfo = (IExpressServerInfo) obj;
        // 检测许可服务器可达性
        String isOnlineUrl = expressServerInfo.address + "services/onLineLicense.rjson";
        // The probe URL is the address followed directly by services/onLineLicense.rjson. Any
        // reply other than true leaves the configuration untouched, and the method returns without
        // error.
        boolean licenseServerAccessed = Boolean.parseBoolean(mobileConfigWriter.sendRequestWithResponse(isOnlineUrl, "GET", null));
        if (licenseServerAccessed) {
            configWriter.updateIExpressServerInfo(expressServerInfo);
            ServerLicenseChecker.setLicenseServer(expressServerInfo.address);
            try {
                // Pauses three seconds after switching license servers; on interruption the
                // interrupt flag is restored so callers can still see it.
                Thread.sleep(3000);
            } catch (InterruptedException e) {
                logger.warn(e.getMessage(), e.getCause());
                Thread.currentThread().interrupt();
            }
        }
    }

    /**
     * 获取FreeMarker的数据模型。
     *
     * @return FreeMarker的数据模型
     */
    @Override
    public Map getCustomVariableMap() {
        // Starts from the model built with the resource content and adds requireLicenseMsg only
        // when the prompt was set in the constructor.
        Map map = getCustomVariableMapWithContent();
        if (requireLicenseMessage != null) {
            map.put("requireLicenseMsg", requireLicenseMessage);
        }
        return map;
    }

    /**
     * Always throws an HttpException with status 400 and the given message; it never returns
     * normally.
     */
    private void throwBadRequest(String message) {
        HttpException exception = new HttpException(message);
        exception.setErrorStatus(Status.CLIENT_ERROR_BAD_REQUEST);
        throw exception;
    }
}
