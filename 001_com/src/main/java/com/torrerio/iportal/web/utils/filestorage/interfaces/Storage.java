package com.torrerio.iportal.web.utils.filestorage.interfaces;

import com.torrerio.iportal.web.commontypes.StoredItemInfo;

import java.io.InputStream;
import java.io.OutputStream;

import org.apache.http.HttpException;

/**
 * 存储接口。<br>
 * 提供向存储添加、更新、输出、删除数据所需的相关方法。<br>
 */
public interface Storage {

    /**
     * Returns the id of a new record, to be filled by add.
     */
    public String create() throws Exception;

    /**
     * length is the number of bytes the caller declares for inputStream.
     */
    public void add(String id, InputStream inputStream, String filename, long length) throws Exception;

    /**
     * 接受{@code InputStream}，同步更新其中数据到id指定的记录中。
     * @param id 被更新的记录id信息.
     * @param inputStream {@code InputStream}.
     */
    public void update(String id, InputStream inputStream, String filename, long length) throws Exception;

    /**
     * 将id指定的记录输出到{@code OutputStream}。
     * @param outputStream {@code OutputStream}.
     */
    public void output(String id, OutputStream outputStream, long begin, long end, String fileName) throws Exception;

    /**
     *  根据记录id信息，删除对应记录。<br>
     * @param id 被删除的记录id信息.
     */
    public void delete(String id) throws Exception;

    /**
     * 接口方法，获取指定对象上传或下载的进度，返回值0~1
     * @return progress 进度
     */
    public double getProgress(String id) throws HttpException;

    /**
     * 根据配置信息删除或下载记录。
     */
    public boolean setConfig(String config) throws Exception;
    
    /**
     * Returns stored details of the record named by id.
     */
    public StoredItemInfo getStoredItemInfo(String id);
    
}
