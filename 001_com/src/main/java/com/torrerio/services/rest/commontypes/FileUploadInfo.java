package com.torrerio.services.rest.commontypes;

import java.io.Serializable;

/**
 * The body of a request that creates a file upload task: the size of the file to come, the path it
 * is stored under and its MD5 digest.
 */
public class FileUploadInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * fileSize is a long, so sizes beyond Integer.MAX_VALUE fit. When unset, it reads 0.
     */
    public long fileSize;

    public String path;

    public String md5;
}
