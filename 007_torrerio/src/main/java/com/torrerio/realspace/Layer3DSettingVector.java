/*
 * Holds the vector display settings of a 3D layer (a style, eight attribute-field names, two
 * symbol scale fields, an update size and an effect) in one of two modes chosen by isOwnerLayer.
 * In bound mode, built with a layer, the style and field accessors first check that the layer
 * reference and its native handle are still live, then read or write through Layer3DNative and
 * cache the value in the matching field. In detached mode, built by the public constructors, the
 * fields themselves are the storage. The copy constructor always produces a detached instance,
 * while reset writes into whichever mode the target has. clearHandle cuts a bound instance from
 * its layer, after which its accessors throw, and finalize disposes the style only of instances
 * with no layer.
 */
package com.torrerio.realspace;

import com.torrerio.data.DatasetType;
import com.torrerio.data.GeoStyle3D;

public class Layer3DSettingVector extends Layer3DSetting{
	/**
	 * Collection the bound layer came from. Only the copy constructor reads it, to check that the
	 * layer is still listed there.
	 */
	private Layer3Ds m_layer3Ds;
	/**
	 * Cached effect wrapper. isUseEffect or setUseEffect(true) fills it and setUseEffect(false)
	 * clears it; getEffect returns it as is, so it is null until one of those runs.
	 */
	private Effect3D m_effect;
	/**
	 * In detached mode this wrapper is the style itself. In bound mode it lazily wraps the native
	 * style handle fetched by getStyle, and it stays null if the layer reports none.
	 */
	private GeoStyle3D m_GeoStyle3D;
	/**
	 * True when accessors must forward to the native layer. False for detached instances, whose
	 * values live only in the fields below.
	 */
	private boolean isOwnerLayer;

	/**
	 * In bound mode each of these strings caches the last value read from or written to the native
	 * layer; in detached mode it is the only copy.
	 */
	private String m_bottomAltitudeField;
	private String m_extendedHeightField;
	private String m_topTextureField;
	private String m_sideTextureField;
	private String m_tilingUField;
	private String m_tilingVField;
	private String m_toptilingUField;
	private String m_toptilingVField;
	/**
	 * No constructor sets the symbol scale fields, so they stay null until a setter runs.
	 */
	private String m_ScaleXField;
	private String m_ScaleYField;

	/**
	 * Bound constructor. The texture, tiling and height fields start empty, and the style is not
	 * fetched here because getStyle wraps it on its first call.
	 */
	Layer3DSettingVector( Layer3D layer3D ,Layer3Ds layer3Ds)
	{
		m_Layer3D = layer3D;
		m_layer3Ds = layer3Ds;
		isOwnerLayer = true;

		m_tilingVField = "";
		m_tilingUField = "";
		m_toptilingVField = "";
		m_toptilingUField = "";
		m_sideTextureField = "";
		m_topTextureField = "";
		m_bottomAltitudeField = "";
		m_extendedHeightField = "";
	}

	/**
	 * Layer-bound constructor without a collection. The style is wrapped at once when the native
	 * layer has one. m_layer3Ds stays null, so copying from an instance built this way skips
	 * the collection lookup.
	 */
	protected Layer3DSettingVector(Layer3D layer3D) {
		long styleHandle = Layer3DNative.jni_GetStyle(InternalHandle.getHandle(layer3D));
		// If the handle is zero, m_GeoStyle3D stays null and getStyle retries the native lookup on
		// each later call.
		if (styleHandle!=0) {
			m_GeoStyle3D = InternalGeoStyle3D.createInstance(styleHandle);
		}
		isOwnerLayer = true;
		m_Layer3D = layer3D;
	}
	
	/**
	 * Detached constructor backed by a fresh style of its own.
	 */
	public Layer3DSettingVector() {
		GeoStyle3D geoStyle = new GeoStyle3D();
		// The new style is marked non-disposable because the wrapper built below shares its native
		// handle; finalize sets the flag back to true before calling dispose.
		InternalHandleDisposable.setIsDisposable(geoStyle, false);
		m_GeoStyle3D = InternalGeoStyle3D.createInstance(InternalHandle.getHandle(geoStyle));
		// isOwnerLayer must be false before the setters below run. Otherwise they would take the
		// bound path and throw, because m_Layer3D is null.
		isOwnerLayer = false;

		setTilingVField("");
		setTilingUField("");
		setTopTilingVField("");
		setTopTilingUField("");
		setSideTextureField("");
		setTopTextureField("");
		setBottomAltitudeField("");
		setExtendedHeightField("");
	}
	
