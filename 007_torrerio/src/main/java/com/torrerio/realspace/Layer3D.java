/*
 * Wraps a native 3D layer behind a long handle: most public members first check that the handle is
 * nonzero, throwing IllegalStateException with a localized message if it is zero, then forward to
 * a Layer3DNative call. The selectable, visible, editable and always-render flags are cached in
 * fields. Each getter reads the flag back from native code, and each setter compares against the
 * cache, so a native write and a change event fired through the owning Layer3Ds happen only when
 * the value differs. Feature and selection wrappers are built lazily and cached until clearHandle
 * releases them and zeroes the handle, after which isDisposed returns true. Two static
 * createInstance factories turn a native handle and type into the matching Layer3D subclass.
 */
package com.torrerio.realspace;

import com.torrerio.data.Dataset;
import com.torrerio.data.GeoBox;
import com.torrerio.data.GeoRegion3D;
import com.torrerio.data.Point2D;
import com.torrerio.data.Point3D;
import com.torrerio.data.Rectangle2D;
import com.torrerio.data.Workspace;

/**
 * A handle value of 0 marks a wrapper with no native object. Every guarded member tests for that
 * before calling Layer3DNative.
 */
public class Layer3D extends  InternalHandle{

	/**
	 * Owning collection. It fires all change events, and its handle goes to native code in
	 * setEditable and updateData. getParentLayer also looks names up in it. clearHandle sets it to
	 * null and setLayers replaces it.
	 */
	protected Layer3Ds m_layer3Ds;	
	/**
	 * Built on first call to getFeatures, and only when the native type code is 2. For other
	 * layers it stays null.
	 */
	private Feature3Ds m_feature3Ds;
	/**
	 * Built on first call to getSelection and cached. clearHandle clears its handle and drops it.
	 */
	private Selection3D m_selection3D;
	/**
	 * Held only on the Java side: setParentGroup stores it without a native call, and clearHandle
	 * does not touch it.
	 */
	private Layer3DGroup m_parentGroup;
	
	/**
	 * Holds the last caption read by getCaption or written by setCaption. setCaption compares
	 * against it to detect a change. Neither constructor fills it, so it starts null.
	 */
	private String m_caption;
	/**
	 * These four flags form a cache. The handle constructor seeds them, each getter overwrites
	 * them from native code, and each setter compares against them to skip writes that would
	 * change nothing.
	 */
	private boolean m_isAlwaysRender;	
	private boolean m_isEditable;	
	private boolean m_isVisible;
	private boolean m_isSelectable;

