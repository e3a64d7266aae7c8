/*
 * Keeps machine learning model file shares keyed by name, and fills each share's empty model list
 * through MLModelsFinder when the share is stored. After a change the listener receives one flat
 * list of the models across all shares, and registration and removal also go to the config writer.
 * registerMLModel and unRegisterMLModel change the map and notify while holding a lock, then write
 * the config after releasing it.
 */
package com.torrerio.datacatalog.datastoreserver.impl;

import com.google.common.collect.Maps;
import com.torrerio.datacatalog.datastoreserver.MLModelListener;
import com.torrerio.datacatalog.datastoreserver.MLModelManager;
import com.torrerio.datacatalog.datastoreserver.config.DataStoreConfigWriter;
import com.torrerio.services.components.commontypes.MLModelFileShareInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.ReentrantLock;

public class DefaultMLModelManager implements MLModelManager {

	private MLModelsFinder modelsFinder = new MLModelsFinder();

	private Map<String, MLModelFileShareInfo> modelInfos = Maps.newConcurrentMap();

	private DataStoreConfigWriter configWriter;

	private MLModelListener listener;

	private ReentrantLock lock = new ReentrantLock();

	/**
	 * Null entries and entries without a name are skipped; a null list skips both the loading and
	 * the first notification.
	 */
	public DefaultMLModelManager(List<MLModelFileShareInfo> mlmodelInfoMap, DataStoreConfigWriter configWriter,
			MLModelListener dataStoreService) {

		this.configWriter = configWriter;
		this.listener = dataStoreService;

		if (mlmodelInfoMap == null) {
			return;
		}

		for (MLModelFileShareInfo info : mlmodelInfoMap) {
			if (info == null || info.name == null) {
				continue;
			}
			putModelInfo(info);
		}
		notifyListener();
	}

	private void notifyListener() {
		if (listener == null) {
			return;
		}
		// Models of every share are merged, so shares holding 2 and 3 models give the listener 5.
		List mlModels = new ArrayList();
		for (MLModelFileShareInfo info : this.listMLModelInfos()) {
			mlModels.addAll(info.mlModelList);
		}
		listener.onMLModelListenerUpdataed(mlModels);
	}

	@Override
	public void registerMLModel(MLModelFileShareInfo modelInfo) {
		lock.lock();
		try {
			putModelInfo(modelInfo);
			notifyListener();
		} finally {
			lock.unlock();
		}
		if (!configWriter.addMLModelFileShareInfo(modelInfo)) {
			return;
		}
	}

	public void unRegisterMLModel(String modelName) {
		boolean needUpdateConfig = false;
		lock.lock();
		try {
			// The listener is notified even when no share has that name, and the config writer is
			// asked to remove the name in either case.
			if (modelInfos.get(modelName) != null) {
				modelInfos.remove(modelName);
				needUpdateConfig = true;
			}
			notifyListener();
		} finally {
			lock.unlock();
		}
		if (!configWriter.removeDatastoreInfo(modelName)) {
			return;
		}
	}

	@Override
	public List<MLModelFileShareInfo> listMLModelInfos() {
		return DataStoreUtils.collectionToList(modelInfos.values());
	}

	@Override
	public MLModelFileShareInfo getMLModelInfo(String modelName) {
		List<MLModelFileShareInfo> infoList = listMLModelInfos();
		MLModelFileShareInfo dest = null;
		for (MLModelFileShareInfo info : infoList) {
			// The match is exact and case-sensitive; the method returns null when no share has
			// that name.
			if (info.name.equals(modelName)) {
				dest = info;
			}
		}
		return dest;
	}

	@Override
	public void deleteMLModelInfo(String modelName) {
		this.modelInfos.remove(modelName);
		notifyListener();
		if (!configWriter.deleteMLModelFileShareInfo(modelName)) {
			return;
		}
	}

	public void dispose() {
		// Only empties the map; the listener is not notified and the config is not touched.
		this.modelInfos.clear();
	}

	private void putModelInfo(MLModelFileShareInfo info) {
		loadMLModels(info);
		// A share with the same name replaces the earlier one.
		modelInfos.put(info.name, info);
	}

	private void loadMLModels(MLModelFileShareInfo info) {
		// Only a list that exists but is empty gets filled, in place; a null list or one that
		// already holds models is left as it is.
		if (info.mlModelList != null && info.mlModelList.size() == 0) {
 			List mlModels = this.modelsFinder.findMLModel(info);
			info.mlModelList.addAll(mlModels);
		}
	}

}