	/**
	 * Builds a detached copy. When the source is bound, its layer must still be live and, if the
	 * source knows its collection, still listed there.
	 */
	public Layer3DSettingVector( Layer3DSettingVector value ) 
    { 
        if (value == null) 
        { 
        	String message = InternalResource.loadString( "layer3DSettingVector", "Global_ArgumentNull", "realspace_resources" );
            throw new IllegalArgumentException (message); 
        }
        if (value.isOwnerLayer)
        {
        	if (value.m_Layer3D == null)
        	{
        		String message = InternalResource.loadString("layer3DSettingVector", "Global_OwnerHasBeenDisposed", "realspace_resources");
                throw new IllegalArgumentException(message); 
        	}

        	if (InternalHandle.getHandle(value.m_Layer3D) == 0) {
        		String message = InternalResource.loadString("layer3DSettingVector", "Global_OwnerHasBeenDisposed", "realspace_resources");
                throw new IllegalArgumentException (message); 
        	}
        	// With no collection the index defaults to 0, so the membership test passes. indexOf
        	// gives -1 only when the layer is no longer in the list, and that case throws
        	// IllegalStateException rather than IllegalArgumentException.
        	int index = value.m_layer3Ds == null ? 0 : value.m_layer3Ds.getLayersList().indexOf(value.m_Layer3D);
        	if (index == -1) {
        		String message = InternalResource.loadString("layer3DSettingVector", "Global_OwnerHasBeenDisposed", "realspace_resources");
                throw new IllegalStateException (message); 
        	}
        }

        
        // The source style is cloned so the copy owns an independent style. If a bound source's
        // layer reports no style, getStyle returns null and this line throws NullPointerException.
        GeoStyle3D geoStyle = value.getStyle().clone();
		InternalHandleDisposable.setIsDisposable(geoStyle, false);
		m_GeoStyle3D = InternalGeoStyle3D.createInstance(InternalHandle.getHandle(geoStyle));
		isOwnerLayer = false;

		// On a bound source each getter reads through to native, so the copy takes the layer's
		// current values rather than the source's cached fields.
		m_bottomAltitudeField = value.getBottomAltitudeField();
		m_extendedHeightField = value.getExtendedHeightField();
		m_sideTextureField = value.getSideTextureField();
		m_tilingUField = value.getTilingUField();
		m_tilingVField = value.getTilingVField();
		m_toptilingUField = value.getTopTilingUField();
		m_toptilingVField = value.getTopTilingVField();
		m_topTextureField = value.getTopTextureField();
    }
	
	/**
	 * The owner check runs even though the result is constant, so a bound instance whose layer was
	 * cleared or has a zero handle throws instead of reporting VECTOR.
	 */
	@Override
	public Layer3DSettingType getType() {
		
		if (isOwnerLayer ) {
			if (m_Layer3D == null) {
				String message = InternalResource.loadString("getType()", "Global_OwnerHasBeenDisposed", "realspace_resources");
	            throw new IllegalStateException(message);
			}

			if (InternalHandle.getHandle(m_Layer3D) ==0) {
				String message = InternalResource.loadString("getType()", "Global_OwnerHasBeenDisposed", "realspace_resources");
	            throw new IllegalStateException (message);//"拥有者已销毁"
			}
		}
		return Layer3DSettingType.VECTOR;
	}
	
	/**
	 * Returns the cached wrapper. In bound mode with nothing cached yet, it asks the native layer
	 * and wraps a nonzero handle, so later calls return that same object; a zero native handle
	 * gives null.
	 */
	public GeoStyle3D getStyle() {
		if (isOwnerLayer) {
			if (m_Layer3D == null) {
				String message = InternalResource.loadString("getStyle()", "Global_OwnerHasBeenDisposed", "realspace_resources");
	            throw new IllegalStateException(message);
			}

			long handle = InternalHandle.getHandle(m_Layer3D);
			if (handle == 0) {
				String message = InternalResource.loadString("getStyle()", "Global_OwnerHasBeenDisposed", "realspace_resources");
	            throw new IllegalStateException (message);
			}
			if (m_GeoStyle3D == null) {
				long geoStyle3D = Layer3DNative.jni_GetStyle(handle);
				if (geoStyle3D != 0) {
					m_GeoStyle3D = InternalGeoStyle3D.createInstance(geoStyle3D);
				}

			}

		}
		return m_GeoStyle3D;
	}
	
