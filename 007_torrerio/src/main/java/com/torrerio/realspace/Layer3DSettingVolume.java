/*
 * Holds the volume-rendering properties of a 3D layer, such as opacity, colour table, axis scales
 * and filtration limits. Each accessor first rejects a disposed object and then branches on
 * m_Layer3D. When a layer is bound, setters push the value through Layer3DNative and most getters
 * read it back from there. When no layer is bound, the private fields alone hold the state.
 * clearHandle drops the binding, reset copies another setting's values through the public setters,
 * and dispose removes the volume by clamp layer name from the owning layer collection.
 */
package com.torrerio.realspace;

import com.torrerio.data.BoundingBox;
import com.torrerio.data.Colors;
import com.torrerio.data.Point3D;

/** 三维图层三维体渲染设置类
 *  <p>该类描述三维体渲染设置属性，包括渲染方式、颜色表、裁剪图层名称等信息，
 *  用于指定和获取三维体图层的渲染方式及其相应的设置属性。</p>
 */
public class Layer3DSettingVolume extends Layer3DSetting {

	/**
	 * Opacity is cached here only while unbound; a bound object reads and writes opacity through
	 * native calls, so this field is not updated while a layer is bound.
	 */
	private int m_nOpaqueRate;
	/**
	 * Wrapper over a native colour table; getColorTable and setColorTable both require its handle
	 * to be non-zero.
	 */
	private Colors m_colors;
	private double[] m_gridValueTable;
	/**
	 * Clamp layer name; setClampLayer resets it to null when the native lookup finds no layer by
	 * that name, and setRenderMode and dispose pass it to native code.
	 */
	private String m_layerName;
	private VolumeRenderMode m_renderMode;
	/**
	 * Slice point; setSliceCoordinate sends its X, Y and Z to native code as separate values.
	 */
	private Point3D m_sliceCoordinate;
	private boolean m_isBoxWireframeVisible;
	/**
	 * When a layer is bound, the getters for the scales, filtration limits, sample distance and
	 * visible box copy native values into these fields, so they also hold the last values read.
	 */
	private double m_ScaleX;
	private double m_ScaleY;
	private double m_ScaleZ;
	private double m_MaxFiltration;
	private double m_MinFiltration;
	private double m_TexSampleDist;
	private BoundingBox m_VisibleBoundingBox;
	
	
	/**
	 * <p>构造函数
	 * </p>
	 * @param layer3D	三维数据集图层对象
	 */
	protected Layer3DSettingVolume(Layer3D layer3D) {
		// Binding the layer here makes every accessor below take its native branch.
		m_Layer3D = layer3D;
		
		long layer3dHandle=InternalHandle.getHandle(layer3D);
		// The colour table is fetched for the dataset behind the layer, so layer3D must be a
		// Layer3DDataset or this cast throws ClassCastException.
		long volumeHandle = Layer3DNative.jni_GetColorsetTable(layer3dHandle,
				InternalHandle.getHandle(((Layer3DDataset) layer3D).getDataset()));
		this.m_colors = InternalColors.createInstance(volumeHandle, false);
		// The grid value table is read once here; getGridValueTable later returns this field
		// without asking native code again.
		this.m_gridValueTable = Layer3DNative.jni_GetgridValueTable(layer3dHandle);
	}
	
	/**
	 * 构造函数
	 */
	public Layer3DSettingVolume() {
		// Only this constructor sets the defaults: opacity 100, volume rendering, origin slice
		// point, wireframe shown and unit scales. The copy constructor below copies the source's
		// properties.
		this.m_nOpaqueRate = 100;	
		
		// The new Colors is marked non-disposable before m_colors takes over its native handle.
		Colors colors = new Colors();
		InternalHandleDisposable.setIsDisposable(colors, false);
		this.m_colors = InternalColors.createInstance(InternalHandle.getHandle(colors), false);
		this.m_layerName = null;
		this.m_renderMode = VolumeRenderMode.VOLUMERENDERING;
		this.m_sliceCoordinate = new Point3D(0.0, 0.0, 0.0);
		this.m_isBoxWireframeVisible = true;
		this.m_ScaleX = 1.0;
		this.m_ScaleY = 1.0;
		this.m_ScaleZ = 1.0;
	}
	
