/*
 * Routes geometry measurement, coordinate transformation and spatial analysis requests to
 * providers held by the component context, and does no geometry work itself. Each public method
 * reads the current provider list from the context, picks one entry at random when there are
 * several, and forwards its arguments unchanged. Measurement, coordinate transfer, batch
 * buffering, label points, distance, convex hull, densify, generalize and simplify go to
 * GeometryProvider instances. Single-geometry buffer, erase, identity, intersect, clip and xor go
 * to GeometrySpatialAnalyst instances. setComponentContext must be called first; with no matching
 * provider every method but coordtransfer returns null, and coordtransfer returns an empty list.
 */
package com.torrerio.services.components.impl;

import com.google.common.collect.Lists;
import com.torrerio.services.components.Component;
import com.torrerio.services.components.ComponentContext;
import com.torrerio.services.components.ComponentContextAware;
import com.torrerio.services.components.GeometryComponent;
import com.torrerio.services.components.commontypes.BufferAnalystParameter;
import com.torrerio.services.components.commontypes.Geometry;
import com.torrerio.services.components.commontypes.GeometrySpatialAnalystResult;
import com.torrerio.services.components.commontypes.GeometrySpatialAnalystResultSetting;
import com.torrerio.services.components.commontypes.GeometryWithPrjCoordSys;
import com.torrerio.services.components.commontypes.MeasureParameter;
import com.torrerio.services.components.commontypes.MeasureResult;
import com.torrerio.services.components.commontypes.Point2D;
import com.torrerio.services.components.commontypes.PrjCoordSys;
import com.torrerio.services.components.spi.GeometryProvider;
import com.torrerio.services.components.spi.GeometrySpatialAnalyst;

import java.util.Collections;
import java.util.List;

import org.apache.commons.lang3.RandomUtils;

/**
 * The annotation declares GeometryProvider as the only provider type, yet spatial analysts are
 * still looked up from the same context by GeometrySpatialAnalyst.class.
 */
@Component(providerTypes = {GeometryProvider.class}, type = "GeometryComponentImpl")
public class GeometryComponentImpl implements ComponentContextAware, GeometryComponent {
    // The only state this class keeps; every lookup reads it again, so any call made before
    // setComponentContext fails on a null context instead of returning null.
    private ComponentContext componentContext;

    @Override
    public void setComponentContext(ComponentContext componentContext) {
        this.componentContext = componentContext;
    }

    @Override
    public MeasureResult measureDistance(Point2D[] point2Ds, MeasureParameter measureParameter) {
        // The list is fetched again on every call rather than cached, so the choice reflects
        // whatever the context returns at that moment.
        List<GeometryProvider> providers = getGeometryProviders();
        if (!providers.isEmpty()) {
            return pickGeometryProvider(providers).measureDistance(point2Ds, measureParameter);
        }

        // No provider is registered, so the caller gets null rather than an exception.
        return null;
    }

    @Override
    public MeasureResult measureArea(Point2D[] point2Ds, MeasureParameter measureParameter) {
        List<GeometryProvider> providers = getGeometryProviders();
        if (!providers.isEmpty()) {
            return pickGeometryProvider(providers).measureArea(point2Ds, measureParameter);
        }

        return null;
    }

    @Override
    public List<Geometry> coordtransfer(Geometry[] geometries, PrjCoordSys srcPrjCoordSys, PrjCoordSys destPrjCoordSys) {
        List<GeometryProvider> providers = getGeometryProviders();
        if (!providers.isEmpty()) {
            return pickGeometryProvider(providers).coordtransfer(geometries, srcPrjCoordSys, destPrjCoordSys);
        }

        // Unlike the measurement methods, an absent provider yields a new empty list, so callers
        // can iterate the result without a null check.
        return Lists.newArrayList();
    }

    // Turns a null answer from the context into an empty immutable list, so callers need only test
    // isEmpty().
    private List<GeometrySpatialAnalyst> getSpatialAnalystProviders() {
        List<GeometrySpatialAnalyst> providers = componentContext
                .getProviders(GeometrySpatialAnalyst.class);
        if (null == providers) {
            return Collections.emptyList();
        }

        return providers;
    }

