/*
 * Routes image-service calls to an ImageProvider chosen by collection name. Each public operation
 * asks getProvider for a provider, throws ImageException with a localized message when none is
 * found, and otherwise delegates to it. With a ComponentContext set, the context picks the
 * provider through an ImageNameSelector; without one, a random match is drawn from this instance's
 * own providers list. Default image parameters are cached per collection and handed out only as
 * copies. Collection names are re-read from the context on each request, and dispose releases
 * providers that implement Disposable.
 */
package com.torrerio.services.components.impl;

import com.torrerio.services.components.Component;
import com.torrerio.services.components.ComponentContext;
import com.torrerio.services.components.ComponentContextAware;
import com.torrerio.services.components.Image;
import com.torrerio.services.components.ImageCollectionLegend;
import com.torrerio.services.components.ImageCollectionStats;
import com.torrerio.services.components.ImageConfig;
import com.torrerio.services.components.ImageException;
import com.torrerio.services.components.commontypes.ImageCapability;
import com.torrerio.services.components.commontypes.ImageOutputOption;
import com.torrerio.services.components.commontypes.ImageQueryParameter;
import com.torrerio.services.components.commontypes.ImageServiceImage;
import com.torrerio.services.components.commontypes.ImageServiceParameter;
import com.torrerio.services.components.commontypes.PrjCoordSys;
import com.torrerio.services.components.commontypes.QueryResult;
import com.torrerio.services.components.commontypes.Rectangle2D;
import com.torrerio.services.components.commontypes.RectifyType;
import com.torrerio.services.components.commontypes.RenderingRule;
import com.torrerio.server.config.InvalidConfigException;
import com.torrerio.services.components.spi.Disposable;
import com.torrerio.services.components.spi.DynamicProjectionable;
import com.torrerio.services.components.spi.ImageProvider;
import com.torrerio.services.components.spi.NotSupportedException;
import com.torrerio.services.components.spi.ProjectionExtent;
import com.torrerio.services.components.spi.ProviderSelector;
import com.torrerio.services.resource.ImageServiceResource;
import com.torrerio.services.restjsr.util.ImageServiceSettingHelper;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.ResourceManager;
import com.torrerio.services.util.Tool;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.lang3.Validate;
import org.slf4j.cal10n.LocLogger;

/**
 * 影像组件
 */
@Component(providerTypes = ImageProvider.class, nameMapping = ImageServiceNameMapping.class, digestMapping = ImageServiceDigestMapping.class, type = "Image")
public class ImageImpl implements ComponentContextAware, Image, Disposable {

    /**
     * Null until setComponentContext is called. getProvider(String) falls back to the local
     * providers list while it is null, but collectCollectionNames, getProvider() and
     * getImageConfig call it directly.
     */
    private ComponentContext componentContext;

    /**
     * Scratch list rebuilt by collectCollectionNames; it also serves as that method's lock, so
     * only one thread clears and refills it at a time.
     */
    private final List<String> collectionNameCache = new ArrayList<String>();

    private static ResourceManager resourceManager = new ResourceManager(ImageServiceResource.class);

    /**
     * Fallback pool searched by getRandomProvider when no context is set; dispose() disposes its
     * members in every case.
     */
    private List<ImageProvider> providers = new ArrayList<ImageProvider>();

    /**
     * Optional per-collection generators; getDefaultMapParameterNoCache consults them before
     * asking the provider, and this class only reads the map.
     */
    private ConcurrentHashMap<String, DefaultMapParameterGenerator> defaultMapParameterGenerators = new ConcurrentHashMap<String, DefaultMapParameterGenerator>();
    /**
     * Per-collection cache of default parameters filled by getDefaultImageServiceParameter. Cached
     * objects are never returned directly, only copies, and this class only ever adds entries.
     */
    private ConcurrentHashMap<String, ImageServiceParameter> defaultImageServiceParameters = new ConcurrentHashMap<String, ImageServiceParameter>();

    /**
     * Supplies a default ImageServiceParameter for one collection in place of the provider's own
     * default.
     */
    private interface DefaultMapParameterGenerator {
        ImageServiceParameter generator() throws ImageException;
    }