	/**
	 * 拷贝构造函数
	 * @param layerSetting
	 */
	public Layer3DSettingVolume(Layer3DSettingVolume layerSetting){
		// The new object gets its own colour table, then copies the properties of layerSetting.
		Colors colors = new Colors();
		InternalHandleDisposable.setIsDisposable(colors, false);
		this.m_colors = InternalColors.createInstance(InternalHandle.getHandle(colors), false);
		// m_Layer3D is still null at this point, so setColorTable copies the source's table into
		// this object's own m_colors rather than sending it to native code.
		setColorTable(layerSetting.getColorTable());
		double[] gridValues = layerSetting.getGridValueTable();
		// Cloning keeps later edits to the source's array out of this copy; a null table stays
		// null.
		this.m_gridValueTable = gridValues == null ? null : gridValues.clone();
		// The source's getters read native state when that source is bound, so copying a bound
		// setting captures the layer's current opacity, wireframe flag, scales, limits, sample
		// distance and box.
		this.m_nOpaqueRate = layerSetting.getOpaqueRate();
		this.m_layerName = layerSetting.getClampLayer();
		this.m_renderMode = layerSetting.getRenderMode();
		this.m_sliceCoordinate = layerSetting.getSliceCoordinate();
		this.m_isBoxWireframeVisible = layerSetting.isBoxWireframeVisible();
		this.m_ScaleX = layerSetting.getScaleX();
		this.m_ScaleY = layerSetting.getScaleY();
		this.m_ScaleZ = layerSetting.getScaleZ();
		this.m_MaxFiltration = layerSetting.getMaxFiltration();
		this.m_MinFiltration = layerSetting.getMinFiltration();
		this.m_TexSampleDist = layerSetting.getTexSampleDist();
		this.m_VisibleBoundingBox = layerSetting.getVisibleBoundingBox();
	}
	
	
	/** 获取三维设置对象的类型。此处返回<code>Layer3DSettingType.VOLUME</code> 。
	 * @see Layer3DSetting
	 * @return 三维设置对象类型
	 */
	@Override
	public Layer3DSettingType getType(){
		// Even this constant result is refused once the object is disposed.
		if (isDisposed()) {
			String err = InternalResource.loadString("Layer3DSettingVolume", "Handle_ObjectHasBeenDisposed", "realspace_resources");
			throw new IllegalStateException(err);
		}	
		return Layer3DSettingType.VOLUME;
	}
	
	/** 获取全局不透明度
	 * @return 全局渲染不透明度
	 */
	public int getOpaqueRate() {
		if (isDisposed()) {
			String err = InternalResource.loadString("Layer3DSettingVolume", "Handle_ObjectHasBeenDisposed", "realspace_resources");
			throw new IllegalStateException(err);
		}
		
		// When bound, opacity comes straight from the layer and the field is not touched, so the
		// field keeps the last unbound value.
		if (m_Layer3D != null) {
			return Layer3DNative.jni_GetOpaqueRate(InternalHandle.getHandle(m_Layer3D));
		}
		
		return this.m_nOpaqueRate;		
	}

	/** 设置全局不透明度
	 * @param opaqueRate 全局不透明度
	 */
	public void setOpaqueRate(int opaqueRate) {
		if (isDisposed()) {
			String err = InternalResource.loadString("Layer3DSettingVolume", "Handle_ObjectHasBeenDisposed", "realspace_resources");
			throw new IllegalStateException(err);
		}
		
		// Only one store is written: the layer when bound, the field otherwise.
		if (this.m_Layer3D != null) {
			Layer3DNative.jni_SetOpaqueRate(InternalHandle.getHandle(m_Layer3D), opaqueRate);
		}
		else{
			this.m_nOpaqueRate = opaqueRate;
		}		
	}

