package com.torrerio.iportal.web.commontypes;

/**
 * 消息状态 
 * 	申请：READ，UNREAD
 * 	邀请：DONE，NOTDONE
 * <p>Title: MessageStatus.java</p>
 * 
 */
public enum MessageStatus {

    /**
     * 已阅读
     */
    READ,
    /**
     * 未读取
     */
    UNREAD,
    /**
     * 已处理
     */
    DONE,
    /**
     * 未处理
     */
    NOTDONE;
}
