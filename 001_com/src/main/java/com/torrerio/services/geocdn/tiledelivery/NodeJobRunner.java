/*
 * Controls one delivery sub-job, which pushes to a single target node: it is set up with init, run
 * with start and stop, and reports its state, local tileset description and run history.
 */
package com.torrerio.services.geocdn.tiledelivery;

import com.torrerio.services.components.spi.Disposable;
import com.torrerio.services.tilesource.TilesetDesc;

import java.util.List;

/*
 * CH：任务运行接口
 */
public interface NodeJobRunner extends Disposable {

    /**
     * Takes the whole delivery job's settings, the sub-job for this runner's node and the state
     * object to report through.
     */
    public void init(DeliveryJobInfo info,NodeJobInfo info2,NodeJobState state);
    
    /*
     * CH: 启动任务
     */
    public void start();
    
    /*
     * CH: 停止任务
     */
    public void stop();
    
    /*
     * CH: 返回任务当前运行状态
     */
    public NodeJobState getState();
    
    /*
     * CH：本地切片集描述信息
     */
    public TilesetDesc getLocalStorageDesc();
    
    /*
     * CH: 任务运行历史记录
     */
    public List<TileScheduledResult> getHistory();
    
    
}