    private static LocLogger logger = LogUtil.getLocLogger(ImageProvider.class, resourceManager);

    public ImageImpl() {
    }

    @Override
    public void setComponentContext(ComponentContext context) {
        // Validate rejects null with an exception, so this method never replaces a set context
        // with null.
        Validate.notNull(context);
        this.componentContext = context;
    }

    /**
     * Returns null rather than throwing when no provider serves the name. Every caller in this
     * class checks for null except getProjectionExtent, which ends in NotSupportedException
     * instead.
     */
    protected ImageProvider getProvider(String collectionName) {
        ImageProvider p = null;
        if (this.componentContext == null) {
            p = getRandomProvider(this.providers, collectionName);
        } else {
            // The selector accepts providers whose getNames() contains collectionName, and the
            // context chooses among the accepted ones.
            ImageNameSelector selector = new ImageNameSelector(collectionName);
            List<ProviderSelector> list = new ArrayList<ProviderSelector>();
            list.add(selector);
            p = componentContext.getProvider(ImageProvider.class, list);
        }
        return p;
    }

    public ImageProvider getProvider() {
        // Passes a null selector list, leaving the choice among all ImageProviders to the context;
        // throws NullPointerException if no context has been set.
        return this.componentContext.getProvider(ImageProvider.class, null);
    }

    /**
     * Collects every provider that lists imageName. A provider that lists the same name twice is
     * added twice, so it weighs double in getRandomProvider. Null names are skipped, and a null
     * imageName matches nothing.
     */
    private static List<ImageProvider> getProvidersByName(List<ImageProvider> provdiersList, String imageName) {
        List<ImageProvider> imageProviders = new ArrayList<ImageProvider>();
        for (ImageProvider provider : provdiersList) {
            for (String name : provider.getNames()) {
                if (name != null && name.equals(imageName)) {
                    imageProviders.add(provider);
                }
            }
        }
        return imageProviders;
    }

    private static ImageProvider getRandomProvider(List<ImageProvider> providerList, final String imageName) {
        List<ImageProvider> imageProviders = getProvidersByName(providerList, imageName);
        ImageProvider p = null;
        if (!imageProviders.isEmpty()) {
            // Spreads calls over the matching providers: with three matches and a random value of
            // -7, abs gives 7 and 7 % 3 picks index 1. An empty match list leaves p null.
            p = imageProviders.get(Math.abs(Tool.getRandom()) % imageProviders.size());
        }
        return p;
    }

    @Override
    public ImageCollectionStats getCollectionStatistics(String collectionName) throws ImageException {
        ImageProvider p = this.getProvider(collectionName);
        if (p == null) {
            String errorMessage = resourceManager.getMessage(ImageServiceResource.GETPROVIDER_FAIL, new Object[] { collectionName });
            throw new ImageException(errorMessage);
        } else {
            return p.getCollectionStatistics(collectionName);
        }
    }

    @Override
    public ImageCollectionLegend getCollectionLegend(String collectionName, RenderingRule rule) throws ImageException {
        ImageProvider p = this.getProvider(collectionName);
        if (p == null) {
            String errorMessage = resourceManager.getMessage(ImageServiceResource.GETPROVIDER_FAIL, new Object[] { collectionName });
            throw new ImageException(errorMessage);
        } else {
            return p.getCollectionLegend(collectionName, rule);
        }
    }

    @Override
    public List<String> getCollectionNames() {
        return this.collectCollectionNames();
    }

