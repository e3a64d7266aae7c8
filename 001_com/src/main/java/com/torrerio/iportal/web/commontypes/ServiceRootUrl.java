package com.torrerio.iportal.web.commontypes;

/**
 * 服务根地址（servicerooturls 表的一行）：从该地址收割服务，offline 表示地址当前不可访问
 */
public class ServiceRootUrl {

    public Integer id;

    public String rootUrl;

    /**
     * Kept apart from offline, which only records whether the root address can be reached now.
     */
    public ServiceRootUrlStatus status;

    /**
     * A new object starts as false, so an unchecked address counts as reachable.
     */
    public boolean offline;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getRootUrl() {
        return rootUrl;
    }

    public void setRootUrl(String rootUrl) {
        this.rootUrl = rootUrl;
    }

    public ServiceRootUrlStatus getStatus() {
        return status;
    }

    public void setStatus(ServiceRootUrlStatus status) {
        this.status = status;
    }

    public boolean getOffline() {
        return offline;
    }

    public void setOffline(boolean offline) {
        this.offline = offline;
    }
}
