package com.torrerio.iportal.web.commontypes;

/**
 * 消息对象类型 <br/>
 * <table border="1"> <tr> <td width="15%">{@link #APPLYINFO}</td> <td width="15%">{@link #INVITEINFO}</td> <td
 * width="15%">{@link #SERVICE}</td> <td width="15%">{@link #MAP}</td> <td width="25%">{@link #MEMBER}</td> </tr> </table>
 * <p>Title: MessageObjectType</p>
 * 
 */
public enum MessageObjectType {
    /**
     * 申请加入组
     */
    APPLYINFO,

    /**
     * 邀请加入组
     */
    INVITEINFO,

    /**
     * 服务
     */
    SERVICE,

    /**
     * 地图
     */
    MAP,

    /**
     * 成员
     */
    MEMBER;
}
