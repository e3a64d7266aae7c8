/*
 * Builds provider objects from trees of ProviderConnInfo. Each node's inner providers are built
 * first, depth first. Its settings then have global properties and data paths replaced, and the
 * providers are passed to the provider factory. The factories and the global-properties getter
 * come in through setters and must be set before buildProviders or either replacement method is
 * called.
 */
package com.torrerio.services.components;

import com.google.common.collect.Lists;
import com.torrerio.server.api.MasterGlobalPropertiesGetter;
import com.torrerio.server.common.PublishedDataUtil;
import com.torrerio.server.common.ServerImplTool;
import com.torrerio.server.config.ComponentSetting;
import com.torrerio.server.config.ProviderSetting;
import com.torrerio.server.worker.ComponetFactoryImpl;
import com.torrerio.server.worker.ProviderFactoryImpl;
import com.torrerio.services.components.commontypes.ProviderConnInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.ArrayUtils;

public class AbstractWorkerProcessComponentBuilder {
    protected ProviderFactoryImpl providerFactory;
    protected ComponetFactoryImpl componetFactory;
    private MasterGlobalPropertiesGetter globalPropertiesGetter;

    public void setProviderFactory(ProviderFactoryImpl providerFactory) {
        this.providerFactory = providerFactory;
    }

    public void setComponetFactory(ComponetFactoryImpl componetFactory) {
        this.componetFactory = componetFactory;
    }

    public void setGlobalPropertiesGetter(MasterGlobalPropertiesGetter globalPropertiesGetter) {
        this.globalPropertiesGetter = globalPropertiesGetter;
    }

    /**
     * A null array gives an empty list; entries for which createProvider returns null are left
     * out, so the list can be shorter than the input.
     */
    protected List<Object> buildProviders(ProviderConnInfo[] providerConnInfos) {
        List<Object> providers = Lists.newArrayList();
        if (providerConnInfos == null) {
            return providers;
        }

        Object provider;
        for (ProviderConnInfo providerConnInfo : providerConnInfos) {
            provider = createProvider(providerConnInfo);
            if (provider != null) {
                providers.add(provider);
            }
        }

        return providers;
    }

    /**
     * Recurses into innerProviders and drops null or failed inner entries. A node without an inner
     * list passes an empty object array to the factory, while an inner list whose entries all
     * failed passes an empty array built from that list.
     */
    private Object createProvider(ProviderConnInfo providerConnInfo) {
        if (providerConnInfo == null) {
            return null;
        }

        List<Object> innerProviders = null;
        if (providerConnInfo.innerProviders != null) {
            innerProviders = new ArrayList<Object>();
            Object innerProvider;
            for (ProviderConnInfo info : providerConnInfo.innerProviders) {
                if (info == null) {
                    continue;
                }

                innerProvider = createProvider(info);
                if (innerProvider == null) {
                    continue;
                }
                innerProviders.add(innerProvider);
            }
        }

        ProviderSetting providerSetting = new ProviderSetting(providerConnInfo.name, providerConnInfo.type,
                providerConnInfo.config);

        // 替换组服务属性
        setReplaceableFieldForProviderNoCopy(providerSetting);
        // 替换数据路径
        PublishedDataUtil.replaceDataPath(providerSetting.config);
        return providerFactory.create(providerSetting, innerProviders == null ?
                ArrayUtils.EMPTY_OBJECT_ARRAY : innerProviders.toArray());
    }

    /**
     * Replaces fields in the given setting and returns that same instance.
     */
    protected ComponentSetting setReplaceableFieldForComponentNoCopy(ComponentSetting componentSetting) {
        // 替换组服务属性
        ServerImplTool.setReplaceableFieldWithGlobalProperty(componentSetting, getGlobalPropertyMap());
        return componentSetting;
    }

    protected ProviderSetting setReplaceableFieldForProviderNoCopy(ProviderSetting providerSetting) {
        ServerImplTool.setReplaceableFieldWithGlobalProperty(providerSetting, getGlobalPropertyMap());
        return providerSetting;
    }

    /**
     * 获取 Master 全局 Propertys 配置的替换属性的键值对
     *
     * @return Map, key:属性名，value: 属性值
     */
    private Map<String, String> getGlobalPropertyMap() {
        // Reads the current global properties from the getter on every call;
        // globalPropertiesGetter must have been set first.
        return this.globalPropertiesGetter.getGlobalProperties();
    }
}
