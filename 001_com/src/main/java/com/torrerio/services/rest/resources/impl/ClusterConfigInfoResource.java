/*
 * Reads and updates the cluster setting through GET, HEAD and PUT. On PUT, the body is bound to a
 * ClusterSetting and checked for presence and type. Its token is then encrypted with DESUtil, and
 * the setting is written to the configuration, followed by an operation log entry that appends the
 * request's basic log info. On GET, the stored setting is returned with its token decrypted.
 * getRequestEntityParamInfo describes the PUT body with the name-to-type map built by
 * getFieldMappingForClass.
 */
package com.torrerio.services.rest.resources.impl;

import com.torrerio.server.config.ClusterSetting;
import com.torrerio.services.rest.HttpException;
import com.torrerio.services.rest.commontypes.RequestEntityParamInfo;
import com.torrerio.services.rest.management.util.ManagementUtil;
import com.torrerio.services.util.DESUtil;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.OperationResourceManager;
import com.torrerio.services.util.log.OperationLogBasicInfo;

import java.beans.BeanInfo;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.restlet.Context;
import org.restlet.Request;
import org.restlet.Response;
import org.restlet.data.Method;
import org.restlet.data.Status;
import org.slf4j.cal10n.LocLogger;

/**
 * Description:集群配置资源类
 */
public class ClusterConfigInfoResource extends ManagerResourceBase {
    // 操作日志记录所需数据
    protected OperationLogBasicInfo opLogInfo;
    // 操作日志资源
    private static OperationResourceManager operationResourceManager = ManagementResourceUtil.getOperationResourceManager();
    // 操作日志记录类
    private static LocLogger operationLogger = LogUtil.getOperationLocLogger(ClusterConfigInfoResource.class, ClusterConfigInfoResource.operationResourceManager);

    public ClusterConfigInfoResource(Context context, Request request, Response response) {
        super(context, request, response);
        // Captured for each request so that every operation log line written in update can append
        // it.
        this.opLogInfo = ManagementUtil.getOpLogBasicInfo(request);
        this.setSupportedOperations(this.util.supportedOperations("GET", "HEAD", "PUT"));
    }

    /**
     * 获取客户端提交的集群配置
     *
     * @return 集群配置对象
     */
    @Override
    public final Object getRequestEntityObject() {
        return this.util.getRequestEntityObject(this, ClusterSetting.class);
    }

    /**
     * 检测客户端PUT进来的集群配置有效性
     */
    public final void checkRequestEntityObjectValid(Object requestEntityObject) {
        // Both a missing body and a body of another type are rejected with a 400.
        if (requestEntityObject == null) {
            HttpException exception = new HttpException(ManagementResourceUtil.getResourceManager().getMessage("ClusterResource.checkRequestEntityObjectValid.param.null"));
            exception.setErrorStatus(Status.CLIENT_ERROR_BAD_REQUEST);
            throw exception;
        }
        if (!(requestEntityObject instanceof ClusterSetting)) {
            HttpException exception = new HttpException(ManagementResourceUtil.getResourceManager().getMessage("ClusterResource.checkRequestEntityObjectValid.param.NotClusterSetting"));
            exception.setErrorStatus(Status.CLIENT_ERROR_BAD_REQUEST);
            throw exception;
        }
    }

