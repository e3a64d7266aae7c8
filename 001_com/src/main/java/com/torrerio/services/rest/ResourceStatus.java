/*
 * Holds a last-modified time together with an arbitrary status value for one resource, the form in
 * which ResourceStatusManager stores state per URI.
 */
package com.torrerio.services.rest;

import java.io.Serializable;
import java.util.Date;

/**
 * 此类标识对于资源状态的描述 当前是实现的是针对资源的修改时间做的描述
 */
public class ResourceStatus implements Serializable {
    /**
     * 序列化版本
     */
    private static final long serialVersionUID = 1L;

    /**
     * 用来保存资源的最后修改时间
     */
    private Date lastModifier;

    /**
     * 用来描述资源状态的标识，这个对象是视情况而定义的，有可能是时间，也可能是字符串
     */
    private Object statusObject;

    /**
     * 构造方法，初始化ResourceStatus的实例。
     */
    public ResourceStatus() {

    }

    /**
     * 构造方法，初始化ResourceStatus的实例。可以设定默认值。
     * 
     * @param lastModifier
     *            资源的最后修改时间
     * @param status
     *            标识资源状态的标识。
     */
    public ResourceStatus(Date lastModifier, Object status) {

        // The date is cloned on the way in and on the way out, so a Date a caller passed or
        // received cannot change the stored time. A null date throws NullPointerException here and
        // in the setter, and so does the getter while no date has been set.
        this.lastModifier = (Date)lastModifier.clone();
        this.statusObject = status;

    }

    /**
     * 获取资源最后的修改时间。
     * 
     * @return 资源最后的修改时间
     */
    public Date getLastModifier() {
        return (Date)lastModifier.clone();
    }

    /**
     * 设置资源的最后修改时间
     * 
     * @param lastModifier
     *            需要设置的资源的最后修改时间
     */
    public void setLastModifier(Date lastModifier) {
        this.lastModifier = (Date)lastModifier.clone();
    }

    /**
     * 获取资源的状态描述,这个描述的对象是根据具体的状态而定，不仅仅限于时间
     * 
     * @return 资源状态描述的对象
     */
    public Object getStatusObject() {
        // The status object is kept by reference; ResourceStatusManager compares it with equals to
        // decide whether a resource changed.
        return statusObject;
    }

    /**
     * 根据具体情况'设定资源的状态描述'
     * 
     * @param statusObject
     *            具体的状态描述
     */
    public void setStatusObject(Object statusObject) {
        this.statusObject = statusObject;
    }
}
