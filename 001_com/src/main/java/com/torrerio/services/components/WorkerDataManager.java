package com.torrerio.services.components;

import com.torrerio.services.components.commontypes.ExportedDataPathItem;
import com.torrerio.services.components.commontypes.FileVerificationMode;
import com.torrerio.services.components.commontypes.ProviderConnInfo;

import java.io.IOException;
import java.util.List;

/**
 * 工作站管理数据库及数据的接口。
 */
public interface WorkerDataManager {

    /**
     * 提交下载计算结果文件的任务。
     * @param items 要下载的文件信息。
     * @param targetResultPath 返回的所有结果的路径
     * @param statusPollUrl 查询任务状态的 URL。
     * @param overrideIfExisting 结果文件存在时是否覆盖。
     */
    public void downloadData(List<ExportedDataPathItem> items, String targetResultPath, String statusPollUrl,
            FileVerificationMode fileVerificationMode,
            boolean overrideIfExisting) throws IOException;

    /**
     * 终止某个任务。
     */
    public void stopDownloadData(String statusPollUrl);

    /**
     * 设置数据库文件路径。
     */
    public void setDataPath(ProviderConnInfo connInfo);

}
