/*
 * Handles GET and POST on a service instance's updateindex resource to rebuild its
 * address-matching index. The constructor parses the instance name from the request URL once.
 * checkRequestEntityObjectValid validates the posted SPAndIndexSetting, then createChild refuses
 * if the instance's component is missing, is not an AddressMatch or is already updating. Posted
 * provider settings are saved first, and the request thread polls each second for up to thirty
 * minutes until the changed providers are replaced; only then is updateIndex called. Each
 * rejection these methods raise themselves is HTTP 400.
 */
package com.torrerio.services.rest.resources.impl;

import com.torrerio.server.config.InstanceInfo;
import com.torrerio.server.config.ProviderSetting;
import com.torrerio.services.components.AddressMatch;
import com.torrerio.services.components.commontypes.IndexUpdateParameter;
import com.torrerio.services.components.spi.AddressMatchProvider;
import com.torrerio.server.config.InvalidConfigException;
import com.torrerio.services.providers.UGCAddressMatchProviderSetting;
import com.torrerio.services.rest.HttpException;
import com.torrerio.services.rest.PostResult;
import com.torrerio.services.rest.management.SPAndIndexSetting;
import com.torrerio.services.rest.management.SPAndSPSetSetting;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.ResourceManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.restlet.Context;
import org.restlet.Request;
import org.restlet.Response;
import org.restlet.data.Status;
import org.slf4j.cal10n.LocLogger;

/**
 * 提供地址匹配自定义词库索引更新功能
 */
public class IndexUpdateResource extends ManagerResourceBase {
    private static ResourceManager resourceManager = ManagementResourceUtil.getResourceManager();
    private static LocLogger logger = LogUtil.getLocLogger(IndexUpdateResource.class, resourceManager);

    private static final String updateIndexResourceName = "updateindex";
    //服务实例名
    private String instanceName;
    //服务更新超时时间
    private long timeoutMillis = 1000 * 60 * 30;

    public IndexUpdateResource(Context context, Request request, Response response) {
        super(context, request, response);

        List<String> supportOperations = new ArrayList<String>();
        supportOperations.add("GET");
        supportOperations.add("POST");
        setSupportedOperations(supportOperations);
        // Parsed once here, so every later instance lookup in this object uses the same name; the
        // parsing rules are on buildBaseVariableMap.
        instanceName = buildBaseVariableMap();
    }

    /**
     * Only validates the deserialized body and changes no state. The dataset fields are required
     * only when isDatasetAppended is true. Provider entries are checked only when
     * indexUpdateParameter is present, so a body carrying just providersUpdateParameter passes
     * unchecked.
     */
    public final void checkRequestEntityObjectValid(Object requestEntityObject) {
        if (null == requestEntityObject) {
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST,
                    resourceManager.getMessage("IndexUpdateResource.checkRequestEntityObjectValid.requestEntity.null"));
        }

        // The cast assumes the object came from getRequestEntityObject; any other type throws
        // ClassCastException.
        SPAndIndexSetting indexSet = (SPAndIndexSetting) requestEntityObject;
        if (indexSet.indexUpdateParameter != null) {
            IndexUpdateParameter parameter = indexSet.indexUpdateParameter;
            //数据集新增时
            if (parameter.isDatasetAppended) {
                if (StringUtils.isBlank(parameter.workspacePath)) {
                    throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST,
                            resourceManager.getMessage("IndexUpdateResource.checkRequestEntityObjectValid.workspace.null"));
                }

                if (StringUtils.isBlank(parameter.datasetNames)) {
                    throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST,
                            resourceManager.getMessage("IndexUpdateResource.checkRequestEntityObjectValid.dataset.null"));
                }

