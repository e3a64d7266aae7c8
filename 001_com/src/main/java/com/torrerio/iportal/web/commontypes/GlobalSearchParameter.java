package com.torrerio.iportal.web.commontypes;

public class GlobalSearchParameter {

	/**
	 * 
	 *<p>
	 * Title:SearchType
	 * </p>
	 * 
	 * <p>
	 * Description: 查询内容的类型，地图或者服务,或全部
	 * </p>
	 * 
	 */
	public enum GlobalSearchType {
		ALL, MAP, SERVICE;
	}
	
	/**
	 * 查询类型，默认为全部
	 */
	public  GlobalSearchType searchType=GlobalSearchType.ALL;
	/**
	 * 地图类型查询
	 */
	public MapSearchParameter mapParam;
	/**
	 *服务类型查询
	 */
	public ServiceSearchParameter serviceParam;
}
