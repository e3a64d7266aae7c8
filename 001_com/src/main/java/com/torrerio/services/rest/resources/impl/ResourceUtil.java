/*
 * Helper methods shared by the management REST resources. Four setters read one kind of setting
 * from the server configuration and pass it to putFormattedList, which stores it as a JSON string
 * under a fixed key in a template variable map. Other methods pick how to decode a request body
 * from the HTTP method, build child resource descriptors, sort service types into named groups,
 * and build a provider component setting whose interface names are joined by commas.
 */
package com.torrerio.services.rest.resources.impl;

import ch.qos.cal10n.IMessageConveyor;
import ch.qos.cal10n.MessageConveyor;

import com.torrerio.server.common.ChineseSpelling;
import com.torrerio.server.config.ComponentSetting;
import com.torrerio.server.config.InterfaceSetting;
import com.torrerio.server.config.ProviderSetting;
import com.torrerio.services.rest.HttpException;
import com.torrerio.services.rest.commontypes.ChildResourceInfo;
import com.torrerio.services.rest.commontypes.RequestEntityParamInfo;
import com.torrerio.services.rest.commontypes.ResourceConfig;
import com.torrerio.services.rest.decoders.Decoder;
import com.torrerio.services.rest.management.ServiceType;
import com.torrerio.services.rest.resources.ResourceBase;
import com.torrerio.services.rest.util.JsonConverter;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;

import org.apache.commons.lang3.ArrayUtils;
import org.json.JSONArray;
import org.restlet.data.Method;
import org.restlet.data.Status;
import org.slf4j.cal10n.LocLogger;
import org.slf4j.cal10n.LocLoggerFactory;

/**
 * 资源相关的帮助类
 */
public class ResourceUtil {

    /**
     * The three logger fields are per instance and form a chain: the message conveyor uses the JVM
     * default locale, and the logger is built from it.
     */
    private IMessageConveyor messageConveyor = new MessageConveyor(Locale.getDefault());
    private LocLoggerFactory locLoggerFactory = new LocLoggerFactory(messageConveyor);
    private LocLogger logger = locLoggerFactory.getLocLogger(this.getClass());
    /**
     * Static helpers shared by all instances; isSuchType sends unknown group names to
     * instancesResourceUtil.
     */
    private static InstancesResourceUtil instancesResourceUtil = new InstancesResourceUtil();
    private static ChineseSpelling chineseSpelling = ChineseSpelling.getInstance();

    /**
     * 把接口加入map中
     */
    public void setInterfaces(Map customVariableMap, ManagementRestUtil util) {
        List<InterfaceSetting> interfaceSettings = util.getConfiguration().listInterfaceSettings();
        putFormattedList(customVariableMap, interfaceSettings, "interfaces");
    }

    /**
     * 把服务提供者加入map中
     */
    public void setProviders(Map customVariableMap, ManagementRestUtil util) {
        List<ProviderSetting> providerSettings = util.getConfiguration().listProviderSettings();
        putFormattedList(customVariableMap, providerSettings, "providers");
    }

    /**
     * 把服务提供者集合加入map中
     */
    public void setProviderSets(Map customVariableMap, ManagementRestUtil util) {
        List providerSets = util.getConfiguration().listProviderSettingSets();
        putFormattedList(customVariableMap, providerSets, "providerSets");
    }

    /**
     * 把组件加入map中
     */
    public void setComponents(Map customVariableMap, ManagementRestUtil util) {
        List<ComponentSetting> componentSettings = util.getConfiguration().listComponentSettings();
        putFormattedList(customVariableMap, componentSettings, "components");
    }

    /**
     * A null list stores a null value under the key rather than leaving the key out; the
     * converter's result is cast to JSONArray before it is turned into a string.
     */
    private void putFormattedList(Map map, List list, String key) {
        JSONArray ar = null;
        String json = null;
        if (list != null) {
            ar = (JSONArray) new JsonConverter().toFormatedObject(list);
        }
        if (ar != null) {
            json = ar.toString();
        }
        map.put(key, json);
    }

    /**
     * 返回请求实体字段与类型的映射信息
     */
    public final RequestEntityParamInfo getPutRequestEntityParamInfo(String fieldName) {
        RequestEntityParamInfo paramInfo = new RequestEntityParamInfo();

        paramInfo.indiscerptible = true;

        Map<String, Class> fieldMapping = new HashMap<String, Class>();
        // The given field is mapped to List, so the request entity for that field is decoded as a
        // list.
        fieldMapping.put(fieldName, (Class) List.class);
        paramInfo.fieldMapping = fieldMapping;
        return paramInfo;
    }

