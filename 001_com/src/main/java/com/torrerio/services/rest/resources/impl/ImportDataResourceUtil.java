/*
 * Receives a multipart upload into a fileuploads directory and deletes such uploads later.
 * uploadFile gets its four collaborators from static strategy fields: the item factory, the upload
 * parser, the directory resolver and the name-prefix generator. The protected setters replace
 * these for the whole process, so a test that swaps one must put the default back. A file saved
 * under the resolved fileuploads directory passes the directory-name check that deleteUploadFile
 * applies before deleting.
 */
package com.torrerio.services.rest.resources.impl;

import com.torrerio.services.util.Tool;

import java.io.File;
import java.util.List;
import java.util.Random;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.FileItemFactory;
import org.apache.commons.fileupload.disk.DiskFileItemFactory;
import org.apache.commons.fileupload.servlet.ServletFileUpload;
import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;

/**
 * 导入大数据的工具类
 */
public class ImportDataResourceUtil {


	private static final String uploadDirName = "fileuploads";
	
	private static final String uploadDirPath = "./" + uploadDirName;

	/**
	 * FileItemFactory的工厂接口! 可替换，方便单独测试文件上传.
	 */
	interface MockFileItemFactory {
		FileItemFactory getFileItemFactory();
	}

	private static MockFileItemFactory fileItemFactory = new MockFileItemFactory() {
		public FileItemFactory getFileItemFactory() {
			return new DiskFileItemFactory();
		}
	};

	protected static void setFactroy(MockFileItemFactory factory) {
		ImportDataResourceUtil.fileItemFactory = factory;

	}

	/**
	 * 获取ServletFileUpload的工厂接口！ 可替换，方便单独测试文件上传
	 */
	interface ServletFileUploadFactory {
		ServletFileUpload getFileUpload(FileItemFactory fileFactory);
	}

	private static ServletFileUploadFactory fileUploadFactory = new ServletFileUploadFactory() {
		public ServletFileUpload getFileUpload(FileItemFactory fileFactory) {
			return new ServletFileUpload(fileFactory);
		}
	};

	protected static void setFileUploadFactory(
			ServletFileUploadFactory fileUploadFactory) {
		ImportDataResourceUtil.fileUploadFactory = fileUploadFactory;

	}

	/**
	 * 获取文件存放的路径的接口！ 可替换，方便单独测试时获取文件路径
	 */
	interface GetPathFactory {
		String getUrl(String path);
	}

	private static GetPathFactory pathFactory = new ImportDataResourceUtil.GetPathFactory() {
		public String getUrl(String path) {
			return Tool.getApplicationPath(path);
		}
	};

	protected static void setFilePath(GetPathFactory filePath) {
		ImportDataResourceUtil.pathFactory = filePath;
	}

	// 随机生成文件命令的接口以及实现
	interface RandomCodeCreaterFactory {
		String getRandomCode();
	}

	private static RandomCodeCreaterFactory randomCodeCreater = new RandomCodeCreaterFactory() {
		public String getRandomCode() {
			Random random = new Random();
			// Random does not override hashCode, so this is the identity hash of a fresh Random
			// object, not a number drawn from it; a hash of 366712642 with upload a.csv names the
			// file 366712642a.csv.
			return String.valueOf(random.hashCode());
		}
	};

	protected static void setRandomCodeCreater(
			RandomCodeCreaterFactory randomCodeCreaterFactory) {
		ImportDataResourceUtil.randomCodeCreater = randomCodeCreaterFactory;
	}

	/**
	 * 删除上传文件的工具类
	 * 
	 * @param filepath 文件的路径
	 * **/
	public static void deleteUploadFile(String filepath) {
		File file = new File(filepath);
		try {
			if(file.exists()){
				//防止误删
				File currentFile=file.getParentFile();
				// Deletion only happens when the parent or grandparent directory is named
				// fileuploads, ignoring case: .../fileuploads/a.csv and .../FileUploads/sub/a.csv
				// qualify, while .../data/a.csv is left alone. A path whose parent does not match
				// and that has no grandparent makes getParentFile return null, and that exception
				// ends up as the IllegalArgumentException below.
				if(uploadDirName.equalsIgnoreCase(currentFile.getName())||uploadDirName.equalsIgnoreCase(currentFile.getParentFile().getName())){
					FileUtils.deleteQuietly(file);
				}
			
			}

		} catch (Exception e) {
			// Every failure gets this single message, and the original exception is not attached
			// as the cause.
			throw new IllegalArgumentException("failed to delete file");
		}
	}

	/**
	 * Parses the whole request, saves only the first item that is not a form field and returns
	 * that file, so later file fields are ignored; returns null when no file field is present.
	 * Exceptions from parseRequest propagate unchanged, while any failure during saving becomes
	 * IllegalArgumentException.
	 */
	public static File uploadFile(HttpServletRequest request) throws Exception {
		// 获取FileItemFactory对象
		FileItemFactory factory = fileItemFactory.getFileItemFactory();
		// 获取ServletFileUpload对象
		ServletFileUpload upload = fileUploadFactory.getFileUpload(factory);
		// 设置请求数据的字符集
		upload.setHeaderEncoding("utf-8");
		@SuppressWarnings("unchecked")
		List<FileItem> formlist = upload.parseRequest(request);
		for (FileItem item : formlist) {
			// 只处理文件域，返回第一个上传的文件
			if (!item.isFormField()) {

				String filename = FilenameUtils.getName(item.getName());// 获取上传文件的文件名
				try {
					// The directory is resolved and created on each upload, so a missing folder is
					// created on first use.
					String url=pathFactory.getUrl(uploadDirPath);
					File file = new File(url);
					if (!file.exists()) {
						file.mkdirs();// 创建文件的根目录
					}
					// 生成带随机前缀的文件
					File realfile = FileUtils.getFile(file, randomCodeCreater
							.getRandomCode()
							+ filename);
					item.write(realfile);
					return realfile;
				} catch (Exception ex) {
					throw new IllegalArgumentException(
							"Failed to upload the file");
				}
			}
		}
		return null;
	}

}
