package com.torrerio.geoprocessor.jobscheduling.resource.messparser;

import org.w3c.dom.Element;

/**
 * 提交模型和工程文件的消息解析类：mess-body 下的 file-type（project 或 model）、file-name、content、content-for-list、file-id、group-name、group-caption 和 operate-type
 */
public class ModelSubmitMessParser extends AbMessParser {
	private String fileType = "";
	private String fileName = "";
	private String content = "";
	private String contentForList = "";
	private String fileId = "";
	private String groupName = "";
	private String groupCaption = "";
	private String operateType = "";

	public ModelSubmitMessParser(String fileContent) {
		super(fileContent);
	}

	@Override
	public void doParser() {
		super.doParser();
		// If the base parse did not succeed, all fields stay "".
		if (!"success".equals(this.msg)) {
			return;
		}
		try {
			Element body = parseMessBody();
			this.fileType = text(body, "file-type");
			this.fileName = text(body, "file-name");
			this.content = text(body, "content");
			this.contentForList = text(body, "content-for-list");
			this.fileId = text(body, "file-id");
			this.groupName = text(body, "group-name");
			this.groupCaption = text(body, "group-caption");
			this.operateType = text(body, "operate-type");
		} catch (Exception e) {
			this.msg = "文件解析出现异常或缺少部分参数,向服务器发送消息解析失败";
		}
	}

	public String getFileType() {
		return fileType;
	}

	public String getFileName() {
		return fileName;
	}

	public String getContent() {
		return content;
	}

	public String getContentForList() {
		return contentForList;
	}

	public String getFileId() {
		return fileId;
	}

	public String getGroupName() {
		return groupName;
	}

	public String getGroupCaption() {
		return groupCaption;
	}

	public String getOperateType() {
		return operateType;
	}
}
