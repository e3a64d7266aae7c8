/*
 * Keeps one ResourceStatus per resource URI in a concurrent map and lets callers record, query and
 * remove each resource's status and last-modified time. putResourceStatus creates or updates an
 * entry, stamping the current time only when the status value changes. setResourceStatusModifier
 * overrides that time for an entry that already exists. getChildResourceByUrl derives a one-level
 * hierarchy from the stored URIs by prefix matching, and most methods answer null or false for a
 * null or empty URI.
 */
package com.torrerio.services.rest;

import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 资源管理器主要是对资源的状态进行管理，用来描述每个资源对应某一种状态，而该状态是视具体的情况而定的。
 * 这个对象里面提供了对资源状态信息进行增、删改、查的操作
 */
public class ResourceStatusManager {
    /**
     * 该变量维护了资源资源的描述
     */
    private ConcurrentHashMap<String, ResourceStatus> statuses = new ConcurrentHashMap<String, ResourceStatus>();

    /**
     * 构造函数默认初始化资源资源管理对象
     */
    public ResourceStatusManager() {
    }

    /**
     * 根据资源路径获取对应该资源的状态描述
     * 
     * @param uri
     *            当前操作的资源路径
     * @return 该资源的状态描述
     */
    public ResourceStatus getResourceStatus(String uri) {
        ResourceStatus status = null;
        if (uri != null && !uri.equals("")) {
            status = statuses.get(uri);
        }
        return status;
    }

    /**
     * 保存资源的最新状态
     * 
     * @param uri
     *            当前操作的资源路径
     * @param status
     *            最新的资源状态描述
     * @return 对于改变后的资源状态给予保存。如果成功则返回true，否则返回值为false
     */
    public boolean putResourceStatus(String uri, Object status) {
        boolean isPut = false;
        if (uri != null && !uri.equals("") && status != null) {
            // Example: storing "v1" for "/maps" creates an entry and returns true. Storing an
            // equal "v1" again returns false and keeps the old time. Storing "v2" updates the
            // value and the time in the existing object and returns true.
            Object ob = statuses.get(uri);
            if (ob != null) {
                ResourceStatus resourceStatus = (ResourceStatus)ob;
                if (status.equals(resourceStatus.getStatusObject())) {
                    // 当前数据没有发生修改
                    isPut = false;
                } else {
                    resourceStatus.setLastModifier(new Date());
                    resourceStatus.setStatusObject(status);
                    statuses.put(uri, resourceStatus);
                    isPut = true;
                }
            } else {
                ResourceStatus resourceStatus = new ResourceStatus();
                resourceStatus.setLastModifier(new Date());
                resourceStatus.setStatusObject(status);
                statuses.put(uri, resourceStatus);
                isPut = true;
            }
        }
        return isPut;
    }

    /**
     * 根据当前资源路径，删除已保存的资源状态描述
     * 
     * @param uri
     *            当前的资源路径
     * @return 资源路径有效时返回true，否则为false
     */
    public boolean deleteResourceStatus(String uri) {

        boolean valid = false;
        if (uri != null && !uri.equals("")) {
            // Returns true for any non-empty URI even when nothing was stored under it, so the
            // result does not tell whether an entry was removed.
            statuses.remove(uri);
            valid = true;
        }

        return valid;
    }

    /**
     * 获取当前资源路径下的最后修改时间，如果该资源还没有保存还原修改时间，则返回此时间为空，暂时返回空值处理
     * 
     * @param uri
     *            当前的资源路径
     * @return 当前资源路径下的最后修改时间，如果没有给该资源指定过状态描述，则返回值为空
     */
    public Date getResourceLastModifier(String uri) {
        Date date = null;
        if (uri != null && !uri.equals("")) {
            ResourceStatus resourceStatus = statuses.get(uri);
            if (resourceStatus != null) {
                // The stored ResourceStatus hands out a copy of its Date, so changing the returned
                // value does not alter the stored time.
                date = resourceStatus.getLastModifier();
            }
        }
        return date;
    }

