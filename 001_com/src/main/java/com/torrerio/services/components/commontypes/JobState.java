/*
 * Tracks the progress of one tile job: run state, tile and deployment counters, timing, the scale
 * being built, per-scale configuration, sub-tasks, tasks awaiting retry, finished scales and the
 * workers involved. The copy constructor builds a deep copy element by element.
 * setTileCountPerTask derives the tile-matrix edge length. equals and hashCode cover the same
 * fields, comparing lists in order and sets as sets.
 */
package com.torrerio.services.components.commontypes;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArraySet;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

public class JobState {
	
	public BuildState runState; //切片状态
	public long total; //总切片瓦片数
	public long completed; //已完成切片瓦片数
	
	public long deployedCompleted = 0; //已完成切片部署数
	public long deployedTotal = 0; //总切片部署数
	
	public long completedBytes; //已切片大小
	public int speedPerSecond = 0 ; //当前切片速率     tile/s
	
	public int analystBlankPercentage; //分析数据集的空切片率信息
	public long startTime; //切片开始时间
	public long elapsedTime; //切片耗时
	public long remainTime; //预计切片剩余时间

	public BuildingScaleInfo buildingScale; //当前正在切片的比例尺信息
	public ScaleBuildConfig[] scaleConfigs; //切片对应的比例尺配置
	public TileScaleInfo[] scaleInfos; //当前切片集合对应的比例尺信息
	/**
	 * Starts as an empty list, so both a fresh state and a copy of a state with a null list hold
	 * an empty, non-null list.
	 */
	public List<TileTask> tasks = new ArrayList<TileTask>(); //子切片任务集合
	
	public List<TileTask> tasksToRetry = new ArrayList<TileTask>();
	public List<TileScaleInfo> completedScale = new ArrayList<TileScaleInfo>(); 
	
	/**
	 * Set by setTileCountPerTask to the smallest whole number whose square reaches the tile count
	 * per task.
	 */
	public long tileMatrixEdgeCount ;
	
	/**
	 * 已废弃
	 */
	@Deprecated
	public String masterAddress; //切片服务对应的 master 地址,（格式为 ip:port）
	
	public int pureColorTileCount = 0;
	
	public int noFeaturesTileCount = 0;
	
	/**
	 * Copy-on-write sets allow iteration while other threads add or remove entries, and hold each
	 * equal element once.
	 */
	public CopyOnWriteArraySet<JobDeployingInfo> deployingDataWorkerInfo = new CopyOnWriteArraySet<JobDeployingInfo>();
	
	public CopyOnWriteArraySet<TileWorkerInfo> deployedWorkerInfo = new CopyOnWriteArraySet<TileWorkerInfo>();
	
	public ScaleBuildConfig dataPreProcessBuildConfig; //数据预处理 (本地切片时所需要的预处理)
	public BuildingScaleInfo dataPreProcessState; //数据预处理 (本地切片时流程 在预处理时候的状态)
	
	public JobState(){}
	
	public JobState(JobState src) {
		if (src == null) {
			// A null src throws IllegalArgumentException with no message.
			throw new IllegalArgumentException();
		}
		this.runState = src.runState;
		this.total = src.total;
		this.completed = src.completed;
		this.startTime = src.startTime;
		this.elapsedTime = src.elapsedTime;
		this.remainTime = src.remainTime;
		this.completedBytes = src.completedBytes;
		this.speedPerSecond = src.speedPerSecond;
		this.analystBlankPercentage = src.analystBlankPercentage;
		this.pureColorTileCount = src.pureColorTileCount;
		this.noFeaturesTileCount = src.noFeaturesTileCount;
		
		if (src.buildingScale != null) {
			this.buildingScale = new BuildingScaleInfo(src.buildingScale);
		}
		this.deployedCompleted = src.deployedCompleted;
		this.deployedTotal = src.deployedTotal;
		
		// Arrays keep their length and positions. Null slots stay null; the others are copied
		// through their element copy constructors.
		if (src.scaleConfigs != null) {
			this.scaleConfigs = new ScaleBuildConfig[src.scaleConfigs.length];
			for (int i = 0; i < this.scaleConfigs.length; i++) {
				if (src.scaleConfigs[i] != null) {
					this.scaleConfigs[i] = new ScaleBuildConfig(src.scaleConfigs[i]);
				}
			}
		}	

		if (src.scaleInfos != null) {
			this.scaleInfos = new TileScaleInfo[src.scaleInfos.length];
			for (int i = 0; i < this.scaleInfos.length; i++) {
				if (src.scaleInfos[i] != null) {
					this.scaleInfos[i] = new TileScaleInfo(src.scaleInfos[i]);
				}
			}
		}
		
		// In the lists, null entries are skipped rather than copied, so the copy can be shorter
		// than src's list.
		if (src.tasks != null) {
			for (TileTask tile : src.tasks) {
				if (tile != null) {
					this.tasks.add(new TileTask(tile));
				}
			}
		}
		
		if (src.tasksToRetry != null) {
			for (TileTask tile : src.tasksToRetry) {
				if (tile != null) {
					this.tasksToRetry.add(new TileTask(tile));
				}
			}
		}
		
		if (src.completedScale != null) {
			for (TileScaleInfo tile : src.completedScale) {
				if (tile != null) {
					this.completedScale.add(new TileScaleInfo(tile));
				}
			}
		}
		
		this.tileMatrixEdgeCount = src.tileMatrixEdgeCount;

        // The deprecated master address is still copied, compared and hashed.
        this.masterAddress = src.masterAddress;
        
		// Iterating a copy-on-write set reads a snapshot, so changes to src during the copy do not
		// disrupt the loop. Copied elements that are equal collapse into one entry.
		if (src.deployedWorkerInfo != null) {
			for(TileWorkerInfo workerInfo: src.deployedWorkerInfo) {
				this.deployedWorkerInfo.add(new TileWorkerInfo(workerInfo));
			}
		}
		
		if(src.deployingDataWorkerInfo != null){
			for (JobDeployingInfo workerInfo : src.deployingDataWorkerInfo) {
				this.deployingDataWorkerInfo.add(new JobDeployingInfo(workerInfo));
			}
		}
		
		if (src.dataPreProcessBuildConfig != null) {
			this.dataPreProcessBuildConfig = new ScaleBuildConfig(src.dataPreProcessBuildConfig);
		}
		
		// Pre-processing config and state are deep-copied only when present; otherwise they stay
		// null.
		if (src.dataPreProcessState != null) {
			this.dataPreProcessState = new BuildingScaleInfo(src.dataPreProcessState);
		}
	}
 
