/*
 * Reads a paged job-listing request: user-name, scheduler-name, job-group, page-count and thepage
 * from the first mess-body, plus an optional time filter. All values are kept as strings and
 * nothing is converted to a number here. Every listed tag must exist, or the caught exception
 * replaces msg with the parse-failure text and leaves the fields read so far.
 */
package com.torrerio.geoprocessor.jobscheduling.resource.messparser;

import java.io.ByteArrayInputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * 获取指定组下的所有作业
 */
public class GetJobsInGroupMessParser extends AbMessParser {

	private String userName = "";
	private String schedulerName = "";
	private String jobGroup = "";
	/**
	 * Becomes true only when use-filter's text is exactly "true"; values such as "TRUE" or " true"
	 * leave it false.
	 */
	private boolean useFilter = false;
	private String pageCount = "";
	private String thePage = "";
	private String startTime = "";
	private String endTime = "";
	
	public GetJobsInGroupMessParser(String fileContent) {
		super(fileContent);
	}

	@Override
	public void doParser() {
		super.doParser();
		
		if(!"success".equals(msg)){
			return;
		}
		
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		try {
			factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			DocumentBuilder builder = factory.newDocumentBuilder();
			ByteArrayInputStream in = new ByteArrayInputStream(this.fileContent.getBytes("UTF-8"));
			Document document = builder.parse(in);
			NodeList nodelist = document.getElementsByTagName("mess-body");
			Node node = null;
			Element root = null;
			root = (Element) nodelist.item(0);
			node = root.getElementsByTagName("user-name").item(0).getFirstChild();
			if(node == null){
				this.userName = "";
			}else{
				this.userName = node.getNodeValue();
			}
			node = root.getElementsByTagName("scheduler-name").item(0).getFirstChild();
			if(node == null){
				this.schedulerName = "";
			}else{
				this.schedulerName = node.getNodeValue();
			}
			node = root.getElementsByTagName("job-group").item(0).getFirstChild();
			if(node == null){
				this.jobGroup = "";
			}else{
				this.jobGroup = node.getNodeValue();
			}
			node = root.getElementsByTagName("page-count").item(0).getFirstChild();
			if(node == null){
				this.pageCount = "";
			}else{
				this.pageCount = node.getNodeValue();
			}
			node = root.getElementsByTagName("thepage").item(0).getFirstChild();
			if(node == null){
				this.thePage = "";
			}else{
				this.thePage = node.getNodeValue();
			}
			// root is rebound to the filter element, so the following lookups search only inside
			// it. A missing filter makes root null, and the next line throws into the catch.
			root = (Element) root.getElementsByTagName("filter").item(0);
			node = root.getElementsByTagName("use-filter").item(0).getFirstChild();
			if(node == null){
				this.useFilter = false;
			}else{
				if(node.getNodeValue().equals("true")){
					this.useFilter = true;
				}
			}
			// start-time and end-time are read only when the filter is on; otherwise they stay ""
			// even if present in the message.
			if(this.useFilter){
				node = root.getElementsByTagName("start-time").item(0).getFirstChild();
				if(node == null){
					this.startTime = "";
				}else{
					this.startTime = node.getNodeValue();
				}
				node = root.getElementsByTagName("end-time").item(0).getFirstChild();
				if(node == null){
					this.endTime = "";
				}else{
					this.endTime = node.getNodeValue();
				}
			}
		} catch (Exception e) {
			// Fields assigned before the failing lookup keep their parsed values.
			msg = "文件解析出现异常或缺少部分参数,向服务器发送消息解析失败";
		}
	}

	public String getUserName() {
		return userName;
	}

	public String getSchedulerName() {
		return schedulerName;
	}

	public String getJobGroup() {
		return jobGroup;
	}

	public boolean isUseFilter() {
		return useFilter;
	}

	public String getPageCount() {
		return pageCount;
	}

	public String getThepage() {
		return thePage;
	}

	public String getStartTime() {
		return startTime;
	}

	public String getEndTime() {
		return endTime;
	}	
}
