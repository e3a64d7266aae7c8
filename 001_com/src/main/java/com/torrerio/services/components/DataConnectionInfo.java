package com.torrerio.services.components;

import java.io.Serializable;
import java.util.Objects;

/**
 * 影像集合的数据来源：单个文件、影像文件夹、文件列表或已有的镶嵌数据集。
 */
public class DataConnectionInfo implements Serializable {
    private static final long serialVersionUID = -5205395623441377391L;

    /**
     * 数据来源类型
     */
    public enum CollectionType {
        /** server 为一个影像文件 **/
        SINGLEFILE,
        /** server 为逗号分隔的文件夹，按 ext 中的扩展名查找 **/
        IMAGEFOLDER,
        /** server 为一个列出影像文件路径的文本文件，一行一个 **/
        LISTFILE,
        /** server 为数据源，datasetName 为其中的镶嵌数据集 **/
        DATASET
    }

    /**
     * This class does not check which fields a CollectionType needs, so any combination of fields
     * can be set.
     */
    private CollectionType type;
    private String server;
    private String ext;
    /**
     * A primitive, so it reads false until set.
     */
    private boolean recursive;
    private String datasetName;
    private String dbType;
    private String database;
    private String user;
    private String password;
    private String description;

    public CollectionType getType() {
        return type;
    }

    public void setType(CollectionType type) {
        this.type = type;
    }

    public String getServer() {
        return server;
    }

    public void setServer(String server) {
        this.server = server;
    }

    public String getExt() {
        return ext;
    }

    public void setExt(String ext) {
        this.ext = ext;
    }

    public boolean isRecursive() {
        return recursive;
    }

    public void setRecursive(boolean recursive) {
        this.recursive = recursive;
    }

    public String getDatasetName() {
        return datasetName;
    }

    public void setDatasetName(String datasetName) {
        this.datasetName = datasetName;
    }

    public String getDbType() {
        return dbType;
    }

    public void setDbType(String dbType) {
        this.dbType = dbType;
    }

    public String getDatabase() {
        return database;
    }

    public void setDatabase(String database) {
        this.database = database;
    }

    public String getUser() {
        return user;
    }

    public void setUser(String user) {
        this.user = user;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * All fields take part, password and description included, so two sources that differ only in
     * description are not equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        DataConnectionInfo that = (DataConnectionInfo) o;
        return recursive == that.recursive && type == that.type && Objects.equals(server, that.server)
                && Objects.equals(ext, that.ext) && Objects.equals(datasetName, that.datasetName)
                && Objects.equals(dbType, that.dbType) && Objects.equals(database, that.database)
                && Objects.equals(user, that.user) && Objects.equals(password, that.password)
                && Objects.equals(description, that.description);
    }

    @Override
    public int hashCode() {
        // Hashes the same fields that equals compares, which keeps the two consistent.
        return Objects.hash(type, server, ext, recursive, datasetName, dbType, database, user, password, description);
    }
}
