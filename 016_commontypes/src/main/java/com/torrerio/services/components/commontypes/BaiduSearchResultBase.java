package com.torrerio.services.components.commontypes;

import java.io.Serializable;

/**
 * The status part of a Baidu-style place search or suggestion answer: its status (0 ok, 2 invalid
 * parameters) and message.
 */
public class BaiduSearchResultBase implements Serializable {

    private static final long serialVersionUID = 1L;

    public int status;

    public String message;
}
