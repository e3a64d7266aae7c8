/*
 * Serves the server's meta information, meaning its component, interface and provider type
 * definitions, over GET, HEAD and PUT. GET and HEAD return a copy of the configured MetaInfo from
 * which copyFilteredByLicense and removeLicenseRestrictedTypes drop the type definitions the
 * current license does not cover. A PUT body is first checked by checkRequestEntityObjectValid,
 * which rejects any definition with a null type, an alias with special symbols, or a class that
 * cannot be loaded. The body is then saved by update through the ConfigWriter taken in the
 * constructor, and a successful save is written to the operation log with the request details
 * captured at construction.
 */
package com.torrerio.services.rest.resources.impl;

import com.torrerio.server.config.ConfigWriter;
import com.torrerio.server.config.MetaInfo;
import com.torrerio.server.config.TypeDefinition;
import com.torrerio.services.providers.LicenseChecker;
import com.torrerio.services.providers.LicenseType;
import com.torrerio.services.rest.HttpException;
import com.torrerio.services.rest.commontypes.RequestEntityParamInfo;
import com.torrerio.services.rest.management.util.ManagementUtil;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.OperationResourceManager;
import com.torrerio.services.util.ResourceManager;
import com.torrerio.services.util.ServerLicenseChecker;
import com.torrerio.services.util.log.OperationLogBasicInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.restlet.Context;
import org.restlet.Request;
import org.restlet.Response;
import org.restlet.data.Method;
import org.restlet.data.Status;
import org.slf4j.cal10n.LocLogger;

/**
 * <p>
 * <b>筛选服务 meta 信息的资源，支持 GET、HEAD、PUT 三种方法。</b>
 * </p>
 * <p>
 * <b>GET请求</b>，该方法用于取得当前 meta 信息，并按 License 去除不支持的类型定义。
 * </p>
 * <p>
 * <b>HEAD请求</b>，作用跟GET请求相同，只是返回的结果是头部消息
 * </p>
 * <p>
 * <b>PUT请求</b>，该方法会对当前 meta 信息进行修改。
 * </p>
 */
public class MetaInfoResource extends ManagerResourceBase {
    /**
     * Source of the localized texts used in this resource's error responses.
     */
    private ResourceManager resourceManager = ManagementResourceUtil.getResourceManager();
    /**
     * Assigned in buildBaseVariableMap during construction; update relies on it being set.
     */
    private ConfigWriter writer;
    private static OperationResourceManager operationResourceManager = ManagementResourceUtil
            .getOperationResourceManager();
    /**
     * Operation logger; only update writes to it, after a successful save.
     */
    static LocLogger logger = LogUtil.getOperationLocLogger(MetaInfoResource.class, operationResourceManager);
    // 操作日志信息实体类
    private OperationLogBasicInfo opLogInfo;

    /**
     * 构造方法
     *
     * @param context    Context 信息
     * @param request    Request 信息
     * @param response   Response 信息
     */
    public MetaInfoResource(Context context, Request request, Response response) {
        super(context, request, response);

        // Captured once per request so that update can add the caller's details to its log entry.
        opLogInfo = ManagementUtil.getOpLogBasicInfo(request);
        // Must run in the constructor: it declares GET, HEAD and PUT as supported and sets writer,
        // which update needs.
        buildBaseVariableMap();
    }

    @Override
    public final Object getResourceContent() {
        // The license filter runs on every read, so GET and HEAD never show types the current
        // license excludes.
        return copyFilteredByLicense(util.getServerConfiguration().getConfigMetaInfo());
    }

    /**
     * 设置支持的操作，并取得配置写入器
     */
    private void buildBaseVariableMap() {
        // Only these three methods are declared as supported for this resource.
        setSupportedOperations(util.supportedOperations("GET", "HEAD", "PUT"));
        writer = util.getServerConfiguration().getWriter();
    }

    @Override
    public final boolean isResourceExist() {
        // There is nothing to look up, so the resource always reports that it exists.
        return true;
    }