	/** 获取颜色表对象
	 * @return
	 */
	public Colors getColorTable() {	
		
		// The wrapper's handle is checked before disposal, so a zero handle reports the disposed
		// message even on a live setting.
		if (this.m_colors == null || InternalHandle.getHandle(this.m_colors) == 0) {
			String err = InternalResource.loadString("Layer3DSettingVolume", "Handle_ObjectHasBeenDisposed", "realspace_resources");
			throw new IllegalStateException(err);
		}
		
		if (isDisposed()) {
			String err = InternalResource.loadString("Layer3DSettingVolume", "Handle_ObjectHasBeenDisposed", "realspace_resources");
			throw new IllegalStateException(err);
		}
		return this.m_colors;
	}

	/** 设置颜色表对象
	 * @param value
	 */
	public void setColorTable(Colors value) {		
		if (this.m_colors == null || InternalHandle.getHandle(this.m_colors) == 0) {
			String err = InternalResource.loadString("Layer3DSettingVolume", "Handle_ObjectHasBeenDisposed", "realspace_resources");
			throw new IllegalStateException(err);
		}
		
		// A null argument throws IllegalStateException here, whereas setGridValueTable throws
		// IllegalArgumentException for null.
		if (value == null) {
			String err = InternalResource.loadString("value", "Global_ArgumentNull", "realspace_resources");
			throw new IllegalStateException(err);
		}
		
		if (InternalHandle.getHandle(value) == 0) {
			String err = InternalResource.loadString("value", "Handle_ObjectHasBeenDisposed", "realspace_resources");
			throw new IllegalStateException(err);
		}
		
		
		long colorsHandle=0;
		
		// The caller's table is copied, so later edits to value do not change this setting.
		Colors tempColors = new Colors(value);
		colorsHandle = InternalHandle.getHandle(tempColors);
		
		
		// 已关联图层时直接设置到底层图层
		if (this.m_Layer3D != null){			
			// When bound, the copy's handle goes to the layer and m_colors is left as it was.
			Layer3DNative.jni_SetColorTable(InternalHandle.getHandle(m_Layer3D), colorsHandle);
		} else {
			if (this.m_colors == null) {
				this.m_colors = InternalColors.createInstance(colorsHandle, false);
			} else {
				// When unbound, the copy is marked non-disposable and m_colors is switched to its
				// handle, so m_colors now wraps the copied table.
				InternalHandleDisposable.setIsDisposable(tempColors, false);
				InternalColors.changeHandle(this.m_colors, colorsHandle);
			}
		}		
	}

	/** 获取网格指定值的图表对象
	 * @return
	 */
	public double[] getGridValueTable() {
		if (isDisposed()) {
			String err = InternalResource.loadString("Layer3DSettingVolume", "Handle_ObjectHasBeenDisposed", "realspace_resources");
			throw new IllegalStateException(err);
		}	
		return this.m_gridValueTable;
	}

	/** 设置网格指定值的图表对象
	 * @param value
	 */
	public void setGridValueTable(double[] value) {
		if (isDisposed()) {
			String err = InternalResource.loadString("Layer3DSettingVolume", "Handle_ObjectHasBeenDisposed", "realspace_resources");
			throw new IllegalStateException(err);
		}	
		
		if (value == null) {
			String err = InternalResource.loadString("value", "Global_ArgumentNull", "realspace_resources");
			throw new IllegalArgumentException(err);
		}				
							
		if (this.m_Layer3D != null){						
			// Native code receives a clone while the field keeps the caller's own array, so later
			// edits to that array change what getGridValueTable returns but not what the layer
			// holds.
			Layer3DNative.jni_SetGridValueTable(InternalHandle.getHandle(m_Layer3D), value.clone());			
		}
		
		this.m_gridValueTable = value;	
	}

	/** 获取裁剪图层名称
	 * @return
	 */
	public String getClampLayer() {
		if (isDisposed()) {
			String err = InternalResource.loadString("Layer3DSettingVolume", "Handle_ObjectHasBeenDisposed", "realspace_resources");
			throw new IllegalStateException(err);
		}	
		
		return this.m_layerName;
	}