    /**
     * 更新集群配置，令牌加密后保存
     */
    @Override
    public void update(Object requestEntityObject) {
        ClusterSetting clusterSetting = (ClusterSetting) requestEntityObject;

        // An empty token is treated as no token, so only a non-empty token reaches encryption.
        if ("".equals(clusterSetting.token)) {
            clusterSetting.token = null;
        }

        if (clusterSetting.token != null) {
            clusterSetting.token = DESUtil.encryptString(clusterSetting.token);
        }

        this.util.getConfiguration().updateClusterSetting(clusterSetting);
        // The log message depends on the outcome: disabled, enabled without a token, or enabled
        // with a token. The last two include the cluster address.
        if (!clusterSetting.enabled) {
            ClusterConfigInfoResource.operationLogger.info(ClusterConfigInfoResource.operationResourceManager.getMessage("ClusterResource.update.unable.success") + this.opLogInfo);
        } else {
            if (StringUtils.isEmpty(clusterSetting.token)) {
                ClusterConfigInfoResource.operationLogger.info(ClusterConfigInfoResource.operationResourceManager.getMessage("ClusterResource.update.enable.notoken.success", clusterSetting.address) + this.opLogInfo);
            } else {
                ClusterConfigInfoResource.operationLogger.info(ClusterConfigInfoResource.operationResourceManager.getMessage("ClusterResource.update.enable.token.success", clusterSetting.address) + this.opLogInfo);
            }
        }
    }

    /*
     * 返回集群配置，令牌为解密后的内容
     */
    @Override
    public Object getResourceContent() {
        // The plain token is written back into the field of the object returned by the
        // configuration before it is sent. A token that decrypts to an empty string is returned as
        // null, matching how update treats empty tokens.
        ClusterSetting clusterSetting = this.util.getConfiguration().getClusterSetting();
        if (clusterSetting != null) {
            if (clusterSetting.token != null) {
                clusterSetting.token = DESUtil.decryptString(clusterSetting.token);
            }
            if ("".equals(clusterSetting.token)) {
                clusterSetting.token = null;
            }
        }
        return clusterSetting;
    }

    /**
     * @param method The request method.
     * @return 返回集群配置修改需要的参数信息
     */
    @Override
    public final RequestEntityParamInfo getRequestEntityParamInfo(Method method) {
        // A null method is an argument error. Only PUT gets a description, and every other method
        // yields null.
        if (method == null) {
            throw new IllegalArgumentException(ManagementResourceUtil.getResourceManager().getMessage("param.null", new String[]{"getRequestEntityParamInfo", "method"}));
        }
        if (method.equals(Method.PUT)) {
            RequestEntityParamInfo requestEntityParamInfo = new RequestEntityParamInfo();
            requestEntityParamInfo.indiscerptible = false;
            requestEntityParamInfo.fieldMapping = getFieldMappingForClass(ClusterSetting.class);
            return requestEntityParamInfo;
        }
        return null;
    }

    @Override
    protected final Map<String, Class> getFieldMappingForClass(Class clz) {
        if (clz == null) {
            throw new IllegalArgumentException(ManagementResourceUtil.getResourceManager().getMessage("param.null", new String[]{"getFieldMappingForClass", "clz"}));
        }
        Map<String, Class> fieldMapping = new HashMap<String, Class>();
        // Public fields are added first, then each bean property that has a setter. A property
        // with a field's name overwrites that entry with the setter's parameter type; for example,
        // a public field token plus setToken(String) maps token to String. The name class is
        // skipped.
        Field[] fields = clz.getFields();
        for (int i = 0; i < fields.length; i++) {
            Field field = fields[i];
            fieldMapping.put(field.getName(), field.getType());
        }
        try {
            BeanInfo beanInfo = Introspector.getBeanInfo(clz);

            PropertyDescriptor[] propertyDescriptors = beanInfo.getPropertyDescriptors();
            for (int i = 0; i < propertyDescriptors.length; i++) {
                PropertyDescriptor propertyDescriptor = propertyDescriptors[i];
                String name = propertyDescriptor.getName();
                java.lang.reflect.Method method = propertyDescriptor.getWriteMethod();
                if (!"class".equals(name) && method != null) {
                    fieldMapping.put(name, method.getParameterTypes()[0]);
                }
            }
        } catch (Exception e) {
            // When introspection fails, a warning is logged and the map built from the public
            // fields is still returned.
            ManagementResourceUtil.getLocLogger().warn(ManagementResourceUtil.getResourceManager().getMessage("ClusterResource.getFieldMappingForClass.PropertyDescriptor.exception"), new Object[]{clz.toString(), e.getMessage(), e});
        }
        return fieldMapping;
    }

}
