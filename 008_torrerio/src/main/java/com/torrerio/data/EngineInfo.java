package com.torrerio.data;

public   class  EngineInfo {

	private EngineType m_engineType;
	/**
	 * This is never null: it holds the extensions with '*' stripped, or an empty array.
	 */
	private String[] m_supportExtenstions = new String[0];
	private String m_name = "";
	private EngineFamilyType m_familyType;

	/**
	 * @exclude
	 * @noreference This constructor is not intended to be referenced by
	 *              clients.
	 */
	EngineInfo(EngineType engineType, String[] supportExtenstions, String name,
			EngineFamilyType familyType) {
		this.m_engineType = engineType;

		// 如果是"*.*"，则置为空数组；否则去掉扩展名中的"*"
		if (supportExtenstions.length == 1 && supportExtenstions[0].equals("*.*")) {
			this.m_supportExtenstions = new String[0];
		} else {
			this.m_supportExtenstions = new String[supportExtenstions.length];
			for (int i = 0; i < supportExtenstions.length; i++) {
				this.m_supportExtenstions[i] = supportExtenstions[i].replaceAll("\\*", "");
			}
		}
		this.m_name = name;
		this.m_familyType = familyType;
	}

	/*
	* 获取引擎的支持的扩展名。
	* 已废弃，请使用 getSupportExtensions()。
	*/
	@Deprecated
	public  String[] getSupportExtenstions() {
		return this.m_supportExtenstions;
	}

	/*
	* <p>
	* 返回该引擎驱动所支持的扩展名。
	* </p> 
	* @return 引擎驱动所支持的扩展名。
	*/
	public  String[] getSupportExtensions() {
		return this.m_supportExtenstions;
	}

	/**
	 * <p>
	 * 返回引擎驱动的类型。
	 * </p>
	 * 
	 * @return 引擎驱动的类型。
	 */
	public EngineType getType() {
		return this.m_engineType;
	}

	public  EngineFamilyType getEngineFamily() {
		return m_familyType;
	}

	/**
	 * <p>
	 * 返回引擎驱动的名称。
	 * </p>
	 * 
	 * @return 返回引擎驱动的名称。
	 */
	public String getName() {
		return m_name;
	}

	/**
	 * <p>
	 * 返回引擎接口类的信息描述。
	 * </p>
	 * 
	 * @return 引擎接口类的信息描述
	 */
	public String toString() {
		String samples = "";
		// The extensions are joined with no separator, for example ".a.b".
		for (int i = 0; i < this.getSupportExtenstions().length; i++) {
			samples = samples + this.getSupportExtenstions()[i];
		}
		// The outer brace is never closed and the name and family are left out.
		return "{Type=" + this.getType() + ",SupportExtensions={" + samples
				+ "}";
	}

}
