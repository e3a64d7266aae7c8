/*
 * Builds start parameters for worker processes. Each createOne call takes a free port from the
 * port range and copies configured option strings onto annotated fields of the parameter and its
 * JVM parameter. It also creates a per-port output folder under the base directory and names the
 * worker by host and port. create runs createOne the requested number of times and hands the batch
 * to the validator. The properties, port range, base directory and validator must all be set
 * before either method is called.
 */
package com.torrerio.server.master;

import com.google.common.collect.Maps;
import com.torrerio.server.commontypes.CheckedWorkerStartParam;
import com.torrerio.server.commontypes.JavaVMParam;
import com.torrerio.server.commontypes.OptionKeyStr;
import com.torrerio.server.commontypes.WorkerPortRange;
import com.torrerio.server.commontypes.WorkerStartParam;
import com.torrerio.services.util.Tool;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.StringUtils;

public class WorkerStartParamFactory {

	private String localHostIp = Tool.getLocalHostIP();
	private String hostName = Tool.getHostName();
	
	public WorkerStartParam createOne(){
		WorkerStartParam param = new WorkerStartParam();
		applyOptions(param,workerProperties);
		
		
		param.jvmParam = new JavaVMParam();
		// The port is kept as a string; the validator later flags it if it is not a positive
		// number.
		param.port = String.valueOf(portRange.availablePort());
		File workerOut = null;
		try {
			// With base directory /data/w and port 9001 this resolves to /data/w/9001/worker.out.
			// Only the parent folder is created; the file itself is not.
			workerOut = new File(workerBaseDir,param.port+"/worker.out").getCanonicalFile();
			if (!workerOut.exists()) {
				FileUtils.forceMkdir(workerOut.getParentFile());
			}
		} catch (IOException e) {
			// The IOException is wrapped so that callers of createOne need no checked exception
			// handling.
			throw new IllegalStateException(e);
		}
		param.workerOutFilePath = workerOut.getAbsolutePath();
		applyOptions(param.jvmParam,jvmProperties);
		// Host node1 and port 9001 give the worker id node1_9001.
		StringBuffer buf = new StringBuffer(hostName).append("_").append(param.port);
		param.localIp = localHostIp;
		param.workerId = buf.toString();
		return param;
	}
	
	/**
	 * Changes only the address stored in each new parameter; worker ids are still built from the
	 * host name.
	 */
	public void setLocalIp(String localIp){
		this.localHostIp = localIp;
	}
	
	public CheckedWorkerStartParam[] create(int count){
		WorkerStartParam[] params = new WorkerStartParam[count];
		for (int i = 0; i < count; i++) {
			params[i] = createOne();
		}
		// The result holds every parameter, invalid ones included, each carrying its own validity
		// flag.
		return validator.check(params);
	}
	
	public void setWorkerBaseDir(String baseDir){
		this.workerBaseDir = new File(baseDir);
		if (!this.workerBaseDir.exists()) {
			try {
				FileUtils.forceMkdir(this.workerBaseDir);
			} catch (IOException e) {
				throw new IllegalStateException(e);
			}
		}
	}
	
	/**
	 * Sets only public fields, inherited ones included, whose OptionKeyStr key is non-empty and
	 * present in the map. The value is stored as a String, and any reflection failure becomes an
	 * IllegalArgumentException.
	 */
	private void applyOptions(Object target,HashMap<String, String> optvs){
		Class<? extends Object> clazz = target.getClass();
		for(Field f:clazz.getFields()){
			OptionKeyStr optKeyStr = f.getAnnotation(OptionKeyStr.class);
			if (optKeyStr!=null) {
				String key = optKeyStr.str();
				if (!StringUtils.isEmpty(key)&&optvs.containsKey(key)) {
					try {
						f.set(target, optvs.get(key));
					} catch (Exception e) {
						throw new IllegalArgumentException(
								"field set failed !", e);
					}
				}
			}
		}
	}

	public void releasePort(int port){
		portRange.setAvailablePort(port);
	}

	public void releasePort(Iterable<Integer> ports){
		portRange.setAvailablePort(ports);
	}
	
	public void setWorkerPro(Map<String,String> workerProperties){
		// Copies the map, so later changes by the caller do not reach parameters created
		// afterwards.
		this.workerProperties = Maps.newHashMap(workerProperties);
	}
	
	public void setJvmPro(Map<String,String> jvmProperties){
		this.jvmProperties = Maps.newHashMap(jvmProperties);
	}

	public void setWorkerPortRange(WorkerPortRange portRange){
		this.portRange = portRange;
	}
	
	private WorkerPortRange portRange;
	private HashMap<String,String> workerProperties;
	private HashMap<String,String> jvmProperties;
	
	public void setWorkerStartParamValidator(WorkerStartParamValidator validator){
		this.validator = validator;
	}
	
	private WorkerStartParamValidator validator;
	private File workerBaseDir;
}
