package com.torrerio.mapping;

/**
 * <p>
 * 图层标题修改事件所关联的事件状态参数。
 * </p>
 */
public class LayerCaptionChangedEvent extends LayerEvent {
	
	private String m_newCaption;
	private String m_oldCaption;
	
	/**
	 * 
	 * <p>通过指定的引起事件的对象以及被调整的图层构造图层标题修改事件状态参数对象。</p>
	 * @param source 引起事件的对象。
	 * @param layer 被调整的图层。
	 * @param oldCaption 旧标题。
	 * @param newCaption 新标题。
	 */
	public LayerCaptionChangedEvent(Object source, Layer layer, String oldCaption, String newCaption) {
		// Both captions are stored exactly as passed. Either may be null.
		super(source, layer);
		m_newCaption = newCaption;
		m_oldCaption = oldCaption;
	}
	
	/**
	 * 
	 * <p>获取图层标题的旧标题。</p>
	 * @return 旧标题。
	 */
	public String getOldCaption(){
		return m_oldCaption;
	}
	
	/**
	 * 
	 * <p>获取图层标题的新标题。</p>
	 * @return 新标题。
	 */
	public String getNewCaption(){
		return m_newCaption;
	}


}