    // Same null-to-empty rule as getSpatialAnalystProviders, applied to GeometryProvider lookups.
    private List<GeometryProvider> getGeometryProviders() {
        List<GeometryProvider> providers = componentContext
                .getProviders(GeometryProvider.class);
        if (providers == null) {
            return Collections.emptyList();
        }
        return providers;
    }

    // Chooses the provider that serves one request; with several registered the pick is uniformly
    // random, so two consecutive calls may reach different providers. Every caller checks
    // isEmpty() first, because an empty list has no index to return.
    private GeometryProvider pickGeometryProvider(List<GeometryProvider> providers) {
        if (providers == null) {
            return null;
        }

        int providerSize = providers.size();
        // A single provider is returned directly without drawing a random number.
        if (providerSize == 1) {
            return providers.get(0);
        } else {
            // RandomUtils.nextInt(0, n) includes 0 and excludes n; with three providers it yields
            // 0, 1 or 2, each a valid index.
            return providers.get(RandomUtils.nextInt(0, providerSize));
        }
    }

    // Same selection rule as pickGeometryProvider, applied to spatial analysts.
    private GeometrySpatialAnalyst pickSpatialAnalyst(List<GeometrySpatialAnalyst> providers) {
        if (null == providers) {
            return null;
        }

        int providerSize = providers.size();
        if (providerSize == 1) {
            return providers.get(0);
        } else {
            return providers.get(RandomUtils.nextInt(0, providerSize));
        }
    }

    // Combines lookup and random pick; null means no spatial analyst is registered, which buffer,
    // erase and identity turn into a null result.
    private GeometrySpatialAnalyst getSpatialAnalyst() {
        List<GeometrySpatialAnalyst> providers = getSpatialAnalystProviders();
        if (!providers.isEmpty()) {
            return pickSpatialAnalyst(providers);
        }

        return null;
    }

    // The two buffer overloads differ only in whether the geometry carries its own projected
    // coordinate system; either way the chosen analyst receives the arguments as given.
    @Override
    public GeometrySpatialAnalystResult buffer(Geometry geometry, BufferAnalystParameter bufferAnalystparameter,
                                               GeometrySpatialAnalystResultSetting setting) {
        GeometrySpatialAnalyst spatialAnalyst = getSpatialAnalyst();
        if (null != spatialAnalyst) {
            return spatialAnalyst.buffer(geometry, bufferAnalystparameter, setting);
        }

        return null;
    }

    @Override
    public GeometrySpatialAnalystResult buffer(GeometryWithPrjCoordSys geometry, BufferAnalystParameter bufferAnalystparameter,
                                               GeometrySpatialAnalystResultSetting setting) {
        GeometrySpatialAnalyst spatialAnalyst = getSpatialAnalyst();
        if (null != spatialAnalyst) {
            return spatialAnalyst.buffer(geometry, bufferAnalystparameter, setting);
        }
        return null;
    }

    @Override
    public GeometrySpatialAnalystResult erase(Geometry geometry, Geometry geometry1, GeometrySpatialAnalystResultSetting setting) {
        GeometrySpatialAnalyst spatialAnalyst = getSpatialAnalyst();
        if (null != spatialAnalyst) {
            return spatialAnalyst.erase(geometry, geometry1, setting);
        }
        return null;
    }

    @Override
    public GeometrySpatialAnalystResult identity(Geometry geometry, Geometry geometry1, GeometrySpatialAnalystResultSetting setting) {
        GeometrySpatialAnalyst spatialAnalyst = getSpatialAnalyst();
        if (null != spatialAnalyst) {
            return spatialAnalyst.identity(geometry, geometry1, setting);
        }
        return null;
    }

    // Reaches the same result as going through getSpatialAnalyst, but checks the list inline
    // before picking.
    @Override
    public GeometrySpatialAnalystResult intersect(Geometry geometry, Geometry geometry1, GeometrySpatialAnalystResultSetting setting) {
        List<GeometrySpatialAnalyst> providers = getSpatialAnalystProviders();
        if (!providers.isEmpty()) {
            return pickSpatialAnalyst(providers).intersect(geometry, geometry1, setting);
        }
        return null;
    }

