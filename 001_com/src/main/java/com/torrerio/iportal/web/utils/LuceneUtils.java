/*
 * Wraps a single file-system Lucene index under WEB-INF/lucene/indexs as a lazily built singleton.
 * getInstance opens the directory and prepares the writer configuration. The static IndexWriter is
 * created on the first write and shared by addIndex, deleteIndex and updateIndex, which run one at
 * a time under a write lock. getIndexSearcher reopens the reader only when the index has changed.
 * destroy closes the writer, directory and reader, so it has to be the last call.
 */
package com.torrerio.iportal.web.utils;

import com.torrerio.services.util.ResourceManager;
import com.torrerio.services.util.Tool;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import org.apache.lucene.analysis.Analyzer;
import org.apache.lucene.analysis.standard.StandardAnalyzer;
import org.apache.lucene.document.Document;
import org.apache.lucene.index.DirectoryReader;
import org.apache.lucene.index.IndexWriter;
import org.apache.lucene.index.IndexWriterConfig;
import org.apache.lucene.index.Term;
import org.apache.lucene.search.IndexSearcher;
import org.apache.lucene.search.Query;
import org.apache.lucene.store.Directory;
import org.apache.lucene.store.FSDirectory;
import org.apache.lucene.util.Version;
import org.slf4j.cal10n.LocLogger;
import org.slf4j.cal10n.LocLoggerFactory;

/**
 * 封装lucene的基本功能,单例模式
 */
@SuppressWarnings("deprecation")
public final class LuceneUtils {

    private static ResourceManager resourceManager = new ResourceManager("com.torrerio.iportal.web.rest.resources.IPortalResource");
    private static LocLoggerFactory loggerFactory = new LocLoggerFactory(resourceManager);
    private static LocLogger logger = loggerFactory.getLocLogger(LuceneUtils.class);
    //lucene索引存放位置
    public static final String INDEX_DIR = Tool.getApplicationPath("./WEB-INF/lucene/indexs");
    public static final int MAX_SEARCH_SIZE = 100000;
    /**
     * These statics are filled in by the first successful getInstance and shared by every later
     * call.
     */
    private static Directory directory;
    private static Analyzer analyzer;
    private static IndexWriterConfig indexWriterConfig;
    /**
     * Replaced whenever a refresh finds a newer index version; the previous reader is closed at
     * that point.
     */
    private volatile DirectoryReader directoryReader;
    //只初始化一次的LuceneUtils实例
    private static LuceneUtils instance;
    private static IndexWriter indexWriter;

    private ReadWriteLock readWriteLock = new ReentrantReadWriteLock();
    //写锁，保证同一时刻只有一个线程写索引
    private Lock writeLock = readWriteLock.writeLock();


    /**
     * 以单例模式进行获取
     */
    public static synchronized LuceneUtils getInstance() {
        if (instance == null) {
            try {
                // If opening the directory fails, the error is logged and null is returned; the
                // next call tries again because instance is still null.
                directory = FSDirectory.open(new File(INDEX_DIR).toPath());
                analyzer = new StandardAnalyzer();
                indexWriterConfig = new IndexWriterConfig(analyzer);
                indexWriterConfig.setOpenMode(IndexWriterConfig.OpenMode.CREATE_OR_APPEND);
                // Buffered documents are flushed when either 20 MB of RAM or 10000 documents is
                // reached, whichever comes first.
                indexWriterConfig.setRAMBufferSizeMB(20);
                indexWriterConfig.setMaxBufferedDocs(10000);
                instance = new LuceneUtils();
            } catch (IOException e) {
                logger.warn(e.getMessage());
            }
        }
        return instance;
    }

    private LuceneUtils() {
    }

    /**
     * 刷新reader
     */
    private synchronized DirectoryReader refreshReader() {
        try {
            // The first call opens a reader over the directory; later calls keep the existing one.
            directoryReader = directoryReader != null ? directoryReader : DirectoryReader.open(directory);
            // openIfChanged returns null when nothing has changed; otherwise the old reader is
            // closed and the new one takes its place.
            DirectoryReader newReader = DirectoryReader.openIfChanged(directoryReader);
            if (newReader != null) {
                directoryReader.close();
                directoryReader = newReader;
            }
        } catch (IOException e) {
            // When opening fails, the writer is committed, which writes a commit point, and then a
            // reader is opened again if none exists yet.
            commitWriter(getIndexWriter());
            try {
                if (directoryReader == null) {
                    directoryReader = DirectoryReader.open(directory);
                }
            } catch (IOException ex) {
                logger.warn(ex.getMessage());
            }
        }
        return directoryReader;
    }

