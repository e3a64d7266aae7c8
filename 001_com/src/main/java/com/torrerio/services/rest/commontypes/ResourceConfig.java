package com.torrerio.services.rest.commontypes;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 一个 REST 资源的配置：配置标识、实现类、URL 模板、父资源、类型、优先级与扩展的编码器、解码器、请求处理器。
 */
public class ResourceConfig implements Serializable {
    /**
     * Changing serialVersionUID makes instances serialized under the current value unreadable.
     */
    private static final long serialVersionUID = 1L;

    private String configID;

    private String resourceImpl;

    /**
     * Starts empty, but setUrlTemplates may replace it with null, so readers such as
     * URLBindingInfo check for null.
     */
    private List<String> urlTemplates = new ArrayList<String>();

    private String parent;

    private ResourceType resourceType;

    /**
     * Decides which config wins when two share a configID; see ResourceConfigPri.
     */
    private ResourceConfigPri pri;

    /**
     * Null until set; both bean name arrays are handed out and stored as the same array, not
     * copied.
     */
    private String[] extensionEncoderBeanNames;

    private String[] extensionDecoderBeanNames;

    private String extensionHttpActionHandlerBeanName;

    private boolean noMatch;

    private boolean getMethodAsForm;

    public String getConfigID() {
        return configID;
    }

    public void setConfigID(String configID) {
        this.configID = configID;
    }

    public String getResourceImpl() {
        return resourceImpl;
    }

    public void setResourceImpl(String resourceImpl) {
        this.resourceImpl = resourceImpl;
    }

    /**
     * Returns the held list itself, so adding to it changes this config.
     */
    public List<String> getUrlTemplates() {
        return urlTemplates;
    }

    /**
     * Keeps the given list, null included; later changes by the caller show up here.
     */
    public void setUrlTemplates(List<String> urlTemplates) {
        this.urlTemplates = urlTemplates;
    }

    public String getParent() {
        return parent;
    }

    public void setParent(String parent) {
        this.parent = parent;
    }

    public ResourceType getResourceType() {
        return resourceType;
    }

    public void setResourceType(ResourceType resourceType) {
        this.resourceType = resourceType;
    }

    public ResourceConfigPri getPri() {
        return pri;
    }

    public void setPri(ResourceConfigPri pri) {
        this.pri = pri;
    }

    public String[] getExtensionEncoderBeanNames() {
        return extensionEncoderBeanNames;
    }

    public void setExtensionEncoderBeanNames(String[] extensionEncoderBeanNames) {
        this.extensionEncoderBeanNames = extensionEncoderBeanNames;
    }

    public String[] getExtensionDecoderBeanNames() {
        return extensionDecoderBeanNames;
    }

    public void setExtensionDecoderBeanNames(String[] extensionDecoderBeanNames) {
        this.extensionDecoderBeanNames = extensionDecoderBeanNames;
    }

    public String getExtensionHttpActionHandlerBeanName() {
        return extensionHttpActionHandlerBeanName;
    }

    public void setExtensionHttpActionHandlerBeanName(String extensionHttpActionHandlerBeanName) {
        this.extensionHttpActionHandlerBeanName = extensionHttpActionHandlerBeanName;
    }

    /** 为 true 时创建资源不再核对请求路径与 URL 模板 */
    public boolean isNoMatch() {
        return noMatch;
    }

    public void setNoMatch(boolean noMatch) {
        this.noMatch = noMatch;
    }

    /** 为 true 时资源的 HTML 表述把 GET 方法作为表单给出 */
    public boolean isGetMethodAsForm() {
        return getMethodAsForm;
    }

    public void setGetMethodAsForm(boolean getMethodAsForm) {
        this.getMethodAsForm = getMethodAsForm;
    }
}