    @Override
    public GeometrySpatialAnalystResult clip(Geometry geometry, Geometry geometry1, GeometrySpatialAnalystResultSetting setting) {
        List<GeometrySpatialAnalyst> providers = getSpatialAnalystProviders();
        if (!providers.isEmpty()) {
            return pickSpatialAnalyst(providers).clip(geometry, geometry1, setting);
        }
        return null;
    }

    @Override
    public GeometrySpatialAnalystResult xor(Geometry geometry, Geometry geometry1, GeometrySpatialAnalystResultSetting setting) {
        List<GeometrySpatialAnalyst> providers = getSpatialAnalystProviders();
        if (!providers.isEmpty()) {
            return pickSpatialAnalyst(providers).xor(geometry, geometry1, setting);
        }
        return null;
    }

    @Override
    public MeasureResult measureGeoDistance(Geometry geometry, MeasureParameter measureParameter) {
        List<GeometryProvider> providers = getGeometryProviders();
        if (!providers.isEmpty()) {
            return pickGeometryProvider(providers).measureGeoDistance(geometry, measureParameter);
        }
        return null;
    }

    @Override
    public MeasureResult measureGeoArea(Geometry geometry, MeasureParameter measureParameter) {
        List<GeometryProvider> providers = getGeometryProviders();
        if (!providers.isEmpty()) {
            return pickGeometryProvider(providers).measureGeoArea(geometry, measureParameter);
        }
        return null;
    }

    // This batch buffer, taking lists of geometries and parameters plus one coordinate system, is
    // served by a GeometryProvider, not by a spatial analyst like the single-geometry overloads.
    @Override
    public List<GeometrySpatialAnalystResult> buffer(List<Geometry> geometries, List<BufferAnalystParameter> bufferAnalystparameters, GeometrySpatialAnalystResultSetting setting, boolean mixedGeometry, PrjCoordSys prjCoordSys) {
        List<GeometryProvider> providers = getGeometryProviders();
        if (!providers.isEmpty()) {
            return pickGeometryProvider(providers).buffer(geometries, bufferAnalystparameters, setting, mixedGeometry, prjCoordSys);
        }
        return null;
    }

    @Override
    public List<GeometrySpatialAnalystResult> getLabelPoints(List<Geometry> geometries, GeometrySpatialAnalystResultSetting setting) {
        List<GeometryProvider> providers = getGeometryProviders();
        if (!providers.isEmpty()) {
            return pickGeometryProvider(providers).getLabelPoints(geometries, setting);
        }
        return null;
    }

    // With no provider the result is null, not an empty list of distances.
    @Override
    public List<Double> distance(Geometry sourceGeometry, Geometry targetGeometry, MeasureParameter measureParameter) {
        List<GeometryProvider> providers = getGeometryProviders();
        if (!providers.isEmpty()) {
            return pickGeometryProvider(providers).distance(sourceGeometry, targetGeometry, measureParameter);
        }
        return null;
    }

    @Override
    public Geometry convexHull(List<Geometry> geometries) {
        List<GeometryProvider> providers = getGeometryProviders();
        if (!providers.isEmpty()) {
            return pickGeometryProvider(providers).convexHull(geometries);
        }
        return null;
    }

    @Override
    public List<Geometry> densify(List<Geometry> sourceGeometries, Double densification, MeasureParameter measureParameter) {
        List<GeometryProvider> providers = getGeometryProviders();
        if (!providers.isEmpty()) {
            return pickGeometryProvider(providers).densify(sourceGeometries, densification, measureParameter);
        }
        return null;
    }

    @Override
    public List<Geometry> generalize(List<Geometry> sourceGeometries, Double maxDeviation, MeasureParameter measureParameter) {
        List<GeometryProvider> providers = getGeometryProviders();
        if (!providers.isEmpty()) {
            return pickGeometryProvider(providers).generalize(sourceGeometries, maxDeviation, measureParameter);
        }
        return null;
    }

    // Takes a list but returns a single Geometry, exactly as the chosen provider produces it.
    @Override
    public Geometry simplify(List<Geometry> geometries) {
        List<GeometryProvider> providers = getGeometryProviders();
        if (!providers.isEmpty()) {
            return pickGeometryProvider(providers).simplify(geometries);
        }
        return null;
    }
}
