/*
 * Stores byte streams as files under a base directory, each addressed by a string ID that maps to
 * a nested path, and tracks running transfers so their progress can be polled. create reserves a
 * fresh ID and an empty data file. add, update and delete take the per-ID in-memory write lock and
 * then a file-level lock, while output takes the in-memory read lock, and all four hand the copy
 * to a StorageOperation. Each transfer is registered in two shared maps keyed by operation ID, so
 * getProgress can find it by operation ID or by storage ID. The four per-ID methods only try their
 * locks, so a busy ID fails at once with FileLockException instead of waiting.
 */
package com.torrerio.iportal.web.utils.filestorage;

import com.torrerio.iportal.web.commontypes.StoredItemInfo;
import com.torrerio.iportal.web.rest.resources.FileStorageResource;
import com.torrerio.iportal.web.utils.filestorage.interfaces.IdRWLock;
import com.torrerio.iportal.web.utils.filestorage.interfaces.Storage;
import com.torrerio.services.util.ResourceManager;
import com.torrerio.services.util.Tool;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.nio.channels.FileLock;
import java.util.Date;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.Lock;

import org.apache.commons.lang3.StringUtils;

/**
 * storage of infomation by file
 *
 */
public class FileStorageImpl implements Storage {

	/**
	 * Suffix of legacy data files, which getFileById looks up directly under the base path for IDs
	 * that contain no path separator.
	 */
	public static final String OLD_DATA_POSTFIX = ".b";
	public static final String DATA_POSTFIX = ".data";
	public static final String DATA_LOCK_POSTFIX = ".lock";
	/**
	 * Suffix of the sibling file that update writes into before it replaces the original.
	 */
	public static final String DATA_UPDATE_POSTFIX = ".update";
	private String basePath;

	private static ResourceManager resourceManager = new ResourceManager("com.torrerio.iportal.web.rest.resources.FileStorageResource");
	/**
	 * Maps IDs to relative paths and allocates new IDs in the directory tree.
	 */
	private IDParser idParser = new IDParser();

	/**
	 * Per-ID read/write locks shared by every operation on this instance; create uses the key "-1"
	 * to serialize ID allocation.
	 */
	private IdRWLock rwLock = new IdRWLockImpl();
	/**
	 * Running transfers keyed by operation ID; output removes its entry when done, while entries
	 * from add and update are removed only when getProgress sees them reach 100.
	 */
	private Map<String, StorageOperation> operations = new ConcurrentHashMap<String, StorageOperation>();
	/**
	 * Operation ID to storage ID, kept in step with operations so getProgress can look up a
	 * transfer by storage ID.
	 */
	private Map<String, String> operationPaths = new ConcurrentHashMap<String, String>();;

	public FileStorageImpl() {
	}

	public FileStorageImpl(String basePath) {
		setBasePath(Tool.getApplicationPath(basePath));
	}


	/**
	 * A blank path is rejected with an exception; otherwise the path is set through setBasePath,
	 * and the method always returns false.
	 */
	public boolean setConfig(String basePath) throws Exception{
		if(StringUtils.isNotBlank(basePath)) {
			setBasePath(basePath);
			return false;
		}else {
			throw new Exception("配置文件路径异常");
		}
	}

	/**
	 * Allocates a new ID and its empty data file. The method is synchronized and also waits for
	 * the write lock on key "-1"; the OS lock on index.cfg then keeps other processes sharing the
	 * base path from allocating at the same time, and if that lock is held elsewhere an empty
	 * string comes back instead of an ID.
	 */
	public synchronized String create() throws IOException {

		Lock createIndexLock = rwLock.lockWriteInterruptibly("-1");
		try {
			File indexFile = new File(getBasePath(), "index.cfg");
			if (!indexFile.getParentFile().exists()) {
				if (!indexFile.getParentFile().mkdirs())
					throw new IOException("创建目录失败");
			}
			if (!indexFile.exists()) {

				indexFile.createNewFile();
			}
			RandomAccessFile randomAccessFile = new RandomAccessFile(indexFile, "rws");
			// tryLock returns null instead of waiting when another process holds the lock.
			FileLock lock = randomAccessFile.getChannel().tryLock();

			if (null == lock) {
				// 锁定失败;
				return "";
			}

			String id = idParser.createID(getBasePath());

			lock.release();
			randomAccessFile.close();

			return id;
		} finally {
			rwLock.releaseLock("-1", createIndexLock);
		}

	}

