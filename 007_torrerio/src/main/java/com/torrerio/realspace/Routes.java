/*
 * Routes wraps a native route collection reached through its FlyManager's native handle, and keeps
 * a Java list of Route wrappers that matches the native indices. Each public method checks that
 * the handle is nonzero, either directly or through indexOf, and throws IllegalStateException once
 * the object has been disposed. Mutations first update the native side, then the Java list, and
 * then fire a PropertiesChangedEvent through the owning FlyManager. Loading from XML or a file
 * rebuilds the Java list from native state with clearRoute followed by fillRoute. Camera distances
 * and the current index live only on the native side and are read from there on every call.
 */
package com.torrerio.realspace;

import com.torrerio.data.GeoModel;

import java.util.ArrayList;

/** 
 * <p>类 Routes（路线组）表示场景中所有路线的集合。作为飞行管理器的一部分，Routes中所对应的事件包含在其父对象FlyManager的事件中。</p>
*/
public class Routes extends InternalHandle {

	/**
	 * Route wrappers in native index order. get, set and remove use the same index for this list
	 * and for the native collection, so the two must stay the same length and order.
	 */
	ArrayList<Route> m_routes;
    FlyManager m_flyManager;
    /**
     * Cache filled lazily by getFollowModel. It stays null while the native side reports a zero
     * pointer, so the native side is asked again on each call until it returns a model.
     */
    GeoModel m_geoModel = null;
    
    /**
     * The handle must be set before fillRoute, because fillRoute calls getCount, which rejects a
     * zero handle. m_flyManager must also be assigned first so that each wrapper picks it up and
     * setCurrentRouteIndex can fire its event.
     */
    protected Routes( FlyManager flyManager ){
    	long handle = FlyManagerNative.jni_GetRoutesHandle( getHandle(flyManager) );		
		setHandle( handle );
		m_routes = new ArrayList<Route>();
		this.m_flyManager = flyManager;
		fillRoute();
    }
    
    /**
     * Appends one wrapper for each native index from 0 to count-1, then makes the last route
     * current. For example, three native routes make index 2 current and fire
     * CURRENT_ROUTE_CHANGED. With zero routes, the current index is left untouched.
     */
    private void fillRoute(){
    	int count = getCount();
		for( int i = 0; i < count; i++ ){
			long objHandle = RoutesNative.jni_Get( getHandle(), i );
			Route route = new Route( objHandle );
			route.m_flyManager = m_flyManager;
			this.m_routes.add( route );
		}
    	int nSize = m_routes.size();
    	if (nSize > 0)
    		setCurrentRouteIndex(nSize - 1);
    }
    
    /**
     * Empties only the Java list and leaves the native collection alone. Callers pair it with
     * jni_Clear, or with a successful reload followed by fillRoute.
     */
    private void clearRoute(){
    	if( null != m_routes){
    		m_routes.clear();
    	}
    }
    
    /**
     * <p>返回集合中对象的个数。</p>
     */
    public int getCount() {    	
        if(getHandle() == 0) {
            String s = InternalResource.loadString("getCount", "Handle_ObjectHasBeenDisposed", "realspace_resources");
            throw new IllegalStateException(s);
        }
        return RoutesNative.jni_GetCount(getHandle());
    }
    
    /**
     * <p>返回集合中指定名称的路线在集合中的索引。</p>
     *
     * @param name 路线名称。
     */    
    public int indexOf(String name) {
        if(getHandle() == 0) {
            String s = InternalResource.loadString("indexOf", "Handle_ObjectHasBeenDisposed", "realspace_resources");
            throw new IllegalStateException(s);
        }
        if (name == null) {
            String s = InternalResource.loadString("indexOf", "Global_ArgumentNull", "realspace_resources");
            throw new IllegalArgumentException(s);
        }
        
        // A blank or whitespace-only name returns -1 without scanning. The earlier check has
        // already turned a null name into an exception.
        int nIndex = -1;
        if (name == null || name.trim().length() == 0)
        	return nIndex;
        int nCount = getCount();
        for (int i = 0; i < nCount; i++) {
        	// Matching ignores case and the first match wins. "Tour" finds "TOUR", and of two
        	// names that differ only in case, the lower index is returned. Each probe goes through
        	// get, which also reattaches m_flyManager.
        	if( name.equalsIgnoreCase(get(i).getName())) {
        		nIndex = i;
        		break;
        	}
        }
        return nIndex;
    }

