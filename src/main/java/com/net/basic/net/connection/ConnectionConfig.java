/*
 * Holds the 20-second timeout and the request URL that CommonHttp reads, so setRootPath must run
 * before a POST request is built.
 */
package com.net.basic.net.connection;

/**
 * 说明：连接的基本约定各种超时时限通讯server的ip连接port等设定
 *       目前只定义一个http/https地址
 * 
 */
public class ConnectionConfig {

	public final static int CONN_TIME_OUT = 20 * 1000;
	private static String URL_ROOT_PATH ="";
	
	public static String getRootPath(){
		return URL_ROOT_PATH;
	}
	
	public static void setRootPath(String add){
		URL_ROOT_PATH =add;
	}

}