	/**
	 * Checks the owner first and the argument second, then stores a clone, so later edits to the
	 * caller's style do not reach this setting.
	 */
	public void setStyle( GeoStyle3D style ) 
    {
        long handle = 0;
        if (isOwnerLayer)
        {
        	if (m_Layer3D == null)
        	{
        		String message = InternalResource.loadString("setStyle(GeoStyle3D style)", "Global_OwnerHasBeenDisposed", "realspace_resources");
    			throw new IllegalStateException (message);
        	}

        	handle = InternalHandle.getHandle(m_Layer3D);
        	if (0 ==handle)
        	{
        		String message = InternalResource.loadString("setStyle(GeoStyle3D style)", "Global_OwnerHasBeenDisposed", "realspace_resources");
    			throw new IllegalStateException (message); // "拥有者已销毁"
        	}
        }

        // A style whose handle is zero is rejected just like null.
        if (style == null||InternalHandle.getHandle(style) == 0)
        {
        	String message = InternalResource.loadString("style", "Layer3DSettingDatasetVector_InvalidStyle", "realspace_resources");
            throw new IllegalArgumentException(message);
        }

        GeoStyle3D styleTemp = style.clone();
        long styleHandle = InternalHandle.getHandle(styleTemp);

        // In bound mode only the native layer is updated, with the clone's handle; the cached
        // m_GeoStyle3D is not replaced here.
        if (isOwnerLayer)
        {          
            Layer3DNative.jni_SetStyle(handle, styleHandle);         
        }
        else
        {
            // Detached with no wrapper yet: the clone's handle is wrapped directly.
            if (m_GeoStyle3D == null)
            {
               
            	m_GeoStyle3D = InternalGeoStyle3D.createInstance(styleHandle);
            }
            else
            {
    			// With an existing wrapper, its handle is swapped to the clone's, so callers
    			// already holding that object from getStyle see the new style. The clone is marked
    			// non-disposable because the wrapper now uses its handle.
    			InternalHandleDisposable.setIsDisposable(styleTemp, false);
                InternalGeoStyle3D.changeHandle(m_GeoStyle3D, styleHandle);
            }
        }
    }
		
	/**
	 * A bound getter of this shape re-reads the native value on every call and overwrites the
	 * cache, so it returns the layer's current value; a detached one just returns the field.
	 */
	public String getBottomAltitudeField() {
		if (isOwnerLayer) {
			if (m_Layer3D == null) {
				String message = InternalResource.loadString("getBottomAltitudeField()", "Global_OwnerHasBeenDisposed", "realspace_resources");
	            throw new IllegalStateException(message);
			}
			long handle = InternalHandle.getHandle(m_Layer3D);
			if (handle == 0) {
				String message = InternalResource.loadString("getBottomAltitudeField()", "Global_OwnerHasBeenDisposed", "realspace_resources");
	            throw new IllegalStateException (message);
			}

			m_bottomAltitudeField = Layer3DNative.jni_GetBottomAltitudeField(handle);
		}
		return m_bottomAltitudeField;
	}
	
	/**
	 * A bound setter writes to native first and caches afterwards, so a failed owner check leaves
	 * the cache unchanged. A detached setter only stores the value.
	 */
	public void setBottomAltitudeField( String value ) 
    {
        if (isOwnerLayer)
        {
        	if (m_Layer3D == null) {
				String message = InternalResource.loadString("setBottomAltitudeField()", "Global_OwnerHasBeenDisposed", "realspace_resources");
	            throw new IllegalStateException (message);
			}
			long handle = InternalHandle.getHandle(m_Layer3D);
			if (handle == 0) {
				String message = InternalResource.loadString("setBottomAltitudeField()", "Global_OwnerHasBeenDisposed", "realspace_resources");
	            throw new IllegalStateException (message);
			}
			Layer3DNative.jni_SetBottomAltitudeField(handle, value);
        }
		m_bottomAltitudeField = value;
	}
	
