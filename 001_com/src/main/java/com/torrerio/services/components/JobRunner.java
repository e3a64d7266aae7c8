package com.torrerio.services.components;

import com.torrerio.services.components.commontypes.BlankTileInfo;
import com.torrerio.services.components.commontypes.JobBuildConfig;
import com.torrerio.services.components.commontypes.JobState;
import com.torrerio.services.components.commontypes.TileTaskBuildResult;
import com.torrerio.services.tilesource.Tile;
import com.torrerio.services.tilesource.TilesetDesc;

import java.util.List;

/**
 * <p>
 * 名称：任务运行控制器接口
 * </p>
 * <p>
 * 说明：任务运行器负责一个任务的生命周期维护；外部接口包括启动、停止、添加入可用工作服务器；
 * </p>
 *
 */
public interface JobRunner {
    /**
     * 初始化任务
     *
     * @param jobBuildConfig 用于生成切片集的配置信息
     * @param state          任务状态内容
     */
    void init(
            JobBuildConfig jobBuildConfig,
            JobState state,
            JobDataDeploy jobDataDeploy);

    /**
     * 启动任务
     */
    void start();

    /**
     * 停止任务
     */
    void stop();

    /**
     * 添加可用工作服务器
     */
    void addWorkers(List<TileWorkerClient> tileworkers);

    /**
     * 返回任务状态
     */
    JobState getState();

    /**
     * Describes the tileset that this job produces.
     */
    TilesetDesc getTilesetDesc();

    /**
     * 设置切片任务的大小
     *
     * @param tileCountPerTask 单个切片任务包含的切片数目
     */
    void setTileCountPerTask(long tileCountPerTask);

    /**
     * 通知任务部署完成
     *
     * @param componentHostname 服务器名
     */
    void notifyJobDeployCompleted(String componentHostname);

    /**
     * 通知任务完成
     *
     * @param taskId           任务Id
     * @param exeFileStoreRoot 执行主目录
     */
    void notifyTaskCompleted(String taskId, String exeFileStoreRoot);


    /**
     * Same as the two-argument form but also carries the build result of the task.
     */
    void notifyTaskCompleted(String taskId, String exeFileStoreRoot, TileTaskBuildResult tileTaskBuildResult);

    /**
     * 通知任务失败
     *
     * @param taskId                  任务Id;
     * @param taskExecuteFileStoreUri 执行主目录
     */
    void notifyTaskFailed(String taskId, String taskExecuteFileStoreUri);

    /**
     * 通知工作服务器断开
     *
     * @param resourceUri 断开的资源Uri
     */
    void notifyWorkerDisconnected(String resourceUri);

    /**
     * 添加任务运行监听器
     *
     * @param jobListener 任务运行监听器
     */
    void addListener(JobRunnerListener jobListener);

    /**
     * 部署任务到工作机
     *
     * @param worker 工作机
     */
    void deployJobToWorker(TileWorkerClient worker);

    /**
     * 获取任务配置
     *
     * @return 任务切图配置
     */
    JobBuildConfig getJobConfig();

    /**
     * Region state manager used when tracking which tile regions are done.
     */
    void setTileRegionManager(TileRegionStateManager tileRegionStateManager);

    /**
     * 同步任务底图到仓库。
     *
     * @param tiles 已完成的切片数据。
     */
    void updateTileJob(Tile[] tiles);

    /**
     * 获取无值/空白区域的信息
     *
     * @param scale 比例尺
     */
    BlankTileInfo getBlankTileInfos(double scale, int x, int y);

    /**
     * 确认无值/空白区信息
     *
     * @param tasks 无值/空白区的任务信息
     */
    void confirmBlankRegionInfos(String tasks);


    /**
     * 更新无值/空白区信息
     *
     * @param scale 比例尺
     * @param taskIds 任务id集合
     * @param mapNames 图名称集合
     * @param regionInfos 无值/空白区信息集合
     */
    void updateBlankRegions(double scale, String[] taskIds, String[] mapNames, String[] regionInfos, boolean regionToMbtilesTask, boolean sceneToMbtilesTask);
}
