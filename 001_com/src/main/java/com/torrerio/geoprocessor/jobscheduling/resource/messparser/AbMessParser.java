package com.torrerio.geoprocessor.jobscheduling.resource.messparser;

/**
 * XML文件解析抽象类
 */
public abstract class AbMessParser {
	protected String fileContent = "";
	
	protected String msg="success";
	
	public AbMessParser(String tmpfileContent) {
		this.fileContent = tmpfileContent;
	}
	
	/**
	 * 解析xml文件
	 */
	public void doParser(){
		validationFileContent();
	}
	
	public String getMsg() {
		return this.msg;
	}
	
	
	/**
	 * Sets msg to "fail" when content is null or empty; subclasses skip parsing unless msg is
	 * still "success".
	 */
	protected void validationFileContent(){
		boolean falg = false;
		if(null != fileContent){
			if(fileContent.length() > 0){
				falg = true;
			}
		}
		if(!falg){
			msg = "fail";
		}
	}
	
}
