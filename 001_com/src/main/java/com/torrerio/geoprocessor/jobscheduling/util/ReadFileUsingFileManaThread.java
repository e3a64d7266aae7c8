/*
 * A thread that reads a file through FileManager. It leaves the content and a status message
 * ("success" or an error text) in fields for the getters to read after run ends.
 */
package com.torrerio.geoprocessor.jobscheduling.util;

import com.torrerio.geoprocessor.jobscheduling.resource.FileManager;

public class ReadFileUsingFileManaThread extends Thread
{
	private String filePath = "";
	private String fileContent = "";
	private String msg = "";

	public ReadFileUsingFileManaThread(String filePath)
	{
		this.filePath = filePath;
	}

	@Override
	public void run()
	{
		if (this.filePath.trim().length() <= 0)
		{
			this.msg = "需要指定读取的文件路径";
			return;
		}
		FileManager fileManager = new FileManager();
		String result = "";
		try
		{
			result = fileManager.readFile(this.filePath);
		}
		catch (Exception e)
		{
			this.msg = e.getMessage();
		}
		// An empty message means readFile did not throw. On failure the content stays empty,
		// because result is still "".
		if (this.msg.length() <= 0) {
			this.msg = "success";
		}
		this.fileContent = result;
	}

	public String getFileContent()
	{
		return this.fileContent;
	}

	public String getMsg()
	{
		return this.msg;
	}
}
