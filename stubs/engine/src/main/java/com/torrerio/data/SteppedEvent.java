package com.torrerio.data;

import java.util.EventObject;

/**
 * Stand-in for the native engine's Java API: the progress of a long engine operation, sent to
 * SteppedListener. A listener may set cancel to ask the operation to stop.
 */
public class SteppedEvent extends EventObject {
	private static final long serialVersionUID = 1L;

	private final int m_percent;
	private final long m_remainTime;
	private final String m_title;
	private final String m_message;
	private final String m_senderMethodName;
	private boolean m_cancel;

	public SteppedEvent(Object source, int percent, long remainTime, String title, String message,
			String senderMethodName, boolean cancel) {
		super(source);
		m_percent = percent;
		m_remainTime = remainTime;
		m_title = title;
		m_message = message;
		m_senderMethodName = senderMethodName;
		m_cancel = cancel;
	}

	public int getPercent() {
		return m_percent;
	}

	public long getRemainTime() {
		return m_remainTime;
	}

	public String getTitle() {
		return m_title;
	}

	public String getMessage() {
		return m_message;
	}

	public String getSenderMethodName() {
		return m_senderMethodName;
	}

	public boolean getCancel() {
		return m_cancel;
	}

	public void setCancel(boolean cancel) {
		m_cancel = cancel;
	}
}