	/** 设置裁剪图层
	 * @param value
	 */
	public void setClampLayer(String value) {
		if (isDisposed()) {
			String err = InternalResource.loadString("Layer3DSettingVolume", "Handle_ObjectHasBeenDisposed", "realspace_resources");
			throw new IllegalStateException(err);
		}	
		
		// The name is stored before the native lookup, so an unbound setting keeps it as given.
		this.m_layerName = value;
		
		if (this.m_Layer3D != null){
			long layer3dHandle = InternalHandle.getHandle(m_Layer3D);
			String findLayerName = null;
			
			// The native call looks the name up in the owning layer collection; a null result
			// means no match and clears the stored name.
			findLayerName = Layer3DNative.jni_SetClampLayer(layer3dHandle, InternalHandle.getHandle(m_Layer3D.m_layer3Ds), value);
			
			if(findLayerName == null){
				this.m_layerName = null;
			}
		}
	}

	/** 是否显示立体边框线
	 * @return
	 */
	public boolean isBoxWireframeVisible() {
		if (isDisposed()) {
			String err = InternalResource.loadString("Layer3DSettingVolume", "Handle_ObjectHasBeenDisposed", "realspace_resources");
			throw new IllegalStateException(err);
		}	
		
		if (this.m_Layer3D != null){
			// Bound reads refresh the cached flag, so after clearHandle the getter still returns
			// the last value seen from the layer.
			this.m_isBoxWireframeVisible = Layer3DNative.jni_IsBoxWireframeVisible(InternalHandle.getHandle(this.m_Layer3D));						
		}
		
		return this.m_isBoxWireframeVisible;
		
	}

	/** 设置是否显示立体边框线
	 * @param value
	 */
	public void setBoxWireframeVisible(boolean value) {
		if (isDisposed()) {
			String err = InternalResource.loadString("Layer3DSettingVolume", "Handle_ObjectHasBeenDisposed", "realspace_resources");
			throw new IllegalStateException(err);
		}
		
		this.m_isBoxWireframeVisible = value;
		
		if (this.m_Layer3D != null){
			Layer3DNative.jni_SetBoxWireframeVisible(InternalHandle.getHandle(this.m_Layer3D), m_isBoxWireframeVisible);
		}
	}

	/** 获取三维设置对象的渲染模式
	 *  <p>默认为<code>VolumeRenderMode.VOLUMERENDERING</code> 。
	 * @see VolumeRenderMode
	 * @return 三维渲染模式
	 */
	public VolumeRenderMode getRenderMode() {
		if (isDisposed()) {
			String err = InternalResource.loadString("Layer3DSettingVolume", "Handle_ObjectHasBeenDisposed", "realspace_resources");
			throw new IllegalStateException(err);
		}	
		
		return this.m_renderMode;
	}

	/** 设置三维设置对象的渲染模式
	 * @see VolumeRenderMode
	 * @param value 三维渲染模型
	 */
	public void setRenderMode(VolumeRenderMode value) {
		if (isDisposed()) {
			String err = InternalResource.loadString("Layer3DSettingVolume", "Handle_ObjectHasBeenDisposed", "realspace_resources");
			throw new IllegalStateException(err);
		} 
		
		// Setting the current mode again returns early without any native call.
		if(value == this.m_renderMode){
			return;
		}
				
		this.m_renderMode = value;
		
		if (this.m_Layer3D != null){			
			// The native call receives the current clamp layer name together with the new mode, so
			// a clamp name set beforehand is the one the new mode uses.
			Layer3DNative.jni_SetRenderMode(InternalHandle.getHandle(this.m_Layer3D), 
					InternalHandle.getHandle(m_Layer3D.m_layer3Ds),
					value.value(), this.m_layerName);			
		}		
	}