	/**
	 * Writes the stream into the data file for id, creating the file and its directories if
	 * needed; contentLength caps the bytes copied, -1 meaning no cap, and a failed copy deletes
	 * the file.
	 */
	public void add(String id, InputStream ins, String operationID, long contentLength) throws Exception {
		this.checkId(id);
		Lock lock = rwLock.lockWrite(id);
		if (null == lock) {
			throw new FileLockException(resourceManager.getMessage(FileStorageResource.STORE_ID_LOCKED_THREAD, id));
		}

		try {
			File file = this.getFileById(id);
			if (!file.exists()) {

				if (!file.getParentFile().exists()) {
					file.getParentFile().mkdirs();
				}

				file.createNewFile();

			}

			FileRWLock filerwLock = new FileRWLock(file);
			// Without a caller-supplied operation ID the transfer gets a random one, so it can
			// then only be polled by storage ID.
			if (StringUtils.isEmpty(operationID)) {
				operationID = UUID.randomUUID().toString();
			}

			try {
				if (null == filerwLock.lockWrite()) {
					throw new FileLockException(resourceManager.getMessage(FileStorageResource.STORE_ID_LOCKED_PROCESS, id));
				}

				// Deleting on failure means a failed add leaves no partial data file behind.
				StorageOperation operation = new StorageOperation(ins, null, operationID, file, StorageOperationType.IN) {
					@Override
					protected void onFailHandler() {
						f.delete();
					}

				};
				operation.setTrans(0, contentLength);
				this.registerOperation(operationID, id, operation);
				operation.execute();
			} finally {
				filerwLock.unLock();
			}

		} finally {
			rwLock.releaseLock(id, lock);
		}
	}


	/**
	 * Fails with FileNotFoundException if the file is missing, and with IOException if the OS
	 * delete returns false; the file-level write lock is held during the delete.
	 */
	public void delete(String id) throws Exception {

		this.checkId(id);
		Lock lock = rwLock.lockWrite(id);
		if (null == lock) {
			throw new FileLockException(resourceManager.getMessage(FileStorageResource.STORE_ID_LOCKED_THREAD, id));
		}

		try {
			File file = this.getFileById(id);
			if (!file.exists()) {
				throw new FileNotFoundException(resourceManager.getMessage(FileStorageResource.STORE_ID_NOTEXIST, id));
			}

			FileRWLock filerwlock = new FileRWLock(file);

			try {
				if (null == filerwlock.lockWrite()) {
					throw new FileLockException(resourceManager.getMessage(FileStorageResource.STORE_ID_LOCKED_PROCESS, id));
				}

				if (!file.delete()) {
					throw new IOException(resourceManager.getMessage(FileStorageResource.STORE_TRANSFORM_FAILED));
				}
			} finally {
				filerwlock.unLock();
			}

		} finally {
			rwLock.releaseLock(id, lock);
		}

	}

	/**
	 * Replaces the content of an existing ID without touching it until the copy succeeds: the new
	 * bytes go into a sibling .update file, which replaces the original on success and is deleted
	 * on failure so the original stays.
	 */
	public void update(String id, InputStream ins, String operationID, long contentLength) throws Exception {

		this.checkId(id);
		Lock lock = rwLock.lockWrite(id);
		if (null == lock) {
			throw new FileLockException(resourceManager.getMessage(FileStorageResource.STORE_ID_LOCKED_THREAD, id));
		}

		try {
			File file = this.getFileById(id);
			if (!file.exists()) {
				throw new FileNotFoundException(resourceManager.getMessage(FileStorageResource.STORE_ID_NOTEXIST, id));
			}

			FileRWLock filerwLock = new FileRWLock(file);

			if (StringUtils.isEmpty(operationID)) {
				operationID = UUID.randomUUID().toString();
			}

			try {
				if (null == filerwLock.lockWrite()) {
					throw new FileLockException(resourceManager.getMessage(FileStorageResource.STORE_ID_LOCKED_PROCESS, id));
				}

				StorageOperation operation = new StorageOperation(ins, null, operationID, file, StorageOperationType.IN) {
					@Override
					protected void preHandler() {
						// preHandler runs before the copy, so swapping f makes doTransform write
						// to the .update file, e.g. a/b/c.data becomes a/b/c.data.update.
						File updateFile = new File(this.filePath + DATA_UPDATE_POSTFIX);
						try {
							updateFile.createNewFile();
							this.f = updateFile;
						} catch (IOException e) {
							e.printStackTrace();
						}
					}

					@Override
					protected void onFailHandler() {
						File updateFile = new File(this.filePath + DATA_UPDATE_POSTFIX);
						if (updateFile.exists()) {
							updateFile.delete();
						}
					}

					@Override
					protected void onSuccessHandler() {
						File originFile = new File(this.filePath);
						File updateFile = new File(this.filePath + DATA_UPDATE_POSTFIX);
						// The original is deleted first because File.renameTo is not guaranteed to
						// replace an existing file.
						if (originFile.exists() && updateFile.exists()) {
							originFile.delete();
							updateFile.renameTo(originFile);
						}
					}

				};
				operation.setTrans(0, contentLength);
				this.registerOperation(operationID, id, operation);
				operation.execute();
			} finally {
				filerwLock.unLock();
			}

		} finally {
			rwLock.releaseLock(id, lock);

		}
	}