    /**
     * 收集ImageCollection名称，存储到collectionNameCache中
     *
     * @return ImageCollection名称
     */
    private List<String> collectCollectionNames() {
        // Synchronizing on the cache makes the clear and refill atomic for other callers. Names
        // are read from the context on every call, so newly registered providers appear on the
        // next call.
        synchronized (this.collectionNameCache) {
            this.collectionNameCache.clear();
            for (ImageProvider imageProvider : this.componentContext.getProviders(ImageProvider.class)) {
                if (imageProvider != null) {
                    List<String> names = imageProvider.getNames();
                    if (names != null) {
                        for (String name : names) {
                            // Keeps first-seen order and drops duplicates and null names. For
                            // providers naming [a, b] and [b, c], the result is [a, b, c].
                            if (!this.collectionNameCache.contains(name) && name != null) {
                                this.collectionNameCache.add(name);
                            }
                        }
                    }
                }
            }
            // 加了锁以后需要返回副本，否则多线程调用这个方法时，刚取到的names会被后调用的线程清理掉，从而取不到任何值
            return new ArrayList<String>(this.collectionNameCache);
        }
    }

    @Override
    public ImageServiceImage getTileImage(ImageServiceParameter parameter, ImageOutputOption outputOption)
            throws ImageException {
        return this.fetchTileImage(parameter, outputOption);
    }

    @Override
    public ImageServiceImage viewByBounds(Rectangle2D bounds, ImageServiceParameter imageServiceParameter,
            ImageOutputOption outputOption) throws ImageException {
        logger.debug("enter ImageImpl.viewByBounds");
        // 判断是否存在影像提供者
        ImageProvider provider = getProvider(imageServiceParameter.name);
        if (provider == null) {
            String message = resourceManager.getMessage("ImageImpl.getimageProvider.null", imageServiceParameter.name);
            throw new ImageException(message);
        }
        // 选用BYVIEWBOUNDS矫正方式
        imageServiceParameter.viewBounds = bounds;
        imageServiceParameter.rectifyType = RectifyType.BYVIEWBOUNDS;
        return getImageServiceImage(imageServiceParameter, outputOption);
    }
    @Override
    public ImageServiceImage getImageServiceImage(ImageServiceParameter parameter, ImageOutputOption outputOption)
            throws ImageException {
        return this.fetchImageServiceImage(parameter, outputOption);
    }

    /**
     * Selects the provider from parameter.name and delegates to it. A null parameter fails with
     * NullPointerException before any provider is chosen.
     */
    private ImageServiceImage fetchImageServiceImage(ImageServiceParameter parameter, ImageOutputOption outputOption)
            throws ImageException {
        ImageServiceImage result = null;
        ImageProvider p = this.getProvider(parameter.name);
        if (p == null) {
            String errorMessage = resourceManager.getMessage(ImageServiceResource.GETPROVIDER_FAIL,
                    new Object[] { parameter.name });
            throw new ImageException(errorMessage);
        } else {
            result = p.getImageServiceImage(parameter, outputOption);
        }
        return result;
    }

    /**
     * Same selection and error path as fetchImageServiceImage, but asks the provider for a tile
     * image.
     */
    private ImageServiceImage fetchTileImage(ImageServiceParameter parameter, ImageOutputOption outputOption)
            throws ImageException {
        ImageServiceImage result = null;
        ImageProvider p = this.getProvider(parameter.name);
        if (p == null) {
            String errorMessage = resourceManager.getMessage(ImageServiceResource.GETPROVIDER_FAIL,
                    new Object[] { parameter.name });
            throw new ImageException(errorMessage);
        } else {
            result = p.getTileImage(parameter, outputOption);
        }
        return result;
    }


    /*
     * 得到默认的制图参数
     */
    @Override
    public ImageServiceParameter getDefaultImageServiceParameter(String collectionName) throws ImageException {
        ImageProvider p = this.getProvider(collectionName);
        if (p == null) {
            String errorMessage = resourceManager.getMessage(ImageServiceResource.GETPROVIDER_FAIL, new Object[] { collectionName });
            throw new ImageException(errorMessage);
        }
        ImageServiceParameter imageServiceParameter = null;
        // A null from getDefaultMapParameterNoCache is not cached; null is then returned to the
        // caller.
        if (defaultImageServiceParameters.containsKey(collectionName)) {
            imageServiceParameter = defaultImageServiceParameters.get(collectionName);
        } else {
            // If two threads miss the cache at once, both compute a default, and the later put
            // replaces the earlier entry.
            imageServiceParameter = getDefaultMapParameterNoCache(p, collectionName);
            if (imageServiceParameter != null) {
                defaultImageServiceParameters.put(collectionName, imageServiceParameter);
            }
        }
        // Returns a new object built from the cached one, so callers can change fields, as
        // viewByBounds does, without altering the cache.
        return imageServiceParameter == null ? null : new ImageServiceParameter(imageServiceParameter);
    }

