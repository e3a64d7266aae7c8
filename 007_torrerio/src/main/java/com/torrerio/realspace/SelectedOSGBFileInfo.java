/*
 * Stores a file name and a 3D position for a selected item, returns the name on request, and hands
 * back the model of whichever GeoModel3D the caller passes in.
 */
package com.torrerio.realspace;

import com.torrerio.data.GeoModel3D;
import com.torrerio.data.Model;
import com.torrerio.data.Point3D;

/**
 * 选中的OSGB文件信息类
 * 
 */
public class SelectedOSGBFileInfo {
	
	private String m_fileName;
	private Point3D m_pos;
	
	public SelectedOSGBFileInfo(String fileName,Point3D pos){
		this.m_fileName = fileName;
		this.m_pos = pos;
	}

	/**
	 * 获取当前选中文件的名称
	 * @return 当前选中文件的名称
	 */
	public String getFileName() {
		return this.m_fileName;
	}

	/**
	 * 获取指定三维模型对象的模型
	 * @return 三维模型对象的模型
	 */
	public Model getModel3D(GeoModel3D model) {
		return model.getModel();
	}
}
