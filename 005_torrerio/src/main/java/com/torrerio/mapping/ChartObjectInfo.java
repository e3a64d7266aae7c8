/*
 * Wraps a native handle for one object found by a query on an ENC/ENS chart layer and sends each
 * getter and setter to ChartObjectInfoNative. Every public method first checks the handle, since
 * zero marks the wrapper as disposed and then throws IllegalStateException. Attribute and
 * edge-style wrappers are cached in fields, and each fetch disposes the old array's contents
 * before rebuilding it. clearHandle releases both caches and then zeroes the handle. The Selection
 * given at creation is stored and returned unchanged.
 */
package com.torrerio.mapping;

import com.torrerio.data.GeoStyle;
import com.torrerio.data.GeometryType;

/**
 * <p>ENC/ENS 图层中所查询对象的信息类。</p>
 */
public class ChartObjectInfo extends com.torrerio.data.InternalHandle{
	/**
	 * The selection this object came from, set once in the constructor and handed back by
	 * getSelection without any native call.
	 */
	private Selection m_selection = null;
	/**
	 * Edge styles from the most recent getEdgesStyle call, with package access unlike the other
	 * fields; their GeoStyles are disposed whenever this array is replaced or cleared.
	 */
	S57EdgeStyle[] m_s57EdgeStyles = null;
	/**
	 * Attribute wrappers from the most recent getS57Attributes call; they are disposed and rebuilt
	 * on every call and released in clearHandle.
	 */
	private ChartAttributeInfo[] m_chartAttributeInfos = null;
	
	protected ChartObjectInfo(long handle,Selection value) 
	{
		super();
		setHandle(handle);
		this.m_selection = value;
	}

	/**
	 * Turns a zero native handle into null, so callers get no wrapper rather than one whose every
	 * method would throw.
	 */
	protected static ChartObjectInfo createInstance(long handle,Selection value) 
	{
		if (handle == 0)
		{
			return null;
		}
		
		return new ChartObjectInfo(handle,value);	
	}
	
	
	/**
	 * Disposes both cached wrapper arrays while the handle is still set, then zeroes it, so that
	 * every public method throws IllegalStateException afterwards.
	 */
	protected void clearHandle()
	{
		if (m_chartAttributeInfos != null) 
		{
			for (ChartAttributeInfo tempInfo:m_chartAttributeInfos) 
			{
				if (tempInfo != null) 
				{
					tempInfo.dispose();
				}
			}	
			m_chartAttributeInfos = null;
		}
		if (m_s57EdgeStyles != null)
		{
			for(S57EdgeStyle tempStyle:m_s57EdgeStyles)
			{
				tempStyle.getStyle().dispose();
			}
			m_s57EdgeStyles = null;
		}
		setHandle(0);
	}
	
	/**
	 * <p>获取对象的长名称。</p> 
	 * 
	 * @return 对象的长名称。
	 */	
	public String getLongName() 
	{
		if (getHandle() == 0)
        {
    		String errorMsg = InternalResource.loadString("getLongName()", "Handle_ObjectHasBeenDisposed", "mapping_resources");
    		throw new IllegalStateException(errorMsg);
        }		
		return ChartObjectInfoNative.jni_GetLongName(getHandle());
	}
	
	/**
	 * <p>获取要素的 ID。</p>
	 * 
	 * @return 要素的 ID。
	 */	
	public long getFeatureID() 
	{
		if (getHandle() == 0)
        {
    		String errorMsg = InternalResource.loadString("getFeatureID()", "Handle_ObjectHasBeenDisposed", "mapping_resources");
    		throw new IllegalStateException(errorMsg);
        }		
		return ChartObjectInfoNative.jni_GetFeatureID(getHandle());
	}
	
	/**
	 * <p>获取对象类缩写。</p>
	 * 
	 * @return 对象类缩写。
	 */
	public String getAcronym() 
	{
		if (getHandle() == 0)
        {
    		String errorMsg = InternalResource.loadString("getAcronym()", "Handle_ObjectHasBeenDisposed", "mapping_resources");
    		throw new IllegalStateException(errorMsg);
        }		
		return ChartObjectInfoNative.jni_GetAcronym(getHandle());
	}
	
	/**
	 * <p>获取对象类名称。</p>
	 *  
	 * @return 对象类名称。
	 */	
	public String getName() 
	{
		if (getHandle() == 0)
        {
    		String errorMsg = InternalResource.loadString("getName()", "Handle_ObjectHasBeenDisposed", "mapping_resources");
    		throw new IllegalStateException(errorMsg);
        }		
		return ChartObjectInfoNative.jni_GetName(getHandle());
	}
	