	/**
	 * Same read-through rule as getBottomAltitudeField.
	 */
	public String getExtendedHeightField() {
		if (isOwnerLayer) {

			if (m_Layer3D == null) {
				String message = InternalResource.loadString("getExtendedHeightField()", "Global_OwnerHasBeenDisposed", "realspace_resources");
	            throw new IllegalStateException(message);
			}
			long handle = InternalHandle.getHandle(m_Layer3D);
			if (handle == 0) {
				String message = InternalResource.loadString("getExtendedHeightField()", "Global_OwnerHasBeenDisposed", "realspace_resources");
	            throw new IllegalStateException(message);
			}
			m_extendedHeightField = Layer3DNative.jni_GetExtendedHeightField(handle);
		}
		return m_extendedHeightField;
	}
	
	public void setExtendedHeightField( String value ) 
    {
        if (isOwnerLayer)
        {
        	if (m_Layer3D == null) {
				String message = InternalResource.loadString("setExtendedHeightField()", "Global_OwnerHasBeenDisposed", "realspace_resources");
	            throw new IllegalStateException(message);
			}
			long handle = InternalHandle.getHandle(m_Layer3D);
			if (handle == 0) {
				String message = InternalResource.loadString("setExtendedHeightField()", "Global_OwnerHasBeenDisposed", "realspace_resources");
	            throw new IllegalStateException (message);
			}
			Layer3DNative.jni_SetExtendedHeightField(handle, value);
        }
		m_extendedHeightField = value;
	}
	
	public String getTopTextureField() {
		if (isOwnerLayer) {
			if (m_Layer3D == null) {
				String message = InternalResource.loadString("getTopTextureField()", "Global_OwnerHasBeenDisposed", "realspace_resources");
	            throw new IllegalStateException (message);
			}
			long handle = InternalHandle.getHandle(m_Layer3D);
			if (handle == 0) {
				String message = InternalResource.loadString("getTopTextureField()", "Global_OwnerHasBeenDisposed", "realspace_resources");
	            throw new IllegalStateException(message);
			}
			m_topTextureField = Layer3DNative.jni_GetTopTextureField(handle);
		}
		return m_topTextureField;
	}
	
	/**
	 * Same write-then-cache order as setBottomAltitudeField.
	 */
	public void setTopTextureField( String value ) 
    {
        if (isOwnerLayer)
        {
        	if (m_Layer3D == null) {
				String message = InternalResource.loadString("setTopTextureField()", "Global_OwnerHasBeenDisposed", "realspace_resources");
	            throw new IllegalStateException(message);
			}
			long handle = InternalHandle.getHandle(m_Layer3D);
			if (handle == 0) {
				String message = InternalResource.loadString("setTopTextureField()", "Global_OwnerHasBeenDisposed", "realspace_resources");
	            throw new IllegalStateException(message);
			}
            
			Layer3DNative.jni_SetTopTextureField(handle, value);
        }
		m_topTextureField = value;
	}
	
	public String getSideTextureField() {
		if (isOwnerLayer) {
			if (m_Layer3D == null) {
				String message = InternalResource.loadString("getSideTextureField()", "Global_OwnerHasBeenDisposed", "realspace_resources");
	            throw new IllegalStateException(message);
			}
				long handle = InternalHandle.getHandle(m_Layer3D);
				if (handle == 0) {
					String message = InternalResource.loadString("getSideTextureField()", "Global_OwnerHasBeenDisposed", "realspace_resources");
		            throw new IllegalStateException(message);
				}
				m_sideTextureField = Layer3DNative.jni_GetSideTextureField(handle);
		}
		return m_sideTextureField;
	}
	
	public void setSideTextureField( String value ) 
    {
        if (isOwnerLayer)
        {
        	if (m_Layer3D == null) {
				String message = InternalResource.loadString("setSideTextureField()", "Global_OwnerHasBeenDisposed", "realspace_resources");
	            throw new IllegalStateException(message);
			}
			long handle = InternalHandle.getHandle(m_Layer3D);
			if (handle == 0) {
				String message = InternalResource.loadString("setSideTextureField()", "Global_OwnerHasBeenDisposed", "realspace_resources");
	            throw new IllegalStateException(message);
			}
            
				Layer3DNative.jni_SetSideTextureField(handle, value);
        }
		m_sideTextureField = value;
	}
	
