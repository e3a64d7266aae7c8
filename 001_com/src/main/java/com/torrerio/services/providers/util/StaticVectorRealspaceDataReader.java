/*
 * Serves vector cache tiles. Requests with a level of zero or more go to a
 * GeneralStaticRealspaceDataReader that is built on first use. Requests with a negative level are
 * found by scale, row and column in a VectorCacheFile that init opens. An Original-storage cache
 * gives the tile path directly; other storage types first extract the tile into the output folder,
 * and the resulting file is then wrapped as a result.
 */
package com.torrerio.services.providers.util;

import com.torrerio.data.processing.StorageType;
import com.torrerio.data.processing.VectorCacheFile;
import com.torrerio.services.components.commontypes.RealspaceDataParam;
import com.torrerio.services.components.commontypes.RealspaceDataResult;
import com.torrerio.services.components.commontypes.RealspaceException;

import java.io.File;
import java.util.concurrent.locks.ReentrantLock;

public class StaticVectorRealspaceDataReader extends AbstractStaticRealspaceReader {

	/**
	 * Opened by init; getDataByIndex dereferences it for negative-level requests, so init must run
	 * first.
	 */
	private VectorCacheFile cacheFile = null;

	/**
	 * Built by the first levelled request and reused by every later one.
	 */
	private volatile UGORealspaceDataReader ugoReader = null;
	
	private ReentrantLock lock = new ReentrantLock();

	@Override
	protected RealspaceDataResult getDataByIndex(RealspaceDataParam dataParam) throws RealspaceException {
        if (dataParam.level >= 0) {
            // Double-checked creation under the lock builds the delegate once; the volatile field
            // is assigned only after the delegate is fully configured.
            if (ugoReader == null){
                lock.lock();
                try {
                    if (ugoReader == null) {
                        UGORealspaceDataReader reader = new GeneralStaticRealspaceDataReader();
                        reader.setLayer(layer);
                        reader.setOutputDir(outPutDir);
                        reader.setWorkspacePace(workspacePath);
                        reader.init();
                        ugoReader = reader;
                    }
                } finally {
                    lock.unlock();
                }
            }
            return ugoReader.getData(dataParam);
        }
        // The scale must be positive; any value below 1e-20, including 0, throws.
        if (dataParam.scale < 1e-20){
            throw new IllegalArgumentException(resource.getMessage("argument.lessThan.zero", "scale"));
        }
		RealspaceDataResult result = null;
		String filePath = null;
		// Original storage keeps tiles as plain files, so only the full tile name is needed; other
		// storage types first extract the tile into outPutDir and return the path of the extracted
		// file.
		if (StorageType.Original.equals(cacheFile.getStorageType())) {
			filePath = cacheFile.getTileFullName(dataParam.scale, dataParam.yIndex, dataParam.xIndex, dataParam.fileExtension);
		} else {
			filePath = cacheFile.extractCacheFile(dataParam.scale, dataParam.yIndex, dataParam.xIndex, dataParam.fileExtension, outPutDir);
		}
		File file = new File(filePath);
		result = getDataResultByDataFile(file, dataParam.dataName, null);

		return result;
	}


	@Override
	public void init() {
		cacheFile = new VectorCacheFile();
		cacheFile.open(layer.dataConfigPath, layer.cachePassword);
	}

}