	/**
	 * 设置每个切片任务的切片数 
	 * @param pTileCountPerTask 每个切片任务的切片数
	 */
	public void setTileCountPerTask(long pTileCountPerTask) {
		// Any negative count falls back to an edge of 23.
		if(pTileCountPerTask < 0) {
			//默认为23
			tileMatrixEdgeCount = 23;
			return;
		}
		// Starts from the floor of the square root and raises it until its square covers the
		// count, which gives the ceiling root. For 500, the floor is 22 and 22*22=484 is below
		// 500, so the result is 23 (529); 400 stays 20; 0 gives 0.
		long value = (long)Math.floor(Math.sqrt(pTileCountPerTask));
		while (value * value < pTileCountPerTask) {
			value++;
		}
		tileMatrixEdgeCount = value;
	}
	
	@Override
	public boolean equals(Object obj) {
		if (obj == this) {
			return true;
		}
		return preEqual(obj) && equalTo(obj);
	}

	private boolean preEqual(Object o) {

		// The superclass is Object, so this yields true and only equalTo decides.
		return JobState.class.getSuperclass().equals(Object.class) ? true : super
				.equals(o);
	}

	private boolean equalTo(Object o) {

		JobState temp = null;
		// Rejects null and non-JobState objects.
		if (!(o instanceof JobState)) {
			return false;
		}
		
		temp = (JobState) o;
		// Uses commons-lang. Arrays are compared element by element, the lists through List.equals
		// so order matters, and the two worker sets through Set.equals so order does not.
		EqualsBuilder builder = new EqualsBuilder();
		builder.append(this.runState, temp.runState);
		builder.append(this.total, temp.total);
		builder.append(this.completed, temp.completed);
		builder.append(this.deployedCompleted, temp.deployedCompleted);
		builder.append(this.deployedTotal, temp.deployedTotal);
		builder.append(this.completedBytes, temp.completedBytes);
		builder.append(this.speedPerSecond, temp.speedPerSecond);
		builder.append(this.analystBlankPercentage, temp.analystBlankPercentage);
		builder.append(this.startTime, temp.startTime);
		builder.append(this.elapsedTime, temp.elapsedTime);
		builder.append(this.remainTime, temp.remainTime);
		builder.append(this.buildingScale, temp.buildingScale);
		
		builder.append(this.scaleConfigs, temp.scaleConfigs);
		builder.append(this.scaleInfos, temp.scaleInfos);
		
		builder.append(this.tasks, temp.tasks);
		builder.append(this.tasksToRetry, temp.tasksToRetry);
		builder.append(this.completedScale, temp.completedScale);
		
		builder.append(this.tileMatrixEdgeCount, temp.tileMatrixEdgeCount);
		
		builder.append(this.masterAddress, temp.masterAddress);
		builder.append(this.pureColorTileCount, temp.pureColorTileCount);
		builder.append(this.noFeaturesTileCount, temp.noFeaturesTileCount);
		
		builder.append(this.deployingDataWorkerInfo, temp.deployingDataWorkerInfo);
		builder.append(this.deployedWorkerInfo, temp.deployedWorkerInfo);
		
		builder.append(this.dataPreProcessBuildConfig, temp.dataPreProcessBuildConfig);
		builder.append(this.dataPreProcessState, temp.dataPreProcessState);
		return builder.isEquals();
	}

	@Override
	public int hashCode() {

		// Hashes the same fields in the same order as equalTo, so equal states hash alike; both
		// seed constants are odd, as the builder requires.
		HashCodeBuilder builder = new HashCodeBuilder(201413, 201415);
		builder.append(this.runState);
		builder.append(this.total);
		builder.append(this.completed);
		builder.append(this.deployedCompleted);
		builder.append(this.deployedTotal);
		builder.append(this.completedBytes);
		builder.append(this.speedPerSecond);
		builder.append(this.analystBlankPercentage);
		builder.append(this.startTime);
		builder.append(this.elapsedTime);
		builder.append(this.remainTime);
		builder.append(this.buildingScale);
		
		builder.append(this.scaleConfigs);	
		builder.append(this.scaleInfos);
		
		builder.append(this.tasks);
		builder.append(this.tasksToRetry);

		builder.append(this.completedScale);
		
		builder.append(this.tileMatrixEdgeCount);
		
		builder.append(this.masterAddress);
		builder.append(this.pureColorTileCount);
		builder.append(this.noFeaturesTileCount);
		
		builder.append(this.deployingDataWorkerInfo);
		builder.append(this.deployedWorkerInfo);
		
		builder.append(this.dataPreProcessBuildConfig);
		builder.append(this.dataPreProcessState);
		return builder.toHashCode();
	}
}
