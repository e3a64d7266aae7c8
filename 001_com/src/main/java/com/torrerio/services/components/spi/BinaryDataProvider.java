package com.torrerio.services.components.spi;

import com.torrerio.services.components.commontypes.BinaryDataInfo;
import com.torrerio.services.components.commontypes.DataIdNotExistsException;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * 提供二进制格式的大数据(标准地图格式、业务抽稀)的相关操作方法
 *
 */
public interface BinaryDataProvider extends BigDataProvider {

    /**
     * 上传并导入二进制格式的数据包
     *
     * @param fileName 文件名称, 服务之间约定通过文件名后缀区分上传数据的内容
     * @param inputStream 上传的文件流
     * @return 成功导入返回以数据 id
     */
    String importBinaryData(String fileName, InputStream inputStream);

    /**
     * 导出二进制数据
     *
     * @param id 数据id
     * @param outputStream 输出流
     */
    void exportBinaryData(String id, OutputStream outputStream) throws DataIdNotExistsException;

    /**
     * 获取二进制数据信息
     *
     * @param id 数据id
     * @return 二进制数据信息
     */
    BinaryDataInfo getBinaryDataInfo(String id) throws DataIdNotExistsException;

    /**
     * 删除二进制数据
     *
     * @param id 数据id
     * @return 删除成功返回true，失败返回false
     */
    boolean deleteBinaryData(String id);
}
