/*
 * Holds an appId and an appSeceret string as a plain mutable pair, each with one getter and one
 * setter.
 */
package com.valrovan.sdk.vo;

public class AppInfo {

	private String appId;

	private String appSeceret;
	
	public void setAppId(String appId)
	{
		this.appId = appId;
	}
	
	public String getAppId()
	{
		return this.appId;
	}
	
	public void setAppSeceret(String appSeceret)
	{
		this.appSeceret = appSeceret;
	}
	
	public String getAppSeceret()
	{
		return this.appSeceret;
	}
	
}
