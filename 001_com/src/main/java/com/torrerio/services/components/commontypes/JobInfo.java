/*
 * Carries every parameter of one tile-building job: source map and workspace, scales and
 * resolutions, origin, bounds, tile size, output format, version settings, storage, and the
 * optional UTFGrid, vector, 3D and pre-processing settings. Callers fill the public fields
 * directly. The copy constructor makes its own copies of the arrays, bounds, store config, job
 * parameter objects and cache regions. equals and hashCode use the same 32 fields, so instances
 * can be compared and used as hash keys.
 */
package com.torrerio.services.components.commontypes;

import com.torrerio.services.tilesource.TileSourceInfo;
import com.torrerio.services.util.ResourceManager;

import java.io.Serializable;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * JobInfo用于创建一组瓦片的服务参数。
 */
public class JobInfo implements Serializable {
	/**
	 * Fixed so that serialized JobInfo objects stay readable while this value is unchanged.
	 */
	private static final long serialVersionUID = 8024830929153984283L;
	/**
	 * Resource bundle for this package; within this class it only builds the null-argument message
	 * in the copy constructor.
	 */
	private static final ResourceManager resource = ResourceManager.getCommontypesResource();
	/**
	 * dataConnectionString表示该切片数据在数据保存在哪个工作空间。
	 */
	public String dataConnectionString;

	/**
	 * mapName表示该切片数据是哪个map生成
	 */
	public String mapName;
	
	/**
	 * scalDenominators表示该切片集中必须存在的切片所对应的比例尺。
	 */
	public double[] scaleDenominators;
	
	/**
	 * resolutions表示该切片集中必须存在的切片所对应的分辨率，单位：米／像素。
	 */
	public double[] resolutions;
	/**
	 * originalPoint表示该切片集的原点。
	 */
	public Point2D originalPoint;

	/**
	 * cacheBounds表示切片的范围。
	 */
	public Rectangle2D cacheBounds;
	/**
	 * tileSize表示一张瓦片横向和纵向的像素数。
	 */
	public TileSize tileSize = TileSize.SIZE_256;
	
	/**
	 * format表示切片输出的格式。
	 */
	public OutputFormat format;
	
	/**
	 * compressionQuality表示切片输出图片的压缩质量。
	 */
	public float compressionQuality;
	
	/**
	 * transparent 参数决定输出图片背景，true为透明背景，false为地图背景，当输出格式为jpg格式时，transparent参数无效。
	 */
	public boolean transparent;
	
	/**
	 * epsgCode表示该切片集的epsg投影代码。
	 */
	public int epsgCode = -1;

	/**
	 * StoreConfig表示该切片集在缓存中的存储配置。
	 */
	public TileSourceInfo storeConfig;
	
	/**
	 * createNewTileVersion表示是否对本次并发切片按照一个新的切片版本进行。
	 */
	public boolean createNewTileVersion;
	
	/**
	 * tileVersionDescription表示切片版本描述。
	 */
	public String tileVersionDescription;
	
	/**
	 * parentTileVersion表示本次并发切片的父切片版本。
	 */
	public String parentTileVersion;
	
	/**
	 * actualTileVersion表示本次切片产生的真实的切片版本。
	 */
	public String actualTileVersion;
	
	/**
	 * refMapRestAdress表示本次切片使用的参考显示图rest地址
	 */
	public String refMapRestAdress;
		
	/**
	 * taskAssignmentType表示切片任务的分配模式。
	 */
	public TaskAssignmentType taskAssignmentType = TaskAssignmentType.DEFAULT;
	
	/**
	 * cacheVersion表示切片过程所使用的切片引擎版本
	 */
	public CacheVersion cacheVersion;
	
	/**
	 * storageType表示切片产生的数据源的存储方式。
	 */
	public StorageType storageType;
	
	/**
	 * vectorBounds 生成矢量切片时的分块大小
	 */
	public String vectorBounds;
	
	/**
	 * 切片类型，缓存或矢量切片
	 */
	public TileType tileType;
	
	/**
	 * UTFGrid切片参数
	 */
	public UTFGridJobParameter utfGridParameter;
	
	/**
	 * 矢量切片参数
	 */
	public VectorJobParameter vectorParameter;
	
	/**
	 * 三维切片参数
	 */
	public RealspaceJobParameter realspaceParameter;
	
