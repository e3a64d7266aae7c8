/*
 * Names a user and their role in a named group, with an update time.
 */
package com.torrerio.iportal.web.commontypes;

/**
 * 分组消息内容实体
 *
 */
public class GroupMessageInfo {
    public String userName;
    public String nickname;
    public GroupRole groupRole;
    public Long updateTime;
    public String groupName;
}
