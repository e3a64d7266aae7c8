/*
 * Declares message operations: a paged query driven by a MessageParameter, a status change from a
 * MessageStatusSetting, deletion by a list of integer ids, and an attention count for one user
 * name.
 */
package com.torrerio.iportal.web.components;

import com.torrerio.iportal.web.commontypes.MessageInfo;
import com.torrerio.iportal.web.commontypes.MessageParameter;
import com.torrerio.iportal.web.commontypes.MessageStatusSetting;
import com.torrerio.services.components.commontypes.Page;

import java.util.List;

public interface MessageComponent {

    Page<MessageInfo> getMessage(MessageParameter param);

    Boolean updateMessageStatus(MessageStatusSetting param);

    Boolean deleteMessageByIds(List<Integer> param);

    Integer getAttentionCount(String userName);
}