	/** 获取数据最大阈值
	 * @return
	 */
	public double getMaxFiltration() {
		if (isDisposed()) {
			String err = InternalResource.loadString("Layer3DSettingVolume", "Handle_ObjectHasBeenDisposed", "realspace_resources");
			throw new IllegalStateException(err);
		}
		// 已关联图层时从底层读取
		if(this.m_Layer3D != null){
			// Bound reads overwrite the cached limit; the scale and sample distance getters below
			// follow the same pattern.
			this.m_MaxFiltration = Layer3DNative.jni_GetMaxFiltration(InternalHandle.getHandle(m_Layer3D));			
		}
		
		return this.m_MaxFiltration;
	}

	/** 设置是数据最大阈值
	 * @param value
	 */
	public void setMaxFiltration(double value) {
		if (isDisposed()) {
			String err = InternalResource.loadString("Layer3DSettingVolume", "Handle_ObjectHasBeenDisposed", "realspace_resources");
			throw new IllegalStateException(err);
		}	
		
		// The field is written even when bound, so it matches what was sent to the layer.
		this.m_MaxFiltration = value;
		
		if (this.m_Layer3D != null){			
			Layer3DNative.jni_SetMaxFiltration(InternalHandle.getHandle(this.m_Layer3D), m_MaxFiltration);			
		}		
		
	}

	/** 获取数据最小阈值
	 * @return
	 */
	public double getMinFiltration() {
		if (isDisposed()) {
			String err = InternalResource.loadString("Layer3DSettingVolume", "Handle_ObjectHasBeenDisposed", "realspace_resources");
			throw new IllegalStateException(err);
		}
		// 已关联图层时从底层读取
		if(this.m_Layer3D != null){
			this.m_MinFiltration = Layer3DNative.jni_GetMinFiltration(InternalHandle.getHandle(m_Layer3D));
		}
		
		return this.m_MinFiltration;
	}

	/** 设置数据最小阈值
	 * @param value
	 */
	public void setMinFiltration(double value) {
		if (isDisposed()) {
			String err = InternalResource.loadString("Layer3DSettingVolume", "Handle_ObjectHasBeenDisposed", "realspace_resources");
			throw new IllegalStateException(err);
		}	
		
		this.m_MinFiltration = value;
		
		if (this.m_Layer3D != null){
			Layer3DNative.jni_SetMinFiltration(InternalHandle.getHandle(this.m_Layer3D), m_MinFiltration);
		}
	}

	/** 获取X方向的缩放系数
	 * @return
	 */
	public double getScaleX() {
		if (isDisposed()) {
			String err = InternalResource.loadString("Layer3DSettingVolume", "Handle_ObjectHasBeenDisposed", "realspace_resources");
			throw new IllegalStateException(err);
		}
		// 已关联图层时从底层读取
		if(this.m_Layer3D != null){
			this.m_ScaleX = Layer3DNative.jni_GetScaleX(InternalHandle.getHandle(m_Layer3D));
		}
		
		return this.m_ScaleX;
	}

	/** 设置X方向的缩放系数
	 * @param value
	 */
	public void setScaleX(double value) {
		if (isDisposed()) {
			String err = InternalResource.loadString("Layer3DSettingVolume", "Handle_ObjectHasBeenDisposed", "realspace_resources");
			throw new IllegalStateException(err);
		}	
		
		this.m_ScaleX = value;
		
		if (this.m_Layer3D != null){
			Layer3DNative.jni_SetScaleX( InternalHandle.getHandle(this.m_Layer3D), value);
		}
	}

	/** 获取Y方向的缩放系数
	 * @return
	 */
	public double getScaleY() {
		if (isDisposed()) {
			String err = InternalResource.loadString("Layer3DSettingVolume", "Handle_ObjectHasBeenDisposed", "realspace_resources");
			throw new IllegalStateException(err);
		}		
		
		if(this.m_Layer3D != null){
			this.m_ScaleY = Layer3DNative.jni_GetScaleY(InternalHandle.getHandle(m_Layer3D));
		}
		
		return this.m_ScaleY;
	}

	/** 设置Y方向的缩放系数
	 * @param value
	 */
	public void setScaleY(double value) {
		if (isDisposed()) {
			String err = InternalResource.loadString("Layer3DSettingVolume", "Handle_ObjectHasBeenDisposed", "realspace_resources");
			throw new IllegalStateException(err);
		}	
		
		this.m_ScaleY = value;
		
		if (this.m_Layer3D != null){
			Layer3DNative.jni_SetScaleY(InternalHandle.getHandle(this.m_Layer3D), value);
		}
	}

