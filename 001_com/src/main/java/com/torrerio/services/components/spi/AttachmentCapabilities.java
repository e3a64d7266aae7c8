package com.torrerio.services.components.spi;

import com.torrerio.services.components.commontypes.Attachment;
import com.torrerio.services.components.commontypes.AttachmentInfo;

import java.util.List;

/**
 * A data provider that keeps attachments (files) for the features of its datasets.
 */
public interface AttachmentCapabilities {

    List<AttachmentInfo> getAttachmentInfos(String datasourceName, String datasetName, int featureID);

    /**
     * featureID picks the feature and id picks one of its attachments, as listed by
     * getAttachmentInfos.
     */
    Attachment getAttachement(String datasourceName, String datasetName, int featureID, int id);

    AttachmentInfo addAttachment(String datasourceName, String datasetName, int featureID, Attachment attachment);

    boolean supportAttachments(String datasourceName, String datasetName);

    boolean deleteAttachment(String datasourceName, String datasetName, int featureID, int id);
}