	/**
	 * Binds the wrapper to an existing native layer and its collection. It seeds the flag cache
	 * from native code so that the first setter call compares against the real native state, not
	 * against the Java default false.
	 */
	Layer3D(long handle,  Layer3Ds layer3Ds) {
		setHandle(handle);		
		m_layer3Ds=layer3Ds;		
		// Example: if the native layer is already selectable, m_isSelectable starts true, and a
		// later setSelectable(true) makes no native call and fires no event.
		m_isSelectable=Layer3DNative.jni_GetSelectable(getHandle());
		m_isVisible=Layer3DNative.jni_GetVisible(getHandle());
		m_isEditable=Layer3DNative.jni_GetEditable(getHandle());
		m_isAlwaysRender=Layer3DNative.jni_GetAlwaysRender(getHandle());			
	}
	/**
	 * Builds a wrapper with no native object. With handle 0, isDisposed returns true and every
	 * guarded member throws IllegalStateException. strName is not stored anywhere.
	 */
	Layer3D(String strName)
	{
		setHandle(0);
		m_layer3Ds = null;
		m_feature3Ds = null;
		m_selection3D = null;
		m_parentGroup = null;
	}
	/**
	 * Re-points the layer at another collection without any native call. Later events and
	 * collection-handle arguments use the new value.
	 */
	protected void setLayers(Layer3Ds value)
	{
		m_layer3Ds=value;
	}
	public String getName(){
		// Handle 0 means the wrapper was never bound or was cleared by clearHandle. Each guarded
		// member repeats this check, with its own message key, before any native access.
		if(getHandle()==0){
			String format = InternalResource.loadString("getName()", "Handle_ObjectHasBeenDisposed", "realspace_resources");
			throw new IllegalStateException(format);
		}
		return Layer3DNative.jni_GetName(getHandle());
	
	}
	public String getCaption() {

		if (getHandle() == 0) {
			String format = InternalResource.loadString("getCaption()", "Handle_ObjectHasBeenDisposed", "realspace_resources");
			throw new IllegalStateException(format);
		}
		// Re-reads the caption on every call and refreshes m_caption, so a following setCaption
		// compares against the current native caption.
		m_caption = Layer3DNative.jni_GetCaption(getHandle());
		return m_caption;	
	
	}	
	public void setCaption(String value){
		
		if (getHandle() == 0) {
			String format = InternalResource.loadString("setCaption(value)", "Handle_ObjectHasBeenDisposed", "realspace_resources");
			throw new IllegalStateException(format);
		}
		// Captured before the write so that the event can carry both the old and the new caption.
		String oldCaption = m_caption;
		// The trimmed argument is compared with the cached caption. Example: with "Roads" cached,
		// passing " Roads " changes nothing, while passing "Rivers" writes natively and fires an
		// event with old "Roads" and new "Rivers". With nothing cached (null), any non-null value
		// counts as a change.
		if (!value.trim().equals(m_caption))
		{
			// The order is native write, then cache update, then event, so listeners run after
			// both sides hold the new caption.
			Layer3DNative.jni_SetCaption(getHandle(), value);
	    	m_caption=value;
			Layer3DCaptionChangedEvent e=new Layer3DCaptionChangedEvent(this.getLayer3Ds(), this, oldCaption, value);
			this.getLayer3Ds().fireLyer3DCaptionChanged(e);
		}
	}	
	public String getDescription()
	{	
		if(getHandle()==0){
			String format = InternalResource.loadString("getDescription()", "Handle_ObjectHasBeenDisposed", "realspace_resources");
			throw new IllegalStateException(format);
		}
		return Layer3DNative.jni_GetDescription(getHandle());
	}
	public void setDescription(String value){
	
		if(getHandle()==0){
			String format = InternalResource.loadString("setDescription(value)", "Handle_ObjectHasBeenDisposed", "realspace_resources");
			throw new IllegalStateException(format);
		}
		Layer3DNative.jni_SetDescription(getHandle(), value);
	}
	@SuppressWarnings("unchecked")
	public Layer3DType getType()
	{
		if(getHandle()==0){
			String format = InternalResource.loadString("getType()", "Handle_ObjectHasBeenDisposed", "realspace_resources");
			throw new IllegalStateException(format);
		}
		// Converts the native integer code into a Layer3DType with InternalEnum.parse. The cast is
		// what the unchecked-warning suppression covers.
		return (Layer3DType) InternalEnum.parse(Layer3DType.class, Layer3DNative.jni_GetType(getHandle()));
	}	
	public Feature3Ds getFeatures(){
		
		if(getHandle()==0){
			String format = InternalResource.loadString("getFeatures()", "Handle_ObjectHasBeenDisposed", "realspace_resources");
			throw new IllegalStateException(format);
		}
		// The feature wrapper is created only once, and only when the native type code equals 2.
		// For any other code the method returns whatever is already cached, normally null.
		if (Layer3DNative.jni_GetType(getHandle()) == 2 && m_feature3Ds==null)
		{
			long featuresHandle =Layer3DNative.jni_GetFeatures(getHandle());
			// A zero features handle leaves the field null, so the next call asks native code
			// again instead of caching a failure.
			if(featuresHandle != 0)
			{
				m_feature3Ds = new Feature3Ds(featuresHandle, null);
			}
		}				
		return m_feature3Ds;		
	
	}	
	public boolean isSelectable()
	{		
		if(getHandle()==0){
			String format = InternalResource.loadString("isSelectable()", "Handle_ObjectHasBeenDisposed", "realspace_resources");
			throw new IllegalStateException(format);
		}
		// Read-through: overwrites the cache, so a following setSelectable compares against the
		// native state and not against a stale value.
		m_isSelectable=Layer3DNative.jni_GetSelectable(getHandle());
		return m_isSelectable;
	}
	public void setSelectable(boolean value)	{
		if(getHandle()==0){
			String format = InternalResource.loadString("setSelectable(boolean value)", "Handle_ObjectHasBeenDisposed", "realspace_resources");
					throw new IllegalStateException(format);
		}		
		// Example: if the cache holds true and true is passed, neither native code nor listeners
		// are touched. Passing false writes natively, updates the cache, then fires
		// Layer3DSelectableChangedEvent.
		if(value!=m_isSelectable){		
			Layer3DNative.jni_SetSelectable(getHandle(),value);
			m_isSelectable=value;
			Layer3DSelectableChangedEvent e=new Layer3DSelectableChangedEvent(this.getLayer3Ds(),this,value);
			this.getLayer3Ds().fireLyer3DSelectableChanged(e);
		}
	}
	public boolean isEditable()	{	
		if(getHandle()==0){
			String format = InternalResource.loadString("IsEditable()", "Handle_ObjectHasBeenDisposed", "realspace_resources");
			throw new IllegalStateException(format);
		}
		m_isEditable=Layer3DNative.jni_GetEditable(getHandle());
		return m_isEditable;
	}
	public void setEditable(boolean value){	
		if(getHandle()==0){
			String format = InternalResource.loadString("setEditable(boolean value)", "Handle_ObjectHasBeenDisposed", "realspace_resources");
			throw new IllegalStateException(format);
		}
		if (value!=m_isEditable){		
			// Unlike the other flag setters, this native call also receives the owning
			// collection's handle, taken from m_layer3Ds through InternalHandle.getHandle.
			Layer3DNative.jni_SetEditable(InternalHandle.getHandle(m_layer3Ds), getHandle(), value);	
			m_isEditable=value;
			Layer3DEditableChangedEvent e=new Layer3DEditableChangedEvent(this.getLayer3Ds(),this,value);
			this.getLayer3Ds().fireLyer3DEditableChanged(e);
		}
	}
	public boolean isVisible(){
		if(getHandle()==0){
			String format = InternalResource.loadString("isVisible()", "Handle_ObjectHasBeenDisposed", "realspace_resources");
			throw new IllegalStateException(format);
		}  
		// Refreshes the cached visibility, which setVisible then uses to decide whether a change
		// happened.
		m_isVisible=Layer3DNative.jni_GetVisible(getHandle());
		return m_isVisible;
	}
	@Deprecated
	public void setAlwaysRender(boolean value)
	{	
		if (getHandle() == 0)
		{
			String format = InternalResource.loadString("setAlwaysRender(boolean value)", "Handle_ObjectHasBeenDisposed", "realspace_resources");
			throw new IllegalStateException(format);
		}

		if (value !=m_isAlwaysRender)
		{
			// Same pattern as the other flag setters: native write, cache update, then an
			// always-render event through the collection.
			Layer3DNative.jni_SetAlwaysRender(getHandle(), value);
			m_isAlwaysRender=value;
			Layer3DAlwaysRenderChangedEvent e=new Layer3DAlwaysRenderChangedEvent( this.getLayer3Ds(), this,value);
			this.getLayer3Ds().fireLayer3DAlwaysRenderChanged(e);
		}
	}	

	public boolean isSketchMode()
	{
		if(getHandle()==0){
			String format = InternalResource.loadString("getSketchMode()", "Handle_ObjectHasBeenDisposed", "realspace_resources");
			throw new IllegalStateException(format);
		}
		
		// Sketch mode is not cached in a field, so every read goes to native code.
		return Layer3DNative.jni_GetSketchMode(getHandle());
	}
	
	@Deprecated
	public void setSkecthMode(boolean value)
	{
		if (getHandle() == 0)
		{
			String format = InternalResource.loadString("setSkecthMode()", "Handle_ObjectHasBeenDisposed", "realspace_resources");
			throw new IllegalStateException(format);
		}
		// Same native call as setSketchMode. Neither method keeps a cache or fires an event.
		Layer3DNative.jni_SetSketchMode(getHandle(), value );
	}
	
	public void setSketchMode(boolean value)
	{
		if (getHandle() == 0)
		{
			String format = InternalResource.loadString("setSkecthMode()", "Handle_ObjectHasBeenDisposed", "realspace_resources");
			throw new IllegalStateException(format);
		}
		Layer3DNative.jni_SetSketchMode(getHandle(), value );
	}

