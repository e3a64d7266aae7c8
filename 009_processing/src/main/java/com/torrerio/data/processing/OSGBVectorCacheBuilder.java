/*
 * Wraps a native vector cache builder for the vector dataset of a 3D layer, and the Java object
 * owns the native handle. The constructor validates the layer and its dataset, then creates the
 * native builder from the scene, dataset and layer handles plus an output folder and file name. It
 * then creates a self event handle. Each public method other than dispose rejects a disposed
 * builder (handle 0) with IllegalStateException, then converts Java values to primitives for
 * OSGBVectorCacheBuilderNative. Setters forward their values to native code at once rather than
 * keeping them in Java fields.
 */
package com.torrerio.data.processing;

import com.torrerio.data.CompressedTextureType;
import com.torrerio.data.DatasetVector;
import com.torrerio.data.PrjCoordSysType;
import com.torrerio.data.Rectangle2D;
import com.torrerio.realspace.CacheFileType;
import com.torrerio.realspace.Layer3DDataset;
import com.torrerio.realspace.Scene;

import java.util.ArrayList;

public class OSGBVectorCacheBuilder extends InternalHandleDisposable {
	/**
	 * Event handle from jni_NewSelfEventHandle. Only buildWithoutConfigFile passes it; build does
	 * not.
	 */
	private long m_selfEventHandle;
	/**
	 * Kept so that setDynamicPrjCoordSysType can compare against the dataset's coordinate system.
	 * It is cleared on dispose.
	 */
	private DatasetVector m_dataset;

	public OSGBVectorCacheBuilder(Scene scene, Layer3DDataset layer3d, String osgbfloder, String osgbfileName) {

		if (layer3d == null) {
			String m = InternalResource.loadString("layer3DDataset", "Global_ArgumentNull",
					"processing_resources");
			throw new NullPointerException(m);
		}
		// The cast to DatasetVector means a layer with a dataset of any other type fails here with
		// ClassCastException, before any native object exists.
		this.m_dataset = (DatasetVector) (layer3d.getDataset());
		if (this.m_dataset == null) {
			String m = InternalResource.loadString("dataset", "Global_ArgumentNull",
					"processing_resources");
			throw new NullPointerException(m);
		}
		long lHandleDataset = InternalHandle.getHandle(m_dataset);
		long l3dHandle = 0;
		// A null scene is allowed and reaches native code as handle 0.
		long sceneHandle = 0;
		if (scene != null) {
			sceneHandle = InternalHandle.getHandle(scene);
		}
		if (layer3d != null) {
			l3dHandle = InternalHandle.getHandle(layer3d);
		}
		long lHandle = OSGBVectorCacheBuilderNative.jni_New(sceneHandle, lHandleDataset, l3dHandle, osgbfloder, osgbfileName);
		setHandle(lHandle, true);
		this.m_selfEventHandle = OSGBVectorCacheBuilderNative.jni_NewSelfEventHandle(this);
	}
	
	/**
	 * Throws if the wrapper cannot be disposed. Otherwise it releases the native builder, and a
	 * second call sees handle 0 and does nothing.
	 */
	public void dispose() {
		if (this.getIsDisposable() == false) {
			String m = InternalResource.loadString("dispose()", "Handle_UndisposableObject",
					"processing_resources");
			throw new UnsupportedOperationException(m);
		}
		if (this.getHandle() != 0) {
			this.m_dataset = null;
			OSGBVectorCacheBuilderNative.jni_Delete(this.getHandle());
			clearHandle();
		}
	}
	