	/**
	 * Bound reads overwrite m_tilingUField, so the copy constructor and reset see the native
	 * value, not an older cached one.
	 */
	public String getTilingUField() {
       
		
		if (isOwnerLayer) {
			if (m_Layer3D == null) {
				String message = InternalResource.loadString("getTilingUField()", "Global_OwnerHasBeenDisposed", "realspace_resources");
	            throw new IllegalStateException(message);
			}
			long handle = InternalHandle.getHandle(m_Layer3D);
			if (handle == 0) {
				String message = InternalResource.loadString("getTilingUField()", "Global_OwnerHasBeenDisposed", "realspace_resources");
	            throw new IllegalStateException(message);
			}
			m_tilingUField = Layer3DNative.jni_GetTilingUField(handle);
		}
		return m_tilingUField;
	}
	
	public void setTilingUField( String value ) 
    {
        if (isOwnerLayer)
        {
        	if (m_Layer3D == null) {
				String message = InternalResource.loadString("setSideTextureField()", "Global_OwnerHasBeenDisposed", "realspace_resources");
	            throw new IllegalStateException (message);
			}
			long handle = InternalHandle.getHandle(m_Layer3D);
			if (handle == 0) {
				String message = InternalResource.loadString("setSideTextureField()", "Global_OwnerHasBeenDisposed", "realspace_resources");
	            throw new IllegalStateException(message);
			}
			Layer3DNative.jni_SetTilingUField(handle, value);
        }
        m_tilingUField = value;
	}
	
	public String getTilingVField() {
		
		
		if (isOwnerLayer) {
			if (m_Layer3D == null) {
				String message = InternalResource.loadString("getTilingVField()", "Global_OwnerHasBeenDisposed", "realspace_resources");
	            throw new IllegalStateException(message);
			}
			long handle = InternalHandle.getHandle(m_Layer3D);
			if (handle == 0) {
				String message = InternalResource.loadString("getTilingVField()", "Global_OwnerHasBeenDisposed", "realspace_resources");
	            throw new IllegalStateException(message);
			}
			
			m_tilingVField = Layer3DNative.jni_GetTilingVField(handle);
		}
		return m_tilingVField;
	}
	
	public void setTilingVField( String value ) 
    {
        if (isOwnerLayer)
        {
            
        	if (m_Layer3D == null) {
				String message = InternalResource.loadString("setTilingVField()", "Global_OwnerHasBeenDisposed", "realspace_resources");
	            throw new IllegalStateException(message);
			}
			long handle = InternalHandle.getHandle(m_Layer3D);
			if (handle == 0) {
				String message = InternalResource.loadString("setTilingVField()", "Global_OwnerHasBeenDisposed", "realspace_resources");
	            throw new IllegalStateException(message);
			}
            
            Layer3DNative.jni_SetTilingVField(handle, value);
        }
        
        m_tilingVField = value;
	}
	
	public String getTopTilingUField() {
		if (isOwnerLayer) {
			if (m_Layer3D == null) {
				String message = InternalResource.loadString("getTopTilingUField()", "Global_OwnerHasBeenDisposed", "realspace_resources");
	            throw new IllegalStateException(message);
			}
			
			long handle = InternalHandle.getHandle(m_Layer3D);
			if (handle == 0) {
				String message = InternalResource.loadString("getTopTilingUField()", "Global_OwnerHasBeenDisposed", "realspace_resources");
	            throw new IllegalStateException(message);
			}
			
			m_toptilingUField = Layer3DNative.jni_GetTopTilingUField(handle);
		}
		return m_toptilingUField;
	}
	
	public void setTopTilingUField( String value ) 
    {
        if (isOwnerLayer)
        {
            
        	if (m_Layer3D == null) {
				String message = InternalResource.loadString("setTopTilingUField()", "Global_OwnerHasBeenDisposed", "realspace_resources");
	            throw new IllegalStateException(message);
			}
			long handle = InternalHandle.getHandle(m_Layer3D);
			if (handle == 0) {
				String message = InternalResource.loadString("setTopTilingUField()", "Global_OwnerHasBeenDisposed", "realspace_resources");
	            throw new IllegalStateException(message);
			}
            
            Layer3DNative.jni_SetTopTilingUField(handle, value);
        }
        m_toptilingUField=value;
	}
	
