package com.torrerio.services.components;

import com.torrerio.services.components.commontypes.Attachment;
import com.torrerio.services.components.commontypes.AttachmentInfo;
import com.torrerio.services.components.commontypes.FeatureMetadata;

import java.util.List;

/**
 * 数据附件及要素元数据
 */
public interface AttachmentAndMetadata {

    /**
     * 获取指定要素的所有附件信息
     * @param datasourceName
     * @param datasetName
     * @param featureId
     * @return
     */
    List<AttachmentInfo> getAttachmentInfos(String datasourceName, String datasetName, int featureId);

    /**
     * 为部分图层的要素添加附件
     * @param datasourceName
     * @param datasetName
     * @param featureId
     * @param attachment
     * @return
     */
    AttachmentInfo addAttachment(String datasourceName, String datasetName, int featureId, Attachment attachment);

    /**
     * 获取要素附件的二进制数据
     * @param datasourceName
     * @param datasetName
     * @param featureId
     * @param attachmentId
     * @return
     */
    Attachment getAttachement(String datasourceName, String datasetName, int featureId, int attachmentId);

    /**
     * 判断是否支持附件
     * @param datasourceName
     * @param datasetName
     * @return
     */
    public boolean supportAttachments(String datasourceName, String datasetName);

    /**
     * 删除附件
     *
     * @param datasourceName
     * @param datasetName
     * @param featureId
     * @param attachmentId
     */
    public boolean deleteAttachment(String datasourceName, String datasetName, int featureId, int attachmentId);

    /**
     * 判断是否支持要素元数据
     * @param datasourceName
     * @param datasetName
     * @return
     */
    public boolean supportFeatureMetadatas(String datasourceName, String datasetName);

    /**
     * 获取指定要素的元数据
     * @param datasourceName
     * @param datasetName
     * @param featureId
     * @return
     */
    FeatureMetadata getFeatureMetadata(String datasourceName, String datasetName, int featureId);
}