	@Deprecated
	public boolean isAlwaysRender()	{		
		if (getHandle() == 0) 
		{
			String format = InternalResource.loadString("isAlwaysRender()", "Handle_ObjectHasBeenDisposed", "realspace_resources");
			throw new IllegalStateException(format);
		}
		// Refreshes the cache that setAlwaysRender compares against.
		m_isAlwaysRender=Layer3DNative.jni_GetAlwaysRender(getHandle());
		return m_isAlwaysRender;
	}
	
	public void setVisible(boolean value){
		
		if (getHandle() == 0) {
			String format = InternalResource.loadString("setVisible(boolean value)", "Handle_ObjectHasBeenDisposed", "realspace_resources");
			throw new IllegalStateException(format);
		}
		// The comparison uses the cached flag. Calling isVisible first re-syncs the cache with
		// native state if another path may have changed it.
		if(value!=m_isVisible)
		{			
			Layer3DNative.jni_SetVisible(getHandle(),value);
			m_isVisible=value;
			Layer3DVisibleChangedEvent e=new Layer3DVisibleChangedEvent(this.getLayer3Ds(),this,value);
			this.getLayer3Ds().fireLyer3DVisibleChanged(e);
		}
	}

	public int getFilterPixelSize()
	{
		if (getHandle() == 0) 
		{
			String format = InternalResource.loadString("isVectorFiltrate()", "Handle_ObjectHasBeenDisposed", "realspace_resources");
			throw new IllegalStateException(format);
		}
		// Pass-through getter with no cache. setFilterPixelSize likewise sends any int with no
		// range check.
		return Layer3DNative.jni_GetFilterPixelSize(getHandle());
	}

	public void setFilterPixelSize(int value)
	{
		if (getHandle() == 0) 
		{
			String format = InternalResource.loadString("setVectorFiltrate(boolean value)", "Handle_ObjectHasBeenDisposed", "realspace_resources");
			throw new IllegalStateException(format);
		}
		Layer3DNative.jni_SetFilterPixelSize(getHandle(), value);
	}

	@Deprecated
	public void setChangedToLayerStyle(boolean value){
		
		if (getHandle() == 0) {
			String format = InternalResource.loadString("setChangedToLayerStyle(boolean value)", "Handle_ObjectHasBeenDisposed", "realspace_resources");
			throw new IllegalStateException(format);
		}
		// The flag is inverted on the way in. Example: setChangedToLayerStyle(true) sends false to
		// jni_SetUseGeoStyle, and isChangedToLayerStyle inverts the native answer back to true.
		Layer3DNative.jni_SetUseGeoStyle(getHandle(),!value);
	 	 
	}	
	@Deprecated
	public boolean isChangedToLayerStyle(){
		
		if (getHandle() == 0) {
			String format = InternalResource.loadString("isChangedToLayerStyle()", "Handle_ObjectHasBeenDisposed", "realspace_resources");
			throw new IllegalStateException(format);
		}
		 return !Layer3DNative.jni_GetUseGeoStyle(getHandle());
	}
	/**
	 * Not guarded, so callers can test the handle without catching IllegalStateException.
	 */
	public boolean isDisposed() {
		boolean disposed = false;
		if (getHandle() == 0) {
			disposed = true;
		}
		return disposed;
	}
	public Selection3D getSelection()
	{				
		if(getHandle()==0){
			String format = InternalResource.loadString("getSelection()", "Handle_ObjectHasBeenDisposed", "realspace_resources");
			throw new IllegalStateException(format);
		}	
		
		// The wrapper is created once and reused. A zero native handle leaves it null, and the
		// next call retries.
		if (m_selection3D==null)
		{			
			long selection3DHandle = Layer3DNative.jni_GetSelection(getHandle());
			if (selection3DHandle !=0)
			{
				// The wrapper receives both this layer and its collection, taken as they stand at
				// first access.
				m_selection3D = new Selection3D(selection3DHandle, this, m_layer3Ds);
			}
		}
				
		return m_selection3D;
		
	}
	
	public void setSelection(Selection3D selection3d)
	{
		if(getHandle()==0){
			String format = InternalResource.loadString("setSelection(Selection3D selection3d)", "Handle_ObjectHasBeenDisposed", "realspace_resources");
			throw new IllegalStateException(format);
		}	
		// Calling getSelection first builds the cached wrapper if needed. Passing a selection
		// equal to the current one then returns before any validation or native call.
		Selection3D theselection = this.getSelection();
		if (theselection != null && theselection.equals(selection3d))
		{
			return;
		}
		// A null argument reaches this check only when the equality test above did not return.
		if ( selection3d == null )
		{
			String format = InternalResource.loadString("selection3d", "Global_ArgumentNull", "realspace_resources");
			throw new IllegalArgumentException(format);
		}
        	// A selection wrapper whose handle is 0 is rejected before any native call.
        	long selection3dHandle = InternalHandle.getHandle( selection3d );
        	if(selection3dHandle == 0 )
        	{
    			String format = InternalResource.loadString("selection3d", "Global_InvalidConstructorArgument", "realspace_resources");
    			throw new IllegalArgumentException(format);
        	}
		Layer3DNative.jni_SetSelection(getHandle(), selection3dHandle );
        InternalHandleDisposable.makeSureNativeObjectLive(selection3d);
	}
	
	@Deprecated
	public double getVisibleDistance(){
		
		if (getHandle() == 0) {
			String format = InternalResource.loadString("getVisibleDistance()", "Handle_ObjectHasBeenDisposed", "realspace_resources");
			throw new IllegalStateException(format);
		}		
	
		// Pass-through with no range check, unlike the altitude and object-distance setters, which
		// reject negative values.
		return Layer3DNative.jni_GetVisibleDistance(getHandle());	
	}		
	@Deprecated
	public void setVisibleDistance(double value){
		
		if(getHandle()==0)
		{
			String format = InternalResource.loadString("setVisibleDistance(double value)", "Handle_ObjectHasBeenDisposed", "realspace_resources");
			throw new IllegalStateException(format);
		}		
		
		Layer3DNative.jni_SetVisibleDistance(getHandle(),value );	
				
	}	
	
	public double getMaxVisibleAltitude()
	{	
		if(getHandle()==0)
		{
			String format = InternalResource.loadString("getMaxVisibleAltitude()", "Handle_ObjectHasBeenDisposed", "realspace_resources");
			throw new IllegalStateException(format);
		}			
		return Layer3DNative.jni_GetMaxVisibleAltitude(getHandle());
	}
	