	public String getTopTilingVField() {
		if (isOwnerLayer) {
			if (m_Layer3D == null) {
				String message = InternalResource.loadString("getTopTilingVField()", "Global_OwnerHasBeenDisposed", "realspace_resources");
	            throw new IllegalStateException(message);
			}
			long handle = InternalHandle.getHandle(m_Layer3D);
			if (handle == 0) {
				String message = InternalResource.loadString("getTopTilingVField()", "Global_OwnerHasBeenDisposed", "realspace_resources");
	            throw new IllegalStateException(message);
			}
			m_toptilingVField = Layer3DNative.jni_GetTopTilingVField(handle);
		}
		return m_toptilingVField;
	}
	
	public void setTopTilingVField( String value ) 
    {
        if (isOwnerLayer)
        {
            
            if (m_Layer3D == null) {
				String message = InternalResource.loadString("setTopTilingVField()", "Global_OwnerHasBeenDisposed", "realspace_resources");
	            throw new IllegalStateException(message);
			}
			long handle = InternalHandle.getHandle(m_Layer3D);
			if (handle == 0) {
				String message = InternalResource.loadString("setTopTilingVField()", "Global_OwnerHasBeenDisposed", "realspace_resources");
	            throw new IllegalStateException(message);
			}
            
			Layer3DNative.jni_SetTopTilingVField(handle, value);
        }
        m_toptilingVField = value;
	}
	
	
	/**
	 * Starts from the cached value and replaces it with the native one only for DATASET or
	 * VECTORFILE layers. For any other layer type it returns the last value passed to
	 * setSymbolScaleXField, or null. Unlike the getters above, it does not write the native result
	 * back to the cache.
	 */
	public String getSymbolScaleXField() {
        String value= m_ScaleXField;
        if (isOwnerLayer)
        {
            
            if( m_Layer3D == null)
            {
                String message = InternalResource.loadString("Layer3DSettingVector", "Global_ArgumentNull", "realspace_resources");
                throw new IllegalStateException (message);
            }
            long handle = InternalHandle.getHandle( m_Layer3D );
            if (handle == 0)
            {
                String message = InternalResource.loadString("Layer3DSettingVector", "Global_OwnerHasBeenDisposed", "realspace_resources");
                throw new IllegalStateException (message);
            }

            // getType is called only after the handle check, so a layer with a zero handle fails
            // with the owner message first.
            Layer3DType type = m_Layer3D.getType();
            if (type == Layer3DType.DATASET || type == Layer3DType.VECTORFILE)
            {
                value = Layer3DNative.jni_GetSymbolScaleXField( handle);
            }
        }
        return value;
	}
	
	/**
	 * The value is cached for every layer type, even when the native call is skipped because the
	 * layer is neither a dataset nor a vector file.
	 */
	public void setSymbolScaleXField( String value ) 
    {
        if (isOwnerLayer)
        {
            
            if( m_Layer3D == null)
            {
                String message = InternalResource.loadString("Layer3DSettingVector", "Global_ArgumentNull", "realspace_resources");
                throw new IllegalStateException (message);
            }
            long handle = InternalHandle.getHandle( m_Layer3D );
            if (handle == 0)
            {
                String message = InternalResource.loadString("Layer3DSettingVector", "Global_OwnerHasBeenDisposed", "realspace_resources");
                throw new IllegalStateException (message);
            }


            Layer3DType type = m_Layer3D.getType();
            if (type == Layer3DType.DATASET || type == Layer3DType.VECTORFILE)
            {
                Layer3DNative.jni_SetSymbolScaleXField( handle, value );
            }
        }
        m_ScaleXField = value;
	}
	
	/**
	 * Same rule as the X field: a native read only for DATASET or VECTORFILE layers, otherwise the
	 * cached value or null.
	 */
	public String getSymbolScaleYField() {
        String value = m_ScaleYField;
        if (isOwnerLayer)
        {
            
            if( m_Layer3D == null)
            {
                String message = InternalResource.loadString("Layer3DSettingVector", "Global_ArgumentNull", "realspace_resources");
                throw new IllegalStateException (message);
            }
            long handle = InternalHandle.getHandle( m_Layer3D );
            if (handle == 0)
            {
                String message = InternalResource.loadString("Layer3DSettingVector", "Global_OwnerHasBeenDisposed", "realspace_resources");
                throw new IllegalStateException (message);
            }
            Layer3DType type = m_Layer3D.getType();
            if (type == Layer3DType.DATASET || type == Layer3DType.VECTORFILE)
            {
                value = Layer3DNative.jni_GetSymbolScaleYField(handle);
            }
        }
        return value;
	}
	
