/*
 * Reports and edits the connection state of mobile and iExpress clients. The constructor loads
 * each client type's offline authorization list from the authority file. getResourceContent
 * combines the sizes of those lists with the connection counts and the per-address last-connect
 * times held by MobileConnectionInfo into one JSON string. For PUT, the body is read as a string,
 * checkRequestEntityObjectValid checks its IP part, and update removes that address from the
 * matching client type's connection map. It then stores the map back and resets that type's
 * available connection count.
 */
package com.torrerio.services.rest.resources.impl;

import com.torrerio.server.config.ClientType;
import com.torrerio.server.config.MobileConnectionInfo;
import com.torrerio.server.config.MobileInfo;
import com.torrerio.server.config.MobileOffLineInfo;
import com.torrerio.server.config.impl.MobileConfigWriter;
import com.torrerio.services.rest.HttpException;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.OperationResourceManager;
import com.torrerio.services.util.ResourceManager;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;
import org.restlet.Context;
import org.restlet.Request;
import org.restlet.Response;
import org.restlet.data.Status;
import org.slf4j.cal10n.LocLogger;

/**
 * Description: mobile客户端资源展现及处理类
 */
public class ClientInfoResource extends ManagerResourceBase {

    // 本类使用资源文件
    private ResourceManager resourceManager = ManagementResourceUtil.getResourceManager();

    // 记录系统日志
    private static ResourceManager logResourceManager = ManagementResourceUtil.getResourceManager();

    // 记录操作日志
    private static OperationResourceManager operationResourceManager = ManagementResourceUtil.getOperationResourceManager();

    // 针对日志的记录类
    static LocLogger logger = LogUtil.getLocLogger(InterfaceSettingsResource.class, ClientInfoResource.logResourceManager);

    // 操作日志的记录类
    static LocLogger operationLogger = LogUtil.getOperationLocLogger(InterfaceSettingsResource.class, ClientInfoResource.operationResourceManager);

    // 获取离线授权类
    private MobileConfigWriter mobileConfigWriter = MobileConfigWriter.getInstance();

    // 记录授权mobile客户端离线授权信息
    private List<MobileOffLineInfo> mobileOffLineInfos;

    // 记录授权iExpress客户端离线授权信息
    private List<MobileOffLineInfo> iExpressOffLineInfos;

    public ClientInfoResource(Context context, Request request, Response response) {
        super(context, request, response);
        // Both offline lists are read once per resource instance, and only their sizes are
        // reported.
        String authourityFile = ManagementRestUtil.getAuthourityFile();
        //获取mobile离线授权移动配置信息
        mobileOffLineInfos = mobileConfigWriter.loadAuthorizedInfos(authourityFile, ClientType.MOBILE.name());
        //获取iExpress离线授权移动配置信息
        iExpressOffLineInfos = mobileConfigWriter.loadAuthorizedInfos(authourityFile, ClientType.IEXPRESS.name());
        // Allows GET, HEAD and PUT.
        this.setSupportedOperations(this.util.supportedOperations("GET", "HEAD", "PUT"));
    }

    /**
     * @return JSONObject对象的字符串，mobile及iExpress客户端信息
     */
    @Override
    public Object getResourceContent() {
        // Mobile values go under unprefixed keys such as maxConnectCount and connInfo, and
        // iExpress values go under keys prefixed with iExpress.
        JSONObject jsonObject = new JSONObject();
        // 获得mobile最大连接数量
        int moibleMaxConnectCount = MobileConnectionInfo.getMobileMaxConnectCount();
        // 获得mobile可用连接数量
        int mobileAvaliableConnectCount = MobileConnectionInfo.getMobileAvaliableConnectCount();

        // 获得mobile客户端地址及其最新访问日期
        Map<String, MobileInfo> mobileConnInfo = MobileConnectionInfo.getMobileConnInfo();
        // Maps each client address to its last connect time, formatted with the pattern yyyy-MM-dd
        // HH:mm:ss.
        Map<String, String> connInfo = new HashMap<String, String>();
        for (Map.Entry<String, MobileInfo> entry : mobileConnInfo.entrySet()) {
            String key = entry.getKey();
            Date date = entry.getValue().getLastConnectTime();
            // A fresh formatter is created for each entry, so no SimpleDateFormat instance is
            // shared between requests.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            String lastConnectTime = sdf.format(date);
            connInfo.put(key, lastConnectTime);
        }

        // 获得IExpress最大连接数量
        int iExpressMaxConnectCount = MobileConnectionInfo.getiExpressMaxConnectCount();
        // 获得IExpress可用连接数量
        int iExpressAvailableConnectCount = MobileConnectionInfo.getiExpressAvailableConnectionCount();

        // 获得iExpress客户端地址及其最新访问日期
        Map<String, MobileInfo> iExpressConnInfo = MobileConnectionInfo.getiExpressConnInfo();
        Map<String, String> iExpressMgrConnInfo = new HashMap<String, String>();
        for (Map.Entry<String, MobileInfo> entry : iExpressConnInfo.entrySet()) {
            String key = entry.getKey();
            Date date = entry.getValue().getLastConnectTime();
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            String lastConnectTime = sdf.format(date);
            iExpressMgrConnInfo.put(key, lastConnectTime);
        }

        // A JSONException is only logged as a warning. The keys added before the failure stay in
        // the object, and the partial object is still returned as a string.
        try {
            jsonObject.put("maxConnectCount", moibleMaxConnectCount);
            jsonObject.put("availableConnectCount", mobileAvaliableConnectCount);
            jsonObject.put("offLineConnectCount", mobileOffLineInfos.size());
            jsonObject.put("connInfo", connInfo);
            jsonObject.put("iExpressMaxConnectCount", iExpressMaxConnectCount);
            jsonObject.put("iExpressAvailableConnectCount", iExpressAvailableConnectCount);
            jsonObject.put("iExpressOffLineConnectCount", iExpressOffLineInfos.size());
            jsonObject.put("iExpressMgrConnInfo", iExpressMgrConnInfo);
        } catch (JSONException e) {
            ClientInfoResource.logger.warn(ClientInfoResource.logResourceManager.getMessage("ClientInfoResource.json.exception"), e);
        }
        return jsonObject.toString();
    }

