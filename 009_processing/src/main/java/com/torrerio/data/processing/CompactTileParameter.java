package com.torrerio.data.processing;

/**
 * Per-tile parameters for one batch when writing compact files; the file grid is fixed at 128 by
 * 128 tiles.
 */
public class CompactTileParameter {
	/**
	 * 做CacheBuilder的金字塔与紧凑式文件生成与存储的影像缓存文件时，单批次影像文件里每个影像块信息（参数）
	 */
	private int m_row;           //紧凑式文件生成时，获取每个影像块根据二维行列号定位的影像块二维行号
	private int m_col;           //紧凑式文件生成时，获取每个影像块根据二维行列号定位的影像块二维列号
	private int	m_rowNum;        //紧凑式文件生成时，紧凑式文件二维行号
	private int m_colNum;        //紧凑式文件生成时，紧凑式文件二维列号
	private byte[] m_header;     //紧凑式文件生成时，每个影像块的头信息
		
	/**
	 * 单批次影像文件里每个影像块信息（参数）
	 * @param row 紧凑式文件生成时，获取每个影像块根据二维行列号定位的影像块二维行号
	 * @param col 紧凑式文件生成时，获取每个影像块根据二维行列号定位的影像块二维列号
	 */
	public CompactTileParameter(int row, int col){
		super();
		this.m_row = row;
		this.m_col = col;
		this.m_rowNum = 128;  //紧凑式文件行数，默认128*128个影像块
		this.m_colNum = 128;  //紧凑式文件列数，默认128*128个影像块
		// The header is 12 bytes and is always zero-filled on creation, so the explicit write of
		// byte 0 changes nothing.
		this.m_header = new byte[12];	
		this.m_header[0] = 0;    //头信息，影像块间用‘0’填充，分隔用，没有实际意义
	}
	/**
	 * 紧凑式文件生成时，获取每个影像块根据二维行列号定位的影像块二维行号
	 * @return
	 */
	public int getRow() {
		return this.m_row;
	}
	
	/**
	 * 紧凑式文件生成时，获取每个影像块根据二维行列号定位的影像块二维列号
	 * @return
	 */
	public int getCol() {
		return this.m_col;
	}
	
	/**
	 * 紧凑式文件生成时，紧凑式文件二维行号
	 * @return
	 */
	public int getRowNumForCreate() {
		return this.m_rowNum;
	}
	
	/**
	 * 紧凑式文件生成时，紧凑式文件二维列号
	 * @return
	 */
	public int getColNumForCreate() {
		return this.m_colNum;
	}
	
	/**
	 * 紧凑式文件生成时，每个影像块的头信息
	 * @return
	 */
	public byte[] getTileHeader() {
		// The returned array is the internal one, so writes to it change this tile's header.
		return this.m_header;
	}
}