	/**
	 * Copies stored bytes to ous: trans_start bytes are skipped, and trans_end caps how many bytes
	 * are copied after that skip rather than marking an end offset, so start 100 and end 50 copy
	 * bytes 100 to 149. The operation is unregistered when it finishes, whether or not it
	 * succeeded.
	 */
	public void output(String id, OutputStream ous, long trans_start, long trans_end, String operationID) throws Exception {

		this.checkId(id);
		Lock lock = rwLock.lockRead(id);
		if (null == lock) {
			throw new FileLockException(resourceManager.getMessage(FileStorageResource.STORE_ID_LOCKED_THREAD, id));
		}

		try {
			File file = this.getFileById(id);
			if (!file.exists()) {
				throw new FileNotFoundException(resourceManager.getMessage(FileStorageResource.STORE_ID_NOTEXIST, id));
			}

			FileRWLock filerwLock = new FileRWLock(file);
			if (StringUtils.isEmpty(operationID)) {
				operationID = UUID.randomUUID().toString();
			}

			try {
				// getReadLockCount counts every holder and waiter on the ID, so the file read lock
				// is taken only when this thread is the sole one registered.
				if (rwLock.getReadLockCount(id) == 1) {
					if (null == filerwLock.lockReader()) {
						throw new FileLockException(resourceManager.getMessage(FileStorageResource.STORE_ID_LOCKED_PROCESS, id));
					}
				}
				StorageOperation operation = new StorageOperation(null, ous, operationID, file, StorageOperationType.OUT);
				operation.setTrans(trans_start, trans_end);
				this.registerOperation(operationID, id, operation);
				operation.execute();
			} finally {
				filerwLock.unLock();
				this.removeOperation(operationID);
			}

		} finally {
			rwLock.releaseLock(id, lock);
		}
	}

	/**
	 * Rejects a null or empty ID before any lock is taken.
	 */
	private void checkId(String id) throws IllegalArgumentException {
		if (StringUtils.isEmpty(id)) {
			throw new IllegalArgumentException(resourceManager.getMessage(FileStorageResource.STORE_ID_WRONG, id));
		}
	}


	/**
	 * Accepts either an operation ID or a storage ID; a storage ID is resolved by scanning
	 * operationPaths for the first operation on it. Returns 0 when nothing matches, and a result
	 * of exactly 100 also unregisters the operation, so a later call returns 0.
	 */
	@Override
	public double getProgress(String Id) {

		String operationId = Id;
		if (!operations.containsKey(operationId)) {
			for (Map.Entry<String, String> entry : operationPaths.entrySet()) {
				if (Id.equals(entry.getValue())) {
					operationId = entry.getKey();
					break;
				}
			}
		}

		if (StringUtils.isBlank(operationId) || null == operations.get(operationId)) {
			return 0;
		} else {
			if (100 == operations.get(operationId).getProgress()) {
				removeOperation(operationId);
				return 100;
			} else {
				return operations.get(operationId).getProgress();
			}
		}
	}

	/**
	 * Fills id, time, size and OK status only when the file exists; a missing file or any error,
	 * such as a rejected path, returns the info with those fields at their defaults.
	 */
	@Override
	public StoredItemInfo getStoredItemInfo(String sourceID){
		StoredItemInfo storedItemInfo = new StoredItemInfo();
		File file = null;
		try {
			file = getFileById(sourceID);
			if (file.exists()) {
				storedItemInfo.id = sourceID;
				storedItemInfo.lastModfiedTime = new Date(file.lastModified());
				storedItemInfo.size = file.length();
				storedItemInfo.status = StoredItemInfo.Status.OK;
			}
		} catch (Exception e) {
			//不存在或无权访问
		}

		return storedItemInfo;
	}

	/**
	 * Reusing an operation ID replaces the earlier entry in both maps.
	 */
	private void registerOperation(String operationID, String id, StorageOperation operation) {
		this.operationPaths.put(operationID, id);
		this.operations.put(operationID, operation);
	}

	private StorageOperation removeOperation(String operationID) {
		if (operations.containsKey(operationID)) {
			StorageOperation operation = operations.remove(operationID);
			if (operationPaths.containsKey(operationID)) {
				operationPaths.remove(operationID);
			}
			return operation;
		} else {
			return null;
		}
	}


