package com.torrerio.services.components;

import com.torrerio.services.components.commontypes.FileVerificationInfo;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;

/**
 * 数据导出器，用于各种数据导出，包括打包下载。
 */
public interface DataExporter {

    /**
     * 增加导出数据内容， 支持扩展，比如增加metaData文件
     * @param location
     * @return 返回增加的文件定位符
     */
    String add(String location);

    /**
     * 主要用在需要打包下载的时候，得到准备眼下的所有文件
     * @throws IOException
     */
    void untilComplete() throws IOException;

    /**
     * 得到导出器的ID标识
     * @return 导出器的id
     */
    String getId();

    /**
     * 输出下载内容到outputStream，同函数名称，需要对文件进行ZIP打包输出
     * @param zipName 展示的zip包名称
     * @param outputStream 输出流
     * @param fileInfos 文件在ZIP的位置
     * @throws IOException
     */
    void outputAsZip(String zipName, OutputStream outputStream, FileVerificationInfo[] fileInfos) throws IOException;

    /**
     * 准备打包下载，开启打包下载，这个方法会立刻返回，后台打包
     */
    void prepare();

    /**
     * 是否已经完成
     */
    boolean complete();

    /**
     * The callback receives output progress as bytes written so far and the total size.
     */
    void setOutputProgressCallback(OutputProgressCallback outputProgressCallback);


    /**
     * BigInteger is used so sizes are not limited to the range of long.
     */
    public static interface OutputProgressCallback {
        void progress(BigInteger outputed, BigInteger totalSize);
    }

}