    /**
     * A registered generator takes precedence over the provider, and its result is returned as
     * produced. The provider's default is wrapped in a new ImageServiceParameter, and a null
     * default yields null.
     */
    public ImageServiceParameter getDefaultMapParameterNoCache(final ImageProvider imageProvider, final String collectionName) throws ImageException {
        DefaultMapParameterGenerator default_generator = defaultMapParameterGenerators.get(collectionName);

        if (default_generator != null) {
            return default_generator.generator();
        }

        ImageServiceParameter parameter = imageProvider.getDefaultImageParameter(collectionName);
        if (parameter != null) {
            return new ImageServiceParameter(parameter);
        } else {
            return null;
        }
    }

    @Override
    public List<PrjCoordSys> getDynamicPrjCoordsyses(String collectionName) throws ImageException {
        ImageProvider provider = getProvider(collectionName);
        if (provider == null) {
            String errorMessage = resourceManager.getMessage(ImageServiceResource.GETPROVIDER_FAIL,
                    new Object[]{collectionName});
            throw new ImageException(errorMessage);
        }
        List<PrjCoordSys> prjCoordSysList;
        // Providers that implement DynamicProjectionable report their own list. For any other
        // provider the list holds one entry, the coordinate system of its default parameter.
        if (provider instanceof DynamicProjectionable) {
            prjCoordSysList = ((DynamicProjectionable) provider).getDynamicPrjCoordsyses(collectionName);
        } else {
            prjCoordSysList = new ArrayList<>();
            ImageServiceParameter parameter = provider.getDefaultImageParameter(collectionName);
            prjCoordSysList.add(parameter.prjCoordSys);
        }
        return prjCoordSysList;
    }


    @Override
    public Object getCollectionConfig(String collectionName) throws ImageException {
        ImageProvider p = this.getProvider(collectionName);
        if (p == null) {
            String errorMessage = resourceManager.getMessage(ImageServiceResource.GETPROVIDER_FAIL, new Object[] { collectionName });
            throw new ImageException(errorMessage);
        } else {
            // The provider returns an Optional, and an absent config becomes null for callers of
            // this interface.
            return p.getCollectionConfig(collectionName).orElse(null);
        }
    }

    @Override
    public QueryResult queryBySQL(ImageQueryParameter queryParameter) throws ImageException {
        // Only the nested query parameter is checked. A null one raises IllegalArgumentException,
        // not ImageException, before any provider lookup.
        ImageImpl.validateParameter(queryParameter.getQueryParameter(), "queryParameter");
        String collectionName = queryParameter.getName();
        ImageProvider p = this.getProvider(collectionName);
        if (p == null) {
            String errorMessage = resourceManager.getMessage(ImageServiceResource.GETPROVIDER_FAIL,
                    new Object[] { collectionName });
            throw new ImageException(errorMessage);
        } else {
            return p.queryBySQL(queryParameter);
        }
    }

    /**
     * Throws IllegalArgumentException for null, and for a Rectangle2D whose corners coincide or
     * whose width or height is not positive; for example, a box whose width() returns 0 is
     * rejected. Any other non-null type passes.
     */
    private static void validateParameter(Object parameter, String parameterName) {
        if (parameter == null) {
            String errorMsg = resourceManager.getMessage(ImageServiceResource.PARAM_NULL, new Object[] { parameterName });
            throw new IllegalArgumentException(errorMsg);
        }
        if (parameter instanceof Rectangle2D) {
            Rectangle2D bounds = (Rectangle2D) parameter;
            if (((bounds.leftBottom != null) && bounds.leftBottom.equals(bounds.rightTop)) || bounds.width() <= 0
                    || bounds.height() <= 0) {
                throw new IllegalArgumentException(
                        resourceManager.getMessage(ImageServiceResource.IMAGE_IMPL_PARAMETER_BOUNDS_INVALID,
                                new Object[] { parameterName }));
            }
        }
    }