	public void setMaxVisibleAltitude(double value)
	{		
		if(getHandle()==0)
		{
			String format = InternalResource.loadString("setMaxVisibleAltitude(double value)", "Handle_ObjectHasBeenDisposed", "realspace_resources");
			throw new IllegalStateException(format);
		}
		// Negative values throw IllegalStateException (not IllegalArgumentException), while zero
		// is accepted. Example: -1 throws, and 0 reaches native code.
		if(value < 0)
		{
			String format = InternalResource.loadString("value", "DistanceShouldMoreThanZERO", "realspace_resources");
			throw new IllegalStateException(format);
		}
		Layer3DNative.jni_SetMaxVisibleAltitude(getHandle(), value);
	}
	
	public double getMinVisibleAltitude()
	{	
		if(getHandle()==0)
		{
			String format = InternalResource.loadString("getMinVisibleAltitude()", "Handle_ObjectHasBeenDisposed", "realspace_resources");
			throw new IllegalStateException(format);
		}			
		return Layer3DNative.jni_GetMinVisibleAltitude(getHandle());
	}
	
	public void setMinVisibleAltitude(double value)
	{		
		if(getHandle()==0)
		{
			String format = InternalResource.loadString("setMinVisibleAltitude(double value)", "Handle_ObjectHasBeenDisposed", "realspace_resources");
			throw new IllegalStateException(format);
		}
		// Same lower bound as the maximum altitude. No check relates the minimum to the maximum.
		if(value < 0)
		{
			String format = InternalResource.loadString("value", "DistanceShouldMoreThanZERO", "realspace_resources");
			throw new IllegalStateException(format);
		}
		Layer3DNative.jni_SetMinVisibleAltitude(getHandle(), value );	
	}
		
	public double getMaxObjectVisibleDistance(){
		
		if(getHandle()==0){
			String format = InternalResource.loadString("getMaxObjectVisibleDistance()", "Handle_ObjectHasBeenDisposed", "realspace_resources");
			throw new IllegalStateException(format);
		}			
		return Layer3DNative.jni_GetMaxObjectVisibleDistance(getHandle());
		
	}	
	public void setMaxObjectVisibleDistance(double value){
		
		if(getHandle()==0){
			String format = InternalResource.loadString("setMaxObjectVisibleDistance(double value)", "Handle_ObjectHasBeenDisposed", "realspace_resources");
			throw new IllegalStateException(format);
		}
		// Negative distances throw IllegalStateException, and zero is allowed.
		if(value < 0)
		{
			String format = InternalResource.loadString("value", "DistanceShouldMoreThanZERO", "realspace_resources");
			throw new IllegalStateException(format);
		}
			Layer3DNative.jni_SetMaxObjectVisibleDistance(getHandle(), value);				
	}		
		
	public double getMinObjectVisibleDistance()
	{
		if(getHandle()==0){
			String format = InternalResource.loadString("getMinObjectVisibleDisatance()", "Handle_ObjectHasBeenDisposed", "realspace_resources");
			throw new IllegalStateException(format);
		}			
		return Layer3DNative.jni_GetMinObjectVisibleDistance(getHandle());
	}
	public void setMinObjectVisibleDistance(double value)
	{
		if(getHandle()==0)
		{
			String format = InternalResource.loadString("setMinObjectVisibleDisatance(double value)", "Handle_ObjectHasBeenDisposed", "realspace_resources");
			throw new IllegalStateException(format);
		}
		// Same rule: negative values throw, and zero and above reach native code.
		if(value < 0)
		{
			String format = InternalResource.loadString("value", "DistanceShouldMoreThanZERO", "realspace_resources");
			throw new IllegalStateException(format);
		}
		Layer3DNative.jni_SetMinObjectVisibleDistance(getHandle(),value);				
	}	
	
	public Rectangle2D getBounds(){
		if(getHandle()==0)
		{
			String format=InternalResource.loadString("getBounds()", "Handle_ObjectHasBeenDisposed", "realspace_resources");
			throw new IllegalStateException(format);
		}	
		// Native code fills the four-element array. Its elements are then passed to the
		// Rectangle2D constructor in index order 0, 3, 2, 1.
		double[] bound = new double[4];
		Layer3DNative.jni_GetBounds(getHandle(), bound);
		return new Rectangle2D(bound[0], bound[3], bound[2], bound[1]);
	}

	public void updateData()
	{
		if(getHandle()==0)
		{
			String format=InternalResource.loadString("updateData()", "Handle_ObjectHasBeenDisposed", "realspace_resources");
			throw new IllegalStateException(format);
		}	
		// The refresh call needs the owning collection's handle as well as the layer's own handle.
		Layer3DNative.jni_UpdateData(getHandle(),InternalHandle.getHandle(m_layer3Ds) );	
	}
	public String getDataName()
	{
		if(getHandle()==0)
		{
			String format=InternalResource.loadString("getDataName()", "Handle_ObjectHasBeenDisposed", "realspace_resources");
			throw new IllegalStateException(format);
		}	
		return Layer3DNative.jni_GetDataName(getHandle());
	}
	public String getPassword()
	{
		if(getHandle()==0)
		{
			String format=InternalResource.loadString("getDataName()", "Handle_ObjectHasBeenDisposed", "realspace_resources");
			throw new IllegalStateException(format);
		}	
		// Returns the native string directly. Nothing is cached on the Java side.
		return Layer3DNative.jni_GetPassword(getHandle());
	}
	protected void setName(String layerName)
	{
		if(getHandle()==0)
		{
			String format = InternalResource.loadString("setName(String layerName)", "Handle_ObjectHasBeenDisposed", "realspace_resources");
			throw new IllegalStateException(format);
		}		
		// Renames the native layer directly. No event fires, unlike setCaption.
		Layer3DNative.jni_SetName(getHandle(), layerName);
	}
	