	/**
	 * False by default; copied, compared and hashed like the other flags.
	 */
	public boolean createStandardMBTiles = false;
	/**
	 * 数据预处理参数，传入了，就做结果切片前的数据预处理
	 */
	public DataPreProcessInfo dataPreProcessInfo;
	
	public boolean convertToPng8;
	
	/**
	 * FILESIZE for a new instance; the copy constructor takes src's value as is, null included.
	 */
	public FileVerificationMode fileVerificationMode = FileVerificationMode.FILESIZE;
	
	/**
	 * 裁剪效果处理开关
	 */
	public boolean autoAvoidEffectEnabled = false;
	
	/**
	 * 要缓存的区域
	 */
	public CacheRegionsInfo cacheRegions;
	
	/**
	 * 是否使用LOCAL切流程完成后自动合并。
	 */
	public boolean useLocal = true;

	
	/**
	 * Leaves every field at its declared default: 256-pixel tiles, epsgCode -1, DEFAULT task
	 * assignment, FILESIZE verification and useLocal true. Everything else is null, zero or false.
	 */
	public JobInfo(){}
	
	/**
	 * 拷贝构造器
	 * @param src 源
	 */
	public JobInfo(JobInfo src) {
		// A null source fails fast with an IllegalArgumentException whose text comes from the
		// constructor.argument.null message, filled with this class name.
		if(src == null) {
			throw new IllegalArgumentException(resource.getMessage("constructor.argument.null", JobInfo.class.getName()));
		}
		// Strings are immutable, so sharing them with src cannot tie the two objects together.
		this.dataConnectionString = src.dataConnectionString;
		this.mapName = src.mapName;
		// Arrays are cloned so later edits to src's scale or resolution arrays do not reach this
		// copy; a null array stays null.
		if (src.scaleDenominators != null) {
			this.scaleDenominators = src.scaleDenominators.clone();
		}
		if (src.resolutions != null) {
			this.resolutions = src.resolutions.clone();
		}
		// Bounds, store config, the three job parameter objects and cache regions are copied
		// through their own copy routines; null stays null.
		if (src.cacheBounds != null) {
			this.cacheBounds = new Rectangle2D(src.cacheBounds);
		}		
		this.tileSize = src.tileSize;
		this.format = src.format;
		this.compressionQuality = src.compressionQuality;
		this.transparent = src.transparent;
		this.epsgCode = src.epsgCode;
		
		if (src.storeConfig != null) {
			this.storeConfig = src.storeConfig.copy();
		}
		
		this.createNewTileVersion = src.createNewTileVersion;
		this.parentTileVersion = src.parentTileVersion;
		this.actualTileVersion = src.actualTileVersion;
		this.refMapRestAdress = src.refMapRestAdress;
		// originalPoint is assigned, not copied, so both objects refer to the same Point2D
		// instance.
		this.originalPoint = src.originalPoint;
		this.tileVersionDescription = src.tileVersionDescription;
		this.taskAssignmentType = src.taskAssignmentType ;
		this.cacheVersion = src.cacheVersion;
		this.storageType = src.storageType;
		
		this.tileType=src.tileType;
		if (src.utfGridParameter != null) {
			this.utfGridParameter = new UTFGridJobParameter(src.utfGridParameter);
		}
		if (src.vectorParameter != null) {
			this.vectorParameter = new VectorJobParameter(src.vectorParameter);
		}
		if (src.realspaceParameter != null) {
			this.realspaceParameter = new RealspaceJobParameter(src.realspaceParameter);
		}
		this.vectorBounds = src.vectorBounds;
		this.createStandardMBTiles = src.createStandardMBTiles;
		// dataPreProcessInfo is likewise assigned by reference and shared with src.
		this.dataPreProcessInfo = src.dataPreProcessInfo;
		
		this.convertToPng8 = src.convertToPng8;
		this.fileVerificationMode = src.fileVerificationMode;
		this.autoAvoidEffectEnabled = src.autoAvoidEffectEnabled;
		if (src.cacheRegions != null) {
			this.cacheRegions = src.cacheRegions.copy();
		}
		// useLocal is taken from src, so a src holding false yields false despite the field
		// default of true.
		this.useLocal = src.useLocal;
	}
	
	@Override
	public boolean equals(Object obj) {
		if (obj == this) {
			return true;
		}
		// Identity short-cuts first; otherwise both the superclass check and the field comparison
		// must pass.
		return preEqual(obj) && equalTo(obj);
	}