    @Override
    public boolean support(String imageName, ImageCapability capability) {
        // The answer depends only on capability: imageName is not consulted, and only the
        // ImageServiceImage capability counts as supported.
        return capability.equals(ImageCapability.valueOf("ImageServiceImage"));
    }

    @Override
    public boolean updateMap(ImageServiceParameter parameter) {
        // Reports on every call that nothing was updated.
        return false;
    }

    /*
     * 返回提供者给出的投影范围，提供者不支持时抛出NotSupportedException
     */
    @Override
    public Rectangle2D getProjectionExtent(String collectionName) {
        // A null provider also fails the instanceof test, so an unknown collection ends in
        // NotSupportedException rather than ImageException.
        ImageProvider provider = getProvider(collectionName);
        if (provider instanceof ProjectionExtent) {
            return ((ProjectionExtent) provider).getProjectionExtent(collectionName);
        }
        throw new NotSupportedException();
    }

    @Override
    public boolean deleteFeature(String collectionName, String featureId) throws ImageException {
        ImageProvider provider = getProvider(collectionName);
        if (provider == null) {
            String errorMessage = resourceManager.getMessage(ImageServiceResource.GETPROVIDER_FAIL,
                    new Object[] { collectionName });
            throw new ImageException(errorMessage);
        }
        return provider.deleteFeature(collectionName, featureId);
    }

    @Override
    public boolean addImageToCollection(String collectionName, String filePath) throws ImageException {
        ImageProvider provider = getProvider(collectionName);
        if (provider == null) {
            String errorMessage = resourceManager.getMessage(ImageServiceResource.GETPROVIDER_FAIL,
                    new Object[] { collectionName });
            throw new ImageException(errorMessage);
        }
        return provider.addImageToCollection(collectionName, filePath);
    }

    @Deprecated
    @Override
    public boolean deleteCollection(String serverName, String collectionName) throws ImageException {
        ImageProvider provider = getProvider(collectionName);
        if (provider == null) {
            String errorMessage = resourceManager.getMessage(ImageServiceResource.GETPROVIDER_FAIL,
                    new Object[] { collectionName });
            throw new ImageException(errorMessage);
        }
        // The stored collection config is removed only after the provider confirms the deletion.
        if (provider.deleteCollection(collectionName)) {
            try {
                ImageServiceSettingHelper.removeCollectionConfig(serverName, collectionName);
            } catch (InvalidConfigException e) {
                logger.error(resourceManager.getMessage(ImageServiceResource.REMOVE_COLLECTION_CONFIG,
                        new Object[] { collectionName }), e);
            }
            return true;
        }
        return false;
    }

    @Override
    public void dispose() {
        this.dispose(false);
    }

    /**
     * With false, only the local providers list is disposed; with true, every ImageProvider the
     * context returns is disposed as well.
     */
    public void dispose(boolean disposeProvidersInContext) {
        disposeProviders(providers);
        if (disposeProvidersInContext && componentContext != null) {
            disposeProviders(componentContext.getProviders(ImageProvider.class));
        }
    }

    /**
     * Each provider is disposed in its own try block, so a failure is logged and the loop
     * continues with the rest. Entries that are not Disposable are skipped.
     */
    private static void disposeProviders(List<ImageProvider> imageProviders) {
        for (Object provider : imageProviders) {
            if (provider instanceof Disposable) {
                try {
                    ((Disposable) provider).dispose();
                } catch (Exception e) {
                    logger.error(resourceManager.getMessage(ImageServiceResource.DISPOSE_PROVIDER_FAIL, new Object[] { e }));
                }
            }
        }
    }

    public ImageConfig getImageConfig() {
        // Requires a context; the config is looked up by type on each call.
        return this.componentContext.getConfig(ImageConfig.class);
    }
}
