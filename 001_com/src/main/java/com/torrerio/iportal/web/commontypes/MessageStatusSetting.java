/*
 * Pairs a list of message ids with one MessageStatus value.
 */
package com.torrerio.iportal.web.commontypes;

import java.util.List;

public class MessageStatusSetting {

    public List<Integer> ids;

    public MessageStatus messageStatus;
}