    /**
     * <p>获取集合中指定名称的路线。</p>
     *
     * @param name 路线名称。
     */
    public Route get(String name) {
        // An unknown name makes indexOf return -1, which get(int) rejects with
        // IndexOutOfBoundsException rather than returning null.
        return get(indexOf(name));
    }

    /**
     * <p>获取集合中指定索引的路线。</p>
     *
     * @param index 索引号。
     */    
    public Route get(int index) {
        if(getHandle() == 0) {
            String s = InternalResource.loadString("get", "Handle_ObjectHasBeenDisposed", "realspace_resources");
            throw new IllegalStateException(s);
        }     
        // The bounds come from the native count, but the route is read from the Java list. This
        // only works while the two stay the same size.
        if (index < 0 || index >= getCount()){
            String s = InternalResource.loadString("get", "Global_IndexOutOfBounds", "realspace_resources");
            throw new IndexOutOfBoundsException(s);
        }
        Route route = m_routes.get(index);
        route.m_flyManager = this.m_flyManager;
        return route;
    }

    /**
     * <p>设置集合中指定名称的路线。</p>
     *
     * @param name 路线名称。
     */
    public void set(String name, Route route) {
        set(indexOf(name), route);
    }

    /**
     * <p>设置集合中指定索引处的项。</p>
     *
     * @param index 索引号。
     * @param route 路线。
     */ 
    public void set(int index, Route route) {
        if(getHandle() == 0) {
            String s = InternalResource.loadString("set", "Handle_ObjectHasBeenDisposed", "realspace_resources");
            throw new IllegalStateException(s);
        }  
        if (index < 0 || index >= getCount()){
            String s = InternalResource.loadString("set", "Global_IndexOutOfBounds", "realspace_resources");
            throw new IndexOutOfBoundsException(s);
        }
        if (null == route){
            String s = InternalResource.loadString("set", "Global_ArgumentNull", "realspace_resources");
            throw new IllegalArgumentException(s);
        }
        // The native slot is replaced first. The Java list then stores the argument object itself,
        // not a new wrapper as add does.
        long lptr = getHandle(route);
        RoutesNative.jni_Set(getHandle(), index, lptr);
        this.m_routes.set(index, route);
        
        if ( null != this.m_flyManager ){
        	// The ROUTE_COUNT_CHANGED type is reported here even though a replacement leaves the
        	// count unchanged.
        	PropertiesChangedEvent e = new PropertiesChangedEvent(this, FlyEventType.ROUTE_COUNT_CHANGED);
        	this.m_flyManager.firePropertiesChanged(e);
        }
    }

    /**
     * <p>获取飞行所跟随的模型。</p>
     *
     * @return 模型。
     */
    private GeoModel getFollowModel() {
        if(getHandle() == 0) {
            String s = InternalResource.loadString("getFollowModel", "Handle_ObjectHasBeenDisposed", "realspace_resources");
            throw new IllegalStateException(s);
        }          
        // The native side is asked only while nothing is cached. A nonzero pointer is wrapped once
        // and reused by later calls.
        if (null == m_geoModel) {
            long ptr = RoutesNative.jni_GetFollowModel(getHandle());
            if (0 != ptr) {
                m_geoModel = InternalGeoModel.createInstance(ptr);
            }
        }
        return m_geoModel;

    }

