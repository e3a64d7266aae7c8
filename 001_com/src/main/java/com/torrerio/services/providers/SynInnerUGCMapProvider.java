/*
 * Wraps the inner UGC map provider so that rendering, measuring and querying each run while
 * holding the ReentrantLock returned by getLock(). Every override takes the lock, delegates to the
 * superclass implementation, and releases the lock in a finally block. Calls that share that lock
 * therefore run one at a time, and an exception from the superclass cannot leave the lock held.
 * Because the lock is reentrant, a superclass method that calls another locked override on the
 * same thread does not deadlock.
 */
package com.torrerio.services.providers;

import com.torrerio.data.Workspace;
import com.torrerio.services.components.commontypes.Geometry;
import com.torrerio.services.components.commontypes.ImageOutputOption;
import com.torrerio.services.components.commontypes.MapImage;
import com.torrerio.services.components.commontypes.MapParameter;
import com.torrerio.services.components.commontypes.MeasureParameter;
import com.torrerio.services.components.commontypes.MeasureResult;
import com.torrerio.services.components.commontypes.Point2D;
import com.torrerio.services.components.commontypes.QueryParameterSet;
import com.torrerio.services.components.commontypes.QueryResult;
import com.torrerio.services.components.commontypes.SpatialQueryMode;

import java.util.concurrent.locks.ReentrantLock;

class SynInnerUGCMapProvider extends InnerUGCMapProvider {

    /**
     * Passes all arguments straight to InnerUGCMapProvider; the subclass adds no state of its own.
     */
    public SynInnerUGCMapProvider(Workspace ugoWorkspace, String mapName, UGCMapProviderSetting mapProviderSetting, MapPool mapPool, MapCacheV5Helper mapCacheV5Helper) {
        super(ugoWorkspace, mapName, mapProviderSetting, mapPool, mapCacheV5Helper);
    }

    @Override
    public MapImage getMapImage(MapParameter mapParameter, ImageOutputOption imageoutputOption) {
        ReentrantLock lock = getLock();
        // lock() sits before the try so that unlock() in finally only runs once the lock is
        // actually held; otherwise a failed acquire would lead to releasing a lock the thread does
        // not own.
        lock.lock();
        try {
            return super.getMapImage(mapParameter,imageoutputOption);
        } finally {
            lock.unlock();
        }
    }

    @Override
    public QueryResult findNearest(Geometry geometry, double distance, QueryParameterSet queryParameterSet) {
        ReentrantLock lock = getLock();
        lock.lock();
        try {
            return super.findNearest(geometry,distance,queryParameterSet);
        } finally {
            lock.unlock();
        }
    }

    @Override
    public MeasureResult measureArea(Point2D[] verticeX, MeasureParameter measureParam) {
        ReentrantLock lock = getLock();
        lock.lock();
        try {
            return super.measureArea(verticeX, measureParam);
        } finally {
            lock.unlock();
        }
    }

    @Override
    public MeasureResult measureDistance(Point2D[] verticeX, MeasureParameter measureParam) {
        ReentrantLock lock = getLock();
        lock.lock();
        try {
            return super.measureDistance(verticeX,measureParam);
        } finally {
            lock.unlock();
        }
    }

    @Override
    public QueryResult queryByDistance(Geometry geometry, double distance, QueryParameterSet queryParameterSet) {
        ReentrantLock lock = getLock();
        lock.lock();
        try {
            return super.queryByDistance(geometry,distance,queryParameterSet);
        } finally {
            lock.unlock();
        }
    }

    @Override
    public QueryResult queryByGeometry(Geometry geometry, SpatialQueryMode spatialQueryMode, QueryParameterSet queryParameterSet) {
        ReentrantLock lock = getLock();
        lock.lock();
        try {
            return super.queryByGeometry(geometry,spatialQueryMode,queryParameterSet);
        } finally {
            lock.unlock();
        }
    }

    @Override
    public QueryResult queryBySQL(QueryParameterSet queryParameterSet) {
        ReentrantLock lock = getLock();
        lock.lock();
        try {
            return super.queryBySQL(queryParameterSet);
        } finally {
            lock.unlock();
        }
    }

    /**
     * viewEntire is locked separately from getMapImage; if the superclass renders through
     * getMapImage, the thread simply re-enters the lock it already holds.
     */
    @Override
    public MapImage viewEntire(String mapName, MapParameter mapParam, ImageOutputOption imageOptions) {
        ReentrantLock lock = getLock();
        lock.lock();
        try {
            return super.viewEntire(mapName,mapParam,imageOptions);
        } finally {
            lock.unlock();
        }
    }
}
