/*
 * Plain holder for a file's name, path, byte size and directory flag, with a toString built by
 * reflection.
 */
package com.torrerio.services.components.commontypes;

import java.io.Serializable;

import org.apache.commons.lang3.builder.ReflectionToStringBuilder;
import org.apache.commons.lang3.builder.ToStringStyle;

/**
 * 文件信息类。
 */
public class FileInfoItem implements Serializable{

    public boolean isDirectory = false;
    public String fileName;
    public String filePath;
    public long fileSize = 0;

    @Override
    public String toString() {
        // SIMPLE_STYLE prints only the field values, without class or field names.
        return ReflectionToStringBuilder.toString(this, ToStringStyle.SIMPLE_STYLE);
    }
}