    /**
     * 类MetaInfoResource.java的实现描述：取得请求对象
     */
    @Override
    public final Object getRequestEntityObject() {
        // Parses the request body into a MetaInfo; checkRequestEntityObjectValid then receives the
        // result.
        return util.getRequestEntityObject(this, MetaInfo.class);
    }

    /**
     * 校验参数有效性的方法 当前分为两种情况：<br/>
     * <b>1、提交的 type 为空或 aliasName 字段有特殊字符，则标记为非法；<br/>
     * 2、提交的 type 不能在运行环境中找到对应的类，则标记为非法。</b>
     *
     * @param requestEntity 请求实体对象
     */
    public final void checkRequestEntityObjectValid(Object requestEntity) {
        // An absent body is rejected with 400 before the cast, so the loops below never see null.
        if (requestEntity == null) {
            HttpException e = new HttpException(resourceManager
                    .getMessage("MetaInfoResource.checkRequestEntityObjectValid.argument.null"));
            e.setErrorStatus(Status.CLIENT_ERROR_BAD_REQUEST);
            throw e;
        }
        MetaInfo metaInfo = (MetaInfo) requestEntity;
        // The same three checks run on components, then interfaces, then providers; the first
        // failing definition decides the error, and nothing is saved.
        for (int i = 0; i < metaInfo.compoenntTypeDefinitions.size(); i++) {
            String typeName = metaInfo.compoenntTypeDefinitions.get(i).type;
            String aliasName = metaInfo.compoenntTypeDefinitions.get(i).alias;
            // A definition without a type cannot be resolved to a class, so it is rejected before
            // the alias and class checks.
            if (typeName == null) {
                throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST,
                        resourceManager.getMessage("MetaInfoResource.checkRequestEntityObjectValid.compoenntType.null"));
            }
            // A null alias is allowed; only a supplied alias is checked for special symbols.
            if (aliasName != null) {
                // 校验别名有效性
                if (hasSpecialSymbols(aliasName)) {
                    // 增加对 aliasName 里是否有特殊字符的判断
                    throw new HttpException(400, "componentAliasName has special symbols.");
                }
            }
            // Class.forName loads the named class and runs its static initializers; a
            // ClassNotFoundException becomes a 400 that keeps the exception as its cause.
            try {
                Class.forName(typeName);
            } catch (ClassNotFoundException e) {
                throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST,
                        resourceManager
                                .getMessage("MetaInfoResource.checkRequestEntityObjectValid.compoenntType.unExist"), e);
            }
        }
        // Interface definitions get the same checks, with interface-specific messages.
        for (int i = 0; i < metaInfo.interfaceTypeDefinitions.size(); i++) {
            String typeName = metaInfo.interfaceTypeDefinitions.get(i).type;
            String aliasName = metaInfo.interfaceTypeDefinitions.get(i).alias;
            if (typeName == null) {
                throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST,
                        resourceManager.getMessage("MetaInfoResource.checkRequestEntityObjectValid.interfaceType.null"));
            }
            if (aliasName != null) {
                // 校验别名有效性
                if (hasSpecialSymbols(aliasName)) {
                    // 增加对 aliasName 里是否有特殊字符的判断
                    throw new HttpException(400, "interfaceAliasName has special symbols.");
                }
            }
            try {
                Class.forName(typeName);
            } catch (ClassNotFoundException e) {
                throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST,
                        resourceManager
                                .getMessage("MetaInfoResource.checkRequestEntityObjectValid.interfaceType.unExist"), e);
            }
        }
        // Provider definitions get the same checks, with provider-specific messages.
        for (int i = 0; i < metaInfo.providerTypeDefinitions.size(); i++) {
            String typeName = metaInfo.providerTypeDefinitions.get(i).type;
            String aliasName = metaInfo.providerTypeDefinitions.get(i).alias;

            if (typeName == null) {
                throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST,
                        resourceManager.getMessage("MetaInfoResource.checkRequestEntityObjectValid.providerType.null"));
            }

            if (aliasName != null) {
                // 校验别名有效性
                if (hasSpecialSymbols(aliasName)) {
                    // 增加对 aliasName 里是否有特殊字符的判断
                    throw new HttpException(400, "providerAliasName has special symbols.");
                }
            }
            try {
                Class.forName(typeName);
            } catch (ClassNotFoundException e) {
                throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST,
                        resourceManager
                                .getMessage("MetaInfoResource.checkRequestEntityObjectValid.providerType.unExist"), e);
            }
        }

    }

    /**
     * 更新 meta 信息
     *
     * @param requestEntity 请求实体对象
     */
    @Override
    public final void update(Object requestEntity) {
        MetaInfo metaInfo = (MetaInfo) requestEntity;
        boolean success = true;
        // The initial true is always overwritten; only the writer's result decides whether the
        // update fails.
        success = writer.updateMetaInfo(metaInfo);

        // If the writer reports false, the request fails with 400 and nothing is logged.
        if (!success) {
            HttpException e = new HttpException(resourceManager
                    .getMessage("MetaInfoResource.update.fail"));
            e.setErrorStatus(Status.CLIENT_ERROR_BAD_REQUEST);
            throw e;
        }
        // The entry combines the localized change message with the request details captured in the
        // constructor.
        logger.info(operationResourceManager.getMessage("MetaInfoResource.update.netaInfoChange") + opLogInfo);
    }

    /**
     * 类MetaInfoResource.java的实现描述：取得请求实体定义信息
     */
    @Override
    public final RequestEntityParamInfo getRequestEntityParamInfo(Method method) {
        // A null method is a programming error here, so it raises IllegalArgumentException rather
        // than an HTTP error.
        if (method == null) {
            throw new IllegalArgumentException(
                    resourceManager.getMessage("MetaInfoResource.getRequestEntityParamInfo.argument.null"));
        }
        // Only PUT carries a body; its fields are mapped from the MetaInfo class, and
        // indiscerptible is false.
        if (method.equals(Method.PUT)) {
            RequestEntityParamInfo paramInfo = new RequestEntityParamInfo();
            paramInfo.indiscerptible = false;
            paramInfo.fieldMapping = this.getFieldMappingForClass(MetaInfo.class);
            return paramInfo;
        }
        // GET and HEAD have no request entity, so they get no parameter info.
        return null;
    }

    /**
     * 获取模板中所需要的变量
     *
     * @return Map 所需要的变量 Map
     */
    @Override
    public final Map getCustomVariableMap() {
        // Delegates to the base class, which adds the resource content to the template variables.
        return super.getCustomVariableMapWithContent();
    }

    /**
     * 对MetaInfo进行拷贝，并根据 License 情况去除不支持的配置。
     *
     * @param original MetaInfo
     * @return MetaInfo
     */
    private MetaInfo copyFilteredByLicense(MetaInfo original) {
        // All filtering works on the copy returned by copy(), never on the object held by the
        // server configuration.
        MetaInfo metaInfo = original.copy();
        // The express license check returns the copy with no filtering.
        if (ServerLicenseChecker.isExpress()) {
            return metaInfo;
        }
        // The three lists collect fully qualified type names to drop, grouped by definition kind.
        List<String> removeProviderTypes = new ArrayList<String>();
        List<String> removeComponentTypes = new ArrayList<String>();
        List<String> removeInterfaceTypes = new ArrayList<String>();
        // Example: a license without ENTERPRISE and without SPACE adds UGCDataProvider and
        // UGCRealspaceProvider to the provider list, DataImpl and RealspaceImpl to the component
        // list, and WFSServlet to the interface list.
        if (!LicenseChecker.isAllowed(LicenseType.ENTERPRISE)) {
            removeProviderTypes.add("com.torrerio.services.providers.UGCDataProvider");
            removeComponentTypes.add("com.torrerio.services.components.impl.DataImpl");
            removeInterfaceTypes.add("com.torrerio.services.wfs.WFSServlet");
        }
        if (!LicenseChecker.isAllowed(LicenseType.SPACE)) {
            removeProviderTypes.add("com.torrerio.services.providers.UGCRealspaceProvider");
            removeComponentTypes.add("com.torrerio.services.components.impl.RealspaceImpl");
        }
        // NETWORK and SPATIAL are each checked against this list, which holds ENTERPRISE and
        // PROFESSIONAL.
        List<LicenseType> versions = new ArrayList<LicenseType>();
        versions.add(LicenseType.ENTERPRISE);
        versions.add(LicenseType.PROFESSIONAL);
        if (!LicenseChecker.isAllowed(versions, LicenseType.NETWORK)) {
            removeProviderTypes.add("com.torrerio.services.providers.UGCTransportationAnalystProvider");
            removeComponentTypes.add("com.torrerio.services.components.impl.TransportationAnalystImpl");
        }
        if (!LicenseChecker.isAllowed(versions, LicenseType.SPATIAL)) {
            removeProviderTypes.add("com.torrerio.services.providers.UGCSpatialAnalystProvider");
            removeInterfaceTypes.add("com.torrerio.services.components.impl.SpatialAnalystImpl");
            removeComponentTypes.add("com.torrerio.services.rest.JaxrsServletForJersey");
        }
        // The original is passed in so that the loops iterate its lists while removing entries
        // from the copy's lists.
        removeLicenseRestrictedTypes(original, metaInfo, removeProviderTypes, removeComponentTypes, removeInterfaceTypes);
        return metaInfo;
    }

    /**
     * 去除授权过滤的配置
     *
     * @param original              原始的MetaInfo
     * @param metaInfo              经过过滤的MetaInfo
     * @param removeProviderTypes   需要去除的providerTypes（UGCData、UGCRealspace等）
     * @param removeComponentTypes  需要去除的componentTypes（DataImpl、RealspaceImpl等）
     * @param removeInterfaceTypes  需要去除的interfaceTypes（WFS等）
     */
    private void removeLicenseRestrictedTypes(MetaInfo original, MetaInfo metaInfo,
                                              List<String> removeProviderTypes,
                                              List<String> removeComponentTypes,
                                              List<String> removeInterfaceTypes) {
        // An empty or null list skips its loop, so a license that allows everything leaves the
        // copy unchanged.
        if (removeProviderTypes != null && removeProviderTypes.size() > 0) {
            for (TypeDefinition typeDefinition : original.providerTypeDefinitions) {
                for (String removeType : removeProviderTypes) {
                    // Names match regardless of case, so a configured type that differs from the
                    // listed name only in letter case is still removed.
                    if (typeDefinition.type.equalsIgnoreCase(removeType)) {
                        metaInfo.providerTypeDefinitions.remove(typeDefinition);
                    }
                }
            }
        }

        // Component definitions are matched against the component list in the same way.
        if (removeComponentTypes != null && removeComponentTypes.size() > 0) {
            for (TypeDefinition typeDefinition : original.compoenntTypeDefinitions) {
                for (String removeType : removeComponentTypes) {
                    if (typeDefinition.type.equalsIgnoreCase(removeType)) {
                        metaInfo.compoenntTypeDefinitions.remove(typeDefinition);
                    }
                }
            }
        }

        // Interface definitions are matched against the interface list in the same way.
        if (removeInterfaceTypes != null && removeInterfaceTypes.size() > 0) {
            for (TypeDefinition typeDefinition : original.interfaceTypeDefinitions) {
                for (String removeType : removeInterfaceTypes) {
                    if (typeDefinition.type.equalsIgnoreCase(removeType)) {
                        metaInfo.interfaceTypeDefinitions.remove(typeDefinition);
                    }
                }
            }
        }
    }
}
