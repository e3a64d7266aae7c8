/*
 * Storage operations for messages: insert returning the new id, status changes, paged search,
 * deletion by ids and a per-user count.
 */
package com.torrerio.iportal.web.dao;

import com.torrerio.iportal.web.commontypes.MessageInfo;
import com.torrerio.iportal.web.commontypes.MessageParameter;
import com.torrerio.iportal.web.commontypes.MessageStatus;
import com.torrerio.services.components.commontypes.Page;

import java.util.List;

/**
 * 消息Dao
 */
public interface MessageDao {
    /**
     * 插入对应的消息的信息
     * @param message 消息信息
     * @return 消息ID,若插入成功，返回消息信息的消息ID
     * */
    public Integer insertMessage(MessageInfo message);

    /**
     * Applies one status to each message whose id is listed.
     */
    public void updateMessage(List<Integer> ids, MessageStatus status);

    /**
     * Same status change, but messages are chosen by search parameter.
     */
    public void updateMessageByParameter(MessageParameter parameter, MessageStatus status);

    public Page<MessageInfo> selectMessage(MessageParameter parameter);

    public void deleteMessageByIds(List<Integer> ids);

    public Integer selectAttentionMsgCount(String userName);

}
