/*
 * Layer event that records whether the layer was set editable or not editable.
 */
package com.torrerio.mapping;

public class LayerEditableChangedEvent extends LayerEvent {

	private boolean m_isEditable;

	public LayerEditableChangedEvent(Object source, Layer layer, boolean isEditable) {
		super(source, layer);
		m_isEditable = isEditable;
	}

	public boolean isEditable() {
		return m_isEditable;
	}

}