	/** 获取Z方向的缩放系数
	 * @return
	 */
	public double getScaleZ() {
		if (isDisposed()) {
			String err = InternalResource.loadString("Layer3DSettingVolume", "Handle_ObjectHasBeenDisposed", "realspace_resources");
			throw new IllegalStateException(err);
		}	
		// 已关联图层时从底层读取
		if(this.m_Layer3D != null){
			this.m_ScaleZ = Layer3DNative.jni_GetScaleZ(InternalHandle.getHandle(m_Layer3D));			
		}
		
		return this.m_ScaleZ;
	}

	/** 设置Z方向的缩放系数
	 * @param value
	 */
	public void setScaleZ(double value) {
		if (isDisposed()) {
			String err = InternalResource.loadString("Layer3DSettingVolume", "Handle_ObjectHasBeenDisposed", "realspace_resources");
			throw new IllegalStateException(err);
		}	
		
		this.m_ScaleZ = value;
		
		if (this.m_Layer3D != null){
			Layer3DNative.jni_SetScaleZ(InternalHandle.getHandle(this.m_Layer3D), value);
		}
	}

	/** 获取切片显示的坐标位置
	 * @return
	 */
	public Point3D getSliceCoordinate() {
		if (isDisposed()) {
			String err = InternalResource.loadString("Layer3DSettingVolume", "Handle_ObjectHasBeenDisposed", "realspace_resources");
			throw new IllegalStateException(err);
		}	
		
		return this.m_sliceCoordinate;
	}

	/** 设置切片显示的坐标位置
	 * @param value
	 */
	public void setSliceCoordinate(Point3D value) {
		if (isDisposed()) {
			String err = InternalResource.loadString("Layer3DSettingVolume", "Handle_ObjectHasBeenDisposed", "realspace_resources");
			throw new IllegalStateException(err);
		}	
		
		this.m_sliceCoordinate = value;
		
		if (this.m_Layer3D != null){
			// The point is passed to native code as three coordinates rather than as an object.
			Layer3DNative.jni_SetSliceCoordinate( InternalHandle.getHandle(m_Layer3D), this.m_sliceCoordinate.getX(), this.m_sliceCoordinate.getY(), this.m_sliceCoordinate.getZ());
		}		
	}

	/** 获取纹理采样距离
	 * @return 采样距离
	 */
	public double getTexSampleDist() {
		if (isDisposed()) {
			String err = InternalResource.loadString("Layer3DSettingVolume", "Handle_ObjectHasBeenDisposed", "realspace_resources");
			throw new IllegalStateException(err);
		}	
		
		if (this.m_Layer3D != null){
			this.m_TexSampleDist = Layer3DNative.jni_GetTexSampleDist(InternalHandle.getHandle(m_Layer3D));					
		}
		
		return this.m_TexSampleDist;
	}
	
	/** 设置纹理采样距离
	 * @param value 采样距离
	 */
	public void setTexSampleDist(double value) {
		if (isDisposed()) {
			String err = InternalResource.loadString("Layer3DSettingVolume", "Handle_ObjectHasBeenDisposed", "realspace_resources");
			throw new IllegalStateException(err);
		}	
		
		this.m_TexSampleDist = value;
		
		if (this.m_Layer3D != null){
			Layer3DNative.jni_SetTexSampleDist(InternalHandle.getHandle(this.m_Layer3D), this.m_TexSampleDist);			
		}		
	}
	
