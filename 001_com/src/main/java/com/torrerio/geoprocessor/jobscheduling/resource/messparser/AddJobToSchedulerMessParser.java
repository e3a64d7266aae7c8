/*
 * Reads a job-submission message into a Quartz JobKey, job metadata and one TriggerInfo. After the
 * base empty check, doParser builds a DOM from the content. It takes user-name and scheduler-name
 * from the first info element, and name, group, job-class, description, create-time and
 * job-parameters from the first job-detail element. It then reads only the first trigger element.
 * Every tag must be present, otherwise the lookup throws and the catch sets the parse-failure
 * message; a present element with no child yields an empty string. The getters hold meaningful
 * values only after doParser leaves msg at "success".
 */
package com.torrerio.geoprocessor.jobscheduling.resource.messparser;

import com.torrerio.geoprocessor.jobscheduling.trigger.TriggerCreateFactory;
import com.torrerio.geoprocessor.jobscheduling.trigger.TriggerInfo;
import com.torrerio.geoprocessor.jobscheduling.trigger.TriggerRuleSeri;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.quartz.JobKey;
import org.quartz.TriggerKey;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * <b>作业添加到调度器</b>的XML文件解析类
 */
public class AddJobToSchedulerMessParser extends AbMessParser {

	private String userName = "";// 用户
	private String schedulerName = "";
	/**
	 * Stays null if parsing fails before the job-detail section is reached.
	 */
	private JobKey jobKey = null;
	private String jobDes = "";
	private String jobCreateTime = "";
	private String jobClass = "";// 作业classname
	
	/**
	 * Filled by doParser with at most one entry; getTriggers hands back this same list object.
	 */
	private ArrayList<TriggerInfo> triggers;
	private String jobParameters = "";
 	
	public AddJobToSchedulerMessParser(String file) {
		super(file);
		this.triggers = new ArrayList<TriggerInfo>();
	}
	
	
	public String getJobClass() {
		return jobClass;
	}

	public List<TriggerInfo> getTriggers(){
		return this.triggers;
	}

	public String getUserName() {
		return userName;
	}

	public String getSchedulerName() {
		return schedulerName;
	}

