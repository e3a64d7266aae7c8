package com.torrerio.services.security;

/**
 * 环境更改监听
 * */
public interface EnviromentChangedListener {

	/** 监听方法，当环境值改变的时候回调要执行的业务方法 */
	void enviromentChanged();

}