	/**
	 * <p>获取实体可视包围盒  
	 * </p>
	 * @return
	 */
	public BoundingBox getVisibleBoundingBox() {
		if (isDisposed()) {
			String err = InternalResource.loadString("Layer3DSettingVolume", "Handle_ObjectHasBeenDisposed", "realspace_resources");
			throw new IllegalStateException(err);
		}
		
		if (this.m_Layer3D != null){		
			long layer3dHandle=InternalHandle.getHandle(m_Layer3D);
			// Native code fills six doubles, with indexes 0 to 2 holding the minimum corner and 3
			// to 5 the maximum; for example {0,0,0,10,20,5} gives a box from (0,0,0) to (10,20,5).
			double[] dRet = new double[6];
			Layer3DNative.jni_GetVisibleBoundingBox(layer3dHandle,dRet);
			Point3D minPoint = new Point3D(dRet[0], dRet[1], dRet[2]);
			Point3D maxPoint = new Point3D(dRet[3], dRet[4], dRet[5]);
			this.m_VisibleBoundingBox = new BoundingBox(minPoint, maxPoint);						
		}
		
		// When unbound, this returns whatever was last set or copied, which is null for a
		// default-constructed setting.
		return this.m_VisibleBoundingBox;
	}
	
	/**
	 * <p>设置实体可视包围盒  
	 * </p>
	 * @param value
	 */
	public void setVisibleBoundingBox(BoundingBox value) {
		if (isDisposed()) {
			String err = InternalResource.loadString("Layer3DSettingVolume", "Handle_ObjectHasBeenDisposed", "realspace_resources");
			throw new IllegalStateException(err);
		}	
		
		this.m_VisibleBoundingBox = value;

		if (this.m_Layer3D != null){
			// The box is passed to native code by its handle, not by its corner values.
			long value_handle=InternalHandle.getHandle(m_VisibleBoundingBox);			
			Layer3DNative.jni_SetVisibleBoundingBox(InternalHandle.getHandle(this.m_Layer3D), value_handle);
		}
	}
	
	/**
	 * <p>获取坐标所在值
	 * </p>
	 * @param longitude
	 * @param latitude
	 * @param altitude
	 * @return
	 */
	public double getValue(double longitude,double latitude,double altitude){
		if (isDisposed()) {
			String err = InternalResource.loadString("Layer3DSettingVolume", "Handle_ObjectHasBeenDisposed", "realspace_resources");
			throw new IllegalStateException(err);
		}		
		// An unbound setting has no data to sample and returns 0.
		double value=0;
		if(m_Layer3D!=null){
			value=Layer3DNative.jni_GetValue(InternalHandle.getHandle(this.m_Layer3D), longitude, latitude,altitude);
		}
		return value;
	}
	
	/** 销毁，释放资源。
	 */	
	public void dispose() {
		// Removal is keyed by the clamp layer name within the owning layer collection.
		if (!isDisposed() && this.m_Layer3D != null) {
			// This runs only for a live setting that is still bound to a layer.
			Layer3DNative.jni_RemoveVolume(InternalHandle.getHandle(this.m_Layer3D.m_layer3Ds), this.m_layerName);			
		}					
	}
	@Override
	void reset(Layer3DSetting layser3DSetting){
		
		// The cast requires another Layer3DSettingVolume; any other Layer3DSetting throws
		// ClassCastException.
		Layer3DSettingVolume volume=(Layer3DSettingVolume)layser3DSetting;
		

		// Values go through the public setters, so a bound object pushes each one to native code;
		// filtration limits, sample distance and visible box are not copied.
		setColorTable(volume.getColorTable());
		// If the source's grid table is null, setGridValueTable throws and the reset stops,
		// leaving the later properties unchanged.
		setGridValueTable(volume.getGridValueTable());
		setOpaqueRate(volume.getOpaqueRate());
		setBoxWireframeVisible(volume.isBoxWireframeVisible());
		// Render mode is applied before the clamp layer, so its native call carries this object's
		// existing clamp name, not the source's.
		setRenderMode(volume.getRenderMode());
		setSliceCoordinate(volume.getSliceCoordinate());
		setClampLayer(volume.getClampLayer());
		setScaleX(volume.getScaleX());
		setScaleY(volume.getScaleY());
		setScaleZ(volume.getScaleZ());

	}

	@Override
	void clearHandle() {
		// After this, every accessor takes its unbound branch and works on the fields alone.
		this.m_Layer3D=null;		
	}

	
}
