package com.torrerio.services.geocdn.tiledelivery;

/*
 * CH：切片定时推送结果
 */
public class TileScheduledResult {

	/*
	 * CH：总数
	 */
	public long total;

	/*
	 * CH：已完成数
	 */
	public long completed;

	/*
	 * CH:开始时间
	 */
	public long startTime;
	
	/*
	 * CH:推送耗时
	 */
	public long elapsedTime;
}
