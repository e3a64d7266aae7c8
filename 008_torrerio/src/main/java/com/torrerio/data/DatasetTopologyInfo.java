/*
 * Holds the name for a topology dataset. Every name assigned through the name constructor, the
 * copy constructor or setName is checked by setName, which rejects blank names and names that
 * Dataset.isValidDatasetName flags. The no-argument constructor instead writes a fixed default
 * name directly.
 */
package com.torrerio.data;

/**
 * 拓扑数据集信息类。
 * 
 */
public class DatasetTopologyInfo {
	

	private String m_name;

	/**
	 * 构造函数。
	 */
	public DatasetTopologyInfo()
	{
		// Assigned directly, so this default is not passed through setName's validation.
		m_name = "UntitledDatasetTopology";
	}
	/**
	 * 复制构造函数。
	 * @param datasetTopologyInfo 待复制的拓扑数据集信息。
	 */
	public DatasetTopologyInfo(DatasetTopologyInfo datasetTopologyInfo){
		if (datasetTopologyInfo == null)
		{
			String message = InternalResource.loadString("datasetTopologyInfo", "Global_ArgumentNull", "data_resources");
			throw new NullPointerException(message);
		}
		// The copied name goes through setName, so it is validated again.
		this.setName(datasetTopologyInfo.getName());
	}
	/**
	 * 根据数据集的名称创建一个拓扑数据集信息类对象。
	 * @param name 数据集名称。
	 */
	public DatasetTopologyInfo(String name){
		if (name == null || (name.trim().length() == 0))
		{
			String message = InternalResource.loadString("name", "Global_StringIsNullOrEmpty", "data_resources");
			throw new IllegalArgumentException(message);
		}
		this.setName(name);

	}
	/**
	 * 获取数据集名称。
	 * @return 数据集名称。
	 */
	public String getName()
	{
		return (m_name );
	}
	
	/**
	 * 设置数据集名称。
	 * @param value 数据集名称。
	 */

	public void setName(String value)
	{
		// Null or whitespace-only names are rejected here before the shared dataset name rules
		// run.
		if (value == null || (value.trim().length() == 0))
		{
			String message = InternalResource.loadString("value", "Global_StringIsNullOrEmpty", "data_resources");
			throw new IllegalArgumentException(message);
		}
		
		// A null result means the name is acceptable.
		InternalInvalidState isValid = Dataset.isValidDatasetName(value);
		if (isValid!=null)
		{
			// Maps each recognized invalid state to its message key, and any other state leaves
			// the key empty.
			String messageKey ="";
			if (isValid.equals(InternalInvalidState.ISEMPTY))
			{
				messageKey ="Dataset_NameIsEmpty";
			}
			else if (isValid.equals(InternalInvalidState.AGAINSYSTEMNAME))
			{
				messageKey ="Dataset_NameAgainstSys";
			}
			else if (isValid.equals(InternalInvalidState.BEYONDLIMIT))
			{
				messageKey ="Dataset_NameBeyondLimit";
			}
			else if (isValid.equals(InternalInvalidState.INVALIDCHAR))
			{
				messageKey ="Dataset_NameIncludeInvalidChar";
			}
			else if (isValid.equals(InternalInvalidState.PREFIXERROR))
			{
				messageKey ="Dataset_NameErrorPrefix";
			}
			String message = InternalResource.loadString("value", messageKey, "data_resources");
			throw new IllegalArgumentException(message);
		}
		m_name = value;
	}
	/**
	 * 返回拓扑数据集信息对象的字符串描述。
	 * @return 拓扑数据集信息对象的字符串描述。
	 */
	public String toString(){
		// For example, the name roads gives {Name="roads" }, with a space before the closing
		// brace.
		return "{Name=\"" + this.getName() + "\" }";
	}
}
