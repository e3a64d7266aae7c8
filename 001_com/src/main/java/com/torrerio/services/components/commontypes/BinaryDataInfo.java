/*
 * Serializable holder for a stored binary item's name, byte length, MD5 string, identifier and
 * upload time, all kept in public fields. Values can be set through the copy constructor or
 * through chainable setters that each return this, so several setters can be called in one
 * expression.
 */
package com.torrerio.services.components.commontypes;

import java.io.Serializable;
import java.util.Date;

public class BinaryDataInfo implements Serializable {
    private static final long serialVersionUID = 5265703317740958442L;
    public String filename;
    public long length;
    public String md5;
    public String dataId;
    public Date uploadDate;

    public BinaryDataInfo() {
    }

    /**
     * Shallow copy: the new instance points at the same Date object as the source, so changing
     * that Date through either one shows in both; a null argument throws NullPointerException.
     */
    public BinaryDataInfo(BinaryDataInfo bianryDataInfo) {
        this.filename = bianryDataInfo.filename;
        this.length = bianryDataInfo.length;
        this.md5 = bianryDataInfo.md5;
        this.dataId = bianryDataInfo.dataId;
        this.uploadDate = bianryDataInfo.uploadDate;
    }

    public BinaryDataInfo filename(String filename) {
        this.filename = filename;
        return this;
    }

    public BinaryDataInfo length(long length) {
        this.length = length;
        return this;
    }

    public BinaryDataInfo md5(String md5) {
        this.md5 = md5;
        return this;
    }

    /**
     * Writes dataId; there is no separate objectId field.
     */
    public BinaryDataInfo objectId(String objectId) {
        this.dataId = objectId;
        return this;
    }

    public BinaryDataInfo uploadDate(Date uploadDate) {
        this.uploadDate = uploadDate;
        return this;
    }
}
