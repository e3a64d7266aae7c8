/*
 * Holds the look of an image 3D layer: a transparency switch, a transparent base color, a color
 * tolerance and an opaque rate. An instance works in one of two modes, fixed when it is built. A
 * detached instance, from the public constructors, keeps values only in its fields. An owner-bound
 * instance, from the package constructor, reads each property from the native layer through the
 * layer's handle and writes each change back, mirroring both into the fields. Once clearHandle
 * drops the layer, or its handle is zero, every owner-bound accessor throws.
 */
package com.torrerio.realspace;

import java.awt.Color;
import java.util.ArrayList;

/**
 * 影像图层外观设置对象
 */
public class Layer3DSettingImage extends Layer3DSetting {
	/**
	 * Owning layer; null for detached instances and after clearHandle, which makes owner-bound
	 * accessors throw.
	 */
	private Layer3D m_layer3D;
	/**
	 * Collection holding the owning layer; the copy constructor uses its list to confirm the layer
	 * has not been removed.
	 */
	private Layer3Ds m_layer3Ds;
	/**
	 * Selects the mode; assigned only in constructors, so clearHandle cannot turn an owner-bound
	 * instance into a detached one.
	 */
	private boolean isOwnerLayer;
	private boolean m_transparent;
	private Color m_transparentColor;
	private int m_transparentColorTolerance;
	/**
	 * Starts at 100 for detached instances; owner-bound instances overwrite it with the native
	 * value on every getOpaqueRate call.
	 */
	private int m_opaqueRate = 100;
	
	/**
	 * Layer3DSettingImage 主要维护三维图层的外观
	 */
	public Layer3DSettingImage(){
		super();
		// With the flag false, the setters below only fill fields; the defaults, white and
		// tolerance 24, match the owner-bound constructor, and 24 passes the 0 to 255 check.
		isOwnerLayer = false;
		this.setTransparent(false);
		this.setTransparentColor(new java.awt.Color(255, 255, 255));
		this.setTransparentColorTolerance(24);
	}
	
	/**
	 * 通过Layer3DSettingImage克隆Layer3DSettingImage
	 * Layer3DSettingImage clone = new Layer3DSettingImage(value);
	 * @param value Layer3DSettingImage
	 */
	public Layer3DSettingImage(Layer3DSettingImage value)
	{
		if (value == null)
		{
			String msg = InternalResource.loadString("settingImage", "Global_ArgumentNull", "realspace_resources");
			throw new IllegalArgumentException(msg);
		}
		// An owner-bound source must still be live: a cleared layer, a zero handle, or a layer no
		// longer in its collection's list all count as disposed, because its getters would
		// otherwise read a dead layer.
		if (value.isOwnerLayer)
		{
			if (value.m_layer3D == null)
			{
				String msg = InternalResource.loadString("settingImage", "Global_OwnerHasBeenDisposed", "realspace_resources");
				throw new IllegalArgumentException(msg);
			}
			long handle = InternalHandle.getHandle(value.m_layer3D);
			if (handle == 0) {
				String msg = InternalResource.loadString("settingImage", "Global_OwnerHasBeenDisposed", "realspace_resources");
				throw new IllegalArgumentException(msg);
			}
			ArrayList list = value.m_layer3Ds.getLayersList();
			if (list.indexOf(value.m_layer3D) == -1) {
				String msg = InternalResource.loadString("settingImage", "Global_OwnerHasBeenDisposed", "realspace_resources");
				throw new IllegalStateException(msg);
			}
		}
		// The copy is always detached. It takes the transparency switch, color and tolerance
		// through the source's getters, so an owner-bound source supplies its current native
		// values.
		this.isOwnerLayer = false;
		this.setTransparent(value.isTransparent());
		this.setTransparentColor(value.getTransparentColor());
		this.setTransparentColorTolerance(value.getTransparentColorTolerance());
	}
	/**
	 * 构造属于指定图层的外观设置对象
	 */
	Layer3DSettingImage(Layer3D layer3D, Layer3Ds layer3Ds)
	{
		// Fields are set directly rather than through the setters, so building an owner-bound
		// instance makes no native call; these values are replaced on the first getter call.
		m_layer3D = layer3D;
		m_layer3Ds = layer3Ds;
		isOwnerLayer = true;
		m_transparent = false;
		m_transparentColor = new java.awt.Color(255, 255, 255);
		m_transparentColorTolerance = 24;
	}
	/**
	 * 获取透明度属性
	 * @return int
	 */
	public int getOpaqueRate() {
		// Only owner-bound settings are validated and read from native state; a detached
		// setting returns its stored field.
		if (isOwnerLayer)
		{
			if (m_layer3D == null) {
				String msg = InternalResource.loadString("getOpaqueRate()", "Global_OwnerHasBeenDisposed", "realspace_resources");
				throw new IllegalStateException(msg);
			}
			long handle = InternalHandle.getHandle(m_layer3D);
			if (handle == 0) {
				String msg = InternalResource.loadString("getOpaqueRate()", "Global_OwnerHasBeenDisposed", "realspace_resources");
				throw new IllegalStateException(msg);
			}
			// Native state is the source of truth here; the field only mirrors the last read.
			m_opaqueRate = Layer3DNative.jni_GetOpaqueRate(handle);
		}
		return m_opaqueRate;
	}