	/**
	 * Same rule as setSymbolScaleXField: forwarded to native only for DATASET or VECTORFILE
	 * layers, cached in all cases.
	 */
	public void setSymbolScaleYField( String value ) 
    {
        if (isOwnerLayer)
        {
           
            if( m_Layer3D == null)
            {
                String message = InternalResource.loadString("Layer3DSettingVector", "Global_ArgumentNull", "realspace_resources");
                throw new IllegalStateException (message);
            }
            long handle = InternalHandle.getHandle( m_Layer3D );
            if (handle == 0)
            {
                String message = InternalResource.loadString("Layer3DSettingVector", "Global_OwnerHasBeenDisposed", "realspace_resources");
                throw new IllegalStateException (message);
            }


            Layer3DType type = m_Layer3D.getType();
            if (type == Layer3DType.DATASET || type == Layer3DType.VECTORFILE)
            {
                Layer3DNative.jni_SetSymbolScaleYField( handle, value );
            }
        }
        m_ScaleYField = value;
	}

	/**
	 * Guarded by isDisposed instead of the owner checks used above. The layer must report a
	 * supported file type or file-type code 10; otherwise it throws IllegalStateException.
	 */
	public int getUpdateSize() {
		if (isDisposed())
		{
			String message = InternalResource.loadString("Layer3DSettingVector", "Handle_ObjectHasBeenDisposed", "realspace_resources");
            throw new java.lang.IllegalStateException(message); // "被标记为已释放"
		}

		long handle = InternalHandle.getHandle(m_Layer3D);
		if (!Layer3DNative.jni_IsSupportFileType(handle) && Layer3DNative.jni_FileType(handle) != 10)
		{
			String message = InternalResource.loadString("layerType", "Global_ArgumentTypeInvalid", "realspace_resources");
			throw new IllegalStateException(message); // "图层类型无效"
		}

		return Layer3DNative.jni_GetUpdateSize(handle);
	}
	
	/**
	 * The zero check runs before the file-type check. For example, 0 throws at once, while 64 on a
	 * supported layer reaches jni_SetUpdateSize.
	 */
	public void setUpdateSize( int value ) 
    {
        if (isDisposed()) {
        	String message = InternalResource.loadString("Layer3DSettingVector", "Handle_ObjectHasBeenDisposed", "realspace_resources");
            throw new java.lang.IllegalStateException(message); // "被标记为已释放"
		}

        long handle = InternalHandle.getHandle(m_Layer3D);
        if (value == 0) {
			String message = InternalResource.loadString("value", "GlobalArgument_MustGreaterThanZero", "realspace_resources");
			throw new IllegalStateException(message); // "参数值必须大于0"
		}
        // Same file-type condition as getUpdateSize, written the other way round: the native call
        // runs when either test passes.
        if (Layer3DNative.jni_IsSupportFileType(handle) || Layer3DNative.jni_FileType(handle) == 10) {
        	Layer3DNative.jni_SetUpdateSize(handle, value);
		}else {
			String message = InternalResource.loadString("layerType", "Global_ArgumentTypeInvalid", "realspace_resources");
			throw new IllegalStateException(message); // "图层类型无效"
		}	
    }

	

	/**
	 * Refreshes m_effect from the native layer before answering. A nonzero effect handle on a
	 * LINE3D or POINT3D dataset gets a new PolylineEffect wrapper on each call. The cast requires
	 * the layer to be a Layer3DDataset, or it throws ClassCastException.
	 */
	public boolean isUseEffect() {
		if (isDisposed()) {
			String message = InternalResource.loadString("Layer3DSettingVector", "Handle_ObjectHasBeenDisposed", "realspace_resources");
			throw new IllegalStateException(message);
		}

		long effectHandle = Layer3DNative.jni_GetEffect(InternalHandle.getHandle(m_Layer3D));
		if (effectHandle != 0) {
			Layer3DDataset dataset = (Layer3DDataset) (m_Layer3D);
			DatasetType type = dataset.getDataset().getType();
			if (type == DatasetType.LINE3D || type == DatasetType.POINT3D) {
				m_effect = new PolylineEffect(effectHandle);
			}
		}
		// No wrapper is ever created for datasets other than LINE3D and POINT3D, so for them the
		// answer is always false.
		return m_effect != null;
	}

