/*
 * Stores and updates user messages through "Message" statements on an injected SqlSession. Inserts
 * are validated first and stamped with creation and update times in epoch milliseconds, while
 * status changes stamp only updateTime. The parameter-based update builds its filter map only from
 * the fields the caller set, and it does nothing when none are set. Paged selection pairs a list
 * query with a count query on the same parameter.
 */
package com.torrerio.iportal.web.dao.impl;

import com.torrerio.iportal.web.commontypes.MessageInfo;
import com.torrerio.iportal.web.commontypes.MessageParameter;
import com.torrerio.iportal.web.commontypes.MessageStatus;
import com.torrerio.iportal.web.dao.MessageDao;
import com.torrerio.services.components.commontypes.Page;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.apache.ibatis.session.SqlSession;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Repository;

@Repository("messageDao")
public class MessageDaoImpl implements MessageDao {
	@Autowired
	public SqlSession session;

	@Override
	public Integer insertMessage(MessageInfo message) {
		// Each missing required field returns 0 instead of an id, so callers must treat 0 as not
		// inserted.
		if (message.objectId == null || message.objectType == null) {
			return 0;
		}
		if (StringUtils.isEmpty(message.receiver)) {
			return 0;
		}
		if (message.status == null || message.type == null) {
			return 0;
		}
		// The clock is read twice, so createTime and updateTime can differ by a millisecond.
		message.createTime = System.currentTimeMillis();
		message.updateTime = System.currentTimeMillis();
		session.insert("Message.insertMessage", message);
		// The id field is read after the insert, so it carries any generated key the insert wrote
		// back to the message.
		return message.id;
	}

	@Override
	public void updateMessage(List<Integer> ids, MessageStatus status) {
		// A null id list or a null status is a no-op. An empty list is still passed to the
		// statement.
		if (ids == null || status == null) {
			return;
		}
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("ids", ids);
		map.put("status", status);
		map.put("updateTime", System.currentTimeMillis());
		session.update("Message.updateMessage", map);
	}

	@Override
	public void updateMessageByParameter(MessageParameter param, MessageStatus status) {
		if (param == null || status == null) {
			return;
		}
		Map<String, Object> map = new HashMap<String, Object>();
		// Each criterion enters the map only when it is set; an unset field is simply absent.
		if (param.ids != null && param.ids.size() > 0) {
			map.put("ids", param.ids);
		}
		if (!StringUtils.isEmpty(param.receiver)) {
			map.put("receiver", param.receiver);
		}
		if (param.status != null) {
			map.put("status", param.status);
		}
		if (param.type != null) {
			map.put("type", param.type);
		}
		if (param.objectType != null) {
			map.put("objectType", param.objectType);
		}
		if (param.objectId != null) {
			map.put("objectId", param.objectId);
		}
		// With no criteria at all, the method returns without updating anything.
		if (map.size() == 0) {
			return;
		}
		// The new status is stored under "messageStatus", which keeps it apart from the "status"
		// entry taken from the search parameter.
		map.put("messageStatus", status);
		map.put("updateTime", System.currentTimeMillis());
		session.update("Message.updateMessageByParameter", map);
	}

	@Override
	public Page<MessageInfo> selectMessage(MessageParameter param) {
		Page<MessageInfo> page = new Page<MessageInfo>();
		// A null parameter yields an empty Page, and no query runs.
		if (param == null) {
			return page;
		}
		page.content = session.selectList("Message.selectMessage", param);
		page.currentPage = param.currentPage;
		page.pageSize = param.pageSize;
		page.total = (Integer) session.selectOne("Message.selectMessageCount", param);
		page.calculateTotalPage();
		return page;
	}

	@Override
	public void deleteMessageByIds(List<Integer> ids) {
		if (ids == null || ids.size() == 0) {
			return;
		}
		session.delete("Message.deleteMessageByIds", ids);
	}

	@Override
	public Integer selectAttentionMsgCount(String userName) {
		// A null or empty user name returns 0 without querying.
		if (StringUtils.isEmpty(userName)) {
			return 0;
		}
		return (Integer) session.selectOne("Message.selectAttentionMsgCount", userName);
	}
}