	public void setScene(Scene value) {
		if (this.getHandle() == 0) {
			String m = InternalResource.loadString("OSGBVectorCacheBuilder", "Handle_ObjectHasBeenDisposed",
					"processing_resources");
			throw new IllegalStateException(m);
		}
		// The constructor accepts a null scene, but this setter rejects one with
		// NullPointerException.
		if (null == value) {
			String m = InternalResource.loadString("value", "Global_ArgumentNull",
					"processing_resources");
			throw new NullPointerException(m);
		}
		OSGBVectorCacheBuilderNative.jni_SetScene(this.getHandle(), InternalHandle.getHandle(value));
	}

	
	public void setLayer(Layer3DDataset value) {
		if (this.getHandle() == 0) {
			String m = InternalResource.loadString("OSGBVectorCacheBuilder", "Handle_ObjectHasBeenDisposed",
					"processing_resources");
			throw new IllegalStateException(m);
		}
		if (null == value) {
			String m = InternalResource.loadString("layer3D", "Global_ArgumentNull",
					"processing_resources");
			throw new NullPointerException(m);
		}
		OSGBVectorCacheBuilderNative.jni_SetLayer(this.getHandle(), InternalHandle.getHandle(value));
	}
	
	
	public boolean build() {
		if (this.getHandle() == 0) {
			String m = InternalResource.loadString("OSGBVectorCacheBuilder", "Handle_ObjectHasBeenDisposed",
					"processing_resources");
			throw new IllegalStateException(m);
		}

		// Unlike buildWithoutConfigFile, this passes no event handle.
		return OSGBVectorCacheBuilderNative.jni_Build(this.getHandle());
	}
	
	
	public void setCompressedTextureType(CompressedTextureType value) {
		if (this.getHandle() == 0) {
			String m = InternalResource.loadString("OSGBVectorCacheBuilder", "Handle_ObjectHasBeenDisposed",
					"processing_resources");
			throw new IllegalStateException(m);
		}
		// A null type is reported as IllegalStateException, not NullPointerException.
		if (value == null) {
			String m = InternalResource.loadString("CompressedTextureType", "CacheBuilder_CompressTypeShouldNotBeNull",
					"processing_resources");
			throw new IllegalStateException(m);
		}
		OSGBVectorCacheBuilderNative.jni_SetCompressedTextureType(this.getHandle(), value.value());
	}

	
	/**
	 * Chooses the tile split type from a coordinate system type. It refuses a switch between
	 * longitude/latitude and non-earth in either direction relative to the dataset's own system.
	 * For example, a dataset in PCS_EARTH_LONGITUDE_LATITUDE with prjType PCS_NON_EARTH throws,
	 * while the same dataset with any other type passes and gets split type 1.
	 */
	public void setDynamicPrjCoordSysType(PrjCoordSysType prjType) {
		if (this.getHandle() == 0) {
			String m = InternalResource.loadString("setDynamicPrjCoordSysType()", "Handle_ObjectHasBeenDisposed",
					"processing_resources");
			throw new IllegalStateException(m);
		}
		if (null != this.m_dataset) {
			PrjCoordSysType nPrjCoordSysType = this.m_dataset.getPrjCoordSys().getType();
			if (nPrjCoordSysType == PrjCoordSysType.PCS_EARTH_LONGITUDE_LATITUDE && prjType == PrjCoordSysType.PCS_NON_EARTH) {
				String m = InternalResource.loadString("setDynamicPrjCoordSysType()", "Global_ArgumentTypeInvalid",
						"processing_resources");
				throw new IllegalStateException(m);
			}
			if (nPrjCoordSysType == PrjCoordSysType.PCS_NON_EARTH && prjType == PrjCoordSysType.PCS_EARTH_LONGITUDE_LATITUDE) {
				String m = InternalResource.loadString("setDynamicPrjCoordSysType()", "Global_ArgumentTypeInvalid",
						"processing_resources");
				throw new IllegalStateException(m);
			}
		}
		// Only longitude/latitude maps to 0, and every other value, including null, maps to 1.
		int nPyramidType = -1;
		if (prjType == PrjCoordSysType.PCS_EARTH_LONGITUDE_LATITUDE) {
			nPyramidType = 0;
		} else {
			nPyramidType = 1;
		}
		OSGBVectorCacheBuilderNative.jni_SetTileSplitType(this.getHandle(), nPyramidType);
	}
	
	
	public void setFileType(CacheFileType fileType) {
		if (this.getHandle() == 0) {
			String m = InternalResource.loadString("OSGBVectorCacheBuilder", "Handle_ObjectHasBeenDisposed",
					"processing_resources");
			throw new IllegalStateException(m);
		}

		// Only OSGB, S3M and S3MB are accepted. A null or any other type throws
		// IllegalStateException before anything reaches native code.
		if (fileType == null) {
			String m = InternalResource.loadString("fileType", "CacheBuilder_CompressTypeShouldNotBeNull",
					"processing_resources");
			throw new IllegalStateException(m);
		}
		int nFileType = -1;
		if (fileType == CacheFileType.OSGB) {
			nFileType = 505;
		} else if (fileType == CacheFileType.S3M) {
			nFileType = 511;
		} else if (fileType == CacheFileType.S3MB) {
			nFileType = 515;
		} else {
			String m = InternalResource.loadString("fileType", "CacheFileTypeInvalid",
					"processing_resources");
			throw new IllegalStateException(m);
		}
		OSGBVectorCacheBuilderNative.jni_SetFileType(this.getHandle(), fileType.value());
	}
	
	
	public void setBounds(Rectangle2D value) {
		if (this.getHandle() == 0) {
			String m = InternalResource.loadString("OSGBVectorCacheBuilder", "Handle_ObjectHasBeenDisposed",
					"processing_resources");
			throw new IllegalStateException(m);
		}

		// The bounds are sent in the order left, bottom, right, top. A null rectangle fails with
		// NullPointerException at getLeft.
		double[] pParam = new double[4];
		pParam[0] = value.getLeft();
		pParam[1] = value.getBottom();
		pParam[2] = value.getRight();
		pParam[3] = value.getTop();
		OSGBVectorCacheBuilderNative.jni_SetBounds(this.getHandle(), pParam);
	}
	
	
	public boolean buildWithoutConfigFile() {
		if (this.getHandle() == 0) {
			String m = InternalResource.loadString("OSGBVectorCacheBuilder", "Handle_ObjectHasBeenDisposed",
					"processing_resources");
			throw new IllegalStateException(m);
		}
		// Passes the self event handle created in the constructor.
		return OSGBVectorCacheBuilderNative.jni_BuildWithoutConfigFile(this.getHandle(), m_selfEventHandle);
	}
	

