/*
 * Serializable record of one message: its ID, its status and its commit time, which is kept as a
 * string.
 */
package com.torrerio.services.rest.commontypes;

import com.torrerio.services.components.commontypes.MQMessage;

import java.io.Serializable;

public class MQFeatureContent implements Serializable {
    private static final long serialVersionUID = 6479916733805422659L;

    public String messageID;

    public MQMessage.MQMessageStatus messageStatus;

    public String commitTime;
}