	/**
	 * <p>获取对象类本地名称。</p>
	 * 
	 * @return 对象类本地名称。
	 */
	public String getLocalName() 
	{
		if (getHandle() == 0)
        {
    		String errorMsg = InternalResource.loadString("getLocalName()", "Handle_ObjectHasBeenDisposed", "mapping_resources");
    		throw new IllegalStateException(errorMsg);
        }		
		return ChartObjectInfoNative.jni_GetLocalName(getHandle());
	}
	
	/**
	 * <p>获取对象的代码。</p>
	 * 
	 * @return 对象的代码。
	 */
	public int getCode() 
	{
		if (getHandle() == 0)
        {
    		String errorMsg = InternalResource.loadString("getCode()", "Handle_ObjectHasBeenDisposed", "mapping_resources");
    		throw new IllegalStateException(errorMsg);
        }		
		return ChartObjectInfoNative.jni_GetCode(getHandle());
	}
	
	/**
	 * <p>获取编码单位的标识符。</p>
	 * 
	 * @return 编码单位的标识符。
	 */
	public String getAgencyToken() 
	{
		if (getHandle() == 0)
        {
    		String errorMsg = InternalResource.loadString("getAgencyToken()", "Handle_ObjectHasBeenDisposed", "mapping_resources");
    		throw new IllegalStateException(errorMsg);
        }		
		return ChartObjectInfoNative.jni_GetAgencyToken(getHandle());
	}
	
	/**
	 * <p>获取选中的几何对象的类型。</p>
	 * 
	 * @return 选中的几何对象的类型。
	 */	
	public GeometryType getGeometryType() 
	{
		if (getHandle() == 0)
        {
    		String errorMsg = InternalResource.loadString("getGeometryType()", "Handle_ObjectHasBeenDisposed", "mapping_resources");
    		throw new IllegalStateException(errorMsg);
        }		
		int result = ChartObjectInfoNative.jni_GetGeometryType(getHandle());
		// The native side returns a plain int code, and parseUGCValue maps it to the matching
		// GeometryType constant.
		return (GeometryType)InternalEnum.parseUGCValue(GeometryType.class, result);
	}
	
	/**
	 * <p>获取要素类型名称（S57）。</p>
	 * 
	 * @return 要素类型名称（S57）。
	 */	
	public String getS57FeatureTypeName() 
	{
		if (getHandle() == 0)
        {
    		String errorMsg = InternalResource.loadString("getS57FeatureTypeName()", "Handle_ObjectHasBeenDisposed", "mapping_resources");
    		throw new IllegalStateException(errorMsg);
        }		
		return ChartObjectInfoNative.jni_GetS57FeatureTypeName(getHandle());
	}
	
	/**
	 * <p>获取记录集的 ID。</p>
	 * 
	 * @return 记录集的 ID。
	 */
	public int getRecordsetID() 
	{
		if (getHandle() == 0)
        {
    		String errorMsg = InternalResource.loadString("getRecordsetID()", "Handle_ObjectHasBeenDisposed", "mapping_resources");
    		throw new IllegalStateException(errorMsg);
        }		
		return ChartObjectInfoNative.jni_GetRecordsetID(getHandle());
	}
	
	/**
	 * <p>获取所选择的对象的深度值。</p>
	 * 
	 * @return 所选择的对象的深度值。
	 */
	public double getDepth() 
	{
		if (getHandle() == 0)
        {
    		String errorMsg = InternalResource.loadString("getDepth()", "Handle_ObjectHasBeenDisposed", "mapping_resources");
    		throw new IllegalStateException(errorMsg);
        }		
		return ChartObjectInfoNative.jni_GetDepth(getHandle());
	}
	
	/**
	 * <p>设置所选择的对象的深度值。</p>
	 * 
	 * @param value 所选择的对象的深度值。
	 */	
	public void setDepth(double value) 
	{
		if (getHandle() == 0)
        {
    		String errorMsg = InternalResource.loadString("setDepth()", "Handle_ObjectHasBeenDisposed", "mapping_resources");
    		throw new IllegalStateException(errorMsg);
        }		
		ChartObjectInfoNative.jni_SetDepth(getHandle(), value);
	}
	
	/**
	 * <p>获取主对象的名称。</p>
	 * 
	 * @return 主对象的名称。
	 */	
	public String getMasterLongName() 
	{
		if (getHandle() == 0)
        {
    		String errorMsg = InternalResource.loadString("getMasterLongName()", "Handle_ObjectHasBeenDisposed", "mapping_resources");
    		throw new IllegalStateException(errorMsg);
        }		
		return ChartObjectInfoNative.jni_GetMasterLongName(getHandle());
	}
	
