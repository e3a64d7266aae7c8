/*
 * Serves a receiver's messages and changes their status or deletes them, refusing when a group
 * application or invitation they point to is still unresolved. Messages come from MessageDao; each
 * returned message's objectInfo JSON is parsed into a typed apply, invite or member record and
 * given nicknames from IportalUserDao where they are blank. Status changes and deletes first
 * re-read the messages by id, then ask GroupInfoDao whether each linked apply or invite is still
 * waiting, and reject the whole request if one is.
 */
package com.torrerio.iportal.web.components.impl;

import com.torrerio.iportal.web.commontypes.GroupApplyInfo;
import com.torrerio.iportal.web.commontypes.GroupApplyParameter;
import com.torrerio.iportal.web.commontypes.GroupCheckSetting;
import com.torrerio.iportal.web.commontypes.GroupInviteInfo;
import com.torrerio.iportal.web.commontypes.GroupInviteParameter;
import com.torrerio.iportal.web.commontypes.GroupMessageInfo;
import com.torrerio.iportal.web.commontypes.IportalUser;
import com.torrerio.iportal.web.commontypes.MessageInfo;
import com.torrerio.iportal.web.commontypes.MessageObjectType;
import com.torrerio.iportal.web.commontypes.MessageParameter;
import com.torrerio.iportal.web.commontypes.MessageStatus;
import com.torrerio.iportal.web.commontypes.MessageStatusSetting;
import com.torrerio.iportal.web.commontypes.MessageType;
import com.torrerio.iportal.web.components.MessageComponent;
import com.torrerio.iportal.web.dao.GroupInfoDao;
import com.torrerio.iportal.web.dao.IportalUserDao;
import com.torrerio.iportal.web.dao.MessageDao;
import com.torrerio.services.components.commontypes.Page;
import com.torrerio.services.rest.util.JsonConverter;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONException;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service("messageCompoment")
public class MessageComponentImpl implements MessageComponent {

    @Autowired
    private GroupInfoDao groupInfoDao;

    @Autowired
    private MessageDao messageDao;

    @Autowired
    private IportalUserDao userDao;

    @Override
    public Page<MessageInfo> getMessage(MessageParameter parameter) {
        Page<MessageInfo> result = new Page<MessageInfo>();
        // A null parameter or empty receiver yields a new empty Page without any query.
        if (parameter == null || StringUtils.isEmpty(parameter.receiver)) {
            return result;
        }
        result = messageDao.selectMessage(parameter);
        if (result == null || result.content == null || result.content.size() == 0) {
            return result;
        }
        // objectInfo is replaced in place, so the returned page carries typed objects instead of
        // the stored JSON.
        for (MessageInfo info : result.content) {
            fillObjectInfo(info);
        }
        return result;

    }

    @Override
    public Boolean updateMessageStatus(MessageStatusSetting setting) {
        if (setting == null) {
            return false;
        }
        if (setting.ids == null || setting.ids.size() == 0) {
            return false;
        }
        // Only READ and DONE can be set; requests to move back to UNREAD or NOTDONE are refused.
        if (setting.messageStatus == MessageStatus.NOTDONE || setting.messageStatus == MessageStatus.UNREAD) {
            return false;
        }

        MessageParameter parameter = new MessageParameter();
        // A large page size so the lookup by ids returns them all on one page; the size comparison
        // below relies on that.
        parameter.pageSize = 10000;
        parameter.ids = setting.ids;
        Page<MessageInfo> messageList = messageDao.selectMessage(parameter);

        // Example: three ids of which one has no message give two results, so the sizes differ and
        // nothing is updated.
        if (messageList != null && messageList.content != null && messageList.content.size() == setting.ids.size()) {
            // 确保给出的id都是存在的，在此基础上，只改变未处理的状态,己处理不可以改变为未处理这一状态
            for (MessageInfo info : messageList.content) {
                // Each message must be in the matching pending state, DONE needing NOTDONE and
                // READ needing UNREAD; one mismatch rejects the whole batch before anything is
                // written.
                if (setting.messageStatus == MessageStatus.DONE && info.status != MessageStatus.NOTDONE) {
                    return false;
                } else if (setting.messageStatus == MessageStatus.READ && info.status != MessageStatus.UNREAD) {
                    return false;
                }
            }
            // Marking as read needs no group check.
            if (setting.messageStatus == MessageStatus.READ) {
                messageDao.updateMessage(setting.ids, setting.messageStatus);
            } else {
                // For DONE, each message's linked object must have nothing waiting; the loop stops
                // at the first failure, leaving all statuses unchanged.
                for (MessageInfo info : messageList.content) {
                    List<Integer> ids = new ArrayList<Integer>();
                    ids.add(info.objectId);
                    if (!allObjectsHandled(info.objectType, ids)) {
                        return false;
                    }
                }
                messageDao.updateMessage(setting.ids, setting.messageStatus);
            }
        } else {
            return false;
        }
        return true;
    }

    @Override
    public Boolean deleteMessageByIds(List<Integer> ids) {
        if (ids == null || ids.size() == 0) {
            return false;
        }
        MessageParameter parameter = new MessageParameter();
        parameter.pageSize = 10000;
        parameter.ids = ids;
        Page<MessageInfo> messageList = messageDao.selectMessage(parameter);
        // Ids with no stored message count as already gone: true is returned and the DAO delete is
        // skipped.
        if (messageList == null || messageList.content == null || messageList.content.size() == 0) {
            return true;
        }

        for (MessageInfo info : messageList.content) {
            // Only interactive messages still NOTDONE are checked; other messages are deleted
            // without a check.
            if (info.type == MessageType.INTERACTIVE && info.status == MessageStatus.NOTDONE) {
                List<Integer> objectIds = new ArrayList<Integer>();
                objectIds.add(info.objectId);
                if (!allObjectsHandled(info.objectType, objectIds)) {
                    return false;
                }
            }
        }

        // Deletes by the requested ids, not the ids found, once every check has passed.
        messageDao.deleteMessageByIds(ids);
        return true;
    }

