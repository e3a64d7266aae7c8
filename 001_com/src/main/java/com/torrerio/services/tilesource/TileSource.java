/*
 * Wraps one TileSourceProvider chosen for a TileSourceInfo and forwards tileset calls to it. A
 * static block loads provider beans from a Spring XML file on the classpath and scans the impl
 * package for classes carrying TileSourceProviderAnnotation. For UserDefined infos, connect picks
 * the first scanned class whose annotation infoType accepts the info's class. For any other type
 * it looks up the Spring bean named after the type constant. connect and disConnect run under a
 * per-instance lock. getTilesets, refresh and both getTileset methods use provider with no null
 * check, so they need a connect that found a provider.
 */
package com.torrerio.services.tilesource;

import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.ResourceManager;
import com.torrerio.services.util.Tool;

import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;

import org.slf4j.cal10n.LocLogger;
import org.springframework.beans.BeansException;
import org.springframework.context.support.ClassPathXmlApplicationContext;

public class TileSource<T extends TileSourceInfo>
{

    private static final String PROVIDERS_XML_PATH = "com/torrerio/services/tilesource/impl/tilesourceProviders.xml";

    private static final String IMPL_PACKAGE = "com.torrerio.services.tilesource.impl";

    /**
     * Stays null when the XML file fails to load; getProviderForType then returns null for every
     * non-UserDefined type.
     */
    private static ClassPathXmlApplicationContext springContext;

    /**
     * Filled once by the static block. It stays null if Tool.listResource throws IOException,
     * because the list is created only after that call returns.
     */
    public static List<Class<?>> extendedTileSourceProviders;

    private static ResourceManager resourceManager = new ResourceManager( "resource/TileSource" );

    private static LocLogger logger = LogUtil.getLocLogger( TileSourceContainer.class, resourceManager );

    /**
     * Set by connect. The listener, query and isConnected methods read it without taking the lock.
     */
    private TileSourceProvider<T> provider;

    /**
     * Each TileSource has its own lock, so connect and disConnect on one instance never overlap,
     * while different instances do not block each other.
     */
    private ReentrantLock lock = new ReentrantLock();

    private T tileSourceInfo;

    static
    {
        try
        {
            // Created once when the class loads and shared by every TileSource instance.
            springContext = new ClassPathXmlApplicationContext( PROVIDERS_XML_PATH );
        }
        catch ( BeansException errorIgore )
        {
            // 加载失败时忽略，springContext 保持为 null
        }

        // 扫描 impl 包下带有 TileSourceProviderAnnotation 注解的类
        try
        {
            // Turns the package name into a resource path, here
            // "com/torrerio/services/tilesource/impl".
            String packagePath = IMPL_PACKAGE.replace( ".", "/" );
            List<URL> list = Tool.listResource( packagePath );
            extendedTileSourceProviders = new ArrayList<>();
            for ( URL item : list )
            {
                String itemPath = item.getPath();
                // Keeps the text after the last slash; a URL path ending in
                // "/impl/FooProvider.class" gives "FooProvider.class".
                String itemName = itemPath.substring( itemPath.lastIndexOf( '/' ) + 1 );
                if ( !itemName.endsWith( ".class" ) )
                {
                    continue;
                }
                // Dropping six characters removes ".class", so "FooProvider.class" becomes
                // "FooProvider". A nested class file such as "Foo$Bar.class" gives "Foo$Bar",
                // which is the binary name Java class loading expects.
                String className = itemName.substring( 0, itemName.length() - 6 );
                if ( "HazelcastTileset".equals( className ) )
                {
                    // 跳过 HazelcastTileset
                    continue;
                }

                Class<?> clazz =
                    Tool.safeClassForName( IMPL_PACKAGE + "." + className );

                // safeClassForName may return null for a class it cannot load. Such a class is
                // skipped.
                if ( clazz != null && clazz.isAnnotationPresent( TileSourceProviderAnnotation.class ) )
                {
                    TileSourceProviderAnnotation annotation =
                        (TileSourceProviderAnnotation)clazz
                            .getAnnotation( TileSourceProviderAnnotation.class );
                    if ( annotation != null )
                    {
                        extendedTileSourceProviders.add( clazz );
                    }
                }
            }
        }
        catch ( IOException errorIgore )
        {
            logger.warn( "Could not load TileSources user extended ", errorIgore );
        }
    }

