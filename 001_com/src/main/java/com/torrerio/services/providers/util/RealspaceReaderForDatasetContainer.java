/*
 * Caches one UGORealspaceDataReader per combination of dataset name, datasource alias and result
 * type, and disposes all of them together. getDataReader scans without the lock, then locks and
 * scans again. Only if both scans miss does it build, configure and store a new reader, so
 * concurrent callers asking for the same key share one reader. Lock-free scans walk a
 * CopyOnWriteArrayList, which stays consistent while other threads add to it.
 */
package com.torrerio.services.providers.util;

import com.torrerio.data.Dataset;
import com.torrerio.data.DatasetGrid;
import com.torrerio.data.DatasetImage;
import com.torrerio.data.DatasetVector;
import com.torrerio.data.Workspace;
import com.torrerio.services.components.commontypes.RealspaceDataType;
import com.torrerio.services.components.spi.Disposable;

import java.util.concurrent.CopyOnWriteArrayList;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;

/**
 * DataReader管理类. 设计了缓存管理.
 *
 */
public class RealspaceReaderForDatasetContainer implements Disposable {

    /**
     * dispose replaces this list as a whole. Each scan reads the field once, so a swap during a
     * scan does not affect that scan.
     */
    private volatile List<ReaderItem> readerItems = new CopyOnWriteArrayList<ReaderItem>();

    private final ReentrantLock lock = new ReentrantLock();

    private String outputDir;

    private Workspace workspace;


    /**
     * 构造函数.
     * @param output 云端本地输出目录
     */
    public RealspaceReaderForDatasetContainer(Workspace workspace, String output) {
        outputDir = output;
        this.workspace = workspace;
    }


    /**
     * 根据Dataset获取DataReader
     */
    public UGORealspaceDataReader getDataReader(Dataset dataset,
            RealspaceDataType resultDataType) {

        // 1 尝试拿缓存列表里面的
        UGORealspaceDataReader reader = this.findReader(dataset, resultDataType);
        if (reader != null) {
            return reader;
        }

        // 2 没拿到在加锁获取
        try {
            // 加锁
            this.lock.lock();

            // 再尝试一次
            reader = this.findReader(dataset, resultDataType);
            if (reader != null) {
                return reader;
            }

            // Grid datasets get a terrain reader only for DEM results and an image reader
            // otherwise. Vector datasets get a dynamic vector reader and image datasets an image
            // reader. Any other dataset type leaves reader null, so nothing is cached and null is
            // returned.
            if (dataset instanceof DatasetGrid) {
                if (RealspaceDataType.DEM.equals(resultDataType)) {
                    reader = new TerrainRealspaceDataReader(workspace);
                } else {
                    reader = new ImageRealspaceDataReader(workspace);
                }
            } else if (dataset instanceof DatasetVector) {
                reader = new DynamicVectorRealspaceDataReader(workspace);
            } else if (dataset instanceof DatasetImage) {
                reader = new ImageRealspaceDataReader(workspace);
            } else if (dataset instanceof DatasetGrid) {
                reader = new ImageRealspaceDataReader(workspace);
            }

            // setOutputDir and setDataset run before init. If init throws, no item is added and
            // finally still releases the lock.
            if (reader != null) {
                reader.setOutputDir(this.outputDir);
                reader.setDataset(dataset);
                reader.init();
                ReaderItem readerItem = new ReaderItem();
                readerItem.reader = reader;
                readerItem.resultDataType = resultDataType;
                readerItem.datasetName = dataset.getName();
                readerItem.datasourceName = dataset.getDatasource().getAlias();
                this.readerItems.add(readerItem);
            }
        } finally {
            // 解锁
            this.lock.unlock();
        }


        return reader;
    }


    private UGORealspaceDataReader findReader(Dataset dataset, RealspaceDataType resultDataType) {
        for (ReaderItem readerItem : this.readerItems) {
            if (readerItem.datasetName.equals(dataset.getName())) {
                if (readerItem.datasourceName.equals(dataset.getDatasource().getAlias())) {
                    // A match needs an equal dataset name and an equal datasource alias. A cached
                    // item with a null result type then matches any requested type.
                    if (readerItem.resultDataType == null || readerItem.resultDataType.equals(resultDataType)) {
                        return readerItem.reader;
                    }
                }
            }
        }
        return null;
    }


    /**
     * 资源释放
     */
    @Override
    public void dispose() {
        // The old readers are disposed after the lock is released, so a slow dispose does not hold
        // up getDataReader calls that are already filling the new list.
        List<ReaderItem> tempList = this.readerItems;
        try {
            // 加锁
            this.lock.lock();
            this.readerItems = new CopyOnWriteArrayList<ReaderItem>();
        } finally {
            // 解锁
            this.lock.unlock();
        }

        for (ReaderItem item : tempList) {
            item.reader.dispose();
        }
    }


    private static class ReaderItem {
        public String datasetName;
        public String datasourceName;
        public RealspaceDataType resultDataType;
        public UGORealspaceDataReader reader;
    }
}