    /**
     * Maps the object type to its pending check; any other type, such as MEMBER, leaves success
     * false, so DONE or delete is refused for it.
     */
    private Boolean allObjectsHandled(MessageObjectType objectType, List<Integer> objectIds) {
        Boolean success = false;
        switch (objectType) {
        case APPLYINFO:
            success = noPendingApplies(objectIds);
            break;
        case INVITEINFO:
            success = noPendingInvites(objectIds);
            break;
        }
        return success;
    }

    private void fillObjectInfo(MessageInfo info) {
        // Other object types keep objectInfo as loaded; objectInfo is turned back into a string
        // first, so a null value here throws NullPointerException.
        switch (info.objectType) {
        case APPLYINFO:
            info.objectInfo = parseApplyInfo(info.objectInfo.toString());
            break;
        case INVITEINFO:
            info.objectInfo = parseInviteInfo(info.objectInfo.toString());
            break;
        case MEMBER:
            info.objectInfo = parseMemberInfo(info.objectInfo.toString());
            break;
        }
    }

    private GroupMessageInfo parseMemberInfo(String objectInfo) {
        GroupMessageInfo info = null;
        try {
            // A parse failure makes this return null, so the message gets a null objectInfo
            // instead of failing the whole page.
            info = JsonConverter.parseJson(objectInfo, GroupMessageInfo.class);
            // A nickname already in the JSON is kept; the user table is asked only when it is
            // blank and a user name is present.
            if (!StringUtils.isBlank(info.userName) && StringUtils.isBlank(info.nickname)) {
                IportalUser iportalUser = userDao.selectUserInfo(info.userName);
                if (iportalUser != null) {
                    info.nickname = iportalUser.nickname;
                }
            }
        } catch (JSONException e) {
            return null;
        }
        return info;
    }

    private GroupApplyInfo parseApplyInfo(String objectInfo) {
        GroupApplyInfo infoClass = null;
        try {
            infoClass = JsonConverter.parseJson(objectInfo, GroupApplyInfo.class);
            // Applicant and checking user are resolved separately, so one message can cost two
            // user queries.
            if (!StringUtils.isBlank(infoClass.applicant) && StringUtils.isBlank(infoClass.applicantNick)) {
                IportalUser iportalUser = userDao.selectUserInfo(infoClass.applicant);
                if (iportalUser != null) {
                    infoClass.applicantNick = iportalUser.nickname;
                }
            }
            if (!StringUtils.isBlank(infoClass.checkUser) && StringUtils.isBlank(infoClass.checkUserNick)) {
                IportalUser iportalUser = userDao.selectUserInfo(infoClass.checkUser);
                if (iportalUser != null) {
                    infoClass.checkUserNick = iportalUser.nickname;
                }
            }
        } catch (JSONException e) {
            return null;
        }
        return infoClass;
    }

    private GroupInviteInfo parseInviteInfo(String objectInfo) {
        GroupInviteInfo infoClass = null;
        try {
            infoClass = JsonConverter.parseJson(objectInfo, GroupInviteInfo.class);
            // Inviter and invitee nicknames are filled the same way as in parseApplyInfo.
            if (!StringUtils.isBlank(infoClass.inviter) && StringUtils.isBlank(infoClass.inviterNick)) {
                IportalUser iportalUser = userDao.selectUserInfo(infoClass.inviter);
                if (iportalUser != null) {
                    infoClass.inviterNick = iportalUser.nickname;
                }
            }
            if (!StringUtils.isBlank(infoClass.invitee) && StringUtils.isBlank(infoClass.inviteeNick)) {
                IportalUser iportalUser = userDao.selectUserInfo(infoClass.invitee);
                if (iportalUser != null) {
                    infoClass.inviteeNick = iportalUser.nickname;
                }
            }
        } catch (JSONException e) {
            return null;
        }
        return infoClass;
    }

    @Override
    public Integer getAttentionCount(String userName) {
        // A null or empty user name gives 0 without a query.
        if (StringUtils.isEmpty(userName)) {
            return 0;
        }
        return messageDao.selectAttentionMsgCount(userName);
    }

    private Boolean noPendingApplies(List<Integer> ids) {
        GroupApplyParameter parameter = new GroupApplyParameter();
        // Asks only for WAITING applies among the given ids; a null or empty page means none are
        // pending and yields true.
        Page<GroupApplyInfo> applies = groupInfoDao.selectGroupApplyInfos(parameter, ids, null, null, null,
                GroupCheckSetting.GroupCheckStatus.WAITING);
        return applies == null || applies.content == null || applies.content.size() == 0;
    }

    private Boolean noPendingInvites(List<Integer> ids) {
        GroupInviteParameter parameter = new GroupInviteParameter();
        // Same check for invitations whose feedback is still WAITING.
        Page<GroupInviteInfo> invites = groupInfoDao.selectGroupInviteInfos(parameter, ids, null, null, null,
                GroupInviteInfo.FeedbackStatus.WAITING);
        return invites == null || invites.content == null || invites.content.size() == 0;
    }

}
