/*
 * Record of one message: receiver, type, status, the kind and id of the object it concerns, an
 * untyped object payload and two long timestamps.
 */
package com.torrerio.iportal.web.commontypes;

public class MessageInfo {
    public Integer id;

    public String receiver;

    public MessageType type;

    public MessageStatus status;

    public MessageObjectType objectType;

    public Integer objectId;

    public Object objectInfo;

    public long createTime;
    
    public long updateTime;

    public MessageInfo() {
        super();
    }

    /**
     * Sets five fields; id and objectInfo stay null and both timestamps stay 0.
     */
    public MessageInfo(String receiver, MessageType type, MessageStatus status, MessageObjectType objectType, Integer objectId) {
        super();
        this.receiver = receiver;
        this.type = type;
        this.status = status;
        this.objectType = objectType;
        this.objectId = objectId;
    }

}