    /**
     * <p>设置模型。</p>
     *
     * @param model 模型。
     */
    private void setFollowModel(GeoModel model) {
        if(getHandle() == 0) {
            String s = InternalResource.loadString("setFollowModel", "Handle_ObjectHasBeenDisposed", "realspace_resources");
            throw new IllegalStateException(s);
        }  
        long ptr = getHandle(model);
        RoutesNative.jni_SetFollowModel(getHandle(), ptr);
        InternalHandleDisposable.makeSureNativeObjectLive(model);
    }
    
    /**
     * <p>获取相机在 X 方向上的距离。</p>
     */
    public double getCameraDistanceX(){
        if(getHandle() == 0) {
            String s = InternalResource.loadString("getCameraDistanceX()", "Handle_ObjectHasBeenDisposed", "realspace_resources");
            throw new IllegalStateException(s);
        }    	    	
    	return RoutesNative.jni_GetCameraDistanceX(getHandle());
    }
    
    /**
     * <p>设置相机在 X 方向上的距离，须为正数。</p>
     */
    public void setCameraDistanceX(double value) {
        if(getHandle() == 0) {
            String s = InternalResource.loadString("setCameraDistanceX(double value)", "Handle_ObjectHasBeenDisposed", "realspace_resources");
            throw new IllegalStateException(s);
        } 
        // Zero and negative values are rejected before the native call. For example, 0.0 throws
        // IllegalArgumentException while 0.5 is passed on.
        if (value <= 0.0){
            String s = InternalResource.loadString("value", "Argument_ShouldBePositive", "realspace_resources");
            throw new IllegalArgumentException(s);
        }  
        RoutesNative.jni_SetCameraDistanceX(getHandle(), value);
    }
    
    /**
     * <p>获取相机在 Y 方向上的距离。</p>
     */
    public double getCameraDistanceY() {
        if(getHandle() == 0) {
            String s = InternalResource.loadString("getCameraDistanceY()", "Handle_ObjectHasBeenDisposed", "realspace_resources");
            throw new IllegalStateException(s);
        }
        return RoutesNative.jni_GetCameraDistanceY(getHandle());    	
    }
    
    /**
     * <p>设置相机在 Y 方向上的距离，须为正数。</p>
     */
    public void setCameraDistanceY(double value) {
        if(getHandle() == 0) {
            String s = InternalResource.loadString("setCameraDistanceY(double value)", "Handle_ObjectHasBeenDisposed", "realspace_resources");
            throw new IllegalStateException(s);
        } 
        // The same positivity rule as for X applies to the Y distance.
        if (value <= 0.0){
            String s = InternalResource.loadString("value", "Argument_ShouldBePositive", "realspace_resources");
            throw new IllegalArgumentException(s);
        } 
        RoutesNative.jni_SetCameraDistanceY(getHandle(), value);
    }
    
    /**
     * <p>获取相机在 Z 方向上的距离。</p>
     */
    public double getCameraDistanceZ() {
        if(getHandle() == 0) {
            String s = InternalResource.loadString("getCameraDistanceZ()", "Handle_ObjectHasBeenDisposed", "realspace_resources");
            throw new IllegalStateException(s);
        }
        return RoutesNative.jni_GetCameraDistanceZ(getHandle());   
        
    }   
    
    /**
     * <p>设置相机在 Z 方向上的距离，须为正数。</p>
     */
    public void setCameraDistanceZ(double value) {
        if(getHandle() == 0) {
            String s = InternalResource.loadString("setCameraDistanceZ(double value)", "Handle_ObjectHasBeenDisposed", "realspace_resources");
            throw new IllegalStateException(s);
        } 
        // The same positivity rule as for X applies to the Z distance.
        if (value <= 0.0){
            String s = InternalResource.loadString("value", "Argument_ShouldBePositive", "realspace_resources");
            throw new IllegalArgumentException(s);
        } 
        RoutesNative.jni_SetCameraDistanceZ(getHandle(), value);
    }
    
