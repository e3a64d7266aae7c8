package com.torrerio.services.providers.util;

import com.google.common.cache.Cache;
import com.torrerio.services.util.ResourceManager;

import geotrellis.layer.ZoomedLayoutScheme;
import geotrellis.store.LayerId;

import org.slf4j.cal10n.LocLogger;

import scala.collection.immutable.Map;

/**
 * ReaderSet 实现类共用的字段（trait 中 val/var 的存储）；由 ReaderSet$class.$init$ 赋值。
 */
public abstract class AbstractReaderSet implements ReaderSet {
    /**
     * Set in the constructor rather than in init() because init() hands it to the MetadataReader.
     */
    private final scala.collection.Set<String> layerIdToPublished;
    private MetadataReader metadataReader;
    private ResourceManager resource;
    private LocLogger locLogger;
    private Cache tileCache;
    private Cache tileCacheBySingle;
    private double defaultDpi;
    private ZoomedLayoutScheme layoutScheme;
    private double resolutionPrecision;
    private Map<LayerId, Object> layerIDWithResolution;

    /**
     * Only the published-layer set is taken here. Every other field stays null or 0 until init()
     * runs.
     */
    protected AbstractReaderSet(scala.collection.Set<String> layerIdToPublished) {
        this.layerIdToPublished = layerIdToPublished;
    }

    /**
     * 在子类设置好属性存储后调用。
     */
    protected void init() {
        // attributeStore() is abstract and read from the subclass's field, so this only works once
        // the subclass has assigned that field. The MetadataReader is built before $init$ so it is
        // already in place while the trait initialises.
        this.metadataReader = new MetadataReader(attributeStore(), layerIdToPublished);
        // Fills the trait fields below through the _setter_ methods.
        ReaderSet$class.$init$(this);
    }

    @Override
    public MetadataReader metadataReader() {
        return metadataReader;
    }

    @Override
    public scala.collection.Set<String> layerIdToPublished() {
        return layerIdToPublished;
    }

    @Override
    public ResourceManager resource() {
        return resource;
    }

    @Override
    public LocLogger locLogger() {
        return locLogger;
    }

    @Override
    public Cache tileCache() {
        return tileCache;
    }

    @Override
    public Cache tileCacheBySingle() {
        return tileCacheBySingle;
    }

    @Override
    public double DEFAULTDPI() {
        return defaultDpi;
    }

    @Override
    public ZoomedLayoutScheme layoutScheme() {
        return layoutScheme;
    }

    @Override
    public double com$torrerio$services$providers$util$ReaderSet$$RESOLUTION_PRECESION() {
        return resolutionPrecision;
    }

    @Override
    public Map<LayerId, Object> layerIDWithResolution() {
        return layerIDWithResolution;
    }

    @Override
    public void layerIDWithResolution_$eq(Map<LayerId, Object> layerIDWithResolution) {
        this.layerIDWithResolution = layerIDWithResolution;
    }

    /**
     * The _setter_ methods are how ReaderSet$class.$init$ stores the trait's vals. Nothing stops a
     * later call, which would overwrite the value.
     */
    @Override
    public void com$torrerio$services$providers$util$ReaderSet$_setter_$resource_$eq(ResourceManager resource) {
        this.resource = resource;
    }

    @Override
    public void com$torrerio$services$providers$util$ReaderSet$_setter_$locLogger_$eq(LocLogger locLogger) {
        this.locLogger = locLogger;
    }

    @Override
    public void com$torrerio$services$providers$util$ReaderSet$_setter_$tileCache_$eq(Cache tileCache) {
        this.tileCache = tileCache;
    }

    @Override
    public void com$torrerio$services$providers$util$ReaderSet$_setter_$tileCacheBySingle_$eq(Cache tileCacheBySingle) {
        this.tileCacheBySingle = tileCacheBySingle;
    }

    @Override
    public void com$torrerio$services$providers$util$ReaderSet$_setter_$DEFAULTDPI_$eq(double defaultDpi) {
        this.defaultDpi = defaultDpi;
    }

    @Override
    public void com$torrerio$services$providers$util$ReaderSet$_setter_$layoutScheme_$eq(ZoomedLayoutScheme layoutScheme) {
        this.layoutScheme = layoutScheme;
    }

    @Override
    public void com$torrerio$services$providers$util$ReaderSet$_setter_$com$torrerio$services$providers$util$ReaderSet$$RESOLUTION_PRECESION_$eq(double precision) {
        this.resolutionPrecision = precision;
    }
}
