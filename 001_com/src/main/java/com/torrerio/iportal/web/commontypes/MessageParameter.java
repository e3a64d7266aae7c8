/*
 * Search criteria for messages, adding to SearchParameter filters on ids, type, status, object
 * type, object id and receiver, plus one sort key.
 */
package com.torrerio.iportal.web.commontypes;

import com.torrerio.services.components.commontypes.SearchParameter;

import java.util.List;

public class MessageParameter extends SearchParameter {
    public List<Integer> ids;

    public MessageType type;

    public MessageStatus status;

    public MessageObjectType objectType;

    public MessageOrderBy orderBy;

    public Integer objectId;

    public String receiver;

    /**
     * Four sort keys; orderBy holds only one of them, unlike the array MapSearchParameter uses.
     */
    public static enum MessageOrderBy {
        /**
         * 按消息类型排序
         */
        TYPE,
        /**
         * 按消息状态排序
         */
        STATUS,
        /**
         * 按消息对象类型排序
         */
        OBJECTTYPE,
        /**
         * 按消息创建时间排序
         * 
         */
        CREATETIME

    }
}
