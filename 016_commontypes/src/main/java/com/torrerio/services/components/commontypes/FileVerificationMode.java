/*
 * Chooses whether a file is checked by its size or by its MD5 value.
 */
package com.torrerio.services.components.commontypes;

public enum FileVerificationMode {
	
	/**
	 * 以文件大小为校验的方式。
	 */
	FILESIZE,
	
	/**
	 * 以文件的MD5值为校验的方式。
	 */
	MD5

}