    /**
     * 删除指定客户端的连接信息
     * @param requestEntityObject 字符串，格式为“IP_客户端类型”
     */
    @Override
    public void update(Object requestEntityObject) {
        String[] params = ((String) requestEntityObject).split("_");
        String deleteIp = params[0];
        ClientType clientType = ClientType.valueOf(params[1]);
        Map<String,MobileInfo> connInfo = getConnInfo(clientType);
        // An unknown address, or a type with no map, leaves everything unchanged. Otherwise the
        // entry is removed and the same map is handed back through setConnInfo.
        if(connInfo != null && connInfo.containsKey(deleteIp)){
            connInfo.remove(deleteIp);
            setConnInfo(clientType,connInfo);
        }
    }

    /**
     * Returns null for any client type other than MOBILE and IEXPRESS.
     */
    private Map<String,MobileInfo> getConnInfo(ClientType clientType){
        Map<String,MobileInfo> connInfo = null;
        if(clientType.equals(ClientType.MOBILE)){
            connInfo = MobileConnectionInfo.getMobileConnInfo();
        }else if(clientType.equals(ClientType.IEXPRESS)){
            connInfo = MobileConnectionInfo.getiExpressConnInfo();
        }
        return connInfo;
    }

    /**
     * The available count is reset before the map is stored. Any other client type is ignored.
     */
    private void setConnInfo(ClientType clientType, Map<String,MobileInfo> connInfo){
        if(clientType.equals(ClientType.MOBILE)){
            MobileConnectionInfo.resetMobileAvaliableConnectCount(true);
            MobileConnectionInfo.setMobileConnInfo(connInfo);
        }else if(clientType.equals(ClientType.IEXPRESS)){
            MobileConnectionInfo.resetiExpressAvaliableConnectCount(true);
            MobileConnectionInfo.setiExpressConnInfo(connInfo);
        }
    }

    @Override
    public final Object getRequestEntityObject() {
        // The PUT body is delivered as a plain string.
        return this.util.getRequestEntityObject(this, String.class);
    }

    /**
     * 验证表单中参数正确性
     * @param obj 字符串，格式为“IP_客户端类型”
     */
    public final void checkRequestEntityObjectValid(Object obj) {
        // Only the part before the first underscore is validated here. The client type is checked
        // later, when update calls ClientType.valueOf.
        if (obj == null) {
            String message = this.resourceManager.getMessage(
                    "ManagementRestUtil.argument.null", new String[]{"checkRequestEntityObjectValid", "deleteIps"});
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, message);
        }
        String ip = ((String) obj).split("_")[0];
        if (ip == null || "".equals(ip.trim())) {
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, this.resourceManager.getMessage("ClientInfoResource.checkRequestEntityObjectValid.ipInvalid"));
        }

        String[] addressItems = ip.split("\\.");
        for (int i = 0; i < addressItems.length; i++) {
            if (!isNumeric(addressItems[i])) {
                throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, this.resourceManager.getMessage("ClientInfoResource.checkRequestEntityObjectValid.ipInvalid"));
            }
        }
    }


    /**
     * 判断字符串是否是数字
     *
     * @param str 字符串
     * @return true是数字；false不是数字
     */
    private boolean isNumeric(String str) {
        // Any parse failure is logged at debug level on the operation logger and yields false.
        try {
            Integer.parseInt(str);
            return true;
        } catch (Exception e) {
            operationLogger.debug(e.getMessage(), e);
        }
        return false;
    }

}
