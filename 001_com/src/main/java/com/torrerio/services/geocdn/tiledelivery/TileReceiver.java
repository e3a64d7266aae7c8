/*
 * Receives tiles pushed for a job: deployJob takes a TileReceiveJobInfo, getJobInfo looks one up
 * by id, and tiles arrive either as TileInfo objects or as a file.
 */
package com.torrerio.services.geocdn.tiledelivery;

import com.torrerio.services.components.spi.Disposable;
import com.torrerio.services.tilesource.TileInfo;

import java.io.File;

public interface TileReceiver extends Disposable {

    public void init();
    
    public MethodResult deployJob(TileReceiveJobInfo info);
    
    public TileReceiveJobInfo getJobInfo(String jobId);
    
    public MethodResult receiveTiles(String jobId,TileInfo<?>[] tiles);
    
    public MethodResult receiveFile(String jobId, File file);
}