	/**
	 * Reads tile results in two native calls. The first returns an array handle and writes the
	 * count into size[0]; a count of 0 or a handle of 0 gives an empty list. The second call fills
	 * the name and bounds arrays, both sized to that count. For example, a count of 2 gives two
	 * names and two double arrays, and each array becomes a Rectangle2D built from its first four
	 * values.
	 */
	public ArrayList<TileInfos> getTileInfosArray() {

		if (this.getHandle() == 0) {
			String m = InternalResource.loadString("OSGBVectorCacheBuilder", "Handle_ObjectHasBeenDisposed",
					"processing_resources");
			throw new IllegalStateException(m);
		}

		ArrayList<TileInfos> tileInfosArray = new ArrayList<TileInfos>();
		int[] size = new int[1];
		long lHandle = OSGBVectorCacheBuilderNative.jni_GetTileInfosArray(this.getHandle(), size);
		if(size[0] == 0 || lHandle == 0){
			return tileInfosArray;
		}
		Object[] bounds = new Object[size[0]];
		String[] resName = new String[size[0]];
		OSGBVectorCacheBuilderNative.jni_GetTileInfosArray(this.getHandle(), lHandle, resName, bounds);
		// 将resName和bounds存储到TileInfos数组中
		if (resName == null || bounds == null || bounds.length != resName.length) {
			return tileInfosArray;
		}
		for (int i = 0; i < resName.length; i++) {
			// Each bounds element must be a double[] with at least four entries, or the cast or
			// the indexing fails.
			double[] b = (double[]) bounds[i];
			Rectangle2D rect = new Rectangle2D(b[0], b[1], b[2], b[3]);
			TileInfos tileInfo = new TileInfos();
			tileInfo.setName(resName[i]);
			tileInfo.setBounds(rect);
			tileInfosArray.add(tileInfo);
		}
		return tileInfosArray;
	}
	
	
	public boolean toConfigAndIndexFile(String szConfigFile) {
		if (this.getHandle() == 0) { 
			String m = InternalResource.loadString("OSGBVectorCacheBuilder", "Handle_ObjectHasBeenDisposed",
					"processing_resources");
			throw new IllegalStateException(m);
		}
		// Returns the native result unchanged, and no check is made on the path in Java.
		return OSGBVectorCacheBuilderNative.jni_ToFile(this.getHandle(), szConfigFile);
	}
}