    /**
     * 获取lucene中indexwriter
     */
    private IndexWriter getIndexWriter() {
        //获取写锁，其他线程无法对其进行写操作，等到释放掉了写锁才可以
        writeLock.lock();
        try {
            // The writer is created once and reused; if creation fails, null is returned.
            if (indexWriter == null) {
                indexWriter = new IndexWriter(directory, indexWriterConfig);
            }
        } catch (IOException e) {
            logger.warn(e.getMessage());
        } finally {
            writeLock.unlock();
        }
        return indexWriter;
    }

    public synchronized IndexSearcher getIndexSearcher() {
        directoryReader = refreshReader();
        // Each call builds a new searcher over the newest reader available.
        return new IndexSearcher(directoryReader);
    }

    /**
     * 添加索引
     */
    public boolean addIndex(Document document) {
        IndexWriter indexWriter = null;
        boolean isSuccess = true;
        //获取写锁，其他线程无法对其进行写操作，等到释放掉了写锁才可以
        writeLock.lock();
        try {
            indexWriter = getIndexWriter();
            indexWriter.addDocument(document);
            // Committing after each add makes the document visible to the next reader refresh.
            indexWriter.commit();
        } catch (IOException e) {
            // Rollback discards uncommitted changes and closes the writer, so the static is
            // cleared and the next write creates a fresh writer.
            rollbackWriter(indexWriter);
            LuceneUtils.indexWriter = null;
            logger.warn(e.getMessage());
            return false;
        } finally {
            writeLock.unlock();
        }
        return isSuccess;
    }

    /**
     * 删除索引
     *
     * @param query 索引查询对象
     */
    public boolean deleteIndex(Query query) {
        if (query == null) {
            throw new IllegalArgumentException();
        }
        boolean isSuccess = true;
        //获取写锁，其他线程无法对其进行写操作，等到释放掉了写锁才可以
        writeLock.lock();
        try {
            IndexWriter indexWriter = getIndexWriter();
            indexWriter.deleteDocuments(query);
            // The deletion becomes visible to searchers only after this commit.
            indexWriter.commit();
        } catch (IOException e) {
            logger.warn(e.getMessage());
            return false;
        } finally {
            writeLock.unlock();
        }

        return isSuccess;

    }

    /**
     * 更新索引
     */
    public boolean updateIndex(Term term, Document document) {
        if (term == null || document == null) {
            throw new IllegalArgumentException();
        }

        boolean isSuccess = true;
        IndexWriter indexWriter = null;
        //获取写锁，其他线程无法对其进行写操作，等到释放掉了写锁才可以
        writeLock.lock();

        try {
            indexWriter = getIndexWriter();
            // No commit happens here; the update stays buffered until a later add, delete or
            // writer close commits it.
            indexWriter.updateDocument(term, document);
        } catch (IOException e) {
            logger.warn(e.getMessage());
            return false;
        } finally {
            writeLock.unlock();
        }
        return isSuccess;
    }

    /*
     * 回退IndexWriter
     */
    private void rollbackWriter(IndexWriter writer){
        try {
            writer.rollback();
        } catch (IOException e) {
            logger.warn(e.getMessage());
        }
    }

    /*
     * 提交IndexWriter
     */
    private void commitWriter(IndexWriter writer){
        try {
            writer.commit();
        } catch (IOException e) {
            logger.warn(e.getMessage());
        }
    }

    /**
     * 资源的释放
     */
    public void destroy() {
        try {
            // Closing the writer commits buffered changes, such as those from updateIndex, before
            // the directory is closed.
            if (indexWriter != null) {
                indexWriter.close();
            }
            directory.close();
            if (directoryReader != null) {
                directoryReader.close();
            }
        } catch (IOException e) {
            logger.warn(e.getMessage());
        }


    }

}
