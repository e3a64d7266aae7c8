package com.torrerio.geoprocessor.jobscheduling.util;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.xml.sax.SAXException;

public class ModelListWriteThread extends Thread
{
	private String filePath = "";
	private String newModel = "";
	private String modelName = "";
	private String spare = "";

	public ModelListWriteThread(String filePath, String newModel, String name)
	{
		this.filePath = filePath;
		this.newModel = newModel;
		this.modelName = name;
	}

	/**
	 * The lock is this thread object, so two instances writing the same file are not kept apart by
	 * it.
	 */
	@Override
	public synchronized void run()
	{
		DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();

		try
		{
			DocumentBuilder parser = documentBuilderFactory.newDocumentBuilder();
			File file = new File(this.filePath);
			Document document = parser.parse(file);

			ModelFileOperate mfileOperate = new ModelFileOperate(document);
			// 在模型文件中查找到用户上传的模型模型名相同的节点，直接返回，说明已经写入了
			boolean flag = mfileOperate.findModelByName(this.modelName);
			if (flag)
			{
				return;
			}
			String cn = "\n";

			RandomAccessFile rfile = new RandomAccessFile(file, "rwd");
			// Writing starts 10 bytes before the end, overwriting the file's last 10 bytes; the
			// tail written after the model text is a closing group tag and a newline.
			rfile.seek(rfile.length() - 10);
			rfile.write(cn.getBytes("utf-8"));
			rfile.write(this.newModel.getBytes("utf-8"));
			rfile.write(cn.getBytes("utf-8"));
			rfile.write("</group>".getBytes("utf-8"));
			rfile.write(cn.getBytes("utf-8"));
			rfile.close();
		}
		catch (ParserConfigurationException e)
		{
		}
		catch (SAXException e)
		{
		}
		catch (IOException e)
		{
		}
	}
}