	/**
	 * <p>获取集合对象的名称。</p>
	 * 
	 * @return 集合对象的名称。
	 */	
	public String getCollectionLongName() 
	{
		if (getHandle() == 0)
        {
    		String errorMsg = InternalResource.loadString("getCollectionLongName()", "Handle_ObjectHasBeenDisposed", "mapping_resources");
    		throw new IllegalStateException(errorMsg);
        }		
		return ChartObjectInfoNative.jni_GetCollectionLongName(getHandle());
	}
	
	/**
	 * <p>获取当前选择对象所有属性的属性信息。</p>
	 * 
	 * @return 当前选择对象所有属性的属性信息。
	 */	
	public ChartAttributeInfo[] getS57Attributes()
	{
		if (getHandle() == 0)
        {
    		String errorMsg = InternalResource.loadString("getS57Attributes()", "Handle_ObjectHasBeenDisposed", "mapping_resources");
    		throw new IllegalStateException(errorMsg);
        }		
		// The fresh native handles are fetched before the old wrappers are disposed, so a failed
		// fetch leaves the cache untouched.
		long[] harrchartAttributeHandle = ChartObjectInfoNative.jni_GetS57Attributes(getHandle());
		// Disposing here means an array returned by an earlier call now holds disposed wrappers,
		// so callers should not keep it past the next call.
		if (m_chartAttributeInfos != null) 
		{
			for (ChartAttributeInfo tempInfo:m_chartAttributeInfos) 
			{
				if (tempInfo != null) 
				{
					tempInfo.dispose();
				}
			}	
			m_chartAttributeInfos = null;
		}
		// This test is always true after the block above, so the cache is rebuilt on each call;
		// for example, three native handles give a new array of three wrappers.
		if (m_chartAttributeInfos == null) 
		{
			m_chartAttributeInfos = new ChartAttributeInfo[harrchartAttributeHandle.length];
			for (int i = 0; i < harrchartAttributeHandle.length; i++) 
			{
				m_chartAttributeInfos[i] = ChartAttributeInfo.createInstance(harrchartAttributeHandle[i]);
			}
		}
		return m_chartAttributeInfos;
	}
	
	/**
	 * <p>对指定的对象设置属性值。</p>
	 * 
	 * @param acronym 给定的对象属性的属性值缩写。
	 * @param value 给定的对象属性的属性值缩写对应的属性值。
	 * @return 操作成功，返回 True；否则为 False。
	 */	
	public boolean setS57AttributeValue(String acronym,Object value)
	{
		if (getHandle() == 0)
        {
    		String errorMsg = InternalResource.loadString("setS57AttributeValue()", "Handle_ObjectHasBeenDisposed", "mapping_resources");
    		throw new IllegalStateException(errorMsg);
        }		
		// If no acronym matches, this stays 0 and the native call still runs with it, so the
		// result then comes from the native side alone.
		long chartAttributeInfo = 0;
		ChartAttributeInfo matchedInfo = null;
		long[] harrchartAttributeHandle = ChartObjectInfoNative.jni_GetS57Attributes(getHandle());
		for (int i = 0; i < harrchartAttributeHandle.length; i++) 
		{
			// Each wrapper built here is not cached, unlike the ones in getS57Attributes; only the
			// matching handle is kept for the native call, and every wrapper is disposed after use.
			ChartAttributeInfo info = ChartAttributeInfo.createInstance(harrchartAttributeHandle[i]);
			// The match ignores case, so "drval1" finds an attribute whose acronym is "DRVAL1",
			// and only the first match is used.
			if (info.getAcronym().compareToIgnoreCase(acronym) == 0) 
			{
				// The value is written through the wrapper first, and the native call below then
				// applies that attribute handle to this object.
				info.setValue(value);
				chartAttributeInfo = harrchartAttributeHandle[i];
				matchedInfo = info;
				break;
			}
			info.dispose();
		}
		
		// This runs before matchedInfo is disposed, so the attribute handle is still live when the
		// native side reads it.
		boolean result = ChartObjectInfoNative.jni_SetS57AttributeValue(getHandle(), chartAttributeInfo);
		if (matchedInfo != null)
		{
			matchedInfo.dispose();
		}
		return result;
	}
	
	/**
	 * <p>获取选择集对象。</p> 
	 * 
	 * @return 选择集对象。
	 */	
	public Selection getSelection()
	{

		if (getHandle() == 0)
        {
    		String errorMsg = InternalResource.loadString("getSelection()", "Handle_ObjectHasBeenDisposed", "mapping_resources");
    		throw new IllegalStateException(errorMsg);
        }		
		// Only the stored reference is returned, but the handle check above still makes this throw
		// once the object is disposed.
		return m_selection;
	}
	