    /**
     * <p>获取当前路线的索引。</p>
     */
    public int getCurrentRouteIndex() {
        if(getHandle() == 0) {
            String s = InternalResource.loadString("getCurrentRouteIndex", "Handle_ObjectHasBeenDisposed", "realspace_resources");
            throw new IllegalStateException(s);
        }        
        // The current index is held by the native collection, not by this Java object.
        return RoutesNative.jni_GetCurrentRouteIndex(getHandle());
    }
    
    /**
     * <p>获取当前路线。</p>
     */
    public Route getCurrentRoute() {
        if(getHandle() == 0) {
            String s = InternalResource.loadString("getCurrentRoute()", "Handle_ObjectHasBeenDisposed", "realspace_resources");
            throw new IllegalStateException(s);
        }  
        Route route = null;
        // An empty list yields null. Otherwise the native current index is used to pick from the
        // Java list.
        if(this.m_routes.size() > 0){
        	route = m_routes.get( getCurrentRouteIndex() );
        }               
        return route;
    }
    
    /**
     * <p>设置当前路线的索引。</p>
     */
    public void setCurrentRouteIndex(int index) {
        if(getHandle() == 0) {
            String s = InternalResource.loadString("setCurrentRouteIndex", "Handle_ObjectHasBeenDisposed", "realspace_resources");
            throw new IllegalStateException(s);
        }      
        // Checked against the native count, so both -1 and count are rejected before the native
        // call.
        if (index < 0 || index >= getCount()){
            String s = InternalResource.loadString("setCurrentRouteIndex", "Global_IndexOutOfBounds", "realspace_resources");
            throw new IndexOutOfBoundsException(s);
        }
        RoutesNative.jni_SetCurrentRouteIndex(getHandle(), index);
        
        //添加事件，当前路线改变
        if (null != m_flyManager)
        {
            //添加事件
            PropertiesChangedEvent e = new PropertiesChangedEvent(this, FlyEventType.CURRENT_ROUTE_CHANGED);
            // The event fires after the native index has changed, so a listener calling
            // getCurrentRouteIndex sees the new value.
            m_flyManager.firePropertiesChanged(e);
        }
    }

    /**
     * <p>判断集合中是否包含指定名称的路线。</p>
     */
    public boolean contains(String name) {
        if(getHandle() == 0) {
            String s = InternalResource.loadString("contains", "Handle_ObjectHasBeenDisposed", "realspace_resources");
            throw new IllegalStateException(s);
        } 
        // A null name throws through indexOf, and a blank name gives false.
        return indexOf(name) != -1;
    }

    /**
     * <p>将指定路线的副本添加到集合的末尾。</p>
     */
    public int add(Route route) {
        if(getHandle() == 0) {
            String s = InternalResource.loadString("add", "Handle_ObjectHasBeenDisposed", "realspace_resources");
            throw new IllegalStateException(s);
        } 
        if (route == null) {
            String s = InternalResource.loadString("add", "Global_ArgumentNull", "realspace_resources");
            throw new IllegalArgumentException(s);
        }

        // Duplicate names are refused, ignoring case. Adding "Tour" when "tour" is already present
        // throws IllegalArgumentException.
        if (contains(route.getName())){
            String s = InternalResource.loadString("add", "Route_IsAlreadyExist", "realspace_resources");
            throw new IllegalArgumentException(s);
        }
        // The collection keeps this new Route built from the argument, not the argument object.
        // The returned index refers to this new wrapper.
        Route tempRoute = new Route(route);
        
        int nIndex = -1;
        long lRouteHandle = getHandle(tempRoute);
        // If the new wrapper has no native handle, add returns -1 without touching the native
        // collection, the list or any listener.
        if (lRouteHandle == 0){
            return nIndex;
        }
        nIndex = RoutesNative.jni_Add(getHandle(), lRouteHandle);
        // The Java list grows only when the native add reports an index other than -1. A failed
        // add changes nothing and fires no event.
        if ( nIndex != -1){
            this.m_routes.add(tempRoute);
            //在添加之后，需要同时添加父类控件场景
            if (null != m_flyManager)
            {
            	// The stored wrapper gets the FlyManager's scene and manager. The caller's object
            	// also gets the manager, but not the scene.
            	tempRoute.setScene(m_flyManager.getScene());
                tempRoute.m_flyManager = this.m_flyManager;
                route.m_flyManager = this.m_flyManager;
                //添加事件
                PropertiesChangedEvent e = new PropertiesChangedEvent(this, FlyEventType.ROUTE_COUNT_CHANGED);
                m_flyManager.firePropertiesChanged(e);
            }
        }
        
        return nIndex;
    }

