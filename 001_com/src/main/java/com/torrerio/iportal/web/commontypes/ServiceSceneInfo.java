/*
 * Links a scene's name and URL to a service id; equality is object identity.
 */
package com.torrerio.iportal.web.commontypes;

public class ServiceSceneInfo {

	public Integer id;
	
	public Integer serviceId;
	
	public String sceneName;
	
	public String sceneUrl;
}
