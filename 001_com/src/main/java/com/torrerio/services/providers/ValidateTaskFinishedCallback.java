package com.torrerio.services.providers;

/**
 * 地图校验任务完成时，用户自定义的回调操作
 */
abstract class ValidateTaskFinishedCallback {

	/**
	 * 校验地图任务完成后调用
	 * 
	 * @param mapName
	 *            地图名称
	 * @param isSuccess
	 *            true 表示成功，否则表示出现了异常
	 */
	abstract void onFinished(String mapName, boolean isSuccess);
}
