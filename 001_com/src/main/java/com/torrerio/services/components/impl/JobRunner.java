package com.torrerio.services.components.impl;

import com.torrerio.services.components.commontypes.BlankTileInfo;
import com.torrerio.services.components.commontypes.JobBuildConfig;
import com.torrerio.services.components.commontypes.JobState;
import com.torrerio.services.components.commontypes.TileTaskBuildResult;
import com.torrerio.services.tilesource.Tile;

import java.util.List;

public interface JobRunner {

    /**
     * 获取 job config。
     */
    JobBuildConfig getJobConfig();

    /**
     * 用指定的 job config 来初始化此 JobRunner。
     */
    void init(JobBuildConfig jobConfig, JobState jobState);

    /**
     * 开始执行任务。
     */
    void start();

    /**
     * 发出停止信号。
     */
    void stop();

    /**
     * 为自己添加工作节点。
     */
    void addWorkers(List<TileWorkerClient> workers);

    /**
     * 返回当前任务状态。
     */
    JobState getState();

    /**
     * 设置任务调度时，每次任务应包含的切片个数。
     */
    void setTileCountPerTask(long count);

    /**
     * 任务完成时调用。
     */
    void notifyTaskCompleted(String taskId, String workerId);

    /**
     * 任务调度失败时调用。
     */
    void notifyTaskFailed(String taskId, String workerId);

    /**
     * worker 发出断开连接的事件。
     */
    void notifyWorkerDisconnected(String workerId);

    /**
     * 设置 master 的地址。
     */
    void setMasterAddress(String masterAddr);

    /**
     * 注册监听器，用于接收状态初始化和更新的通知。
     */
    void addListener(JobRunnerListener runnerEventListener);

    /**
     * 通知 JobRunner 某个出块任务完成, 并同步块数据
     * */
    void notifyTaskCompleted(String taskId, String workerId, TileTaskBuildResult tileTaskBuildResult);

    /**
     * 把任务的配置信息部署到指定的 TileWorker 上
     */
    void deployJobToWorker(TileWorkerClient worker);

    /**
     * 更新将被评估的切片
     */
    void updateTileJob(Tile[] tiles);

    /**
     * 获取blocks的空白区域定义
     */
    BlankTileInfo getBlankTileInfos(double scale, int leftDownUIndex, int leftDownVIndex);

    /**
     * 确认空白区域信息
     */
    void confirmBlanRegionInfos(String blanRegionInfo);

    /**
     * 更新空白区域结果用于生产切片任务
     *
     * @param scale     当前block比例尺
     * @param blockKeys block的坐标key
     * @param old       old index 字符串：表示老的blank片段索引
     * @param _new      new index 字符串：表示新的blank片段索引
     * @param append    true: append item to index file, false : overwrite
     * @param directly  true: update runner in real time, false : waiting for start
     */
    void updateBlankRegions(double scale, String[] blockKeys, String[] old, String[] _new, boolean append, boolean directly);
}