	/**
	 * <p>获取要素（点）的风格。</p>
	 * 
	 * @return 要素（点）的风格。
	 */	
	public GeoStyle[] getPointStyles()
	{
		if (getHandle() == 0)
        {
    		String errorMsg = InternalResource.loadString("getPointStyles()", "Handle_ObjectHasBeenDisposed", "mapping_resources");
    		throw new IllegalStateException(errorMsg);
        }	
		// The point style wrappers are made fresh on each call and are neither cached nor disposed
		// here, unlike the edge styles.
		long[] styleHandles  = ChartObjectInfoNative.jni_GetPointStyles(getHandle());
		GeoStyle[] geoStyles = new GeoStyle[styleHandles.length];
		for (int i = 0; i < styleHandles.length; i++) 
		{
			geoStyles[i] = InternalGeoStyle.createInstance(styleHandles[i]);
		}
		return geoStyles;
	}
	
	/**
	 * <p>获取选中对象线的风格。</p>
	 * 
	 * @return 选中对象线的风格。
	 */	
	public S57EdgeStyle[] getEdgesStyle()
	{
		if (getHandle() == 0) 
		{
			// The message key names getLineStyle(), not this method's name.
			String errorMsg = InternalResource.loadString("getLineStyle()", "Handle_ObjectHasBeenDisposed", "mapping_resources");
			throw new IllegalStateException(errorMsg);
		}
		if (m_s57EdgeStyles != null)
		{
			for(S57EdgeStyle tempStyle:m_s57EdgeStyles)
			{
				tempStyle.getStyle().dispose();
			}
			m_s57EdgeStyles = null;
		}
		// This is always true after the block above, so the edge styles are rebuilt on each call.
		if (m_s57EdgeStyles == null) 
		{
			// The count is fetched first to size three parallel arrays that the native call fills
			// by index: edge i has ID edgesId[i], style handle geostyles[i] and visibility
			// visiblity[i].
			int edgesCount = ChartObjectInfoNative.jni_GetEdgeStyleCount(getHandle());
			m_s57EdgeStyles = new S57EdgeStyle[edgesCount];
			long[] edgesId = new long[edgesCount];
			long[] geostyles = new long[edgesCount];
			boolean[] visiblity = new boolean[edgesCount];
			ChartObjectInfoNative.jni_GetEdgesStyles(getHandle(), edgesId, geostyles, visiblity);
			for (int i = 0; i < edgesCount; i++) 
			{
				S57EdgeStyle edgetmp = new S57EdgeStyle();
				edgetmp.setEdgeID(edgesId[i]);
				edgetmp.setVisible(visiblity[i]);
				GeoStyle geoStyle = InternalGeoStyle.createInstance(geostyles[i]);
				// Each style is flagged disposable, in line with the disposal done when this cache
				// is replaced or cleared.
				InternalHandleDisposable.setIsDisposable(geoStyle, true);
				edgetmp.setStyle(geoStyle);
	            m_s57EdgeStyles[i] = edgetmp;
			}
		}
		return m_s57EdgeStyles;
	}
	/**
	 * <p>设置选中对象线的风格。</p>
	 * 
	 */	
	public void setEdgesStyle(S57EdgeStyle[] value)
	{
		if (getHandle() == 0) 
		{
			String errorMsg = InternalResource.loadString("getLineStyle()", "Handle_ObjectHasBeenDisposed", "mapping_resources");
			throw new IllegalStateException(errorMsg);
		}
		// A null array is rejected, while an empty one returns below without any native call.
		if (value == null)
		{
			String errorMsg = InternalResource.loadString("getLineStyle()", "Handle_ObjectHasBeenDisposed", "mapping_resources");
			throw new IllegalArgumentException(errorMsg);
		}
		int count = value.length;
		if (count == 0)
		{
			return;
		}
		
		long[] edgeIds = new long[count];
		long[] geoStyleTmps = new long[count];
		boolean[] visibility = new boolean[count];
		// Null entries keep the array defaults, so their slot sends ID 0, style 0 and visibility
		// false; for example, [a, null] sends IDs {a's ID, 0} with count 2.
		for (int i = 0; i < count; i++) 
		{
			S57EdgeStyle edgeStyle = value[i];
			if (edgeStyle != null) 
			{
				edgeIds[i] = edgeStyle.getEdgeID();
				visibility[i] = edgeStyle.isVisible();
				if (value[i].getStyle() != null) 
				{
					// The style's raw native handle is sent and no copy is made here, so the
					// GeoStyle must still be undisposed when the native call runs.
					geoStyleTmps[i] = com.torrerio.data.InternalHandle.getHandle(value[i].getStyle());
				}
				else 
				{
					geoStyleTmps[i] = 0;
				}
			}
		}
		// Count equals each array's length, so the native side gets one entry per input element,
		// including the null ones.
		ChartObjectInfoNative.jni_SetEdgesStyles(getHandle(), edgeIds, geoStyleTmps, visibility,count);
	}
}
