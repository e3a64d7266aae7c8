package com.torrerio.services.rest;

import java.io.Serializable;

/**
 * 实现增，删，改功能的方法的执行结果
 *
 */
public class MethodResult implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Result of a method that adds, deletes or changes a resource. Defaults to false, so a result
     * counts as a failure unless it is marked as succeeded.
     */
    private boolean isSucceed;

    /**
     * Tells how a POST was handled; it stays null when nothing sets it.
     */
    private PostResultType postResultType;

    /**
     * Location and ID of a newly created resource; both are only meaningful when a child was
     * created.
     */
    private String newResourceLocation;

    private String newResourceID;

    /**
     * Error detail for a failed operation; nothing ties it to isSucceed, so both are set
     * independently.
     */
    private HttpError error;

    //自定义返回结果
    private Object customResult;

    /**
     * @return error
     */
    public HttpError getError() {
        return this.error;
    }

    /**
     * @param error
     */
    public void setError(HttpError error) {
        this.error = error;
    }

    /**
     * @return the newResourceLocation
     */
    public String getNewResourceLocation() {
        return this.newResourceLocation;
    }

    /**
     * @param newResourceLocation the newResourceLocation to set
     */
    public void setNewResourceLocation(String newResourceLocation) {
        this.newResourceLocation = newResourceLocation;
    }

    /**
     * @return the isSucceed
     */
    public boolean isSucceed() {
        return this.isSucceed;
    }

    /**
     * @param isSucceed the isSucceed to set
     */
    public void setSucceed(boolean isSucceed) {
        this.isSucceed = isSucceed;
    }

    /**
     * @return the postResultType
     */
    public PostResultType getPostResultType() {
        return this.postResultType;
    }

    /**
     * @param postResultType the postResultType to set
     */
    public void setPostResultType(PostResultType postResultType) {
        this.postResultType = postResultType;
    }

    /**
     * @return the customResult
     */
    public Object getCustomResult() {
        return this.customResult;
    }

    /**
     * @param customResult the customResult to set
     */
    public void setCustomResult(Object customResult) {
        this.customResult = customResult;
    }

    /**
     * 获取新增资源的id
     *
     * @return
     */
    public String getNewResourceID() {
        return this.newResourceID;
    }

    /**
     * 设置新增资源的id
     *
     * @param newResourceID
     */
    public void setNewResourceID(String newResourceID) {
        this.newResourceID = newResourceID;
    }
}
