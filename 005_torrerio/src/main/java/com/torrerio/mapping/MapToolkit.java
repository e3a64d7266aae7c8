/*
 * Static helpers that check a map and datasource, then delegate to native toolkit calls. Each
 * check throws IllegalArgumentException with a localized message for a null or disposed argument.
 * mapLabelToDataset writes a map's labels into one new dataset. mapLabelPreprocess works on a
 * cloned map: it exports labels at each requested scale into datasets, then hides the label and
 * point layers and returns the clone under a new name. Both tile checks return the native result
 * string.
 */
package com.torrerio.mapping;

import com.torrerio.data.DatasetVector;
import com.torrerio.data.Datasource;

public class MapToolkit {
	/**
	 * Only static members; the protected constructor allows subclassing but not direct creation.
	 */
	protected MapToolkit() {
	}

	static DatasetVector mapLabelToDataset(Map curMap, Datasource datasource, String datasetName, ConvertOption convertOption) {
		
		if (curMap == null) {
			String message = InternalResource.loadString("map", "Global_ArgumentNull",
					"mapping_resources");
			throw new IllegalArgumentException(message);
		}
		
		long mapHandle = InternalHandle.getHandle(curMap);
		if (mapHandle == 0) {
			String message = InternalResource.loadString("map",
					"Global_ArgumentObjectHasBeenDisposed", "mapping_resources");
			throw new IllegalArgumentException(message);
		}
		
		if (datasource == null) {
			String message = InternalResource.loadString("datasource",
					"Global_ArgumentNull", "mapping_resources");
			throw new IllegalArgumentException(message);
		}
		
		long datasourceHandle = InternalHandle.getHandle(datasource);
		if (datasourceHandle == 0) {
			String message = InternalResource.loadString("datasource",
					"Global_ArgumentObjectHasBeenDisposed", "mapping_resources");
			throw new IllegalArgumentException(message);
		}

		// The name is checked before convertOption, so an unavailable name is reported even when
		// convertOption is null.
		if (!datasource.getDatasets().isAvailableDatasetName(datasetName)) {
			String message = InternalResource.loadString("datasetName", "MapToolkit_DatasetNameIsIllegal",
					"mapping_resources");
			throw new IllegalArgumentException(message);
		}
		
		if (convertOption == null) {
			String message = InternalResource.loadString("convertOption",
					"Global_ArgumentNull", "mapping_resources");
			throw new IllegalArgumentException(message);
		}
		
		int convertOptionValue = convertOption.value();
		
		DatasetVector datasetVector = null;
		
		long datasetVectorHandle = MapToolkitNative.jni_MapLabelToDataset(mapHandle, datasourceHandle, datasetName, convertOptionValue);
		// A zero handle returns null; otherwise the new dataset is wrapped and registered in the
		// datasource's dataset collection.
		if (datasetVectorHandle != 0) {
			datasetVector = InternalDatasetVector.createInstanc(datasetVectorHandle, datasource);
			InternalDatasets.add(datasource.getDatasets(), datasetVector);
		}

		// curMap is referenced after the native call so it stays reachable until that call has
		// returned.
		InternalHandleDisposable.makeSureNativeObjectLive(curMap);

		return datasetVector;
	}
	
