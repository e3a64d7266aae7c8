/*
 * Runs a tile job whose tiles are counted and handed out by a CloudTileTaskVisitor, shared through
 * CloudTileTaskVisitorContainer per job config. The builder factory always yields
 * CloudRuntimeJobState objects, which fetch their own visitor from the same container. Scale info
 * is laid out over the configured origin and cache bounds, and each scale's total is taken from
 * the visitor. The runner fetches the visitor lazily on first use and closes it when the job
 * stops.
 */
package com.torrerio.services.components.impl;

import com.torrerio.services.components.AbstractRuntimeJobState;
import com.torrerio.services.components.NoValueCalculator;
import com.torrerio.services.components.RuntimeJobStateBuilder;
import com.torrerio.services.components.commontypes.Geometry;
import com.torrerio.services.components.commontypes.JobBuildConfig;
import com.torrerio.services.components.commontypes.JobState;
import com.torrerio.services.components.commontypes.Point2D;
import com.torrerio.services.components.commontypes.Rectangle2D;
import com.torrerio.services.components.commontypes.ScaleBuildConfig;
import com.torrerio.services.components.commontypes.TileScaleInfo;

public class CloudJobRunner extends DefaultJobRunner
{
    /**
     * Null until the first scale calculation; stop closes it only if it was fetched.
     */
    private CloudTileTaskVisitor tileTaskVisitor = null;

    @Override
    protected RuntimeJobStateBuilderFactory getRuntimeJobStateBuilderFactory()
    {
        return new RuntimeJobStateBuilderFactory()
        {
            @Override
            public RuntimeJobStateBuilder newInstance(JobBuildConfig pConfig)
            {
                return new CloudRuntimeJobStateBuilder();
            }
        };
    }

    @Override
    protected TileScaleInfo caculateTileScaleInfo(ScaleBuildConfig scaleBuildConfig, Geometry[] geometries)
    {
        // The geometries argument is unused; scales are always laid out over the configured
        // cacheBounds.
        return initTileScaleInfo(getJobConfig().originalPoint, scaleBuildConfig, getJobConfig().cacheBounds);
    }

    private TileScaleInfo initTileScaleInfo(Point2D originPoint, ScaleBuildConfig scaleConfig, Rectangle2D bounds)
    {
        TileScaleInfo scaleInfo = super.initScaleInfoByCacheBounds(originPoint, scaleConfig, bounds);
        // total is taken from the visitor's tile count for this scale denominator, overriding any
        // value set by initScaleInfoByCacheBounds.
        scaleInfo.total = createInitialState().getTileTotal(scaleConfig.scaleDenominator);
        return scaleInfo;
    }

    @Override
    public void stop()
    {
        // The base stop runs first; the visitor is closed afterwards.
        super.stop();
        if (tileTaskVisitor != null) {
            tileTaskVisitor.close();
        }
    }

    /**
     * Returns the cached visitor, fetching it from the container once, keyed by the current job
     * config.
     */
    private CloudTileTaskVisitor createInitialState()
    {
        if (this.tileTaskVisitor == null) {
            this.tileTaskVisitor = CloudTileTaskVisitorContainer.getInstance().get(getJobConfig());
        }
        return this.tileTaskVisitor;
    }

    static class CloudRuntimeJobStateBuilder implements RuntimeJobStateBuilder
    {

        @Override
        public AbstractRuntimeJobState build(JobState jobState)
        {
            return new CloudRuntimeJobState(jobState);
        }

        @Override
        public void setNoValueCalculator(NoValueCalculator noValueCalculator)
        {
            //不做处理
        }
    }
}
