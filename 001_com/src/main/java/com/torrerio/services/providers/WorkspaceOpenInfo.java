/*
 * Holds one message explaining why a workspace could not be opened; the no-argument constructor
 * leaves it null.
 */
package com.torrerio.services.providers;

/**
 * 用于记录工作空间无法正常打开的原因信息。 注:当前仅用于记录数据库型工作空间无法正常打开的原因。
 * 
 */
public class WorkspaceOpenInfo {

    /**
     * 记录错误信息
     */
    public String message;

    public WorkspaceOpenInfo() {
    }
    
    public WorkspaceOpenInfo(String message){
        this.message = message;
    }

}
