/*
 * Picks one provider of a requested type from a ProviderContainer. A provider is kept only if
 * every given ProviderSelector accepts it, and one of the survivors is chosen at random.
 * setProviders fills the container and select reads it.
 */
package com.torrerio.server.impl;

import com.torrerio.services.components.ComponentContext;
import com.torrerio.services.components.spi.ProviderSelector;
import com.torrerio.services.util.Tool;

import java.util.ArrayList;
import java.util.List;

/**
 * 默认的Provider选择器类
 *
 */
class DefaultProvidersSelector {

	/**
	 * 提供者容器对象
	 */
	private ProviderContainer container = new ProviderContainer();

	/**
	 * 获取Provider容器对象
	 * @return Provider容器对象
	 */
	protected ProviderContainer getContainer() {
		return this.container;
	}

	/**
	 * 设置Provider对象列表
	 * @param providers
	 *            Provider对象列表
	 */
	public void setProviders(List<Object> providers) {
		// A null list is ignored, so the providers set earlier remain.
		if (providers != null) {
			this.container.setProviders(providers);
		}
	}

	/**
	 * 选择Provider
	 * @param selectors
	 *            Provider选择器列表
	 * @param clz
	 *            Provider类对象
	 * @param componentContext 当前组件上下文对象
	 * @return Provider实例
	 */
	public <T> T select(List<ProviderSelector> selectors, Class<T> clz, ComponentContext componentContext) {
		List<Object> needPro4Configuration = new ArrayList<Object>();
		T providerToReturn = null;
		for (Object provider : container.getProviders(clz)) {
			// A null selector list keeps every provider; a null provider is kept without being
			// checked, so it can be the one chosen.
			if (selectors == null || provider == null) {
				// 未配置过滤条件，返回全部provider
				needPro4Configuration.add(provider);
				continue;
			}
			boolean selected = true;
			// 若配置了相关选择的过滤条件，则根据上下文内容进行配置的Provider的筛选
			for (ProviderSelector selector : selectors) {
				// 如果存在selector不匹配当前context的情况，直接退出循环
				if (!selector.select(provider)) {
					selected = false;
					break;
				}
			}
			if (selected) {
				// 如果当前provider满足了所有选择器的过滤条件，则将其加入到需要使用的Provider列表里
				needPro4Configuration.add(provider);
			}
		}
		// Null here means no provider of the type passed every selector.
		if (needPro4Configuration.size() == 0) {
			// 不存在满足条件的Provider实例
			return null;
		}

		// 根据Provider实例列表的设计原则和定义，Provider实例列表之间为”或“关系，不存在Provider之间的依赖。
		// 因此在配置过程中，由当前组件随机选择一个进行使用。

		int sel = Math.abs(Tool.getRandom()) % needPro4Configuration.size();
		// getRandom() 的结果到底是什么都不知道，这里加-号表示改正
		if (sel < 0)
			sel = -1 * sel;
		// The cast is unchecked, so the element's type is not verified here; a mismatch would show
		// where the caller uses the result.
		@SuppressWarnings("unchecked")
		T provider = sel != -1 ? (T) needPro4Configuration.get(sel) : null;
		// If the chosen entry is a null provider, null is returned as when nothing matched.
		if (provider != null) {
			// 配置对象引用
			providerToReturn = provider;
		}
		return providerToReturn;
	}

}