	public static Map mapLabelPreprocess(Map curMap, Datasource datasource, double[] scales, String desMapName) {
		
		if (curMap == null) {
			String message = InternalResource.loadString("map", "Global_ArgumentNull",
					"mapping_resources");
			throw new IllegalArgumentException(message);
		}
		
		long mapHandle = InternalHandle.getHandle(curMap);
		if (mapHandle == 0) {
			String message = InternalResource.loadString("map",
					"Global_ArgumentObjectHasBeenDisposed", "mapping_resources");
			throw new IllegalArgumentException(message);
		}
		
		if (datasource == null) {
			String message = InternalResource.loadString("datasource",
					"Global_ArgumentNull", "mapping_resources");
			throw new IllegalArgumentException(message);
		}
		
		long datasourceHandle = InternalHandle.getHandle(datasource);
		if (datasourceHandle == 0) {
			String message = InternalResource.loadString("datasource",
					"Global_ArgumentObjectHasBeenDisposed", "mapping_resources");
			throw new IllegalArgumentException(message);
		}

		// An empty array returns null before desMapName is checked, so empty scales with a blank
		// name give null, not an exception.
		if (scales.length == 0) {
			return null;
		}
		
		if (desMapName == null || desMapName.trim().length() == 0) {
			String message = InternalResource.loadString("value",
					"Global_StringIsNullOrEmpty", "mapping_resources");
			throw new IllegalArgumentException(message);
		}
		
		// The scale, visibility and name changes below go to the cloned handle, never to
		// mapHandle.
		long newMapHandle = MapToolkitNative.jni_CloneMap(mapHandle);
		long[] labelLayerHandles = MapToolkitNative.jni_GetLabelLayers(newMapHandle, ConvertOption.ALL.value());
		long[] pointLayerHandles = MapToolkitNative.jni_GetPointLayers(newMapHandle);
		// With no label layers, the clone is deleted and null is returned; the point layer handles
		// are then unused.
		if (labelLayerHandles.length == 0) {
			MapNative.jni_Delete(newMapHandle);
			return null;
		}
		
		double oldScale = MapNative.jni_GetScale(newMapHandle);
		// Read before the rename below, so each dataset's description holds the clone's original
		// name.
		String newMapName = MapNative.jni_GetName(newMapHandle);
		for (int i = 0; i < scales.length; i++) {
			
			// Values at or below 1e-20, including zero and negatives, produce no dataset.
			if (scales[i] < 0 || scales[i] <= 1e-20) {
				continue;
			}
			
			int scaleInt;
			// Scales above 1 are truncated and others are inverted, e.g. 5000.7 gives
			// "Label5000ALL" and 0.25 gives "Label4ALL"; 4 and 0.25 therefore produce the same
			// name.
			if (scales[i] > 1) {
				scaleInt = (int)scales[i];
			}
			else {
				scaleInt = (int)(1/scales[i]);
			}
			
			String datasetName = "Label" + scaleInt + "ALL";
			// The scale is set before each export and restored to oldScale after the loop.
			MapNative.jni_SetScale(newMapHandle, scales[i]);
			long datasetVectorHandle = MapToolkitNative.jni_LabelLayersToOne(newMapHandle, labelLayerHandles, datasourceHandle, datasetName);
			// A zero handle is skipped silently, so the number of datasets can be smaller than
			// scales.length.
			if (datasetVectorHandle != 0) {
				DatasetVector datasetVector = InternalDatasetVector.createInstanc(datasetVectorHandle, datasource);
				datasetVector.setDescription(newMapName);
				InternalDatasets.add(datasource.getDatasets(), datasetVector);
			}
		}

		MapNative.jni_SetScale(newMapHandle, oldScale);
		
		// Runs after every export, so the returned map shows neither label nor point layers.
		for (int j = 0; j < labelLayerHandles.length; j++) {
			LayerNative.jni_SetIsVisible(labelLayerHandles[j], false);
		}
		
		for (int j = 0; j < pointLayerHandles.length; j++) {
			LayerNative.jni_SetIsVisible(pointLayerHandles[j], false);
		}
		
		MapNative.jni_SetName(newMapHandle, desMapName);
		Map newMap = Map.createInstance(newMapHandle);
		// The clone shares curMap's workspace and is marked disposable by this wrapper.
		newMap.setWorkspace(curMap.getWorkspace());
		InternalHandleDisposable.setIsDisposable(newMap, true);
		InternalHandleDisposable.makeSureNativeObjectLive(newMap);
		InternalHandleDisposable.makeSureNativeObjectLive(curMap);
		return newMap;
	}
	
	static class ConvertOption extends com.torrerio.data.Enum {
		private ConvertOption(int _value, int _ugcValue) {
			super(_value, _ugcValue);
		}
		/**
		 * Each option's value equals its native value; ALL is used in mapLabelPreprocess to gather
		 * label layers.
		 */
		public static final ConvertOption THEMELABELONLY = new ConvertOption(0, 0);
		public static final ConvertOption TEXTLAYERONLY = new ConvertOption(1, 1);
		public static final ConvertOption ALL = new ConvertOption(2, 2);
	}
	
	public static String checkMapIsAvailableForTile(Map map) {
		
		if (map == null) {
			String message = InternalResource.loadString("map", "Global_ArgumentNull",
					"mapping_resources");
			throw new IllegalArgumentException(message);
		}
		
		long mapHandle = InternalHandle.getHandle(map);
		if (mapHandle == 0) {
			String message = InternalResource.loadString("map",
					"Global_ArgumentObjectHasBeenDisposed", "mapping_resources");
			throw new IllegalArgumentException(message);
		}
		
		// An empty XML string is passed with the map handle.
		return MapToolkitNative.jni_CheckMapIsAvailableForTile(mapHandle, "");
	}
	
	public static String checkMapIsAvailableForTile(String mapXML) {
		
		// Whitespace-only XML is rejected, like null; the native call then gets handle 0 with the
		// XML.
		if (mapXML == null || mapXML.trim().length() == 0) {
			String message = InternalResource.loadString("mapXML",
					"Global_StringIsNullOrEmpty", "mapping_resources");
			throw new IllegalArgumentException(message);
		}
		
		return MapToolkitNative.jni_CheckMapIsAvailableForTile(0, mapXML);
	}
}
