/*
 * Event carrying a layer and the snapable flag given at construction, which isSnapable returns
 * unchanged.
 */
package com.torrerio.mapping;

public class LayerSnapableChangedEvent  extends LayerEvent
{
	private boolean m_isSnapable;
	
	public LayerSnapableChangedEvent(Object source, Layer layer, boolean isSnapable)
		{
			super(source, layer);
			m_isSnapable = isSnapable;
		}

		public boolean isSnapable()
		{
			return m_isSnapable;
		}
}