    /**
     * 根据Method不同获取不同的请求参数对象
     */
    public final Object getRequestEntityObject(Decoder decoder, String entityString, Method method, ManagementRestUtil util, ResourceBase self, Class classType) {
        Object requestEntityObject = null;
        try {
            // PUT bodies are decoded by the decoder as a list of strings; other methods are
            // decoded by util into classType. A decoding failure is only logged at debug level, so
            // the caller receives null.
            if (method.equals(Method.PUT)) {
                requestEntityObject = decoder.toList(entityString, String.class);
            } else {
                requestEntityObject = util.getRequestEntityObject(self, classType);
            }
        } catch (Exception e) {
            logger.debug(e.getMessage(), e);
        }
        return requestEntityObject;
    }

    /**
     * 依据参数构造{@link ChildResourceInfo}对象
     */
    public ChildResourceInfo getChildResourceInfo(String name, String parentResourcePath, String resourceConfigID, ResourceConfig resourceConfig, String logMsg) {
        ChildResourceInfo childResource = new ChildResourceInfo();
        childResource.name = name;
        // The child path is the parent path plus a slash and the name, for example "/services" and
        // "map" give "/services/map".
        childResource.path = parentResourcePath + "/" + name;
        childResource.resourceConfigID = resourceConfigID;
        if (resourceConfig != null) {
            childResource.resourceType = resourceConfig.getResourceType();
        } else {
            // A missing resource config is treated as a server fault (500), and logMsg becomes the
            // response message.
            throw new HttpException(Status.SERVER_ERROR_INTERNAL, logMsg);
        }
        return childResource;
    }

    /**
     * Returns true when serviceType belongs to the group named by suchType: "data" matches the two
     * REST data types, "map" matches nine map and tile types, and "addressMatch" matches one type.
     * Any other name is decided by instancesResourceUtil.
     */
    public static boolean isSuchType(ServiceType serviceType, String suchType) {
        boolean isSuchType = false;
        if ("data".equals(suchType)) {
            if (ServiceType.RESTDATA.equals(serviceType) || ServiceType.AGSRESTDATA.equals(serviceType)) {
                isSuchType = true;
            }
        } else if ("map".equals(suchType)) {
            if (ArrayUtils.contains(new ServiceType[]{ServiceType.AGSRESTMAP, ServiceType.BAIDUREST, ServiceType.GOOGLEREST, ServiceType.WMS111, ServiceType.WMS130, ServiceType.WMTS100,
                    ServiceType.WMTSCHINA, ServiceType.RESTMAP, ServiceType.RESTVECTORTILE}, serviceType)) {
                isSuchType = true;
            }
        } else if ("addressMatch".equals(suchType)) {
            if (ServiceType.RESTADDRESSMATCH.equals(serviceType)) {
                isSuchType = true;
            }
        } else {
            isSuchType = instancesResourceUtil.isSuchTypeNotMapAndData(serviceType, suchType);
        }
        return isSuchType;
    }

    /**
     * 填充provider接口配置项
     */
    public static ComponentSetting fillConfig(ComponentSetting providerSetting, List<InterfaceSetting> writeInterfaceSettings, ProviderSetting provSetting, Object config, String type) {
        // Joins the names with commas, for example a, b, c gives "a,b,c"; the list must hold at
        // least one entry, because an empty list makes get(-1) throw IndexOutOfBoundsException.
        StringBuffer writeInterfaceNames = new StringBuffer();
        for (int i = 0; i < writeInterfaceSettings.size() - 1; ++i) {
            writeInterfaceNames.append(writeInterfaceSettings.get(i).name);
            writeInterfaceNames.append(",");
        }
        writeInterfaceNames.append(writeInterfaceSettings.get(writeInterfaceSettings.size() - 1).name);

        if (providerSetting != null) {
            // An existing setting keeps its current names and gets the new ones appended, for
            // example "x" plus "a,b" gives "x,a,b"; duplicates are not removed.
            providerSetting.interfaceNames = providerSetting.interfaceNames + "," + writeInterfaceNames.toString();
        } else {
            providerSetting = new ComponentSetting();
            // Only the component name is passed through filterInvalidChar; providers keeps the raw
            // provider name so that it still matches the provider setting.
            providerSetting.name = filterInvalidChar(provSetting.name);
            providerSetting.interfaceNames = writeInterfaceNames.toString();
            providerSetting.providers = provSetting.name;
            providerSetting.enabled = true;
            providerSetting.type = type;
            providerSetting.config = config;
            providerSetting.alias = "";
        }
        return providerSetting;
    }

    public static String filterInvalidChar(String word) {
        // 将字母、数字、下划线和连字符以外的字符替换为连字符
        Pattern compile = Pattern.compile("[^\\w-]");
        // For example "my provider.1" becomes "my-provider-1"; each invalid character gets its own
        // hyphen, and the pattern is compiled again on every call.
        return compile.matcher(word).replaceAll("-");
    }
}
