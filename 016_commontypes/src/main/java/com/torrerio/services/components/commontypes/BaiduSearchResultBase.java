package com.torrerio.services.components.commontypes;

import java.io.Serializable;

/**
 * What every Baidu-style place response holds: its status (0 when the search ran, 2 when a
 * parameter is invalid) and message.
 */
public abstract class BaiduSearchResultBase implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Defaults to 0, so an unset status reads the same as a search that ran.
     */
    public int status;

    public String message;
}
