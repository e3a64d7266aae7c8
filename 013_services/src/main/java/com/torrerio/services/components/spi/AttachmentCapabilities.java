package com.torrerio.services.components.spi;

import com.torrerio.services.components.commontypes.Attachment;
import com.torrerio.services.components.commontypes.AttachmentInfo;

import java.util.List;

/**
 * A data provider that stores attachments of the features of its datasets.
 */
public interface AttachmentCapabilities {

    boolean supportAttachments(String datasourceName, String datasetName);

    List<AttachmentInfo> getAttachmentInfos(String datasourceName, String datasetName, int featureId);

    Attachment getAttachement(String datasourceName, String datasetName, int featureId, int attachmentId);

    AttachmentInfo addAttachment(String datasourceName, String datasetName, int featureId, Attachment attachment);

    boolean deleteAttachment(String datasourceName, String datasetName, int featureId, int attachmentId);
}
