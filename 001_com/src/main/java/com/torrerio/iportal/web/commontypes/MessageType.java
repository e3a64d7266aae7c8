package com.torrerio.iportal.web.commontypes;

/**
 * 消息类型 <br/>
 * <table border="1"> <tr> <td width="15%">{@link #NOTIFICATION}</td> <td width="15%">{@link #INTERACTIVE}</td> </tr>
 * </table>
 * <p>Title: MessageType</p>
 * 
 */
public enum MessageType {
    /**
     * 通知
     */
    NOTIFICATION,
    /**
     * 交互
     */
    INTERACTIVE;
}
