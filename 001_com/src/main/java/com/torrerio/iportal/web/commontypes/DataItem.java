package com.torrerio.iportal.web.commontypes;

import java.util.List;

/**
 * 
 * <p>Title: DataItem</p>
 *
 * <p>Description: 数据管理 数据项对象</p>
 *
 */
public class DataItem {
    /**
     * Publishing state of a data item's service. DOES_NOT_INVOLVE marks types that cannot be
     * published.
     */
    public enum ServiceStatus{
    	UNPUBLISHED,
    	PUBLISHING,
    	PUBLISHED,
    	PUBLISH_FAILED,
    	DOES_NOT_INVOLVE,
    	UNPUBLISHED_FAILED,
    	;
    };
    
    /**
	 * 数据项类型，与工作空间可以对应起来（mbtile可由工作空间发布得来）,类型在注册注册成员的时候就确定了
	 *
	 */
    public enum DataItemType{
    	/**
    	 * 工作空间
    	 */
    	WORKSPACE, 
    	/**
    	 * udb数据源
    	 */
    	UDB, 
    	/**
    	 * 二维矢量缓存
    	 */
    	SMTILES,
    	/**
    	 * 三维矢量缓存 
    	 */
    	SVTILES,
    	/**
    	 * 图片 
    	 */
    	PHOTOS,
    	/**
    	 * 音频 
    	 */
    	AUDIO,
    	/**
    	 * 视频
    	 */
    	VIDEO, 
    	/**
    	 * 未知类型
    	 */
    	UNKNOWN,
    	/**
    	 * Shapefile data source, ranked the same as UDB.
    	 */
    	UGCV5,  //shp数据源，与udb是同等地位的
    	
    	MBTILES,
    	
    	/**
		 *TPK文件
		 */
		TPK,
		/**
		 * IMAGE图片
		 */
		IMAGE,
		
		/** 制图地图模板类型 */
		MAPTEMPLATE,
		/** 制图专题图模板类型 */
		THEMETEMPLATE,
		/** 制图实例模板类型 */
		LAYERTEMPLATE,
		/** 制图布局模板类型 */
		LAYOUTTEMPLATE,
		/** 制图工作环境类型 */
		WORKENVIRONMENT,
		/** 制图渐变色类型 */
		COLORSCHEME,
		/** 制图单值法-颜色类型 */
		COLOR,
		/** 制图点样式类型 */
		MARKERSYMBOL,
		/** 制图线样式类型  */
		LINESYMBOL,
		/** 制图面样式类型  */
		FILLSYMBOL,
		/**
		 * Constant names may be stored or sent as strings, so renaming one breaks existing
		 * records.
		 */
		;
    };
    
    /**
	 * 数据项原始的坐标系统类型
	 *
	 */
    public enum DataCoordType{
		/** 标准经纬度 */
		WGS84,
		/** 标准墨卡托 */
		MACTOR,
		/** 谷歌坐标系 */
		GCJ02,
		/** 谷歌墨卡托 */
		GCJ02_MACTOR,
		/** 百度经纬度 */
		BD09,
		/** 百度墨卡托 */
		BD09_MACTOR,
		/** 无坐标系 或不需要坐标系 */
		OTHER,
    };

    /**
     * The no-argument constructor is kept for bean and JSON deserialization.
     */
    public DataItem(){
    }

    /**
     * 数据存储ID
     */
    public String storageId;
    
    /**
     * 存储的名称
     */
    public String fileName;
    /**
     * 存储的类型
     */
    public DataItemType type;
    /**
     * 存储的状态
     */
    public StoredItemInfo.Status status;
    /**
     * item的id
     */
    public Integer id;
    /**
     * 保存的文件大小
     */
    public long size;
    /**
     * 用户名称
     */
    public String userName;
    /**
     * 账户昵称
     */
    public String nickname;
    /**
     * 发布服务地址
     */
    @Deprecated
    public String serviceId;
    /**
     * 发布状态
     */
    @Deprecated
    public ServiceStatus serviceStatus;
    /**
     * 数据项最后修改时间
     */
    public Long lastModfiedTime;
	
	public List<String> tags;
	/**
	 * item原始的坐标系统
	 */
	public DataCoordType coordType = DataCoordType.OTHER;
	
	public List<IportalDataAuthorizeEntity> authorizeSetting;
	
	@Deprecated
	public DataPublishInfo publishInfo;
	/**
	 * 数据描述信息
	 */
	public String description;
	
	/**
     * 服务主键列表
     */
    public List<DataServiceInfo> dataItemServices;
    
    public String thumbnail; 
}
