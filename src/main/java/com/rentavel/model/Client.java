/*
 * Holds the newest client version code and download URL, both marked with Gson's Expose
 * annotation.
 */
package com.rentavel.model;

import com.google.gson.annotations.Expose;

/**
 *最新的客户端信息类
 *
 */
public class Client {
	@Expose
	public int versionCode;//客户端版本号
	@Expose
	public String clientDownUrl;
	public String toString(){
		return "Client [clientDownUrl="+clientDownUrl+", versionCode="+versionCode+"]";
	}
}