    /**
     * <p>移除集合中指定索引处的路线。</p>
     *
     * @param index 要移除项的索引号。
     */
    public boolean remove(int index) {
        if(getHandle() == 0) {
            String s = InternalResource.loadString("remove", "Handle_ObjectHasBeenDisposed", "realspace_resources");
            throw new IllegalStateException(s);
        } 
        if (index < 0 || index >= getCount()){
            String s = InternalResource.loadString("remove", "Global_IndexOutOfBounds", "realspace_resources");
            throw new IndexOutOfBoundsException(s);
        }
        boolean bRemove = false;
        // get repeats the bounds check and reattaches the manager. The wrapper's own handle is
        // then checked so that a disposed route is refused before the native removal.
        Route route = get(index);
        if ( null == route) {
            String s = InternalResource.loadString("remove", "Global_ArgumentNull", "realspace_resources");
            throw new IllegalArgumentException(s);
        }
        if(InternalHandle.getHandle(route) == 0){
            String s = InternalResource.loadString("remove", "Handle_ObjectHasBeenDisposed", "realspace_resources");
            throw new IllegalStateException(s);
        }
        // The list entry is dropped and the wrapper's handle cleared only when the native removal
        // succeeds. After a failed removal both sides keep the route.
        bRemove = RoutesNative.jni_Remove(getHandle(), index); 
        if (bRemove){
            m_routes.remove(index);
            route.clearHandle();
        }
        //添加事件
        if (null != m_flyManager)
        {
            // This event fires whether or not the native removal succeeded.
            PropertiesChangedEvent e = new PropertiesChangedEvent(this, FlyEventType.ROUTE_COUNT_CHANGED);
            m_flyManager.firePropertiesChanged(e);
        }
        return bRemove;
    }

    /**
     * <p>移除集合中指定名称的路线。</p>
     *
     * @param name 要移除项的名称。
     */
    public boolean remove(String name) {
        // An unknown name gives -1, so this throws IndexOutOfBoundsException rather than returning
        // false.
        return remove(indexOf(name));
    }

    /**
     * <p>移除集合中的所有路线。</p>
     */    
    public void clear() {
        if(getHandle() == 0) {
            String s = InternalResource.loadString("clear", "Handle_ObjectHasBeenDisposed", "realspace_resources");
            throw new IllegalStateException(s);
        } 
        // The native collection is emptied first, then the Java list, so both end empty before
        // listeners are told.
        RoutesNative.jni_Clear(getHandle());
        clearRoute();
        //添加事件
        if (null != m_flyManager)
        {
            PropertiesChangedEvent e = new PropertiesChangedEvent(this, FlyEventType.ROUTE_COUNT_CHANGED);
            m_flyManager.firePropertiesChanged(e);
        }
    }
    
    /**
     * <p>将当前路线组对象转换为 XML 格式的字符串。</p>
     *
     * @return 当前路线组对象的 XML 格式的字符串。
     */
    public String toXML() {
        if(getHandle() == 0) {
            String s = InternalResource.loadString("toXML", "Handle_ObjectHasBeenDisposed", "realspace_resources");
            throw new IllegalStateException(s);
        } 
        return RoutesNative.jni_ToXML(getHandle());       
    }

