package com.torrerio.realspace;

/**
 * Stand-in for the native engine's Java API: engine work goes through TerrainLayerNative.
 */
public class TerrainLayer extends com.torrerio.data.InternalHandleDisposable {

	public TerrainLayer() {
	}

	protected void clearHandle() {
		setHandle(0);
	}

	public static TerrainLayer createInstance(Scene scene, long arg1) {
		return TerrainLayerNative.jni_CreateInstance(scene, arg1);
	}

	public com.torrerio.data.Rectangle2D getBounds() {
		return TerrainLayerNative.jni_GetBounds(getHandle());
	}

	public String getCaption() {
		return TerrainLayerNative.jni_GetCaption(getHandle());
	}

	public String getDataName() {
		return TerrainLayerNative.jni_GetDataName(getHandle());
	}

	public com.torrerio.data.DatasetGrid getDataset() {
		return TerrainLayerNative.jni_GetDataset(getHandle());
	}

	public String getDescription() {
		return TerrainLayerNative.jni_GetDescription(getHandle());
	}

	public String getName() {
		return TerrainLayerNative.jni_GetName(getHandle());
	}

	public String getPassword() {
		return TerrainLayerNative.jni_GetPassword(getHandle());
	}

	public boolean isVisible() {
		return TerrainLayerNative.jni_IsVisible(getHandle());
	}

	public void setName(String value) {
		TerrainLayerNative.jni_SetName(getHandle(), value);
	}
}
