/*
 * Review states: passed, failed, or not yet reviewed.
 */
package com.torrerio.iportal.web.commontypes;

public enum CheckStatus {
    /**
     * 审核通过
     */
    SUCCESSFUL,
    /**
     * 审核失败
     */
    FAILED,
    /**
     * 未审核
     */
    UNCHECKED;
}
