/*
 * Manages tile-delivery jobs: addJob builds a DeliveryJob from a DeliveryJobInfo, then jobs are
 * started, stopped, deleted or fetched by id, and getDeliveryJobs lists them.
 */
package com.torrerio.services.geocdn.tiledelivery;

import com.torrerio.services.components.spi.Disposable;

import java.util.List;

/*
 * CH：切片推送接口类
 */
public interface TileDelivery extends Disposable {

    public void init();

    public DeliveryJob addJob(DeliveryJobInfo info);
    
    public void startDeliveryJob(String id);
    
    public void stopDeliveryJob(String id);

    public void deleteDeliveryJob(String id);
    
    public DeliveryJob getDeliveryJob(String id);
    
    public List<DeliveryJob> getDeliveryJobs();
}
