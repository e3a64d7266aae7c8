/*
 * Records one project name in an XML properties file, keyed by project id, and rejects a name that
 * is already used. run delegates to writeInfoToProLis and stores "success" or the exception
 * message. Because that method is static synchronized, every caller in the JVM serializes on the
 * class lock while it reads, checks and rewrites the file.
 */
package com.torrerio.geoprocessor.jobscheduling.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Iterator;
import java.util.Properties;

@SuppressWarnings("unused")
public class ProjectListWriteThread extends Thread
{

	private String fileId;
	private String projectName;
	private String filePath;
	/**
	 * Remains "false" while the write has not completed.
	 */
	private String result = "false";

	public ProjectListWriteThread(String filePathSet, String id, String name)
	{
		this.filePath = filePathSet;
		this.fileId = id;
		this.projectName = name;
	}

	@Override
	public void run()
	{
		try
		{
			ProjectListWriteThread.writeInfoToProLis(this.filePath, this.fileId, this.projectName);
			this.result = "success";
		}
		catch (Exception e)
		{
			this.result = e.getMessage();
		}
	}

	// 线程同步写文件
	public synchronized static void writeInfoToProLis(String filePath, String id, String name) throws Exception
	{
		// An empty path or name is rejected before the file is touched.
		if (filePath.length() <= 0 || name.length() <=0)
		{
			throw new Exception("工程保存需要文件路径和工程名");
		}
		Properties p = new Properties();
		File file = new File(filePath);
		FileInputStream fis = null;
		// A missing or empty file gives an empty property list, so the first save creates the
		// file.
		try
		{
			fis = new FileInputStream(file);
			p.loadFromXML(fis);
		}
		catch (Exception e)
		{
			if (file.exists() && file.length() > 0)
			{
				throw e;
			}
		}
		finally
		{
			if (fis != null)
			{
				fis.close();
				fis = null;
			}
		}
		//取已有的工程名，查看是否命名相同，相同则返回，提示用户重新命名
		Iterator it = p.values().iterator();
		String pro = "";
		String projectId = "";
		// Without an id, one is built from the current milliseconds and the name: name "a" at 1234
		// ms gives "1234a".
		if (id.length() <= 0)
		{
			Long time = System.currentTimeMillis();
			projectId = String.valueOf(time) + name;
		}
		else
		{
			projectId = id;
		}
		while (it.hasNext())
		{
			pro = (String) it.next();
			// Only values (names) are compared, exactly and case-sensitively; ids are not checked
			// for clashes.
			if (pro.equals(name))
			{
				throw new Exception("已有工程命名为:" + name + ",请重新命名");
			}
		}
		//将命名结果写入指定文件
		p.put(projectId, name);
		FileOutputStream out = null;
		try
		{
			// The whole property list is rewritten, not appended.
			out = new FileOutputStream(filePath);
			p.storeToXML(out, null);
		}
		catch (Exception e)
		{
			throw e;
		}
		finally
		{
			if (out != null)
			{
				out.close();
				out = null;
			}

		}
	}

	public String getResult()
	{
		return result;
	}
	
}