	protected static Layer3D createInstance(long handle,Layer3Ds layer3Ds,Layer3DType type){
		
		Layer3D layer3D=null;
		// Maps a Layer3DType to its subclass by checking each listed type in turn. IMAGEFILE and
		// WMTS both yield Layer3DImageFile. DATASET is not among these branches; the workspace
		// overload handles it before delegating here.
		if(type.equals(Layer3DType.IMAGEFILE)||type.equals(Layer3DType.WMTS))
		{
			layer3D=new Layer3DImageFile(handle, layer3Ds);
		}		
		else if(type.equals(Layer3DType.KML))
		{
			layer3D=new Layer3DKML(handle, layer3Ds);
		}
		else if(type.equals(Layer3DType.GRID))
		{
			layer3D=new Layer3DGrid(handle, layer3Ds);
		}
		else if(type.equals(Layer3DType.MODEL))
		{
			layer3D=new Layer3DModel(handle,layer3Ds);
		}
		else if(type.equals(Layer3DType.MAP))
		{		
			layer3D=new Layer3DMap(handle, layer3Ds);
		}
		else if(type.equals(Layer3DType.VECTORFILE))
		{
			layer3D=new Layer3DVectorFile(handle,layer3Ds);
		}
		else if(type.equals(Layer3DType.WMS))
		{
			layer3D=new Layer3DWMS(handle, layer3Ds);
		}
		else if (type.equals(Layer3DType.OSGB))
		{
			layer3D=new Layer3DOSGBFile(handle, layer3Ds);
		}
		else if (type.equals(Layer3DType.OSGBGROUP))
		{
			layer3D=new Layer3DOSGBGroup(handle, layer3Ds);
		}
		else if (type.equals(Layer3DType.VOLUMEFILE))
		{
			layer3D=new Layer3DVolumeFile(handle, layer3Ds);
		}
		else if (type.equals(Layer3DType.GROUP3D))
		{
			layer3D=new Layer3DGroup(handle, layer3Ds);
		}
		else if(type.equals(Layer3DType.DYNAMICMODEL))
		{
			layer3D = new Layer3DDynamicObject(handle,layer3Ds);
		}
		else 
		{
			// Any type not matched by a branch above ends in a RuntimeException instead of a null
			// return.
			throw new RuntimeException("$$$相关类型还未实现");
		}
		return layer3D;		
		
	}
	/**
	 * Entry point for a raw handle. It reads the type from native code, so the caller does not
	 * need to know it, and builds dataset layers through the workspace.
	 */
	protected static Layer3D createInstance(long handle,Layer3Ds layers,Workspace workspace)
	{
		Layer3D layer3D=null;
		// The type is read from the bare handle before any wrapper exists, which is why the static
		// native call is used here.
		int nvalue = Layer3DNative.jni_GetType(handle);
    	Layer3DType type=(Layer3DType) InternalEnum.parse(Layer3DType.class, nvalue);
    	
    	if(type.equals(Layer3DType.DATASET))   		
		{
			// The native dataset handle is turned into a Java Dataset through the workspace, then
			// passed to the Layer3DDataset constructor together with the layer handle.
			long jresult = Layer3DNative.jni_GetDataset(handle);
    			Dataset innerDataset = InternalToolkitSpace.toMangedDataset(workspace, jresult);
                layer3D = new Layer3DDataset(handle, innerDataset ,layers);
		}
		else if(type.equals(Layer3DType.MAP))
		{		
			Layer3DNative.jni_GetName(handle);
			layer3D = new Layer3DMap(handle, layers);
		}		
		else
		{
			// Every type other than DATASET and MAP goes through the type-based factory, which
			// throws for unmatched types.
			layer3D=Layer3D.createInstance(handle,layers, type);
		}
		return layer3D;		
	}
	/**
	 * Releases this wrapper. Child wrappers clear their own handles first, then the collection
	 * link is dropped, and the handle is zeroed last.
	 */
	protected void clearHandle()
	{		
		if(m_feature3Ds!=null)
		{
			m_feature3Ds.clearHandle();
			m_feature3Ds=null;			
		}	
		if(m_selection3D!=null)
		{
			m_selection3D.clearHandle();
			m_selection3D=null;			
		}
		m_layer3Ds=null;
		
		// After this, every guarded member throws IllegalStateException and isDisposed returns
		// true. m_parentGroup is left as it was.
		this.setHandle(0);
	}
	/**
	 * Package-private accessor used to build change events and fire them through the owning
	 * collection.
	 */
	Layer3Ds getLayer3Ds()
	{
		return m_layer3Ds;
	}
	public boolean isShadowEnable()
	{
		if (getHandle() == 0)
		{
			String format = InternalResource.loadString("isShadowEnable()", "Handle_ObjectHasBeenDisposed", "realspace_resources");
			throw new IllegalStateException(format);
		}
		return Layer3DNative.jni_IsShadowEnable(getHandle());
		
	}
	
	public void setShadowEnable(Boolean value)
	{

		if (getHandle() == 0)
		{
			String format = InternalResource.loadString("setShadowEnable()", "Handle_ObjectHasBeenDisposed", "realspace_resources");
			throw new IllegalStateException(format);
		}
		// No cache or event: the boxed Boolean goes straight to native code.
		Layer3DNative.jni_SetShadowEnable(getHandle(), value);
	}
	public boolean isWebDatasource()
	{
		if (getHandle() == 0)
		{
			String format = InternalResource.loadString("isWebDatasource()", "Handle_ObjectHasBeenDisposed", "realspace_resources");
			throw new IllegalStateException(format);
		}
		return Layer3DNative.jni_IsWebDatasource(getHandle());		
	}

	@SuppressWarnings("unchecked")
	public MapServiceType getMapServiceType()
	{			
    	if (getHandle() == 0)
    	{
    		String format = InternalResource.loadString("getMapServiceType()", "Handle_ObjectHasBeenDisposed", "realspace_resources");
    		throw new IllegalStateException(format);
    	}  	

    	int enumValue = Layer3DNative.jni_GetMapServiceType(getHandle());
    	// Converts the native integer with InternalEnum.parse, the same mapping that getType uses,
    	// not the UGC mapping used for shadow and clip enums.
    	MapServiceType disPlayType=(MapServiceType) InternalEnum.parse(MapServiceType.class, enumValue);
		return disPlayType;	 
		
	}

	public boolean fromXML(String componentXml)
	{
		if (getHandle() == 0)
		{
			String format = InternalResource.loadString("fromXML()", "Handle_ObjectHasBeenDisposed", "realspace_resources");
			throw new IllegalStateException(format);
		}
		// Applies style XML natively and returns native code's boolean result as the success
		// indicator.
		return Layer3DNative.jni_StyleFromXML(getHandle(), componentXml);
	}

