package com.torrerio.data;

import java.util.EventObject;

/**
 * Stand-in for the native engine's Java API: the progress of a mosaic dataset operation, sent to
 * MosaicSteppedListener. A listener may set cancel to ask the operation to stop.
 */
public class MosaicSteppedEvent extends EventObject {
	private static final long serialVersionUID = 1L;

	private final String m_stepDescription;
	private final String m_message;
	private final int m_percent;
	private final long m_remainTime;
	private boolean m_cancel;

	public MosaicSteppedEvent(Object source, String stepDescription, String message, int percent, boolean cancel,
			long remainTime) {
		super(source);
		m_stepDescription = stepDescription;
		m_message = message;
		m_percent = percent;
		m_cancel = cancel;
		m_remainTime = remainTime;
	}

	public String getStepDescription() {
		return m_stepDescription;
	}

	public String getMessage() {
		return m_message;
	}

	public int getPercent() {
		return m_percent;
	}

	public long getRemainTime() {
		return m_remainTime;
	}

	public boolean getCancel() {
		return m_cancel;
	}

	public void setCancel(boolean cancel) {
		m_cancel = cancel;
	}
}