	/**
	 * 设置透明度属性
	 * @param value int
	 */
	public void setOpaqueRate(int value) {
		if (isOwnerLayer)
		{
			if (m_layer3D == null) {
				String msg = InternalResource.loadString("setOpaqueRate()", "Global_OwnerHasBeenDisposed", "realspace_resources");
				throw new IllegalStateException(msg);
			}
			long handle = InternalHandle.getHandle(m_layer3D);
			if (handle == 0) {
				String msg = InternalResource.loadString("setOpaqueRate()", "Global_OwnerHasBeenDisposed", "realspace_resources");
				throw new IllegalStateException(msg);
			}
			// The native write comes before the field update, and both follow the liveness checks,
			// so a throw leaves the field unchanged.
			Layer3DNative.jni_SetOpaqueRate(handle, value);
		}
		this.m_opaqueRate = value;
	}
	/**
	 * 获取影像开启透明开关
	 * @return boolean
	 */
	public boolean isTransparent() {
		if (isOwnerLayer)
		{
			if (m_layer3D == null) {
				String msg = InternalResource.loadString("isTransparent()", "Global_OwnerHasBeenDisposed", "realspace_resources");
				throw new IllegalStateException(msg);
			}
			long handle = InternalHandle.getHandle(m_layer3D);
			if (handle == 0) {
				String msg = InternalResource.loadString("isTransparent()", "Global_OwnerHasBeenDisposed", "realspace_resources");
				throw new IllegalStateException(msg);
			}
			// Same pattern as getOpaqueRate: validate the owner, read native, cache, return.
			m_transparent = Layer3DNative.jni_IsTransparent(handle);
		}
		return m_transparent;
	}
	/**
	 * 设置影像开启透明开关
	 * @param value boolean
	 */
	public void setTransparent(boolean value) {
		if (isOwnerLayer)
		{
			if (m_layer3D == null) {
				String msg = InternalResource.loadString("setTransparent(boolean transparent)", "Global_OwnerHasBeenDisposed", "realspace_resources");
				throw new IllegalStateException(msg);
			}
			long handle = InternalHandle.getHandle(m_layer3D);
			if (handle == 0) {
				String msg = InternalResource.loadString("setTransparent(boolean transparent)", "Global_OwnerHasBeenDisposed", "realspace_resources");
				throw new IllegalStateException(msg);
			}
			Layer3DNative.jni_SetTransparent(handle, value);
		}
		this.m_transparent = value;
	}
	/**
	 * 获取影像透明基色
	 * @return java.awt.Color
	 */
	public Color getTransparentColor() {
		if (isOwnerLayer)
		{
			if (m_layer3D == null) {
				String msg = InternalResource.loadString("getTransparentColor()", "Global_OwnerHasBeenDisposed", "realspace_resources");
				throw new IllegalStateException(msg);
			}
			long handle = InternalHandle.getHandle(m_layer3D);
			if (handle == 0) {
				String msg = InternalResource.loadString("getTransparentColor()", "Global_OwnerHasBeenDisposed", "realspace_resources");
				throw new IllegalStateException(msg);
			}
			// The native value is a packed int; Color(int) takes only the RGB bits and forces
			// alpha to 255, so a color set with alpha 128 reads back fully opaque.
			this.m_transparentColor = new Color(Layer3DNative.jni_GetTransparentColor(handle));
		}
		return m_transparentColor;
	}
	/**
	 * 设置影像透明基色
	 * @param value Color
	 */
	public void setTransparentColor(Color value) {
		if (isOwnerLayer)
		{
			if (m_layer3D == null) {
				String msg = InternalResource.loadString("setTransparent(boolean transparent)", "Global_OwnerHasBeenDisposed", "realspace_resources");
				throw new IllegalStateException(msg);
			}
			long handle = InternalHandle.getHandle(m_layer3D);
			if (handle == 0) {
				String msg = InternalResource.loadString("setTransparent(boolean transparent)", "Global_OwnerHasBeenDisposed", "realspace_resources");
				throw new IllegalStateException(msg);
			}
			// getRGB packs alpha and RGB into one int; a null value fails here in owner-bound
			// mode, while a detached instance stores it as is.
			Layer3DNative.jni_SetTransparentColor(handle, value.getRGB());
		}
		this.m_transparentColor = value;
	}
	/**
	 * 获取影像透明容限
	 * @return int
	 */
	public int getTransparentColorTolerance() {
		if (isOwnerLayer)
		{
			if (m_layer3D == null) {
				String msg = InternalResource.loadString("getTransparentColorTolerance()", "Global_OwnerHasBeenDisposed", "realspace_resources");
				throw new IllegalStateException(msg);
			}
			long handle = InternalHandle.getHandle(m_layer3D);
			if (handle == 0) {
				String msg = InternalResource.loadString("getTransparentColorTolerance()", "Global_OwnerHasBeenDisposed", "realspace_resources");
				throw new IllegalStateException(msg);
			}
			m_transparentColorTolerance = Layer3DNative.jni_GetTransparentColorTolerance(handle);
		}
		return this.m_transparentColorTolerance;
	}
	/**
	 * 设置影像透明容限，取值范围为 0 到 255
	 * @param value int
	 */
	public void setTransparentColorTolerance(int value) {
		// The range check runs before the mode check, so both modes reject -1 or 256, while 0 and
		// 255 are accepted.
		if (value < 0 || value > 255)
			{
				String format = InternalResource.loadString("setTransparentColorTolerance(int colorTolerance)", "TransparentColorTolerance_ShouldBetween0And255", "realspace_resources");
				throw new IllegalStateException(format);
			}
		if (isOwnerLayer)
		{
			if (m_layer3D == null) {
				String msg = InternalResource.loadString("setTransparentColorTolerance(int colorTolerance)", "Global_OwnerHasBeenDisposed", "realspace_resources");
				throw new IllegalStateException(msg);
			}
			long handle = InternalHandle.getHandle(m_layer3D);
			if (handle == 0) {
				String msg = InternalResource.loadString("setTransparentColorTolerance(int colorTolerance)", "Global_OwnerHasBeenDisposed", "realspace_resources");
				throw new IllegalStateException(msg);
			}
			Layer3DNative.jni_SetTransparentColorTolerance(handle, value);
		}
		this.m_transparentColorTolerance = value;
	}
	@Override
	void clearHandle()
	{
		// Only the references are cleared; isOwnerLayer stays true, so later accessors fail the
		// null check instead of touching a released layer.
		this.m_layer3D = null;
		this.m_layer3Ds = null;
	}
	/**
	 * 获取影像外观对象
	 * @return Layer3DSettingType
	 */
	@Override
	public Layer3DSettingType getType() {

		// Only liveness is checked; the returned type is the constant IMAGE in both modes.
		if (isOwnerLayer) {
			if (this.m_layer3D == null) {
				String msg = InternalResource.loadString("getType()", "Global_OwnerHasBeenDisposed", "realspace_resources");
				throw new IllegalStateException(msg);
			}
			
			long handle = InternalHandle.getHandle(this.m_layer3D);
			if (handle == 0) {
				String msg = InternalResource.loadString("getType()", "Global_OwnerHasBeenDisposed", "realspace_resources");
				throw new IllegalStateException(msg);
			}
		}

		return Layer3DSettingType.IMAGE;
	}
	
	@Override
	void reset(Layer3DSetting setting) {
		// The cast throws ClassCastException for a setting of another type. Values go through this
		// object's setters, so an owner-bound target pushes each one to its native layer; the
		// opaque rate is not part of the reset.
		this.setTransparent(((Layer3DSettingImage)setting).isTransparent());
		this.setTransparentColor(((Layer3DSettingImage)setting).getTransparentColor());
		this.setTransparentColorTolerance(((Layer3DSettingImage)setting).getTransparentColorTolerance());
	}
}