	public String toXML()
	{
		if (getHandle() == 0)
		{
			String format = InternalResource.loadString("toXML()", "Handle_ObjectHasBeenDisposed", "realspace_resources");
			throw new IllegalStateException(format);
		}
		// Serializes the layer's style to XML through native code. The string can be fed back to
		// fromXML.
		return Layer3DNative.jni_StyleToXML(getHandle());
	}

	public String getExtendXML()
	{
		if (getHandle() == 0)
		{
			String format = InternalResource.loadString("getExtendXML()", "Handle_ObjectHasBeenDisposed", "realspace_resources");
			throw new IllegalStateException(format);
		}
		return Layer3DNative.jni_GetExtendXML(getHandle());
	}
	
	public void setReleaseWhenInvisible(boolean isRelease)
	{
		if (getHandle() == 0)
		{
			String format = InternalResource.loadString("setReleaseWhenInvisible()", "Handle_ObjectHasBeenDisposed", "realspace_resources");
			throw new IllegalStateException(format);
		}
		// Pass-through setter with no cache. The getter below reads the setting from native code
		// each time.
		Layer3DNative.jni_SetReleaseWhenInvisible(getHandle(), isRelease);
	}

	public boolean getReleaseWhenInvisible()
	{
		if (getHandle() == 0)
		{
			String format = InternalResource.loadString("getExtendXML()", "Handle_ObjectHasBeenDisposed", "realspace_resources");
			throw new IllegalStateException(format);
		}
		return Layer3DNative.jni_GetReleaseWhenInvisible(getHandle());
	}
	public void setShadowType(ShadowType type)
	{
		if (getHandle() == 0)
		{
			String format = InternalResource.loadString("setShadowType()", "Handle_ObjectHasBeenDisposed", "realspace_resources");
			throw new IllegalStateException(format);
		}
		// A null type is rejected with IllegalArgumentException before it is converted with
		// InternalEnum.getUGCValue.
		if (type == null)
		{
			String format = InternalResource.loadString("type", "Global_ArgumentNull", "realspace_resources");
			throw new IllegalArgumentException(format);
		}
		Layer3DNative.jni_SetShadowType(getHandle(), InternalEnum.getUGCValue(type));
	}

	public ShadowType getShdowType()
	{
		if (getHandle() == 0)
		{
			String format = InternalResource.loadString("getShdowType()", "Handle_ObjectHasBeenDisposed", "realspace_resources");
			throw new IllegalStateException(format);
		}
		int ugcValue = Layer3DNative.jni_getShadowType(getHandle());
		// Uses parseUGCValue, the reverse of the getUGCValue conversion that setShadowType
		// performs.
		return (ShadowType)InternalEnum.parseUGCValue(ShadowType.class, ugcValue);
	}

	public boolean setParentLayer(Layer3D parentLayer)
	{
		if (getHandle() == 0)
		{
			String format = InternalResource.loadString("setParentLayer()", "Handle_ObjectHasBeenDisposed", "realspace_resources");
			throw new IllegalStateException(format);
		}
		// A null parent sends handle 0 to native code. The boolean result comes from native code
		// unchanged.
		long parentHandle = 0;
		if (parentLayer != null)
		{
			parentHandle = parentLayer.getHandle();
		}
		return Layer3DNative.jni_SetParentLayer(getHandle(), parentHandle);
	}

	public Layer3D getParentLayer()
	{
		if (getHandle() == 0)
		{
			String format = InternalResource.loadString("setParentLayer()", "Handle_ObjectHasBeenDisposed", "realspace_resources");
			throw new IllegalStateException(format);
		}
		String layerName = Layer3DNative.jni_GetParentLayerName(getHandle());
		// The parent is resolved by name: an empty name returns null, and any other name is looked
		// up in the owning collection.
		if (layerName.isEmpty())
		{
			return null;
		}
		else
		{
			return m_layer3Ds.get(layerName);
		}
	}

	public void setVisibleInViewport(short id, boolean visible)
	{
		if (getHandle() == 0)
		{
			String format = InternalResource.loadString("setVisibleInViewport()", "Handle_ObjectHasBeenDisposed", "realspace_resources");
			throw new IllegalStateException(format);
		}
		// Visibility per viewport, keyed by a short id. It is independent of the cached flag that
		// setVisible and isVisible maintain.
		Layer3DNative.jni_SetVisibleInViewport(getHandle(), id, visible);
	}

	public boolean getVisibleInViewport(short id)
	{
		if (getHandle() == 0)
		{
			String format = InternalResource.loadString("getVisibleInViewport()", "Handle_ObjectHasBeenDisposed", "realspace_resources");
			throw new IllegalStateException(format);
		}
		return Layer3DNative.jni_GetVisibleInViewport(getHandle(), id);
	}
	public void clipByBox(GeoBox box, BoxClipPart boxClipPart)
	{
		if (getHandle() == 0)
		{
			String format = InternalResource.loadString("getVisibleInViewport()", "Handle_ObjectHasBeenDisposed", "realspace_resources");
			throw new IllegalStateException(format);
		}
		// The clip-part enum is converted before the box check, using the UGC mapping that
		// getBoxClipPart reverses.
		int partType =  InternalEnum.getUGCValue(boxClipPart);
		// A GeoBox wrapper with handle 0 is rejected with IllegalArgumentException before it is
		// cloned.
		if (InternalHandle.getHandle(box)==0) 
		{
			String format = InternalResource.loadString("GeoBox", "GlobalArgument_ObjectHasBeenDisposed", "realspace_resources");
			throw new IllegalArgumentException(format);
		}
		// Native code receives a clone, not the caller's box, so the caller keeps full control of
		// its own GeoBox. The clone is marked non-disposable before its handle is passed.
		GeoBox boxclone = box.clone();
		InternalHandleDisposable.setIsDisposable(boxclone, false);
		long boxHandle = InternalHandle.getHandle(boxclone);
		Layer3DNative.jni_ClipByBox(getHandle(), boxHandle, partType);
	}
	public void clearCustomClipPlane()
	{
		if (getHandle() == 0)
		{
			String format = InternalResource.loadString("getVisibleInViewport()", "Handle_ObjectHasBeenDisposed", "realspace_resources");
			throw new IllegalStateException(format);
		}
	
		// Clears the custom clip plane natively. Nothing is cached on the Java side.
		Layer3DNative.jni_ClearCustomClipPlane(getHandle());
	}
	