	public JobKey getJobKey() {
		return jobKey;
	}
	public String getJobDes() {
		return jobDes;
	}
	public String getJobCreateTime() {
		return jobCreateTime;
	}
	public String getJobParameters() {
		return jobParameters;
	}

	
	@Override
	public void doParser() {
		super.doParser();
		// Stops when the base check found empty content, so every field keeps its default.
		if(msg != "success"){
			return;
		}
		
		// Document生成
		DocumentBuilderFactory domfac = DocumentBuilderFactory.newInstance();
		DocumentBuilder dombuilder;
		ByteArrayInputStream stream;
		Document doc = null;
		try {
			domfac.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			dombuilder = domfac.newDocumentBuilder();
			stream = new ByteArrayInputStream(fileContent.getBytes("UTF-8"));
			doc = dombuilder.parse(stream);
			stream.close();
			stream = null;
			
			Element root = null;
			NodeList nl = null;
			Node node = null;
			NodeList nodelist01 = doc.getElementsByTagName("info");
			root = (Element) nodelist01.item(0);
			// item(0) is null when the tag is absent, so getFirstChild throws into the catch. A
			// present but empty element, such as <user-name/>, has a null first child and keeps
			// the "" default.
			node = root.getElementsByTagName("user-name").item(0).getFirstChild();
			if (node != null) {
				this.userName = node.getNodeValue();
			}
			node = root.getElementsByTagName("scheduler-name").item(0).getFirstChild();
			if (node != null) {
				this.schedulerName = node.getNodeValue();
			}
			
			String jobName = "";
			String groupName = "";
			// The job-detail lookups below search only inside the first job-detail element, so its
			// name and group tags are not taken from info or trigger.
			NodeList nodelist04 = doc.getElementsByTagName("job-detail");
			root = (Element) nodelist04.item(0);
			node = root.getElementsByTagName("name").item(0).getFirstChild();
			if(node == null){
				jobName = "";
			}
			else{
				jobName = node.getNodeValue();
			}
			node = root.getElementsByTagName("group").item(0).getFirstChild();
			if(node == null){
				groupName = "";
			}
			else{
				groupName = node.getNodeValue();
			}
			// Built even when name or group is empty, because missing text defaults to "" above.
			jobKey = JobKey.jobKey(jobName, groupName);
			
			node = root.getElementsByTagName("job-class").item(0).getFirstChild();
			if(node == null){
				this.jobClass = "";
			}
			else{
				this.jobClass = node.getNodeValue();
			}
			
			node = root.getElementsByTagName("description").item(0).getFirstChild();
			if(node == null){
				this.jobDes = "";
			}
			else{
				this.jobDes = node.getNodeValue(); 
			}
			
			node = root.getElementsByTagName("create-time").item(0).getFirstChild();
			if(node == null){
				this.jobCreateTime = "";
			}
			else{
				this.jobCreateTime = node.getNodeValue();
			}
			
			node = root.getElementsByTagName("job-parameters").item(0).getFirstChild();
			if (node != null) {
				// Uses getTextContent, so if the first child is an element its nested text is
				// returned where getNodeValue would give null.
				this.jobParameters = node.getTextContent();
			}
			
			NodeList nodelist02 = null;
			Element ele = null;
			nodelist02 = doc.getElementsByTagName("trigger");
			// Only the first trigger element in the document is read and later ones are ignored.
			// If there is none, the missing-parameter message is set.
			if(nodelist02.getLength() > 0){
				// 只解析第一个触发器
				ele = (Element) nodelist02.item(0);
				// These searches are scoped to the trigger element, so its name and group are not
				// confused with those in job-detail.
				nl = ele.getElementsByTagName("name");
				node = nl.item(0).getFirstChild();
				String triggername = "";
				if(node == null){
					triggername = "";
				}
				else{
					triggername = node.getNodeValue();
				}
				nl = ele.getElementsByTagName("group");
				node = nl.item(0).getFirstChild();
				String triggergroup = "";
				if(node == null){
					triggergroup = "";
				}
				else{
					triggergroup = node.getNodeValue();
				}
				
				nl = ele.getElementsByTagName("start-time");
				node = nl.item(0).getFirstChild();
				String startTime = "";
				if(node == null){
					startTime = "";
				}
				else{
					startTime = node.getNodeValue();
				}
				
				nl = ele.getElementsByTagName("cron-expression");
				node = nl.item(0).getFirstChild();
				String expression = "";
				if(node == null){
					expression = "";
				}
				else{
					expression = node.getNodeValue();
				}
				
				nl = ele.getElementsByTagName("trigger-mode");
				node = nl.item(0).getFirstChild();
				String tMode = "";
				if(node == null){
					tMode = "";
				}
				else{
					tMode = node.getNodeValue();
				}
				
				nl = ele.getElementsByTagName("trigger-rule");
				node = nl.item(0).getFirstChild();
				String triRule = "";
				if(node == null){
					triRule = "";
				}
				else{
					triRule = node.getNodeValue();
				}
				
				// 触发器规则类
				TriggerRuleSeri trs = new TriggerRuleSeri();
				trs.setTriggerMode(tMode);
				trs.setTriggerRule(triRule);
				trs.setTriggerExp(expression);
				
				// 触发器信息类
				TriggerInfo triggerInfo = new TriggerInfo();
				TriggerKey tkey = TriggerKey.triggerKey(triggername, triggergroup);
				triggerInfo.setStartDate(startTime);
				triggerInfo.setCronExpression(expression);
				triggerInfo.setTriggerKey(tkey);
				triggerInfo.setTriggerRule(trs);
				if((tMode != null) && (tMode.trim().length() > 0)
						&& tMode.toLowerCase().equals(TriggerCreateFactory.TRIGGER_INTIME)){
					triggerInfo.setTriggerMode(TriggerCreateFactory.TRIGGER_INTIME);
				}
				triggerInfo.setTriggerMode(tMode);
				this.triggers.add(triggerInfo);
			}
			else{
				// Job fields parsed above stay set even though msg now reports failure.
				msg = "添加作业缺失部分参数";
			}
		} catch (Exception e) {
			// A single catch covers missing tags (null items), malformed XML and encoding errors
			// alike.
			msg = "文件解析出现异常或缺少部分参数,向服务器发送消息解析失败";
		}
	}
}