	/**
	 * When enabling, the existing native effect is reused and a new one is created only if there
	 * is none. Disabling deletes the native effect whether or not a Java wrapper is cached.
	 */
	public void setUseEffect(boolean value) {
		if (isDisposed()) {
			String message = InternalResource.loadString("Layer3DSettingVector", "Handle_ObjectHasBeenDisposed", "realspace_resources");
			throw new IllegalStateException(message);
		}

		long handle = InternalHandle.getHandle(m_Layer3D);
		// Enabling while a wrapper is cached does nothing. For other dataset types nothing is
		// created, so isUseEffect stays false.
		if (value) {
			if (m_effect == null) {
				Layer3DDataset dataset = (Layer3DDataset) (m_Layer3D);
				DatasetType type = dataset.getDataset().getType();
				if (type == DatasetType.LINE3D || type == DatasetType.POINT3D) {
					long effectHandle = Layer3DNative.jni_GetEffect(handle);
					// An existing native effect is reused; jni_NewEffect runs only when the layer
					// has none.
					if (effectHandle == 0) {
						effectHandle = Layer3DNative.jni_NewEffect(handle);
					}
					m_effect = new PolylineEffect(effectHandle);
				}
			}

		} else {
			// The native check also covers an effect that exists on the layer but was never
			// wrapped here.
			if (m_effect != null || Layer3DNative.jni_GetEffect(handle) != 0) {// 有Effect 就删除
				Layer3DNative.jni_DeleteEffect(handle);
				m_effect = null;
			}
		}
	}

	/**
	 * Returns the cached wrapper without asking native code, so it stays null until isUseEffect or
	 * setUseEffect(true) has populated it.
	 */
	public Effect3D getEffect() {
		if (isDisposed()) {
			String message = InternalResource.loadString("Layer3DSettingVector", "Handle_ObjectHasBeenDisposed", "realspace_resources");
			throw new IllegalStateException(message);
		}
		return m_effect;
	}

	/**
	 * The style wrapper's handle is cleared, not disposed. Nulling m_Layer3D makes later bound
	 * accessors throw the owner-disposed message, because isOwnerLayer stays true.
	 */
	@Override
	void clearHandle() {
		if (m_GeoStyle3D != null) {
			InternalGeoStyle3D.clearHandle(m_GeoStyle3D);
			m_GeoStyle3D = null;
		}
		m_Layer3D = null;
		m_layer3Ds = null;
		
	}

	/**
	 * Copies the style and the eight field names from another vector setting through this object's
	 * own setters, so a bound target writes each value to its native layer and a detached one
	 * stores it. The cast throws ClassCastException for other setting types, and setStyle rejects
	 * a null source style with IllegalArgumentException.
	 */
	@Override
	void reset(Layer3DSetting value) {
		// The style goes first, so if the source style is null, no field has been changed yet when
		// setStyle throws.
		setStyle(((Layer3DSettingVector)value).getStyle());
		setBottomAltitudeField(((Layer3DSettingVector)value).getBottomAltitudeField());
		setExtendedHeightField(((Layer3DSettingVector)value).getExtendedHeightField());
		setTopTextureField(((Layer3DSettingVector)value).getTopTextureField());
		setSideTextureField(((Layer3DSettingVector)value).getSideTextureField());
		setTilingUField(((Layer3DSettingVector)value).getTilingUField());
		setTilingVField(((Layer3DSettingVector)value).getTilingVField());
		
		setTopTilingUField(((Layer3DSettingVector)value).getTopTilingUField());
		setTopTilingVField(((Layer3DSettingVector)value).getTopTilingVField());
	}
	
	/**
	 * Disposes the style only when no layer is attached. The non-disposable flag set at
	 * construction is turned back to true first, so that dispose releases it. After clearHandle
	 * the style field is already null, so nothing happens.
	 */
	@Override
	protected void finalize() {
		if (m_Layer3D==null) {
			if (m_GeoStyle3D != null) {
				InternalHandleDisposable.setIsDisposable(m_GeoStyle3D, true);
				m_GeoStyle3D.dispose();
			}
		}

		

	}
}
