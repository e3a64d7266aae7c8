package com.torrerio.services.rest.commontypes;

import java.lang.reflect.Method;

/**
 * 领域构件方法对应的资源配置。
 */
public class DomainResourceConfig extends ResourceConfig {
    /**
     * Kept at 1L. Changing it makes earlier serialized forms unreadable.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Every field except domainMethod is serialized with the object.
     */
    private String domainInstanceBeanName;

    private String domianPath;

    /**
     * Method is not Serializable, so transient keeps serialization from failing. A deserialized
     * copy returns null from getDomainMethod until setDomainMethod is called again.
     */
    private transient Method domainMethod;

    private String domainResourceID;

    private boolean simapleMethod;

    private boolean polymorphiomMethod;

    public String getDomainInstanceBeanName() {
        return domainInstanceBeanName;
    }

    public void setDomainInstanceBeanName(String domainInstanceBeanName) {
        this.domainInstanceBeanName = domainInstanceBeanName;
    }

    public String getDomianPath() {
        return domianPath;
    }

    public void setDomianPath(String domianPath) {
        this.domianPath = domianPath;
    }

    public Method getDomainMethod() {
        return domainMethod;
    }

    public void setDomainMethod(Method domainMethod) {
        this.domainMethod = domainMethod;
    }

    public String getDomainResourceID() {
        return domainResourceID;
    }

    public void setDomainResourceID(String domainResourceID) {
        this.domainResourceID = domainResourceID;
    }

    public boolean isSimapleMethod() {
        return simapleMethod;
    }

    public void setSimapleMethod(boolean simapleMethod) {
        this.simapleMethod = simapleMethod;
    }

    public boolean isPolymorphiomMethod() {
        return polymorphiomMethod;
    }

    public void setPolymorphiomMethod(boolean polymorphiomMethod) {
        this.polymorphiomMethod = polymorphiomMethod;
    }
}
