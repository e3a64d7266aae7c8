/*
 * Direction of a StorageOperation: IN writes the file, OUT reads it.
 */
package com.torrerio.iportal.web.utils.filestorage;

public enum StorageOperationType {
	IN, OUT;
}