    /**
     * 设置当前资源的最后修改时间
     * 
     * @param uri
     *            当前的资源路径
     * @param lastModifier
     *            当前资源的最后修改时间
     * @return 设置成功返回true，否则为false
     */
    public boolean setResourceStatusModifier(String uri, Date lastModifier) {
        boolean statusFlag = false;
        if (uri != null && !uri.equals("") && lastModifier != null) {
            // Only an existing entry can receive a time; unlike putResourceStatus, this method
            // never creates one.
            ResourceStatus resourceStatus = statuses.get(uri);
            if (resourceStatus == null) {
                // 当前的路径没有对应的资源状态，不能设置该修改时间
                statusFlag = false;
                return statusFlag;
            }

            resourceStatus.setLastModifier(lastModifier);
            statuses.put(uri, resourceStatus);
            statusFlag = true;
        }

        return statusFlag;
    }

    /**
     * 检查当前的状态是否保存在该资源管理对象中
     * 
     * @param rs
     *            当前需要检索的资源状态
     * @return 当前的资源状态对象是否被保存在此资源管理对象中，如果被保存则返回值为true，否则为false
     */
    public boolean containResourceStatus(ResourceStatus rs) {
        boolean isExist = false;
        // ConcurrentHashMap.contains tests values, not keys, and ResourceStatus does not override
        // equals. It is therefore true only for the very instance stored, and a null rs throws
        // NullPointerException.
        if (statuses.contains(rs)) {
            isExist = true;
        }
        return isExist;
    }

    /**
     * 判断当前的资源路径是否有相应的资源描述存在
     * 
     * @param uri
     *            当前的资源路径
     * @return 是否存在该资源的描述，如果存在则返回值为true，否则为false
     */
    public boolean containKey(String uri) {
        boolean isExist = false;
        // ConcurrentHashMap rejects null keys, so a null uri throws NullPointerException here
        // instead of returning false.
        if (statuses.containsKey(uri)) {
            isExist = true;
        }
        return isExist;
    }

    /**
     * 返回当前资源路径下的直接子集
     * 
     * @param uri资源路径
     * @return 当前资源下的所有直接子级资源路径
     */
    public String[] getChildResourceByUrl(String uri) {
        // String[]中为存在于uri的直接子级
        String[] childUrl = null;

        List<String> resources = new ArrayList<String>();
        if (uri != null && !uri.equals("")) {
            if (statuses.size() > 0) {// 如果当前的存在相应的url
                Enumeration<String> enumeration = statuses.keys();
                while (enumeration != null && enumeration.hasMoreElements()) {
                    String key = enumeration.nextElement();
                    String url = key;
                    String parrent = uri;
                    // A trailing slash is added so "/maps" cannot match "/mapsx". A key then
                    // counts as a direct child only when the remainder is non-empty and has no
                    // slash: for "/maps", "/maps/a" qualifies while "/maps/a/b" and "/maps/" do
                    // not.
                    if (!parrent.endsWith("/")) {
                        parrent = parrent + "/";
                    }
                    if (url != null && url.startsWith(parrent)) {
                        // 去掉实参路径中与key重合的部分,留下可能的子路径
                        String child = url.substring(parrent.length());
                        if (child != null && !child.equals("")) {
                            if (child.indexOf('/') == -1) {
                                // 子路径中除去开头不能含有/
                                resources.add(key);
                            }
                        }
                    }
                }
            }
        }
        // When no child is found the result is null rather than an empty array; order follows the
        // map's key enumeration, which is unspecified.
        Object[] objects = resources.toArray();
        if (objects != null && objects.length > 0) {
            childUrl = new String[objects.length];
            for (int i = 0; i < objects.length; i++) {
                childUrl[i] = (String)objects[i];
            }
        }
        return childUrl;
    }
}