	public void setCustomClipPlane(Point3D point1, Point3D point2,
			Point3D point3)
	{
		if (getHandle() == 0)
		{
			String format = InternalResource.loadString("getVisibleInViewport()", "Handle_ObjectHasBeenDisposed", "realspace_resources");
			throw new IllegalStateException(format);
		}
		// The three points are unpacked into nine doubles in x, y, z order per point, point1
		// first.
		double pt1X = point1.getX();
		double pt1Y = point1.getY();
		double pt1Z = point1.getZ();
		double pt2X = point2.getX();
		double pt2Y = point2.getY();
		double pt2Z = point2.getZ();
		double pt3X = point3.getX();
		double pt3Y = point3.getY();
		double pt3Z = point3.getZ();	
		
		Layer3DNative.jni_SetCustomClipPlane(getHandle(), pt1X, pt1Y, pt1Z, pt2X, pt2Y, pt2Z, pt3X, pt3Y, pt3Z);		
	}

	public void setSwipeEnable(boolean swipeEnabled)
	{
		if (getHandle() == 0)
		{
			String format = InternalResource.loadString("setSwipeEnabled()", "Handle_ObjectHasBeenDisposed", "realspace_resources");
			throw new IllegalStateException(format);
		}

		Layer3DNative.jni_SetSwipeEnable(getHandle(), swipeEnabled);
	}

	public boolean isSwipeEnable()
	{
		if (getHandle() == 0)
		{
			String format = InternalResource.loadString("isSwipeEnable()", "Handle_ObjectHasBeenDisposed", "realspace_resources");
			throw new IllegalStateException(format);
		}
		return Layer3DNative.jni_IsSwipeEnable(getHandle());
	}

	public Rectangle2D getSwipeRegion()
	{
		if (getHandle() == 0)
		{
			String format = InternalResource.loadString("getSwipeRegion()", "Handle_ObjectHasBeenDisposed", "realspace_resources");
			throw new IllegalStateException(format);
		}
		double [] swipeRegion = new double[4];
		// Native code fills the array. Its elements reach the Rectangle2D constructor in index
		// order 0, 1, 2, 3.
		Layer3DNative.jni_GetSwipeRegion(getHandle(), swipeRegion);

		return new Rectangle2D(swipeRegion[0], swipeRegion[1], swipeRegion[2], swipeRegion[3]);
	}

	public void setSwipeRegion(Rectangle2D swipeRegion)
	{
		if (getHandle() == 0)
		{
			String format = InternalResource.loadString("setSwipeRegion()", "Handle_ObjectHasBeenDisposed", "realspace_resources");
			throw new IllegalStateException(format);
		}
		// The rectangle's edges are sent in the order left, bottom, right, top.
		Layer3DNative.jni_SetSwipeRegion(getHandle(), swipeRegion.getLeft(), swipeRegion.getBottom(), swipeRegion.getRight(), swipeRegion.getTop());
	}

	public void setLocalCache(boolean enabled)
	{
		if (getHandle() == 0)
		{
			String format = InternalResource.loadString("setLocalCache()", "Handle_ObjectHasBeenDisposed", "realspace_resources");
			throw new IllegalStateException(format);
		}
		
		// Pass-through setter. hasLocalCache reads the flag back from native code.
		Layer3DNative.jni_SetLocalCache(getHandle(), enabled);
	}

	public boolean hasLocalCache()
	{
		if (getHandle() == 0)
		{
			String format = InternalResource.loadString("hasLocalCache()", "Handle_ObjectHasBeenDisposed", "realspace_resources");
			throw new IllegalStateException(format);
		}
		return Layer3DNative.jni_HasLocalCache(getHandle());
	}
    /**
     * Unguarded: returns the Java-side field even after clearHandle, since that method does not
     * reset it.
     */
    public Layer3DGroup getParentGroup() 
    {
        return this.m_parentGroup;
    }

    public void setParentGroup(Layer3DGroup value) 
    {
        this.m_parentGroup = value;
    }
    
    public boolean getSnap()
    {
    	if (this.getHandle() == 0)
    	{
    		// The members from here on share the generic message key "Layer3D" for the
    		// disposed-handle error.
    		String format = InternalResource.loadString("Layer3D", "Handle_ObjectHasBeenDisposed", "realspace_resources");
    		throw new IllegalStateException(format);
    	}
		return Layer3DNative.jni_GetSnap(this.getHandle());
    }
    public void setSnap(boolean value)
    {
    	if (this.getHandle() == 0)
    	{
    		String format = InternalResource.loadString("Layer3D", "Handle_ObjectHasBeenDisposed", "realspace_resources");
    		throw new IllegalStateException(format);
    	}
		Layer3DNative.jni_SetSnap(this.getHandle(), value);
    }
    
    public boolean  getReceiveSunLight()
    {
    	if (this.getHandle() == 0)
    	{
    		String format = InternalResource.loadString("Layer3D", "Handle_ObjectHasBeenDisposed", "realspace_resources");
    		throw new IllegalStateException(format);
    	}
		return Layer3DNative.jni_GetReceiveSunLight(this.getHandle());
    }
    
    public void  setReceiveSunLight(boolean value)
    {
    	if (this.getHandle() == 0)
    	{
    		String format = InternalResource.loadString("Layer3D", "Handle_ObjectHasBeenDisposed", "realspace_resources");
    		throw new IllegalStateException(format);
    	}
		Layer3DNative.jni_SetReceiveSunLight(this.getHandle(), value);
    }
    
    public double getAlphaReject()
    {
    	if (this.getHandle() == 0)
    	{
    		String format = InternalResource.loadString("Layer3D", "Handle_ObjectHasBeenDisposed", "realspace_resources");
    		throw new IllegalStateException(format);
    	}
		// Pass-through accessors with no range check on the value.
		return Layer3DNative.jni_GetAlphaReject(this.getHandle());
    }
    
    public void setAlphaReject(double value)
    {
    	if (this.getHandle() == 0)
    	{
    		String format = InternalResource.loadString("Layer3D", "Handle_ObjectHasBeenDisposed", "realspace_resources");
    		throw new IllegalStateException(format);
    	}
    	Layer3DNative.jni_SetAlphaReject(this.getHandle(), value);
    }
    
