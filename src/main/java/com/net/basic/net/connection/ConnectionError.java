package com.net.basic.net.connection;

/**
 * 说明： 请求发送后出现问题时的原因描述: 暂定为一个空
 * 
 * 同样可以在内部放置详细的例外原因，供显示界面具体选择错误信息描述给用户
 * 
 */
public class ConnectionError {

	// TODO 细化错误原因描述
}
