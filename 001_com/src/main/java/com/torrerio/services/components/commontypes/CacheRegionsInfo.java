/*
 * Describes where the regions for building a spatial index come from, identified by a type. The
 * base class keeps a settable type, while the nested KMLFile subclass fixes its type and adds a
 * file path. copy is overridden so each class copies into its own kind. Equality is by type, with
 * KMLFile also comparing the path.
 */
package com.torrerio.services.components.commontypes;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * 创建空间索引的定位信息
 *
 */
public class CacheRegionsInfo {

    /**
     * 获取类型
     */
    public Type getType() {
        // Subclasses may override this; KMLFile returns a fixed value regardless of the field.
        return type;
    }
    private Type type;

    /**
     * 类型枚举
     */
    public enum Type {
        /**
         * 未设定
         */
        NOTSET,
        /**
         * KML文件
         */
        KMLFile
    }

    /**
     * 创建空间索引的定位信息
     */
    public CacheRegionsInfo() {

    }

    public CacheRegionsInfo(CacheRegionsInfo obj) {
        // Reads through getType, so copying a KMLFile this way yields a base instance whose type
        // is KMLFile; a null source throws NullPointerException.
        this.type = obj.getType();
    }


    /**
     * Returns a base instance; KMLFile overrides this so its copy keeps the subclass and the file
     * path.
     */
    public CacheRegionsInfo copy() {
        return new CacheRegionsInfo(this);
    }

    /**
     * 设定类型
     */
    public void setType(Type value) {
        this.type = value;
    }

    @Override
    public int hashCode() {
        HashCodeBuilder builder = new HashCodeBuilder(111, 113);
        // String.valueOf turns a null type into "null", so an unset type still hashes without
        // failing.
        return builder.append(String.valueOf(type)).toHashCode();
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof CacheRegionsInfo)) {
            return false;
        }
        CacheRegionsInfo info = (CacheRegionsInfo) obj;
        // Only the type is compared. Two null types count as equal.
        return info.getType() == this.getType();
    }

    public static class KMLFile extends CacheRegionsInfo {
        /**
         * KML文件类型
         */
        public KMLFile() {
        }

        /**
         * KML文件类型
         */
        public KMLFile(KMLFile obj) {
            // The base constructor reads obj.getType(), which is KMLFile here, and the path string
            // reference is then shared.
            super(obj);
            this.filePath = obj.filePath;
        }

        /**
         * 类型固定为 KMLFile，传入其他类型时抛出异常
         */
        @Override
        public void setType(Type value) {
            // Any value but KMLFile, including null, throws; a valid value is not stored because
            // getType ignores the field.
            if (!Type.KMLFile.equals(value)) {
                throw new IllegalArgumentException();
            }
        }

        @Override
        public Type getType() {
            return Type.KMLFile;
        }

        @Override
        public CacheRegionsInfo copy() {
            return new KMLFile(this);
        }


        /**
         * KML文件路径
         */
        public String filePath;

        @Override
        public boolean equals(Object obj) {
            if (!(obj instanceof KMLFile)) {
                return false;
            }
            KMLFile kml = (KMLFile) obj;
            // Both sides report type KMLFile, so the result rests on the path; StringUtils.equals
            // treats two null paths as equal.
            return super.equals(kml) && StringUtils.equals(filePath, kml.filePath);
        }

        @Override
        public int hashCode() {
            // Uses the same seeds and type string as the base hash, then adds the path so
            // differing paths usually hash apart.
            HashCodeBuilder builder = new HashCodeBuilder(111, 113);
            return builder.append(String.valueOf(getType()))
                    .append(this.filePath)
                    .toHashCode();
        }
    }
}
