/*
 * Turns storage IDs into relative file paths and allocates new IDs by finding room in a
 * fixed-depth directory tree. With levelCount 2, data files sit two directory levels below the
 * base, and an ID is the two directory names and the file name joined by underscores, without
 * .data. findDataFileSlot walks the tree depth first and creates a random directory when the
 * existing ones are full; createID then rebuilds the ID from the chosen file's path.
 */
package com.torrerio.iportal.web.utils.filestorage;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.util.UUID;

import org.apache.commons.lang3.RandomStringUtils;

/**
 * 处理存储ID。
 * 该工具将ID与要存储到文件名的信息做了一些转换
 * 将ID转换到文件路径，文件路径是将ID作为目录或文件，递归型扁平化目录结构。例如存储ID“abcde_abcde”，则其路径为“abcde/abcde.data”。
 * 同时，该工具类方便在此基础上添加分区。
 *
 */
public class IDParser {
	
	private FileFilter dirFilter = new FileFilter(){

		@Override
		public boolean accept(File pathname) {
			return pathname.isDirectory();
		}
		
	};
	
	private FileFilter dataFileFilter = new FileFilter(){

		@Override
		public boolean accept(File pathname) {
			return pathname.getName().endsWith(FileStorageImpl.DATA_POSTFIX);
		}
		
	};

	/**
	 * Limit on subdirectories per directory below the top level and on .data files per leaf
	 * directory.
	 */
	private int maxFilesPerDir = 1000;
	private int levelCount = 2;

	/**
	 * Only the first levelCount underscores become separators, so underscores inside the file name
	 * survive: x_y_a_b becomes x/y/a_b.
	 */
	public String idToFilePath(String ID) {
		String result = ID;
		for (int i = 0; i < levelCount; i++) {
			result = result.replaceFirst("_", "/");
		}
		return result;
	}
	
	/**
	 * Example: a slot at base/d1/d2/a_b_c_d_e.data yields d1_d2_a_b_c_d_e once the parent names
	 * are prefixed and .data is stripped.
	 */
	public String createID(String basePath) {
		File baseDir = new File(basePath);
		if (!baseDir.exists()) {
			// 该目录不存在，尝试建立
			baseDir.mkdirs();
		}
		File finalSlot = findDataFileSlot(baseDir, 0, levelCount);
		String result = finalSlot.getName();
		for (int i = 0; i < levelCount; i++) {
			result = finalSlot.getParentFile().getName() + '_' + result;
			finalSlot = finalSlot.getParentFile();
		}
		result = result.substring(0, result.length() - FileStorageImpl.DATA_POSTFIX.length());
		return result;
	}

	/**
	 * 
	 * @param baseDir
	 * @param currentLevel
	 *            current directory level
	 * @param finalLevel
	 *            level at which data files are created
	 * @return null if reach maxFilesPerDir in current level.
	 */
	private File findDataFileSlot(File baseDir, int currentLevel, int finalLevel) {
		if (currentLevel < finalLevel) {
			File[] subDirs = baseDir.listFiles(dirFilter);
			boolean isFound = false;
			File subResult=null;
			for (int i = 0; i < subDirs.length; i++) {
				subResult = findDataFileSlot(subDirs[i], currentLevel + 1, finalLevel);
				if (null != subResult) {
					isFound = true;
					break;
				}
			}
			// When no subdirectory has room, a new random one is made if this level holds fewer
			// than maxFilesPerDir directories; level 0 is exempt, so the top level always grows
			// and the search from there never returns null.
			if (!isFound) {
				// check if need create a new dir in current path
				if (subDirs.length < maxFilesPerDir || 0==currentLevel) {
					// still can create dir in current level
					return findDataFileSlot(createRandomDir(baseDir), currentLevel + 1, finalLevel);
				}else{
					return null;
				}
			}else{
				return subResult;
			}

		} else {
			// finalLevel
			File[] dataFiles = baseDir.listFiles(dataFileFilter);
			// A leaf directory accepts a new file only while it holds fewer than maxFilesPerDir
			// .data files.
			if(dataFiles.length<maxFilesPerDir){
				return createDataFile(baseDir);
			}else{
				return null;
			}
		}

	}

	/**
	 * used in decide next level，make random dirPath
	 * @param baseDir
	 */
	private File createRandomDir(File baseDir) {
		while (true) {
			// Eight characters drawn from lowercase letters and digits, retried until the name is
			// unused.
			String filekey = RandomStringUtils.random(8, "abcdefghijklmnopqrstuvwxyz0123456789");
			File tmpFile = new File(baseDir.getAbsoluteFile() + "/" + filekey);
			if (!tmpFile.exists()) {
				tmpFile.mkdirs();
				return tmpFile;
			}
		}
	}

	/**
	 * create a data file in baseDir
	 * @param baseDir
	 */
	private File createDataFile(File baseDir) {
		while (true) {
			// Dashes become underscores so that only the two leading directory names are split off
			// by idToFilePath.
			String uuid = UUID.randomUUID().toString().replace('-', '_');
			File dataFile = new File(baseDir, uuid + FileStorageImpl.DATA_POSTFIX);
			if (!dataFile.exists()) {

				try {
					dataFile.createNewFile();
				} catch (IOException e) {
					e.printStackTrace();
				}
				return dataFile;
			}
		}
	}
	
	/**
	 * Allocates two IDs under a fixed local path.
	 */
	public static void main(String[] args){
		IDParser test=new IDParser();
		for(int i=0;i<2;i++){
			test.createID("E:/datastore");
		}
	}

	
}
