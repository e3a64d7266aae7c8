/*
 * Serializable outcome of a publish attempt: a success flag, message text and the publish status
 * reached.
 */
package com.torrerio.iserver.service.remotepublish.commontypes;

import java.io.Serializable;

public class PublisherResult implements Serializable {

    private static final long serialVersionUID = -4691628889753234970L;

    public boolean isSucceed;

    public String message;

    public PublisherStatus result;
}