    public GeoBox getClipBox()
    {
    	if (this.getHandle() == 0)
    	{
    		String format = InternalResource.loadString("Layer3D", "Handle_ObjectHasBeenDisposed", "realspace_resources");
    		throw new IllegalStateException(format);
    	}
    	GeoBox box = null;
    	// A zero native handle returns null. Otherwise the handle is wrapped through
    	// InternalGeometry.createInstance and cast to GeoBox.
    	long handle = Layer3DNative.jni_GetClipBox(this.getHandle());
    	if(handle != 0l)
    	{
   		  box = (GeoBox)InternalGeometry.createInstance(handle);
    	}
        return box;
    }

	public BoxClipPart getBoxClipPart()
	{
		if (this.getHandle() == 0)
		{
			String format = InternalResource.loadString("Layer3D", "Handle_ObjectHasBeenDisposed", "realspace_resources");
			throw new IllegalStateException(format);
		}
		int ugcValue = Layer3DNative.jni_GetBoxClipPart(this.getHandle());
		// Decoded with parseUGCValue, the counterpart of the getUGCValue conversion in clipByBox.
		return (BoxClipPart)InternalEnum.parseUGCValue(BoxClipPart.class, ugcValue);
	}
	
	public GeoRegion3D getCustomClipCross()
	{
		if (this.getHandle() == 0)
		{
			String format = InternalResource.loadString("Layer3D", "Handle_ObjectHasBeenDisposed", "realspace_resources");
			throw new IllegalStateException(format);
		}
		long geoRegion3DHandle = Layer3DNative.jni_GetCustomClipCross(this.getHandle());
		GeoRegion3D geoRegion3D = null;
		// Returns null when native code reports no clip cross. Otherwise the handle is wrapped as
		// a GeoRegion3D geometry.
		if (geoRegion3DHandle != 0L)
		{
			geoRegion3D = (GeoRegion3D)InternalGeometry.createInstance(geoRegion3DHandle);
		}
		return geoRegion3D;
	}
	
    public void setCustomClipCross(Point3D location, Point2D size, double rotateX, double rotateY, double rotateZ, double height)
    {
    	if (this.getHandle() == 0)
    	{
    		String format = InternalResource.loadString("Layer3D", "Handle_ObjectHasBeenDisposed", "realspace_resources");
    		throw new IllegalStateException(format);
    	}
		// Null location or size throws IllegalStateException, the same type used for a disposed
		// handle, before any native call.
		if(location == null)
		{
			String format = InternalResource.loadString("position", "Handle_ObjectHasBeenDisposed", "realspace_resources");
			throw new IllegalStateException(format);
    	}
		if (size == null)
		{
			String format = InternalResource.loadString("dimension", "Handle_ObjectHasBeenDisposed", "realspace_resources");
			throw new IllegalStateException(format);
		}
		// Ten values are sent: location x, y, z; size x, y; rotations about x, y and z; then
		// height.
		Layer3DNative.jni_SetCustomClipCross(this.getHandle(), location.getX(), location.getY(), location.getZ(), size.getX(), size.getY(), rotateX,rotateY, rotateZ, height);
    }
    
    public java.awt.Color getClipLineColor()
    {
    	if (this.getHandle() == 0)
    	{
    		String format = InternalResource.loadString("Layer3D", "Handle_ObjectHasBeenDisposed", "realspace_resources");
    		throw new IllegalStateException(format);
    	}
		// Native code returns the four color channels in the order red, green, blue, alpha.
		// java.awt.Color rejects any channel outside 0 to 255 with IllegalArgumentException.
		int[] color = Layer3DNative.jni_GetClipLineColor(this.getHandle());
		return new java.awt.Color(color[0], color[1], color[2], color[3]);
    }
    public void setClipLineColor(java.awt.Color value)
    {
    	if (this.getHandle() == 0)
    	{
    		String format = InternalResource.loadString("Layer3D", "Handle_ObjectHasBeenDisposed", "realspace_resources");
    		throw new IllegalStateException(format);
    	}
		// The channels go out in the same red, green, blue, alpha order that getClipLineColor
		// reads back.
		Layer3DNative.jni_SetClipLineColor(this.getHandle(), value.getRed(), value.getGreen(), value.getBlue(),value.getAlpha());
    }
    public java.util.ArrayList<Point3D> getCustomClipPlane()
    {
    	if (this.getHandle() == 0)
    	{
    		String format = InternalResource.loadString("Layer3D", "Handle_ObjectHasBeenDisposed", "realspace_resources");
    		throw new IllegalStateException(format);
    	}
    	// Twelve coordinates are read and grouped into four points of x, y, z each. A shorter
    	// native array raises ArrayIndexOutOfBoundsException.
    	double[] coordinates = Layer3DNative.jni_getCustomClipPlane(this.getHandle());
    	java.util.ArrayList<Point3D> list = new java.util.ArrayList<Point3D>();
    	list.add(new Point3D(coordinates[0], coordinates[1], coordinates[2]));
    	list.add(new Point3D(coordinates[3], coordinates[4], coordinates[5]));
    	list.add(new Point3D(coordinates[6], coordinates[7], coordinates[8]));
    	list.add(new Point3D(coordinates[9], coordinates[10], coordinates[11]));
    	return list;
    }
    
    public MixColorType getMixColorType()
    {
    	if (this.getHandle() == 0)
    	{
    		String format = InternalResource.loadString("Layer3D", "Handle_ObjectHasBeenDisposed", "realspace_resources");
    		throw new IllegalStateException(format);
    	}
		// Decoded with InternalEnum.parseUGCValue.
		int ugcValue = Layer3DNative.jni_GetMixColorType(this.getHandle());
		return (MixColorType)InternalEnum.parseUGCValue(MixColorType.class, ugcValue);
    }
    
    public void setMixColorType(MixColorType value)
    {
    	if (this.getHandle() == 0)
    	{
    		String format = InternalResource.loadString("Layer3D", "Handle_ObjectHasBeenDisposed", "realspace_resources");
    		throw new IllegalStateException(format);
    	}
    	// Sends the enum's value() result to native code.
    	Layer3DNative.jni_SetMixColorType(this.getHandle(), value.value());
    }

}