                if (StringUtils.isBlank(parameter.datasourceName)) {
                    throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST,
                            resourceManager.getMessage("IndexUpdateResource.checkRequestEntityObjectValid.datasource.null"));
                }
            }

            // providerNames is dereferenced without a null check, so
            // a body missing it fails with NullPointerException rather than 400.
            if (parameter.providerNames.isEmpty()) {
                throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST,
                        resourceManager.getMessage("IndexUpdateResource.checkRequestEntityObjectValid.providerNames.empty"));
            }

            //校验
            List<SPAndSPSetSetting> result = indexSet.providersUpdateParameter;
            if (result != null && result.size() > 0) {
                for (SPAndSPSetSetting spSet : result) {
                    // Entries flagged as a provider set are skipped. A single-provider entry must
                    // carry spSetting, and checkProviderSetting then inspects it, adding checks
                    // only for UGC address-match configs.
                    if (!spSet.isSPSet) {
                        if (spSet.spSetting == null) {
                            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST,
                                    resourceManager.getMessage("IndexUpdateResource.checkProvider.providerInfo.null"));
                        }
                        try {
                            checkProviderSetting(spSet.spSetting);
                        } catch (HttpException e) {
                            throw e;
                        }
                    }
                }
            }
        }
    }

    @Override
    public final Object getRequestEntityObject() {
        // Deserializes the body into SPAndIndexSetting, the type that
        // checkRequestEntityObjectValid and createChild both cast to.
        Object result = util.getRequestEntityObject(this,
                SPAndIndexSetting.class);
        return result;
    }

    /**
     * 提交任务,如果传入providerInfo，则首先执行更新 providers，更新成功后再提交更新函数任务
     *
     * @param requestEntityObject
     * @return
     */
    @Override
    public PostResult createChild(final Object requestEntityObject) {
        // Returned with no fields set; the outcome of updateIndex is not reflected in it.
        PostResult result = new PostResult();

        SPAndIndexSetting spAndIndexSetting = (SPAndIndexSetting) requestEntityObject;
        final InstanceInfo info = findInstanceInfo(instanceName);
        if (info == null) {
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, resourceManager.getMessage("IndexUpdateResource.Instance.notExist"));
        }
        Object component = getComponent(info.componentName);
        if (component != null && (component instanceof AddressMatch)) {
            AddressMatch addressMatch = (AddressMatch) component;
            // Checked before any provider change, so a request that arrives during an update
            // leaves the providers untouched.
            if (addressMatch.isUpdatingIndex()) {
                throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, resourceManager.getMessage("IndexUpdateResource.taskUpdatingIndex"));
            }

            //校验提供了provider且不为空
            if (spAndIndexSetting.providersUpdateParameter != null && !spAndIndexSetting.providersUpdateParameter.isEmpty()) {
                try {
                    //先更新providers，更新成功后再提交更新函数的任务
                    updateProviders(spAndIndexSetting.providersUpdateParameter);
                } catch (Exception e) {
                    // Any failure from updateProviders, including its own timeout HttpException or
                    // an interrupted sleep, is re-raised as 400 with the original message.
                    // Provider settings already saved stay saved.
                    throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, e.getMessage());
                }
            }

            // Looked up again after the provider update instead of reusing addressMatch; the loop
            // below checks this result for null.
            AddressMatch match = (AddressMatch) getComponent(info.componentName);
            // The component's providers come from its configured comma-separated list, split
            // without trimming, so p1,p2 matches p1 and p2, but p1, p2 yields an entry with a
            // leading space.
            List<String> componentProviders = Arrays.asList(util.getConfiguration().getComponentSetting(info.componentName).providers.split(","));
            if (spAndIndexSetting.indexUpdateParameter != null) {
                // updateIndex is called once for each requested name found in that list, always
                // with the same parameter: with p1,p2 configured, a request for [p1, p2, p3] runs
                // it twice, and a request for [p3] not at all.
                for (String providerName : spAndIndexSetting.indexUpdateParameter.providerNames) {
                    if (componentProviders.contains(providerName) && match != null) {
                        match.updateIndex(spAndIndexSetting.indexUpdateParameter);
                    }
                }
            }
        } else {
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, resourceManager.getMessage("IndexUpdateResource.component.disabled"));
        }
        return result;
    }

    /**
     * 更新几个provider，并尝试等待providers将构件切换到新的provider上
     *
     * @param indexUpdateParameters
     * @throws InterruptedException
     * @throws InvalidConfigException
     */
    private void updateProviders(List<SPAndSPSetSetting> indexUpdateParameters) throws InterruptedException, InvalidConfigException {
        if ((indexUpdateParameters == null) || indexUpdateParameters.isEmpty()) {
            return;
        }

        //更新的provider列表
        List<String> providerUids = new ArrayList<String>();
        for (SPAndSPSetSetting spSet : indexUpdateParameters) {
            // Only single-provider entries whose submitted setting differs from the stored one by
            // equals are saved; unchanged entries are not saved and record no old uid.
            if (!spSet.isSPSet) {
                ProviderSetting spSetting = spSet.spSetting;
                if (!util.getConfiguration().getProviderSetting(spSetting.name).equals(spSetting)) {
                    AddressMatchProvider addressMatchProvider = (AddressMatchProvider) getProvider(spSetting.name);
                    //记录原始的 addressMatchProvider uid
                    if (addressMatchProvider != null) {
                        // Records the uid of the provider instance now running, so readiness can
                        // later mean that a different instance has appeared under the same name.
                        providerUids.add(addressMatchProvider.getUid());
                    }

                    //更新provider
                    saveProviderSetting(spSetting);
                }
            }
        }

        //记录开始时间
        long startTime = System.currentTimeMillis();
        // Polls until every single-provider entry is ready. The limit of 1000 * 60 * 30 =
        // 1,800,000 ms (30 minutes) is checked at the top of each pass, so the timeout can be
        // noticed up to about one second late.
        while (true) {
            //超过 timeoutMillis 毫秒后更新失败
            if (System.currentTimeMillis() - startTime > timeoutMillis) {
                throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, resourceManager.getMessage("IndexUpdateResource.updateProvider.timeout"));
            }

            //校验更新的provider状态是否为最新，是否更新完毕
            boolean isAllProviderReady = true;
            for (SPAndSPSetSetting spSet : indexUpdateParameters) {
                if (!spSet.isSPSet) {
                    // Entries whose setting was unchanged have no recorded uid, so they count as
                    // ready as soon as their provider exists and the component is not updating.
                    isAllProviderReady = isAllProviderReady && isProviderUpdateReady(spSet.spSetting, providerUids);
                }
            }
            if (isAllProviderReady) {
                break;
            }

            //休眠1秒
            Thread.currentThread();
            // Blocks the request thread between passes; an interrupt ends the wait with
            // InterruptedException, which createChild turns into 400.
            Thread.sleep(1000);
        }
    }

    /**
     * Ready means all of these hold: the instance still resolves, its component is an AddressMatch
     * that is not updating its index, and the named provider exists with a uid not among those
     * recorded before saving. Any other state returns false, and the poll continues.
     */
    private boolean isProviderUpdateReady(ProviderSetting ps, List<String> providerUids) throws InterruptedException {
        InstanceInfo info = findInstanceInfo(instanceName);
        if (info == null) {
            return false;
        }
        Object component = getComponent(info.componentName);
        if (component != null && (component instanceof AddressMatch)) {
            AddressMatch addressMatch = (AddressMatch) component;

            //正在更新中，则更新未完成
            if (addressMatch.isUpdatingIndex()) {
                return false;
            }

            AddressMatchProvider addressMatchProvider = (AddressMatchProvider) getProvider(ps.name);
            if (addressMatchProvider != null && !providerUids.contains(addressMatchProvider.getUid())) {
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    private void saveProviderSetting(ProviderSetting ps) throws InvalidConfigException {
        // Writes the setting into the server configuration under ps.name; updateProviders then
        // polls for a provider with a new uid under that name.
        util.getConfiguration().updateProviderSetting(ps.name, ps);
    }

    private Object getProvider(String pName) {
        Map<?, ?> serviceProviders = util.getServerManager()
                .getAllProviders();
        // A null map from the server manager is treated the same as a missing name; getComponent
        // below follows the same rule.
        if (serviceProviders == null) {
            return null;
        }
        return serviceProviders.get(pName);
    }

    private Object getComponent(String compName) {
        Map<?, ?> serviceComponents = util.getServerManager()
                .getAllComponents();
        if (serviceComponents == null) {
            return null;
        }
        return serviceComponents.get(compName);
    }

    /**
     * Linear search by exact, case-sensitive name over the server's instance list, skipping null
     * entries and entries without a name. Returns null for a null name, an empty list or no match.
     */
    private InstanceInfo findInstanceInfo(String instanceName) {
        if (instanceName == null) {
            return null;
        }
        List<InstanceInfo> instanceInfos = util.getServerManager().listServiceInstanceInfos();
        if (instanceInfos == null || instanceInfos.size() == 0) {
            return null;
        }
        for (InstanceInfo info : instanceInfos) {
            if (info == null || info.name == null) {
                continue;
            }
            if (info.name.equals(instanceName)) {
                return info;
            }
        }
        return null;
    }

    /**
     * 从请求URL中解析服务实例名
     */
    private String buildBaseVariableMap() {
        String requestURL = getRemainingURL();

        String rootPath = getRestContext().getRestConfig().getRootPath();
        if (!rootPath.endsWith("/")) {
            rootPath += "/";
        }
        String instancesConstant = rootPath + "instances" + "/";
        //剔除代表根路径的字符串
        int instanceNameIndex = requestURL.indexOf(instancesConstant) + instancesConstant.length();
        requestURL = requestURL.substring(instanceNameIndex);
        int indexOfUpdateResource = requestURL.indexOf("/" + updateIndexResourceName);
        // A deeper path such as a/b/updateindex returns a/b. If /updateindex is absent, indexOf
        // gives -1 and substring throws StringIndexOutOfBoundsException, so construction fails.
        return requestURL.substring(0, indexOfUpdateResource);
    }


    /**
     * 特殊校验：地址匹配服务对provider的校验
     */
    private void checkProviderSetting(ProviderSetting spSetting) throws HttpException {
        //对需要额外校验的类型进行校验
        if (spSetting.config instanceof UGCAddressMatchProviderSetting) {
            // Other config types are not inspected. For this type the five text fields must be
            // non-blank, checked in order, so only the first missing one is reported.
            UGCAddressMatchProviderSetting setting = (UGCAddressMatchProviderSetting) spSetting.config;

            // 属性不能为空
            if (StringUtils.isBlank(setting.getWorkspacePath())) {
                throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST,
                        resourceManager.getMessage("IndexUpdateResource.checkProvider.workspacePath.null"));
            }
            if (StringUtils.isBlank(setting.getDictionaryPath())) {
                throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST,
                        resourceManager.getMessage("IndexUpdateResource.checkProvider.dictionaryPath.null"));
            }
            if (StringUtils.isBlank(setting.getDatasourceName())) {
                throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST,
                        resourceManager.getMessage("IndexUpdateResource.checkProvider.datasource.null"));
            }
            if (StringUtils.isBlank(setting.getDatasetNames())) {
                throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST,
                        resourceManager.getMessage("IndexUpdateResource.checkProvider.dataset.null"));
            }
            if (StringUtils.isBlank(setting.getSearchFields())) {
                throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST,
                        resourceManager.getMessage("IndexUpdateResource.checkProvider.searchfields.null"));
            }
            // 正负数据校验
            if (setting.getGeoDecodingRadius() <= 0 && setting.getGeoDecodingRadius() != -1) {
                // The radius must be positive or exactly -1: 500 and -1 pass, while 0 and -2 are
                // rejected.
                throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST,
                        resourceManager.getMessage("IndexUpdateResource.checkProvider.searchradius.illegal"));
            }
        }
    }
}