	private boolean preEqual(Object obj) {
		// The superclass is Object, so this yields true and only equalTo decides.
		return JobInfo.class.getSuperclass().equals(Object.class) ? true : super.equals(obj);
	}
    
	private boolean equalTo(Object objToEqual) {

		JobInfo o = null;
		// instanceof rejects null and unrelated types; a subclass instance can still compare
		// equal.
		if (!(objToEqual instanceof JobInfo)) {
			return false;
		}
		
		o = (JobInfo) objToEqual;
		// Once a difference is found, the remaining appends do nothing. Arrays are compared
		// element by element, compressionQuality by its float bits, and other objects by their own
		// equals, with two nulls counting as equal.
		EqualsBuilder builder = new EqualsBuilder();
		builder.append(this.dataConnectionString, o.dataConnectionString);
		builder.append(this.mapName, o.mapName);
		builder.append(this.scaleDenominators, o.scaleDenominators);
		builder.append(this.resolutions, o.resolutions);
		builder.append(this.originalPoint, o.originalPoint);		
		builder.append(this.cacheBounds, o.cacheBounds);
		builder.append(this.tileSize, o.tileSize);
		builder.append(this.format, o.format);
		builder.append(this.compressionQuality, o.compressionQuality);
		builder.append(this.transparent, o.transparent);
		
		builder.append(this.epsgCode, o.epsgCode);
		builder.append(this.storeConfig, o.storeConfig);
		
		builder.append(this.createNewTileVersion, o.createNewTileVersion);
		builder.append(this.tileVersionDescription, o.tileVersionDescription);
		builder.append(this.parentTileVersion, o.parentTileVersion);
		builder.append(this.actualTileVersion, o.actualTileVersion);
		builder.append(this.refMapRestAdress, o.refMapRestAdress);
		builder.append(this.taskAssignmentType, o.taskAssignmentType);
		builder.append(this.cacheVersion, o.cacheVersion);
		builder.append(this.storageType, o.storageType);
		builder.append(this.vectorBounds, o.vectorBounds);
		builder.append(this.tileType, o.tileType);
		builder.append(this.utfGridParameter, o.utfGridParameter);
		builder.append(this.vectorParameter, o.vectorParameter);
		builder.append(this.realspaceParameter, o.realspaceParameter);
		builder.append(this.createStandardMBTiles, o.createStandardMBTiles);
		builder.append(this.dataPreProcessInfo, o.dataPreProcessInfo);
		
		builder.append(this.convertToPng8, o.convertToPng8);
		builder.append(this.fileVerificationMode, o.fileVerificationMode);
		builder.append(this.autoAvoidEffectEnabled,o.autoAvoidEffectEnabled);
		builder.append(this.cacheRegions,o.cacheRegions);
		builder.append(this.useLocal, o.useLocal);
		
		return builder.isEquals();
	}

	@Override
	public int hashCode() {
		// Hashes the same fields as equalTo, in the same order, so equal objects get equal hash
		// codes. The two odd constants are the builder's initial value and multiplier.
		HashCodeBuilder builder = new HashCodeBuilder(1301151659, 1301151661);
		builder.append(this.dataConnectionString);
		builder.append(this.mapName);
		builder.append(this.scaleDenominators);
		builder.append(this.resolutions);
		
		builder.append(this.originalPoint);
		builder.append(this.cacheBounds);
		builder.append(this.tileSize);
		builder.append(this.format);
		builder.append(this.compressionQuality);
		builder.append(this.transparent);
		
		builder.append(this.epsgCode);
		builder.append(this.storeConfig);
		
		builder.append(this.createNewTileVersion);
		builder.append(this.tileVersionDescription);
		builder.append(this.parentTileVersion);
		builder.append(this.actualTileVersion);
		builder.append(this.refMapRestAdress);
		
		builder.append(this.taskAssignmentType);
		builder.append(this.cacheVersion);
		builder.append(this.storageType);
		builder.append(this.vectorBounds);
		builder.append(this.tileType);
		builder.append(this.utfGridParameter);
		builder.append(this.vectorParameter);
		builder.append(this.realspaceParameter);
		builder.append(this.createStandardMBTiles);
		builder.append(this.dataPreProcessInfo);
		
		builder.append(this.convertToPng8);
		builder.append(this.fileVerificationMode);
		builder.append(this.autoAvoidEffectEnabled);
		builder.append(this.cacheRegions);
		builder.append(this.useLocal);
		
		return builder.toHashCode();
	}
}