    /**
     * <p>从 XML 格式的字符串中获取返回路线组对象。</p>
     *
     * @param xml XML字符串。
     */
    public boolean fromXML(String xml) {
        if(getHandle() == 0) {
            String s = InternalResource.loadString("fromXML", "Handle_ObjectHasBeenDisposed", "realspace_resources");
            throw new IllegalStateException(s);
        }    
        if (xml == null){
            String s = InternalResource.loadString("fromXML", "Global_ArgumentNull", "realspace_resources");
            throw new IllegalArgumentException(s);
        }
        // On success the list is rebuilt from native state, and fillRoute makes the last route
        // current, which fires CURRENT_ROUTE_CHANGED. On failure the previous wrappers stay in the
        // list.
        boolean bFromXml = RoutesNative.jni_FromXML(getHandle(), xml);
        if (bFromXml) {
            clearRoute();
            fillRoute();
        }
        //在添加之后，需要同时添加父类控件场景
        if (m_routes.size() > 0)
            m_routes.get(getCurrentRouteIndex()).setScene(m_flyManager.getScene());
        //添加事件
        if (null != m_flyManager)
        {
            // ROUTE_COUNT_CHANGED is fired whether or not the XML was accepted.
            PropertiesChangedEvent e = new PropertiesChangedEvent(this, FlyEventType.ROUTE_COUNT_CHANGED);
            m_flyManager.firePropertiesChanged(e);
        }
        return bFromXml;           
    }

    /**
     * <p>将当前路线组对象以 XML 文件形式存储在指定的路径下。</p>
     *
     * @param xmlPath 指定的路径。
     */
    public void toFile(String xmlPath) {
        if(getHandle() == 0) {
            String s = InternalResource.loadString("toFile", "Handle_ObjectHasBeenDisposed", "realspace_resources");
            throw new IllegalStateException(s);
        }        
        if (xmlPath == null) {
            String s = InternalResource.loadString("toFile", "Global_ArgumentNull", "realspace_resources");
            throw new IllegalArgumentException(s);
        }
        RoutesNative.jni_ToFile(getHandle(), xmlPath);
    }

    /**
     * <p>通过指定的路径文件创建当前路线组对象。</p>
     *
     * @param xmlPath 指定的文件路径。
     */
    public boolean fromFile(String xmlPath) {
        if(getHandle() == 0) {
            String s = InternalResource.loadString("fromFile", "Handle_ObjectHasBeenDisposed", "realspace_resources");
            throw new IllegalStateException(s);
        }    
        if (xmlPath == null) {
            String s = InternalResource.loadString("fromFile", "Global_ArgumentNull", "realspace_resources");
            throw new IllegalArgumentException(s);
        }
        // Same flow as fromXML, except that the current route receives the scene only when the
        // file load succeeds.
        boolean bFromXml = RoutesNative.jni_FromFile(getHandle(), xmlPath);
        if (bFromXml)
        {
        //在添加之后，需要同时添加父类控件场景
            clearRoute();
            fillRoute();           
            if (m_routes.size() > 0)
                m_routes.get(getCurrentRouteIndex()).setScene(m_flyManager.getScene());
        }
        //添加事件
        if (null != m_flyManager)
        {
            PropertiesChangedEvent e = new PropertiesChangedEvent(this, FlyEventType.ROUTE_COUNT_CHANGED);
            // As in fromXML, this event fires even after a failed load.
            m_flyManager.firePropertiesChanged(e);
        }
        return bFromXml;      
        
    }
    
    /**
     * On garbage collection this only zeroes handles, through clearHandle, and only if the handle
     * is still set.
     */
    @Override
    protected void finalize() throws Throwable {
        if( getHandle() != 0){
        	clearHandle();
        }
    }
    
    /**
     * Zeroes this object's handle, then calls clearHandle on every wrapper in the list. After
     * that, every checked method on this collection throws IllegalStateException.
     */
    protected void clearHandle(){
    	this.setHandle(0);
    	int count = this.m_routes.size();
    	for( int i = 0; i < count; i++){
    		this.m_routes.get(i).clearHandle();
    	}
    }
 
}