    /**
     * 连接一个 TileSource。
     * 
     * @param tileSourceInfo 连接信息。
     * @return 连接成功返回 true。
     */
    public boolean connect( T tileSourceInfo )
    {
        if ( tileSourceInfo == null )
        {
            throw new IllegalArgumentException( "tileSourceInfo null" );
        }

        if(tileSourceInfo.getType() == null){
            throw new IllegalArgumentException( "tileSourceInfo type null" );
        }

        // The info is stored before any provider is found, so getTileSourceInfo returns it even
        // when connect returns false.
        this.tileSourceInfo = tileSourceInfo;
        try
        {
            lock.lock();

            if ( tileSourceInfo.getType() == TileSourceType.UserDefined )
            {
                try
                {
                    // Classes are tried in scan order, and the break keeps the first match.
                    // isAssignableFrom matches when infoType is the info's own class or one of its
                    // supertypes.
                    for ( Class<?> provider_class : extendedTileSourceProviders)
                    {
                        TileSourceProviderAnnotation annotation_TileSourceProviderAnnotation =
                            (TileSourceProviderAnnotation)provider_class
                                .getAnnotation( TileSourceProviderAnnotation.class );

                        if ( annotation_TileSourceProviderAnnotation != null )
                        {
                            if ( annotation_TileSourceProviderAnnotation.infoType()
                                .isAssignableFrom( tileSourceInfo.getClass() ) )
                            {
                                // newInstance needs an accessible no-argument constructor. If it
                                // fails, the warning is logged, the remaining classes are not
                                // tried, and the provider field is left as it was.
                                Object provider_instance_object = provider_class.newInstance();
                                if ( provider_instance_object instanceof TileSourceProvider )
                                {
                                    provider = (TileSourceProvider<T>)provider_instance_object;
                                    break;
                                }
                            }
                        }
                    }
                }
                catch ( InstantiationException errorIgore )
                {
                    logger.warn( "Can not create TileSourceProvider of " + tileSourceInfo.getType(), errorIgore );
                }
                catch ( IllegalAccessException errorIgore )
                {
                    logger.warn( "Can not create TileSourceProvider of " + tileSourceInfo.getType(), errorIgore );
                }
            }
            else
            {
                // The bean id is the enum constant's name, so type SMTiles looks up a bean named
                // "SMTiles".
                provider = getProviderForType( tileSourceInfo.getType().name() );
            }

            if ( provider == null )
            {
                return false;
            }

            // The lock is held while the provider connects, so a concurrent connect or disConnect
            // on this instance waits for it to finish.
            return  provider.connect( tileSourceInfo );
        }
        finally
        {
            lock.unlock();
        }
    }

    public TileSourceProvider<T> getProvider()
    {
        return provider;
    }

    public void addAvailableListener( RemoteTileSourceAvailableListener availableListener )
    {
        // Before a provider exists, the listener is silently ignored; removeAvailableListener
        // behaves the same way.
        if ( provider != null )
        {
            provider.addAvailableListener( availableListener );
        }
    }

    public void removeAvailableListener( RemoteTileSourceAvailableListener availableListener )
    {
        if ( provider != null )
        {
            provider.removeAvailableListener( availableListener );
        }
    }

    /**
     * 断开当前 TileSource 连接。
     * 
     * @return 是否断开成功。
     */
    public boolean disConnect()
    {
        try
        {
            lock.lock();
            // Returns false when no provider was ever chosen.
            if ( provider == null )
            {
                return false;
            }
            return provider.disConnect();
        }
        finally
        {
            lock.unlock();
        }
    }

    /**
     * 获取当前已连接的 TileSource 包含的所有 Tileset。
     * 
     * @return 当前已连接的 TileSource 上所有可用的 Tileset。
     */
    public Tileset<?, ?>[] getTilesets()
    {
        // Throws NullPointerException when no provider has been chosen.
        return provider.getTilesets();
    }

    /**
     * 刷新当前已连接的 TileSource。
     */
    public void refresh()
    {
        provider.refresh();
    }

    /**
     * 获取 TileSourceInfo。
     */
    public T getTileSourceInfo()
    {
        return tileSourceInfo;
    }

    /**
     * 通过 TilesetDesc 获取当前 TileSource 下的 Tileset 实例。 <br/>
     * 此方法不会主动检查 TileSource 是否被刷新而更改 TilesetDesc 指向的 Tileset,需要外部自行保证传入的 TilesetDesc 与 TileSource 中一致。
     * 
     * @param tilesetDesc
     * @param createTemp
     * @return Tileset instantce.
     */
    public Tileset<?, ?> getTileset( MetaData tilesetDesc, boolean createTemp )
    {
        return provider.getTileset( tilesetDesc, createTemp );
    }

    public Tileset<?, ?> getTileset( String tilesetId )
    {
        return provider.getTileset( tilesetId );
    }

    TileSourceProvider<T> getProviderForType( String sourceType )
    {
        if(springContext == null){
            return null;
        }

        // Spring's getBean throws a BeansException for an unknown name rather than returning null.
        // Such an exception leaves connect uncaught, with the lock released by its finally block.
        Object obj = springContext.getBean( sourceType );
        if ( obj == null )
        {
            logger.warn( resourceManager.getMessage( "TileSource.TileSourceProvider.forType.null ", sourceType ) );
            return null;
        }
        // The bean class is named in the warning to help spot a wrong entry in the XML file.
        if ( !( obj instanceof TileSourceProvider ) )
        {
            logger.warn( resourceManager.getMessage( "TileSource.TileSourceProvider.forType.notTileSourceProvider",
                sourceType, obj.getClass().getCanonicalName() ) );
            return null;
        }
        return (TileSourceProvider<T>)obj;
    }

    public boolean isConnected(){
        // Reports false without a provider; otherwise the provider's own state decides.
        return provider != null ? provider.isConnected() : false;
    }
}