	/**
	 * Resolves an ID to its file. An ID without slashes or backslashes first checks for a legacy
	 * file named basePath + id + ".b"; otherwise idToFilePath turns the first two underscores into
	 * separators, so x_y_a_b becomes basePath/x/y/a_b.data. The canonical path must stay inside
	 * the base directory: _.._y becomes /../y.data, which leaves it and is rejected with
	 * IllegalArgumentException.
	 */
	private File getFileById(String id) throws Exception {
		//检查该路径是否存在旧版的id，兼容一下
		if (id.indexOf('/') < 0 && id.indexOf('\\') < 0) {
			String oldIdName = getBasePath() + id + OLD_DATA_POSTFIX;
			File oldFile = new File(oldIdName);
			if (oldFile.exists()) {
				return oldFile;
			}
		}
		String path = getBasePath() + "/" + idParser.idToFilePath(id) + DATA_POSTFIX;
		File file = new File(path);
		File baseDir = new File(getBasePath()).getCanonicalFile();
		if (!file.getCanonicalFile().toPath().startsWith(baseDir.toPath())) {
			throw new IllegalArgumentException(resourceManager.getMessage(FileStorageResource.STORE_ID_WRONG, id));
		}
		return file;
	}


	/*
	 * getter and setter
	 */
	public String getBasePath() {
		return this.basePath;
	}

	public void setBasePath(String basePath) {
		this.basePath = Tool.getApplicationPath(basePath);

	}

	/**
	 * 存储任务（文件的写入与读出）
	 *
	 */
	public class StorageOperation {
		public InputStream ins;
		public OutputStream outs;
		public String operationID;
		/**
		 * The file actually read or written; update's preHandler swaps it for the .update file,
		 * while filePath keeps the original path.
		 */
		public File f;
		public String filePath;
		private StorageOperationType type;

		/**
		 * transStart is the number of bytes skipped before copying; transEnd caps the bytes copied
		 * after the skip, -1 meaning no cap; transferred counts bytes copied so far and feeds
		 * getProgress.
		 */
		private long transStart = 0;
		private long transEnd = Long.MAX_VALUE;
		private long transferred = 0;

		public StorageOperation(InputStream ins, OutputStream outs, String operationID, File file, StorageOperationType type) {
			this.ins = ins;
			this.outs = outs;
			this.operationID = operationID;
			this.f = file;
			this.filePath = file.getAbsolutePath();
			this.type = type;
		}

		/**
		 * 转换前的准备工作
		 */
		protected void preHandler() {
		}

		protected void onSuccessHandler() {
		}

		protected void onFailHandler() {
		}

		/**
		 * Opens the file side of the copy from type, writing for IN and reading for OUT, then
		 * copies in 1 KiB chunks and flushes each one. Any exception makes it return false instead
		 * of throwing, and only the stream it opened itself is closed, so the caller's stream
		 * stays open.
		 */
		protected boolean doTransform() {

			boolean success = false;
			byte[] buffer = new byte[1024];
			int length;
			try {
				if (type == StorageOperationType.IN) {
					outs = new FileOutputStream(this.f);
				} else {
					ins = new FileInputStream(this.f);
				}

				if (null == ins || null == outs) {
					return false;
				}

				transferred = 0;
				ins.skip(transStart);
				while ((length = ins.read(buffer)) != -1) {
					transferred += length;
					// With transEnd 1500, the second 1024-byte read brings transferred to 2048, so
					// length becomes 1024 - 548 = 476 and transferred is set back to 1500; later
					// reads write zero bytes until the input ends.
					if (-1 != transEnd && transferred > transEnd) {
						// 只写入到 transEnd 为止的部分
						length = (int) (length - (transferred - transEnd));
						transferred = transEnd;
					}
					outs.write(buffer, 0, length);
					outs.flush();
				}
				success = true;

			} catch (Exception e) {
			} finally {
				try {
					if (type == StorageOperationType.IN && null != outs) {
						outs.close();
						outs = null;
					} else if (type == StorageOperationType.OUT && null != ins) {
						ins.close();
						ins = null;
					}
				} catch (IOException e) {
				}
			}

			return success;

		}



		/**
		 * The failure hook runs before the IOException is thrown, so any cleanup is done by the
		 * time the caller sees the error.
		 */
		public void execute() throws IOException {
			this.preHandler();
			if (this.doTransform()) {
				this.onSuccessHandler();
			} else {
				this.onFailHandler();
				throw new IOException(resourceManager.getMessage(FileStorageResource.STORE_TRANSFORM_FAILED));
			}
		}

		/**
		 * Percent of transEnd copied, e.g. 512 of 2048 gives 25.0; a transEnd of 0 or -1 gives 0.
		 */
		public double getProgress() {
			if (transEnd > 0) {
				return ((double) (transferred * 100) / transEnd);
			} else {
				return 0;
			}
		}

		public void setTrans(long start, long end) {
			transStart = start;
			transEnd = end;
		}
	}
}
