/*
 * Declares status setters for publishing, success and failure; success and failure also accept a
 * source URL instead of an id.
 */
package com.torrerio.iportal.web.components;

/**
 *  {@link UserServiceStatusManager} 用户服务状态接口
 */

public interface UserServiceStatusManager {

    void setPublishing(Integer serviceId);

    void setSuccess(Integer serviceId);

    void setSuccess(String sourceUrl);

    void setFail(Integer serviceId);

    void setFail(String sourceUrl);
}
