/*
 * Creates file items that write one upload into a single disk file. That file is either a new temp
 * file or a file given by the caller to extend. The constructor picks a unique temp name, append
 * switches the factory to extending a given file, and createItem builds the matching item bound to
 * the shared store location. When an upload fails, uploadingException closes the current item's
 * stream, then records the stored size and the MD5 of the file.
 */
package com.torrerio.services.rest.management;

import ch.qos.cal10n.IMessageConveyor;
import ch.qos.cal10n.MessageConveyor;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Locale;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.commons.codec.digest.DigestUtils;
import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.disk.DiskFileItemFactory;
import org.apache.commons.io.IOUtils;
import org.slf4j.cal10n.LocLogger;
import org.slf4j.cal10n.LocLoggerFactory;

public class AppendableSingleDiskFileItemFactory extends DiskFileItemFactory {
	/**
	 * Fixed for the life of the JVM, so every temp name from this process shares a prefix; the
	 * counter below keeps each name distinct.
	 */
	private static final String randomPrefix = UUID.randomUUID().toString().replace('-', '_');
	private static final AtomicInteger counter = new AtomicInteger(0);

	// I18n的信息转换器
	private IMessageConveyor messageConveyor = new MessageConveyor(Locale.getDefault());

	// I18n的LOG信息使用工厂对象进行配置
	private LocLoggerFactory locLoggerFactory = new LocLoggerFactory(this.messageConveyor);

	// 取得LOG对象。
	private LocLogger logger = locLoggerFactory.getLocLogger(this.getClass());
	/**
	 * Shared target for every item this factory creates; it defaults to the temp file chosen in
	 * the constructor.
	 */
	private File storeLocation = null;
	/**
	 * Only append sets this, and nothing resets it, so every later item is also created in append
	 * mode.
	 */
	private boolean appending = false;
	/**
	 * The most recently created item; uploadingException acts only on this one.
	 */
	private DirectlyWriteToFileItem currentItem;

	/**
	 * Filled in only by uploadingException; it stays zero before that and is reset to zero when
	 * hashing fails.
	 */
	private long uploadedByteCount;
	private String uploadedDataMD5;

	public AppendableSingleDiskFileItemFactory() {
		File newStorageFile = null;
		File repository = super.getRepository();
		// If the superclass has no repository, the JVM temp directory is used instead.
		if (repository == null) {
			repository = new File(System.getProperty("java.io.tmpdir"));
		}

		// For example, the eighth factory built gives upload_<prefix>_00000007.tmp.
		String filename = String.format("upload_%s_%s.tmp", randomPrefix, nextSequenceNumber());

		newStorageFile = new File(repository, filename);
		this.storeLocation = newStorageFile;
	}

	/**
	 * Must be called before createItem to take effect; after that the temp file chosen in the
	 * constructor is no longer used.
	 */
	public AppendableSingleDiskFileItemFactory append(File file) {
		this.appending = true;
		this.storeLocation = file;
		return this;
	}

	@Override
	public FileItem createItem(String fieldName, String contentType, boolean isFormField, String fileName) {
		FileItem disk = null;
		DirectlyWriteToFileItem currentItem;
		// AppendDiskFileItem opens its stream in append mode and AppendableDiskFileItem truncates;
		// both then get the same store location.
		if (this.appending) {
			disk = new AppendDiskFileItem(fieldName, contentType, isFormField, fileName, this.getRepository())
					.append(this.storeLocation);
			currentItem = (DirectlyWriteToFileItem) disk;
		} else {
			disk = new AppendableDiskFileItem(fieldName, contentType, isFormField, fileName, this.getRepository());
			currentItem = (DirectlyWriteToFileItem) disk;
		}
		this.currentItem = currentItem;
		// In append mode this repeats what append(File) already set; in the other branch it is the
		// only place the item gets its target file.
		this.currentItem.setStoreLocation(this.storeLocation);
		return disk;
	}

	public long getUploadedByteCount() {
		return this.uploadedByteCount;
	}

	public String getUploadedDataMD5() {
		return this.uploadedDataMD5;
	}

	public File getStoreLocation() {
		return storeLocation;
	}

	private static String nextSequenceNumber() {
		// getAndIncrement gives each caller a different number, even across threads.
		int sequence = counter.getAndIncrement();
		String number = Integer.toString(sequence);
		// Left-pads to eight digits: 42 gives "0000000042", and substring(2) leaves "00000042".
		// From 100000000 up, the number is used unchanged.
		if (sequence < 100000000) {
			// 左侧补零到 8 位
			number = ("00000000" + number).substring(number.length());
		}
		return number;
	}

	public void uploadingException() {
		// Does nothing if no item has been created yet.
		if (this.currentItem != null) {
			this.currentItem.uploadingException();
			File storeLocation = this.getStoreLocation();
			boolean discarded = false;
			try {
				// If the stream cannot be obtained, the method returns before measuring or hashing
				// anything.
				OutputStream output = this.currentItem.getOutputStream();
				IOUtils.closeQuietly(output);
			} catch (IOException e1) {
				this.logger.debug(e1.getMessage(), e1);
				return;
			}

			if (storeLocation.exists()) {
				// The size is read from the file itself, so in append mode it includes content
				// written before this upload.
				this.uploadedByteCount = storeLocation.length();
				// 计算md5，失败时丢弃已上传的内容
				try {
					try (InputStream input = new FileInputStream(storeLocation);) {
						this.uploadedDataMD5 = DigestUtils.md5Hex(input);
					} catch (IOException e) {
						this.logger.debug(e.getMessage(), e);
						this.uploadedByteCount = 0;
						this.uploadedDataMD5 = null;
						return;
					}
					// Reached only when hashing succeeds, and it stops the finally block from
					// calling discard; when hashing fails, discard is called.
					discarded = true;
				} finally {
					try {
						if (!discarded) {
							this.currentItem.discard();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
	}
}
